/*
 * Tests the nine-point pattern lock, from saving a pattern through settings to unlocking Finger's
 * lock screen with the saved pattern. Each test first stores unlock style "1" in the app's shared
 * preference file. Touches are placed on the centres of grid points, and the grid's top offset is
 * passed in by the caller. Native graphics mode makes painted bitmaps hold real pixels, so
 * lineColour can read the colour of a drawn line.
 */
package com.sytadex.screenguru.finger.unlock9grid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.screenguru.finger.Finger;
import com.sytadex.screenguru.finger.FingerSurface;
import com.sytadex.screenguru.finger.Global;
import com.sytadex.screenguru.finger.mainmenu.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NineGrideTest {
	static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
	}

	@Test
	public void settingsEntryCreatesAndSavesAPattern() {
		sp().edit().putString("unlock_style", "1").commit();
		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		// The nine_grid entry is found by a fixed list position, so the position depends on the
		// order of the preference list.
		set.getListView().performItemClick(null, 2, 0); // "nine_grid"
		Activity a = Robolectric.buildActivity(CreatePatternActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();

		// With top 0, the points 1, 5, 9 and 6 are stored as the string "1596".
		draw(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0), 0, 1, 5, 9, 6);
		assertEquals("1596", sp().getString(NineGrideComponent.KEY_LOCK_STEP, null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void lockIconOpensTheGridAndOnlyTheSavedPatternUnlocks() {
		sp().edit().putString("unlock_style", "1").commit();
		ActivityController<Finger> c = Robolectric.buildActivity(Finger.class).setup();
		Finger f = c.get();
		FingerSurface s = f.fingerSurface;
		int w = s.getWidth(), y = s.comp.iY;
		// The grid is a square as wide as the surface, sitting 50 px above the bottom. For
		// example, a 480 by 800 surface gives a top of 270.
		assertEquals(s.getHeight() - w - 50, y);

		// no pattern yet: the lock icon asks for one
		touch(s, MotionEvent.ACTION_DOWN, w - 10, s.getHeight() - 10);
		// No pattern is saved yet, so the bottom-right corner touch starts CreatePatternActivity
		// and the grid stays hidden.
		assertEquals(CreatePatternActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		assertFalse(s.isShowComp());

		sp().edit().putString(NineGrideComponent.KEY_LOCK_STEP, "1236").commit();
		// The newly stored pattern takes effect for the corner touch only after a pause and
		// resume.
		c.pause().resume();
		touch(s, MotionEvent.ACTION_DOWN, w - 10, s.getHeight() - 10);
		assertTrue(s.isShowComp());

		// The stroke 1, 2, 5 does not match "1236", so the lock screen stays open.
		draw(s, y, 1, 2, 5);
		assertFalse(f.isFinishing());
		assertEquals(0xFFFF5050, lineColour(s, w, y)); // the 1-2 line shows wrong
		// A new down and move over points 1 and 2 starts a new attempt.
		at(s, y, MotionEvent.ACTION_DOWN, 1);
		at(s, y, MotionEvent.ACTION_MOVE, 2);
		assertNotEquals(0xFFFF5050, lineColour(s, w, y)); // the next touch draws afresh

		draw(s, y, 1, 2, 3, 6);
		// The saved pattern 1, 2, 3, 6 finishes the lock screen.
		assertTrue(f.isFinishing());
	}

	/** Paints the grid with the refresh thread's call; returns the pixel halfway from point 1 to point 2. */
	static int lineColour(FingerSurface s, int w, int y) {
		// The bitmap covers the whole surface, so the grid is painted at its real top.
		Bitmap b = Bitmap.createBitmap(w, s.getHeight(), Bitmap.Config.ARGB_8888);
		s.comp.paintCurrentFrame(new Canvas(b), s.comp.iX, y);
		// A cell is w/3 wide, so the centres of points 1 and 2 are at x = w/6 and x = w/2, and the
		// midpoint is at x = w/3, y = top + w/6. With w = 480, the centres are at 80 and 240 and
		// the pixel read is at 160.
		return b.getPixel(w / 3, y + w / 6);
	}

	/**
	 * The first point is sent as a down, the last as an up and the rest as moves. A single point
	 * sends only a down, because index 0 is tested first.
	 */
	static void draw(View v, int top, int... points) {
		for (int i = 0; i < points.length; i++)
			at(v, top, i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, points[i]);
	}

	/** A touch on the centre of point 1..9 of a grid whose top is at top. */
	static void at(View v, int top, int action, int point) {
		// Point 6 sits in column (6 - 1) % 3 = 2 and row (6 - 1) / 3 = 1, so it lands at x = 2.5
		// cells and y = top + 1.5 cells.
		float cell = v.getWidth() / 3f;
		touch(v, action, ((point - 1) % 3 + .5f) * cell, top + ((point - 1) / 3 + .5f) * cell);
	}

	static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0, which is enough for views that read only
		// the action and the coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
