/*
 * Shows a welcome layout whose Next button picks the next wizard step from the default HOME
 * resolution. It then finishes, so the welcome screen does not stay beneath that step.
 */
package com.sytadex.screenguru.finger.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.finger.R;

/**
 * SetupWizard1: 第一步，欢迎界面，判断当前的默认桌面
 * 
 *若尚未设置默认桌面，跳转到选择默认桌面的界面；
 *若默认桌面为HomeHelper，跳转到步骤2；
 *否则跳转到清除系统默认桌面的界面
 */
public class SetupWizard1 extends Activity implements View.OnClickListener {
	
	private Button nextBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup1);
		
		nextBtn = (Button)findViewById(R.id.nextButton1);
		nextBtn.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		
		Intent intent;
		
		//API 8 以下直接进入选择桌面
		if( Build.VERSION.SDK_INT < 8) {
			intent = new Intent(this, SetupWizard2.class);
		}
		else {
			
			//定义一个启动桌面的intent
			Intent selector = new Intent(Intent.ACTION_MAIN);
			selector.addCategory(Intent.CATEGORY_HOME);
			//查找响应selector的程序
			ResolveInfo ri = getPackageManager().resolveActivity(selector, PackageManager.MATCH_DEFAULT_ONLY);
			ActivityInfo ai = ri.activityInfo;
			
			if( HomeHelper.RESOLVER_ACTIVITY.equals(ai.name) ) {
				//去选择默认桌面
				intent = new Intent(this, SetupWizard3.class);
			}
			else if ( HomeHelper.HELPER_ACTIVITY.equals(ai.name) ) {
				
				//配置已完成，进入下一步
				intent = new Intent(this, SetupWizard2.class);
			}
			else {
				//使用系统默认桌面
				intent = new Intent(this, SetupWizard4.class);
			}
		}
		
		startActivity(intent);
		this.finish(); 

	}

}
