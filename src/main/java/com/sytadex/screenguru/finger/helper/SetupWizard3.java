/*
 * Asks the user to pick this app as the default home. Next fires a plain HOME intent so the system
 * shows its launcher chooser, and Back returns to SetupWizard1. A receiver for
 * HomeHelper.SETUP3_SHUTDOWN_ACTION, registered in onCreate, finishes this screen when HomeHelper
 * reports it was chosen during the wizard.
 */
package com.sytadex.screenguru.finger.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.finger.R;

public class SetupWizard3 extends Activity implements View.OnClickListener {
	private Button backBtn;
	private Button nextBtn;
	
	private ShutdownReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup3);
		
		nextBtn = (Button)findViewById(R.id.nextButton1);
		nextBtn.setOnClickListener(this);
		
		backBtn = (Button)findViewById(R.id.backButton1);
		backBtn.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(HomeHelper.SETUP3_SHUTDOWN_ACTION);
		receiver = new ShutdownReceiver();
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate; without it, the receiver would
		// leak with the finished activity.
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = null;
		int id = v.getId();
		
		if(id == R.id.nextButton1) {//启动桌面，由用户选择默认桌面
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
		} 
		else if(id == R.id.backButton1) {//进入第一个设置界面
			intent = new Intent(this, SetupWizard1.class);
		}
		
		startActivity(intent);  
		finish();  
	}
	
	//关闭设置界面
	class ShutdownReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.d("HomeHelper","Wizard3 finish()");
			finish();
		}
	}
}
