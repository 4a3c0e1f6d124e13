/*
 * Shows the main menu once setup is done; until the first-run flag is stored it sends the user to
 * the setup wizard and closes. Each menu button starts its own screen, and the exit button only
 * closes the menu.
 */
package com.sytadex.screenguru.finger.mainmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytadex.screenguru.finger.Finger;
import com.sytadex.screenguru.finger.R;
import com.sytadex.screenguru.finger.helper.HomeHelper;
import com.sytadex.screenguru.finger.helper.SetupWizard1;
import com.sytadex.screenguru.finger.service.ScreenService;

/**
 * 主菜单：第一次运行先进入设置向导（SetupWizard5完成后回到这里）
 */
public class StartScreenActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing flag reads as false, so a fresh install always takes the wizard path.
		boolean setupDone = getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, MODE_PRIVATE)
				.getBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, false);
		if (!setupDone) {
			// The flag is raised before the wizard starts, and finish() then drops the menu so
			// Back does not return to it.
			ScreenService.isInSetupWizard = true;
			startActivity(new Intent(this, SetupWizard1.class));
			finish();
			return;
		}

		setContentView(R.layout.start_screen);
		findViewById(R.id.openscreen).setOnClickListener(this);
		findViewById(R.id.set).setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.openscreen) {
			startActivity(new Intent(this, Finger.class));
		} else if (id == R.id.set) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (id == R.id.preview) {
			startActivity(new Intent(this, PreviewActivity.class));
		} else if (id == R.id.help) {
			Intent intent = new Intent(this, Help.class);
			// Marks Help as opened from the menu; the lock screen passes startfrom_finger instead.
			intent.putExtra(Help.startFrom, Help.startfrom_set);
			startActivity(intent);
		} else if (id == R.id.exit) {
			finish();
		}
	}
}
