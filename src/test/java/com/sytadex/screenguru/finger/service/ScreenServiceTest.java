/*
 * Tests that ScreenService answers screen-off broadcasts by starting the Finger lock screen. It
 * does so only while the service runs and no lock screen is already showing. A further test checks
 * that the keyguard is disabled and re-enabled through one reused lock object. Both static flags
 * are reset before each test, because the service and Finger set them.
 */
package com.sytadex.screenguru.finger.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Intent;
import android.os.Looper;

import com.sytadex.screenguru.finger.Finger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {
	/**
	 * Robolectric's application, which the service's screen-off receiver is registered on.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		ScreenService.isRunning = false;
		ScreenService.isShowScreenSaver = false;
	}

	/**
	 * Sends the broadcast and drains the looper so the receiver runs. It returns the activity that
	 * was started, or null when none was.
	 */
	Intent screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void screenOffBringsUpTheLockScreenWhileTheServiceRuns() {
		ActivityController<Finger> first = Robolectric.buildActivity(Finger.class).setup();
		// Finger's first launch asks for the service. Robolectric only records that start, so the
		// service is created directly below.
		assertEquals(ScreenService.class.getName(), shadowOf(first.get()).getNextStartedService().getComponent().getClassName());
		// Destroyed first, so this launch does not count as a lock screen already showing.
		first.destroy();
		ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
		assertTrue(ScreenService.isRunning);

		Intent lock = screenOff();
		assertEquals(Finger.class.getName(), lock.getComponent().getClassName());
		// The lock screen is started from outside an activity, which Android allows only with
		// NEW_TASK.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityController<Finger> shown = Robolectric.buildActivity(Finger.class, lock).setup();
		// A Finger opened from the lock intent does not start the service again.
		assertNull(shadowOf(app).getNextStartedService());
		// While the lock screen is up, another screen-off starts nothing.
		assertNull(screenOff());

		shown.get().unLock();
		shown.destroy();
		// Once it is unlocked and destroyed, the next screen-off brings the lock screen back.
		assertEquals(Finger.class.getName(), screenOff().getComponent().getClassName());

		service.destroy();
		assertFalse(ScreenService.isRunning);
		// After the service is destroyed, screen-off starts nothing.
		assertNull(screenOff());
	}

	@Test
	public void keyguardIsDisabledAndReenabledThroughOneLock() throws Exception {
		ScreenService.disableKeyguard(app);
		// The lock is read from the private static field by reflection, so the same object can be
		// checked across calls.
		java.lang.reflect.Field f = ScreenService.class.getDeclaredField("keyguardLock");
		f.setAccessible(true);
		KeyguardLock lock = (KeyguardLock) f.get(null);
		assertFalse(shadowOf(lock).isEnabled());
		assertTrue(ScreenService.hasKeyguardLock());
		ScreenService.reenableKeyguard();
		assertTrue(shadowOf(lock).isEnabled());
		ScreenService.disableKeyguard(app);
		// Disabling a second time reuses the lock object created the first time.
		assertSame(lock, f.get(null));
		assertFalse(shadowOf(lock).isEnabled());
	}
}
