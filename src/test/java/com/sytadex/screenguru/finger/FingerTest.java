/*
 * Drives the press-size lock under Robolectric: enrolment from the settings screen, unlocking on
 * Finger's surface, the precision setting, touch and key handling on the lock screen, and the
 * older FingerView. Presses are synthetic MotionEvents whose size field carries each sample.
 * Frames are drawn by hand on an off-screen canvas, so a scan advances only as frames are called.
 * Enrolment data is written straight into the shared preferences that the lock reads.
 */
package com.sytadex.screenguru.finger;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.screenguru.finger.component.AdComponent;
import com.sytadex.screenguru.finger.helper.HomeHelper;
import com.sytadex.screenguru.finger.mainmenu.Help;
import com.sytadex.screenguru.finger.mainmenu.SettingActivity;
import com.sytadex.screenguru.finger.mainmenu.StartScreenActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FingerTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences sp = app.getSharedPreferences(Global.SharedPreferences_name, 0);
	Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
	/** One press: sizes 0.125 / 0.25 / 0.375, i.e. buckets 1250 / 2500 / 3750. */
	static final float[] P = {.125f, .25f, .375f};

	@Before
	public void reset() {
		// pressRect is static, so a press left over from an earlier case would otherwise leak into
		// the next one.
		FingerSurface.pressRect = null;
	}

	static MotionEvent ev(int action, float x, float y, float size) {
		// Pressure is fixed at 1 and only the size argument varies, and the size is what the lock
		// compares.
		return MotionEvent.obtain(0, 0, action, x, y, 1, size, 0, 1, 1, 0, 0);
	}

	/** Frames as the refresh threads draw them (GatherView also stores its data once three are in). */
	void frames(GrideLines g, GatherView v, int n) {
		for (int i = 0; i < n; i++) {
			g.draw(canvas);
			if (v != null && g.GatherCount >= 3)
				v.storeData();
		}
	}

	/** DOWN + MOVEs at the grid's centre, held for {@code hold} frames, then UP and 20 more frames. */
	void press(View view, GrideLines g, GatherView v, int hold, float... sizes) {
		int x = g.X + g.gride_width / 2, y = g.Y + g.Height / 2;
		// The first size opens the press with DOWN, and the rest arrive as MOVE samples at the
		// same point.
		for (int i = 0; i < sizes.length; i++)
			view.dispatchTouchEvent(ev(i == 0 ? ACTION_DOWN : ACTION_MOVE, x, y, sizes[i]));
		frames(g, v, hold);
		// UP reuses the first size, and the 20 frames after it let the outcome settle before the
		// caller asserts.
		view.dispatchTouchEvent(ev(ACTION_UP, x, y, sizes[0]));
		frames(g, v, 20);
	}

	/** Three enrolled samples whose averages are P / scale. */
	SharedPreferences.Editor enrolled(float scale, String precision) {
		// Nothing is committed here, so callers can add keys first; scale 1.3 stores about 962,
		// 1923 and 2885, which is below what P presses.
		return sp.edit().putInt("gather_time", 3).putString("unlock_style", "0").putString("precision", precision)
				.putFloat("avg_size_min", 1250 / scale).putFloat("avg_size_center", 2500 / scale)
				.putFloat("avg_size_max", 3750 / scale);
	}

	/** The lock screen as the main menu's "open" button starts it. */
	Finger finger() {
		// Marks setup as done first; otherwise the menu would send the start to the wizard.
		app.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0).edit()
				.putBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, true).commit();
		StartScreenActivity menu = Robolectric.setupActivity(StartScreenActivity.class);
		menu.findViewById(R.id.openscreen).performClick();
		// The lock screen is built from the exact intent that the open button started.
		return Robolectric.buildActivity(Finger.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	GatherFinger gather(Intent in) {
		return Robolectric.buildActivity(GatherFinger.class, in).setup().get();
	}

	void backAsks(GatherFinger g, int message) {
		// Back is consumed and only raises a dialog with the given message, and the screen stays
		// open.
		assertTrue(g.onKeyDown(KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_BACK)));
		assertEquals(g.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(g.isFinishing());
	}

	static AdComponent adTakingTouches(Activity a) {
		// Consumes every event it is offered, so the view holding it can be checked for letting
		// the ad take a press first.
		return new AdComponent(a, 1, 0, 0, 10, 10) {
			@Override
			public boolean onTouch(MotionEvent event) {
				return true;
			}
		};
	}

	static DataSource sound(int raw) {
		return DataSource.toDataSource("android.resource://com.sytadex.screenguru.finger/" + raw);
	}

	@Test
	public void enrolmentFromSettingsFillsThreeBoxesAndStoresTheAverages() throws Exception {
		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		Preference item = set.findPreference("gather_finger");
		PreferenceScreen screen = set.getPreferenceScreen();
		// Clicks the preference through the screen's root adapter, the way a tap would, which
		// starts the gathering screen.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
			if (screen.getRootAdapter().getItem(i) == item)
				screen.onItemClick(null, null, i, 0);
		Intent in = shadowOf(set).getNextStartedActivity();
		assertEquals(GatherFinger.class.getName(), in.getComponent().getClassName());
		GatherFinger g = gather(in);
		backAsks(g, R.string.zhiwenshoujiweiwancheng_tip1);

		GatherView v = (GatherView) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		// Press k uses sizes k/8, k/8 + 1/64 and k/8 + 2/64 and is held for 42 frames, so each
		// press fills one box.
		for (int k = 1; k <= 3; k++)
			press(v, v.grideline, v, 42, k / 8f, k / 8f + 1 / 64f, k / 8f + 2 / 64f);
		assertEquals(3, v.grideline.GatherCount);
		Field boxes = GatherView.class.getDeclaredField("RECTS");
		boxes.setAccessible(true);
		for (GatherRect box : (GatherRect[]) boxes.get(null)) {
			assertNotNull(box.getFingerPress());
			assertEquals(3, box.getSizeData().size());
		}
		v.dispatchTouchEvent(ev(ACTION_DOWN, 1, 1, 0));
		assertFalse("closes only after the progress bar", g.isFinishing());
		// The 21 frames run the progress bar out, and only then is the average stored and a tap
		// closes the screen.
		frames(v.grideline, v, 21);
		assertEquals(3, sp.getInt("gather_time", 0));
		// Box k held 1250k, 1250k+156, 1250k+312: each box makes one third of the sorted samples.
		assertEquals(1406, sp.getFloat("avg_size_min", 0), 0);
		// For the middle value: (2500 + 2656 + 2812) / 3 = 2656.
		assertEquals(2656, sp.getFloat("avg_size_center", 0), 0);
		assertEquals(3906, sp.getFloat("avg_size_max", 0), 0);
		v.dispatchTouchEvent(ev(ACTION_DOWN, 1, 1, 0));
		assertTrue(g.isFinishing());

		// A new gathering screen on the same intent, started once an enrolment is saved, prompts
		// with a second message.
		backAsks(gather(in), R.string.quxiaocaiji);
	}

	@Test
	public void pressUnlocksOnlyWhenItsSizesMatchTheEnrolment() {
		List<DataSource> played = new ArrayList<>();
		// Records every data source a player loads, giving each a 100 ms duration and no prepare
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		enrolled(1, "2").putBoolean("kaiqishengying", true).putBoolean("kaiqizhengdong", true).commit();
		Finger f = finger();
		FingerSurface s = f.fingerSurface;
		GrideLines g = s.grideline;

		// Sizes are four times the enrolment. Held for 5 frames, the press ends before the scan
		// does; held for 42, it fails with the error sound and vibration.
		press(s, g, null, 5, 4 * P[0], 4 * P[1], 4 * P[2]);
		assertEquals("released before the scan ended: no failure counted", 0, g.scanFailureCount_openLock);
		press(s, g, null, 42, 4 * P[0], 4 * P[1], 4 * P[2]);
		assertFalse(f.isFinishing());
		assertTrue(g.isScanFailure());
		assertEquals(1, g.scanFailureCount_openLock);
		assertTrue(played.contains(sound(R.raw.error)));
		assertTrue(shadowOf(FingerSurface.vibrator).isVibrating());
		assertFalse(played.contains(sound(R.raw.access)));

		// A single size sample is not enough to match and counts as a second failure.
		press(s, g, null, 42, P[0]);
		assertFalse("one sample gives no sizes to compare", f.isFinishing());
		assertEquals(2, g.scanFailureCount_openLock);

		// Exactly the enrolled sizes unlock, clear the failure count and close the lock screen.
		press(s, g, null, 42, P);
		assertEquals(0, g.scanFailureCount_openLock);
		assertTrue(f.isFinishing());
		assertEquals("the unlock sound plays once", 1, Collections.frequency(played, sound(R.raw.access)));
	}

	@Test
	public void precisionWidensTheBand() {
		for (String precision : new String[] {"0", "2"}) {
			// Reset inside the loop as well, since both rounds run in the same case.
			FingerSurface.pressRect = null;
			// P is pressed against an enrolment 1.3 times lower: precision 0 rejects it and
			// precision 2 accepts it.
			enrolled(1.3f, precision).commit();
			Finger f = finger();
			press(f.fingerSurface, f.fingerSurface.grideline, null, 42, P);
			assertEquals("precision " + precision, precision.equals("2"), f.isFinishing());
		}
	}

	@Test
	public void lockScreenHelpIconNoLockIconAndSwallowedKeys() {
		enrolled(1, "2").commit();
		Finger f = finger();
		FingerSurface s = f.fingerSurface;
		int w = s.getWidth(), h = s.getHeight();
		assertTrue(w > 0 && h > 0);
		s.adcomp = adTakingTouches(f);
		// The ad is asked first and consumes all three events, so no press rectangle is made.
		for (int action : new int[] {ACTION_DOWN, ACTION_MOVE, ACTION_UP})
			s.dispatchTouchEvent(ev(action, s.grideline.X + 100, s.grideline.Y + 130, .1f));
		assertNull("the ad took the press", FingerSurface.pressRect);

		// With unlock_style 0 the bottom-right corner starts nothing, while the bottom-left corner
		// opens Help marked as started from the lock screen.
		s.dispatchTouchEvent(ev(ACTION_DOWN, w - 1, h - 1, .1f));
		assertNull("unlock_style 0: no lock icon", shadowOf(f).getNextStartedActivity());
		s.dispatchTouchEvent(ev(ACTION_DOWN, 1, h - 1, .1f));
		Intent help = shadowOf(f).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		assertEquals(Help.startfrom_finger, help.getIntExtra(Help.startFrom, 0));

		// Both the down and up halves of Back are consumed, and the lock screen stays.
		assertTrue(f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_BACK)));
		assertTrue(f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KEYCODE_BACK)));
		assertFalse(f.isFinishing());
	}

	@Test
	public void olderFingerViewTakesThePrecisionMatchesInTheBandAndStopsWithItsScreen() throws Exception {
		enrolled(1, "0").commit();
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		float[] tolerance = {FingerView.FAULT_TOLERANT_HIGH, FingerView.FAULT_TOLERANT_MID, FingerView.FAULT_TOLERANT_LOW};
		FingerView v = null;
		for (int i = 0; i < 3; i++) {
			// Each new FingerView reads the precision when built and sets the static tolerance: 0,
			// 1 and 2 give high, mid and low.
			sp.edit().putString("precision", "" + i).commit();
			screen.get().setContentView(v = new FingerView(screen.get()));
			assertEquals(tolerance[i], FingerView.FAULT_TOLERANT, 0);
		}
		v.adcomp = adTakingTouches(screen.get());
		v.dispatchTouchEvent(ev(ACTION_DOWN, 300, 5, .1f));
		v.dispatchTouchEvent(ev(ACTION_UP, 300, 5, .1f));

		// One press of three samples at pressure 1 with sizes P is analysed into averages that
		// equal the enrolment, so it passes at the last precision read, which is 2.
		GatherRect press = new GatherRect();
		for (float size : P)
			press.setFingerPressureAndSize(1, size);
		press.analysisPressData();
		assertTrue(v.isDataCertifyOk(press));

		// Destroying the screen must stop the view's thread within a second.
		screen.destroy();
		v.t.join(1000);
		assertFalse(v.t.isAlive());
	}
}
