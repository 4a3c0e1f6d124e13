/*
 * Shown when another launcher is already the default. Next opens SetupWizard5 and then the system
 * app-details screen for that launcher so the user can clear its defaults; Back returns to
 * SetupWizard1.
 */
package com.sytadex.screenguru.finger.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.finger.R;

public class SetupWizard4 extends Activity implements View.OnClickListener {
	
	private Button backBtn;
	private Button nextBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup4);
		
		nextBtn = (Button)findViewById(R.id.nextButton1);
		nextBtn.setOnClickListener(this);
		
		backBtn = (Button)findViewById(R.id.backButton1);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent;
		int id = v.getId();
		
		//按下下一步按钮，设置系统默认桌面
		if(id == R.id.nextButton1) {
			
			// 打开setp5
			intent = new Intent(this, SetupWizard5.class);
			// SetupWizard5 is started before the settings screen, so it sits underneath and is
			// what the user sees on returning from settings.
			startActivity(intent);
			
			//获取系统桌面
			PackageManager pm = getPackageManager();
			Intent homeintent = new Intent(Intent.ACTION_MAIN);
			homeintent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo ri = pm.resolveActivity(homeintent, PackageManager.MATCH_DEFAULT_ONLY);
			
			//进入系统应用详情界面，清除该桌面的默认设置
			Intent vintent = new Intent(Intent.ACTION_VIEW);
			ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");
			vintent.setComponent(cn);
			// The current default launcher's package, found by resolving HOME above, is passed
			// under both extra keys.
			vintent.putExtra("com.android.settings.ApplicationPkgName",ri.activityInfo.packageName);
			vintent.putExtra("pkg", ri.activityInfo.packageName);
			vintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(vintent);  
			
		} 
		else if( id == R.id.backButton1 ) {
			
			intent = new Intent(this, SetupWizard1.class);
			startActivity(intent);
		}
		// Both buttons end here, so this step does not remain on the back stack.
		finish();  
	}

}
