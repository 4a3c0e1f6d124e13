/*
 * Final wizard step. Next turns on the "ignore_home" preference that HomeHelper checks, ticks the
 * settings checkbox if SettingActivity.cp exists, and clears ScreenService.isInSetupWizard. It
 * then either returns to SettingActivity or, on a first run, records KEY_FIRST_RUN_SETUP and opens
 * StartScreenActivity. Below API level 8 it also registers HomeHelper as the preferred home
 * activity itself.
 */
package com.sytadex.screenguru.finger.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.finger.Global;
import com.sytadex.screenguru.finger.R;
import com.sytadex.screenguru.finger.mainmenu.SettingActivity;
import com.sytadex.screenguru.finger.mainmenu.StartScreenActivity;
import com.sytadex.screenguru.finger.service.ScreenService;

import java.util.List;

public class SetupWizard5 extends Activity implements View.OnClickListener {
	
	/**
	 * Static flag set by whoever opens the wizard; when true the final step returns to
	 * SettingActivity, and it is reset to false after each use.
	 */
	public static boolean isSetting = false;
	private Button nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup5);
		
		nextBtn = (Button)findViewById(R.id.nextButton1);
		nextBtn.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		if(v.getId() != R.id.nextButton1) {
			return;
		}
		Intent intent = null;
		
		// Only on these old levels does the app write the preferred home itself; on newer levels
		// the choice comes from the system chooser or the settings screen.
		if( Build.VERSION.SDK_INT < 8) {
			setPreferredHomeActivity();
		}
		
		//设置ignore_home为true
		SharedPreferences prefs = getSharedPreferences(Global.SharedPreferences_name, MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit(); 
		edit.putBoolean("ignore_home", true);
		edit.commit();

		if (SettingActivity.cp != null) {
			//同步设置界面中的选项为选中状态
			SettingActivity.cp.setChecked(true);
		}
		
		//当前已完成新手引导
		ScreenService.isInSetupWizard = false;
		if (isSetting) {
			//从设置界面进入，设置成功后，返回SettingActivity
			intent = new Intent(this, SettingActivity.class);
			
		} else {
			prefs = getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, MODE_PRIVATE);
			edit = prefs.edit();
			edit.putBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, true);
			edit.commit();

			ComponentName cn = new ComponentName(this.getPackageName(), StartScreenActivity.class.getName());
			intent = new Intent();
			intent.setComponent(cn);
		}
		
		// Reset before leaving, so a later wizard run that does not set it takes the first-run
		// path.
		isSetting = false;
		startActivity(intent);  
		finish();  
		
	}
	
	/**
	 * Clears the current default launcher's preference, then records HomeHelper as the preferred
	 * answer to HOME with DEFAULT. Every launcher that currently answers HOME is offered as the
	 * set it was chosen from.
	 */
	private void setPreferredHomeActivity() {
		
		PackageManager pm = getPackageManager(); 
		// 设置IntentFilter
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		
		// 获取当前桌面
		Intent selector = new Intent(Intent.ACTION_MAIN);
		selector.addCategory(Intent.CATEGORY_HOME);  
		ResolveInfo ri = pm.resolveActivity(selector, PackageManager.MATCH_DEFAULT_ONLY);
		ActivityInfo ai = ri.activityInfo;
	
		//删除当前桌面的activity的preferred
		pm.clearPackagePreferredActivities(ai.packageName);
		
		//设置HomeHelper为默认桌面
		ComponentName component = new ComponentName(getPackageName(), 
				HomeHelper.class.getName());
		//获取所有可响应的桌面组件
		List<ResolveInfo> list = pm.queryIntentActivities(selector, PackageManager.MATCH_DEFAULT_ONLY);
		
		ComponentName[] comp = new ComponentName[list.size()];  
		// An entry whose package name is null leaves a null slot in comp, which is passed on as it
		// is.
		for(int i = 0; i < list.size(); i++) {
			
			ResolveInfo r = list.get(i);
			if(r.activityInfo.packageName != null) {
				
				comp[i] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
			}
		}
		
		pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, 
				comp, component);
	}
}
