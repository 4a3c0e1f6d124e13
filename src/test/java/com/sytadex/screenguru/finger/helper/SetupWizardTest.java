/*
 * Checks the setup wizard and the HomeHelper relay under Robolectric. Launchers are installed into
 * the shadow package manager as HOME activities, and a default home is set through a
 * preferred-activity entry, so each case builds its device state first. next clicks a step's Next
 * button and returns the intent it started, and start builds the activity that intent names, so
 * cases walk the wizard step by step. Static flags in ScreenService, SetupWizard5 and
 * SettingActivity carry over between cases and are reset before each one.
 */
package com.sytadex.screenguru.finger.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sytadex.screenguru.finger.Finger;
import com.sytadex.screenguru.finger.R;
import com.sytadex.screenguru.finger.mainmenu.SettingActivity;
import com.sytadex.screenguru.finger.mainmenu.StartScreenActivity;
import com.sytadex.screenguru.finger.service.ScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	Application app = RuntimeEnvironment.getApplication();
	PackageManager pm = app.getPackageManager();

	@Before
	public void reset() {
		// Each case starts inside the wizard with no lock screen showing, and the Home case lowers
		// the flag itself.
		ScreenService.isInSetupWizard = true;
		ScreenService.isShowScreenSaver = false;
		SetupWizard5.isSetting = false;
		SettingActivity.cp = null;
	}

	/** Installs a launcher as a device has it: a HOME activity with its own bitmap icon. */
	public static ComponentName launcher(String pkg) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName cn = new ComponentName(pkg, pkg + ".Launcher");
		shadowOf(pm).addActivityIfNotPresent(cn);
		shadowOf(pm).addIntentFilterForActivity(cn, homeFilter());
		// Each launcher gets an 8x8 bitmap icon; the step-two case replaces one with a drawable
		// that is not a bitmap.
		shadowOf(pm).setApplicationIcon(pkg, new BitmapDrawable(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		return cn;
	}

	static IntentFilter homeFilter() {
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_HOME);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		return f;
	}

	/** The user's "always" choice of a default home. */
	public static void setDefaultHome(ComponentName cn) {
		RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, cn);
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// Fails at once if the started intent names a different screen than expected.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a) {
		a.findViewById(R.id.nextButton1).performClick();
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	String saved(String key) {
		return app.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0).getString(key, null);
	}

	@Test
	public void stepOneGoesWhereTheDefaultHomeSendsIt() {
		ComponentName other = launcher("com.android.launcher3");
		// With two homes and no default, a device resolves HOME to its chooser.
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new ActivityInfo();
		chooser.activityInfo.packageName = "android";
		chooser.activityInfo.name = HomeHelper.RESOLVER_ACTIVITY;
		chooser.preferredOrder = 1;
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), chooser);
		// With no default home, step one skips to step three.
		assertEquals(SetupWizard3.class.getName(), next(Robolectric.setupActivity(SetupWizard1.class)).getComponent().getClassName());

		setDefaultHome(other);
		// With another launcher as the default, step one goes to step four.
		assertEquals(SetupWizard4.class.getName(), next(Robolectric.setupActivity(SetupWizard1.class)).getComponent().getClassName());

		// The old preference is cleared first, or the other launcher would still win; with this
		// app's HomeHelper as the default, step one goes to step two.
		pm.clearPackagePreferredActivities(other.getPackageName());
		setDefaultHome(new ComponentName(app, HomeHelper.class));
		start(SetupWizard2.class, next(Robolectric.setupActivity(SetupWizard1.class)));
	}

	@Test
	public void stepTwoSavesTheChosenLauncherAndStepFiveEndsTheWizard() {
		launcher("com.android.launcher3");
		ComponentName second = launcher("org.other.home");
		GradientDrawable vectorIcon = new GradientDrawable();
		vectorIcon.setSize(8, 8);
		shadowOf(pm).setApplicationIcon(launcher("org.vector.home").getPackageName(), vectorIcon);
		SetupWizard2 two = Robolectric.setupActivity(SetupWizard2.class);
		RadioGroup group = two.findViewById(R.id.HomeRadioGroup);
		// There is one radio button per installed launcher, with ids equal to their positions and
		// the first one checked.
		assertEquals(3, group.getChildCount());
		assertEquals(0, group.getCheckedRadioButtonId());
		// Choosing id 1 picks the second launcher, whose package and class step two saves before
		// moving on.
		group.check(1);
		SetupWizard5 five = start(SetupWizard5.class, next(two));
		assertEquals(second.getPackageName(), saved(HomeHelper.KEY_HOME_APP_PKG));
		assertEquals(second.getClassName(), saved(HomeHelper.KEY_HOME_APP_CLASS));

		start(StartScreenActivity.class, next(five));
		// Finishing step five stores ignore_home and the first-run flag and leaves the wizard, so
		// the menu shows.
		assertTrue(app.getSharedPreferences("com.sytadex.screenguru.finger_preferences", 0).getBoolean("ignore_home", false));
		assertTrue(app.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0).getBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, false));
		assertFalse(ScreenService.isInSetupWizard);
	}

	@Test
	public void homeDuringTheWizardClosesStepThreeAndOpensStepTwo() {
		SetupWizard3 three = Robolectric.setupActivity(SetupWizard3.class);
		HomeHelper helper = Robolectric.setupActivity(HomeHelper.class);
		// HomeHelper's work during the wizard runs through the main looper, so the looper is idled
		// before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(helper.isFinishing());
		assertTrue(three.isFinishing());
		assertEquals(SetupWizard2.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheLockScreenOrTheSavedOrChosenLauncher() {
		ScreenService.isInSetupWizard = false;
		ComponentName other = launcher("com.android.launcher3");
		// no launcher saved: the chooser lists the homes, a pick is saved and started
		Robolectric.setupActivity(HomeHelper.class);
		// With no saved launcher and no lock screen, HomeHelper shows exactly one chooser dialog.
		assertEquals("one chooser", 1, ShadowDialog.getShownDialogs().size());
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.shortcutListView);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			assertFalse(((ResolveInfo) rows.getItem(i)).activityInfo.packageName.contains(HomeHelper.PACKAGE));
		// Finds the row of the installed launcher and clicks it; the pick is then started and its
		// class saved.
		int pos = 0;
		while (!other.getPackageName().equals(((ResolveInfo) rows.getItem(pos)).activityInfo.packageName)) pos++;
		list.performItemClick(rows.getView(pos, null, list), pos, pos);
		assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals(other.getClassName(), saved(HomeHelper.KEY_HOME_APP_CLASS));

		// a saved launcher starts at once, once
		Robolectric.setupActivity(HomeHelper.class);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(other, home.getComponent());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The saved launcher starts once, as a HOME intent, and nothing else is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// the lock screen shows and Home is ignored: back to the lock screen
		ScreenService.isShowScreenSaver = true;
		app.getSharedPreferences("com.sytadex.screenguru.finger_preferences", 0).edit().putBoolean("ignore_home", true).commit();
		ActivityController<HomeHelper> relay = Robolectric.buildActivity(HomeHelper.class).setup();
		assertEquals(Finger.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		// a later Home press reaching the relay shows the lock screen again
		relay.pause().stop().restart().start().resume();
		assertEquals(Finger.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
