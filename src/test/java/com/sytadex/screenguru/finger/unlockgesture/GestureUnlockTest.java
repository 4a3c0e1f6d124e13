/*
 * Tests the gesture unlock style, which is stored as style "2" before each test. Settings opens
 * GestureUnlockActivity twice, first to record an L-shaped stroke and then to try strokes against
 * it, where only the same path finishes with RESULT_OK. On the lock screen, the corner touch
 * starts the same activity for a result, and only RESULT_OK finishes Finger.
 */
package com.sytadex.screenguru.finger.unlockgesture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sytadex.screenguru.finger.Finger;
import com.sytadex.screenguru.finger.Global;
import com.sytadex.screenguru.finger.mainmenu.SettingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GestureUnlockTest {

	@Before
	public void styleGesture() {
		// Style "2" in the app's preference file makes both settings and Finger use the gesture
		// style.
		RuntimeEnvironment.getApplication().getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE)
				.edit().putString("unlock_style", "2").commit();
	}

	@Test
	public void settingsRecordsTheGestureAndOnlyItUnlocks() {
		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		// The recording entry is found by a fixed list position, so it depends on the order of the
		// preference list.
		set.getListView().performItemClick(null, 3, 0); // "gesture_record"
		Activity rec = open(shadowOf(set).getNextStartedActivity());
		drawL(rec, false);
		// A recorded stroke finishes the recorder.
		assertTrue(rec.isFinishing());

		set.getListView().performItemClick(null, 4, 0); // "gesture_try"
		Activity t = open(shadowOf(set).getNextStartedActivity());
		drawL(t, true);
		// The backwards stroke covers the same points in reverse order, and it does not unlock.
		assertFalse(t.isFinishing());
		drawL(t, false);
		assertTrue(t.isFinishing());
		// The forward stroke matches the recording, so the activity finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
	}

	@Test
	public void lockIconAsksForTheGestureAndItsResultUnlocks() {
		Finger f = Robolectric.setupActivity(Finger.class);
		f.fingerSurface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				f.fingerSurface.getWidth() - 10, f.fingerSurface.getHeight() - 10, 0));
		ShadowActivity.IntentForResult r = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(GestureUnlockActivity.class.getName(), r.intent.getComponent().getClassName());
		// The lock screen uses request code 1 for this call.
		assertEquals(1, r.requestCode);

		shadowOf(f).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result leaves the lock screen open, and a later RESULT_OK finishes it.
		assertFalse(f.isFinishing());
		shadowOf(f).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertTrue(f.isFinishing());
	}

	static Activity open(Intent i) {
		// Recording and trying both open this one activity class.
		assertEquals(GestureUnlockActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(GestureUnlockActivity.class, i).setup().get();
	}

	/** One L-shaped stroke (down 250 px, then right 250 px), or the same path backwards; then the overlay's fade-out. */
	static void drawL(Activity a, boolean backwards) {
		// The gesture overlay is the first child of the content view.
		ViewGroup overlay = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Eleven events, 20 ms apart. Steps k = 0 to 4 move down at x = 40 through y = 40 to 240,
		// and steps 5 to 10 run along y = 290 through x = 40 to 290. When backwards, k counts down
		// while the times still rise.
		for (int i = 0; i <= 10; i++) {
			int k = backwards ? 10 - i : i;
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i,
					i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					k < 5 ? 40 : 40 + 50 * (k - 5), k < 5 ? 40 + 50 * k : 290, 0));
		}
		// One second of looper time runs the delayed work queued after the stroke, which the
		// finishing checks depend on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
