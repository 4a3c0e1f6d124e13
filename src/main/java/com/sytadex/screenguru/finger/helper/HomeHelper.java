/*
 * Stands in for the home screen. Each launch or return either opens the Finger lock screen or
 * forwards to the launcher saved under KEY_HOME_APP_PKG and KEY_HOME_APP_CLASS; the lock screen is
 * chosen when ScreenService reports the screensaver on and the "ignore_home" preference is set.
 * While ScreenService.isInSetupWizard is set, it instead broadcasts SETUP3_SHUTDOWN_ACTION so
 * SetupWizard3 closes, and opens SetupWizard2. If the saved launcher cannot be started, a dialog
 * lists the other home apps, and the pick is stored under the same keys SetupWizard2 writes and
 * then launched.
 */
package com.sytadex.screenguru.finger.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytadex.screenguru.finger.Finger;
import com.sytadex.screenguru.finger.Global;
import com.sytadex.screenguru.finger.R;
import com.sytadex.screenguru.finger.service.ScreenService;

import java.util.Iterator;
import java.util.List;

/**
 * 桌面管理器（用来设置默认的桌面，或当桌面不能响应的时候表现得像桌面）
 */
public class HomeHelper extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Preference keys for the real launcher's class and package, kept in the PREFFER_PREFERENCES
	 * file and written both here and by SetupWizard2.
	 */
	public static final String 		KEY_HOME_APP_CLASS 	= "HomeAppClass";
	public static final String 		KEY_HOME_APP_PKG = "HomeAppPackage";
	public static final String 		PREFFER_PREFERENCES = "preffer_app"; 
	/**
	 * SetupWizard1 compares the resolved default home activity's class name with these two names.
	 * HELPER_ACTIVITY means this helper is already the default; RESOLVER_ACTIVITY means the system
	 * chooser answers HOME, so no default is set.
	 */
	public static final String 		HELPER_ACTIVITY 		= "com.sytadex.screenguru.finger.helper.HomeHelper";
	public static final String 		RESOLVER_ACTIVITY 	= "com.android.internal.app.ResolverActivity";  
	public static final String 		KEY_FIRST_RUN_SETUP = "FirstRunSetup"; 
	/**
	 * Used to drop this app's own entries from home-app lists by a substring match, so any package
	 * name containing this text is dropped.
	 */
	public static final String		PACKAGE = "com.sytadex.screenguru";
	public static final String		SETUP3_SHUTDOWN_ACTION 
											= "com.sytadex.screenguru.ACTION_SETUP3_SHUTDOWN"; 
	private Intent 					lockIntent;
	private Dialog 					dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		// 隐藏掉程序界面 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		// During the wizard, a HOME launch that reaches this helper means the user picked it in
		// the system chooser opened by SetupWizard3, so the wizard moves on instead of acting as a
		// launcher.
		if( ScreenService.isInSetupWizard ) {

			Log.d("HomeHelper", "isInSetupWizard = " + ScreenService.isInSetupWizard);

			// 完成桌面配置设置，结束第三步
			Intent intent = new Intent();
			intent.setAction(SETUP3_SHUTDOWN_ACTION);
			sendBroadcast(intent);
			// 进入选择桌面步骤
			Intent setupIntent = new Intent(this, SetupWizard2.class);
			startActivity(setupIntent);
			// 结束
			finish();

		} else {

			//获取允许进入锁屏的配置
			SharedPreferences prefs = getSharedPreferences(Global.SharedPreferences_name, MODE_PRIVATE);
        	// Defaults to false when the key is absent; SetupWizard5 sets it to true at the end of
        	// setup.
        	boolean isHomekeyDisable = prefs.getBoolean("ignore_home", false);
        	
        	//已打开屏保且屏蔽了Home键
        	if ( ScreenService.isShowScreenSaver && isHomekeyDisable ) {
        		//启动屏保
        		Log.d("HomeHelper", "onCreate start Screen");
    			// The lock intent is built once per instance and reused by onCreate and onRestart.
    			if( lockIntent == null ) {
    				lockIntent = new Intent();
    				ComponentName component = new ComponentName(getPackageName(), Finger.class.getName());
    				lockIntent.setComponent(component);
    				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    			}
    			startActivity(lockIntent);
        	} else {
        		//启动桌面
        		Log.d("HomeHelper", "onCreate start Home");
        		launchHomeActivity();
        	}

			// Sending the task to the back rather than finishing brings the activity started above
			// to the front and leaves this instance alive for onRestart.
			moveTaskToBack(true);
		}
	}
	 
	/**
	 * On each later return to the foreground, such as a later Home press reaching this instance,
	 * the same choice as in onCreate is made again.
	 */
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
		//获取允许进入锁屏的配置
		SharedPreferences prefs = getSharedPreferences(Global.SharedPreferences_name, MODE_PRIVATE);
    	boolean isHomekeyDisable = prefs.getBoolean("ignore_home", false);
    	
    	//已打开屏保且屏蔽了Home键
    	if ( ScreenService.isShowScreenSaver && isHomekeyDisable ) {
    		//启动屏保
    		Log.d("HomeHelper", "onRestart start Screen");
			if( lockIntent == null ) {
				lockIntent = new Intent();
				ComponentName component = new ComponentName(getPackageName(), Finger.class.getName());
				lockIntent.setComponent(component);
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(lockIntent);
    	} else {
    		//否则启动真正的桌面
    		Log.d("HomeHelper", "onRestart start Home");
    		launchHomeActivity();
    	}
	}
	
	/**
	 * Tries the saved launcher first. Any exception from building or starting that intent, such as
	 * ActivityNotFoundException when the saved launcher is gone, falls through to the chooser.
	 */
	private void launchHomeActivity() {
		
		// 获得存储的ResolveInfo数据
		SharedPreferences prefs = getSharedPreferences(PREFFER_PREFERENCES, MODE_PRIVATE);
		String appPkg = prefs.getString(KEY_HOME_APP_PKG, null );
		String appClass = prefs.getString(KEY_HOME_APP_CLASS, null );

		 
		try {
			//正常主页启动，向系统发送消息android.intent.action.MAIN，且category为HOME启动桌面程序
			ComponentName component = new ComponentName(appPkg, appClass);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setComponent(component);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		} catch (Exception ex) { 

			// 未保存桌面或启动失败，让用户选择桌面
			PackageManager packageManager = this.getPackageManager(); 
			
			Intent selector = new Intent(Intent.ACTION_MAIN);
			selector.addCategory(Intent.CATEGORY_HOME);
			selector.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> list = packageManager.queryIntentActivities(
            								selector, PackageManager.MATCH_DEFAULT_ONLY);
            // As in SetupWizard2, this app's own home entries are left out, so the helper is never
            // saved as the real launcher.
            for (Iterator<ResolveInfo> it = list.iterator(); it.hasNext(); ) {
            	if (it.next().activityInfo.packageName.contains(PACKAGE))
            		it.remove();
            }
            
            // With no other home app installed there is nothing to offer, so the helper finishes.
            if (!list.isEmpty()) {
            	showAppChooserDialog(list);
            } else {
            	finish();
            }
		}
		
	}
	
	private void showAppChooserDialog(List<ResolveInfo> list) {

        // A chooser still open from an earlier return is closed first.
        if (dlg != null)
        	dlg.dismiss();
        // The layout must hold a ListView with id shortcutListView, and clicks on its rows come
        // back to this activity's onItemClick.
        dlg = new Dialog(this);
        dlg.setContentView(R.layout.app_listview);
        
        dlg.setTitle(getString(R.string.dialog_choose_home_app_title));
        
        ListView applist = (ListView)dlg.findViewById( R.id.shortcutListView );
        AppInfoAdapter adapter = new AppInfoAdapter(this, list);
        applist.setAdapter(adapter);
        applist.setOnItemClickListener(this); 
        dlg.show(); 
	}
	
	//选择桌面
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// The tag is the ActivityInfo that AppInfoAdapter.getView attached to the row, so the
		// position argument is not needed.
		ActivityInfo ai = (ActivityInfo)view.getTag(); 

		String packageName = ai.packageName;
		String name = ai.name;
		
		//保存选择的桌面到配置
		SharedPreferences prefs = getSharedPreferences(PREFFER_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(KEY_HOME_APP_PKG, packageName);
		edit.putString(KEY_HOME_APP_CLASS, name);
		// commit writes synchronously, so the next launchHomeActivity call already finds this
		// pick.
		edit.commit();
		dlg.dismiss();
		
		//启动桌面
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ComponentName component = new ComponentName(packageName, name);
		intent.setComponent(component);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// As in onCreate, the helper steps back behind the launcher it just started.
		moveTaskToBack(true);
	}
	
	@Override
	protected void onDestroy() {
		// Closing the dialog here keeps it from outliving its activity's window.
		if (dlg != null)
			dlg.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Returning true reports every key press as handled, so Back and other keys do nothing while
	 * this helper is in front; onKeyUp does the same for releases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		
		return true;
	}

	/**
	 * Backs the chooser list with the ResolveInfo entries from launchHomeActivity, one row per
	 * home app showing its icon and label.
	 */
	class AppInfoAdapter extends ArrayAdapter<ResolveInfo> {
	
		 
		public  AppInfoAdapter(Context context, List<ResolveInfo> list) {
			
			super(context, R.layout.app_listview_row, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on each call; the ActivityInfo stored as its tag is what
			// onItemClick reads back.
			View v = getLayoutInflater().inflate(R.layout.app_listview_row, null);
			ImageView iconView = (ImageView)v.findViewById(R.id.app_listview_icon);
			TextView labelView = (TextView)v.findViewById(R.id.app_listview_label);
			
			// 获取应用程序信息
			PackageManager pm = getPackageManager();
			ResolveInfo ri = getItem(position);
			ActivityInfo ai = ri.activityInfo;
			
			// 设置图标
			Drawable icon = pm.getApplicationIcon(ai.applicationInfo);
			iconView.setBackgroundDrawable(icon);
			
			// 设置应用程序名称
			labelView.setText(pm.getApplicationLabel(ai.applicationInfo));
			
			// 设置Tag标志，用于点击 
			v.setTag(ai);
			
			return v;
		}
	}
	
}
