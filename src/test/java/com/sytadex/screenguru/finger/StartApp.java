package com.sytadex.screenguru.finger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sytadex.screenguru.finger.mainmenu.StartScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host (README): Robolectric launches the launcher activity the way Android
 * would, a first run goes through the setup wizard by its Next buttons, and the run prints each screen
 * that shows and saves pictures of the wizard (target/wizard.png) and the main menu (target/start.png).
 * Not part of the test run: `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// The device's own launcher, which the wizard lists
		ComponentName launcher = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(launcher, home);
		shadowOf(pm).setApplicationIcon(launcher.getPackageName(), app.getResources().getDrawable(R.drawable.icon));

		Activity screen = show(pm.getLaunchIntentForPackage(app.getPackageName()));
		while (screen.isFinishing() || !(screen instanceof StartScreenActivity)) {
			View next = screen.findViewById(R.id.nextButton1);
			if (next != null && !screen.isFinishing()) {
				if (screen.getClass().getSimpleName().equals("SetupWizard1")) {
					save(screen, "target/wizard.png");
				}
				next.performClick();
			}
			Intent started = shadowOf(screen).getNextStartedActivity();
			// The system settings screen that step 4 opens is the user's to work in
			while (started.getComponent() != null && !started.getComponent().getPackageName().equals(app.getPackageName())) {
				started = shadowOf(screen).getNextStartedActivity();
			}
			if (started.getComponent() == null) {
				started.setComponent(new ComponentName(app, pm.resolveActivity(started, 0).activityInfo.name));
			}
			screen = show(started);
		}
		save(screen, "target/start.png");
		System.out.println("The main menu shows (target/start.png).");
	}

	private Activity show(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("Screen: " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : " shows"));
		return activity;
	}

	private void save(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
