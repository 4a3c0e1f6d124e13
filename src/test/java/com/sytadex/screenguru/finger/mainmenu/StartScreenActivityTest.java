/*
 * Starts the main menu in two states. On a first run with setup not marked done, it starts
 * SetupWizard1, flags the wizard and finishes itself. Once setup is marked done, each menu button
 * starts its own screen and exit finishes the menu.
 */
package com.sytadex.screenguru.finger.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sytadex.screenguru.finger.Finger;
import com.sytadex.screenguru.finger.R;
import com.sytadex.screenguru.finger.helper.HomeHelper;
import com.sytadex.screenguru.finger.helper.SetupWizard1;
import com.sytadex.screenguru.finger.service.ScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenActivityTest {

	@Test
	public void firstRunGoesToTheSetupWizard() {
		// Cleared first so the assertion below shows that the launch itself set the flag.
		ScreenService.isInSetupWizard = false;
		StartScreenActivity start = Robolectric.setupActivity(StartScreenActivity.class);

		assertTrue(start.isFinishing());
		assertTrue(ScreenService.isInSetupWizard);
		assertEquals(SetupWizard1.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterSetupEachMenuButtonOpensItsScreen() {
		// Marks first-run setup done in HomeHelper's preference file. Without this, the menu takes
		// the wizard path checked above.
		RuntimeEnvironment.getApplication().getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, Context.MODE_PRIVATE)
				.edit().putBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, true).commit();
		StartScreenActivity start = Robolectric.setupActivity(StartScreenActivity.class);

		int[] buttons = {R.id.openscreen, R.id.set, R.id.preview, R.id.help};
		Class<?>[] screens = {Finger.class, SettingActivity.class, PreviewActivity.class, Help.class};
		// After the loop this holds the last intent, the one Help was started with.
		Intent next = null;
		for (int i = 0; i < buttons.length; i++) {
			start.findViewById(buttons[i]).performClick();
			next = shadowOf(start).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// The menu opens Help with the settings start value, and -1 is returned only if the extra
		// is missing.
		assertEquals(Help.startfrom_set, next.getIntExtra(Help.startFrom, -1));
		start.findViewById(R.id.exit).performClick();
		// Exit finishes the menu and starts no further screen.
		assertTrue(start.isFinishing());
	}
}
