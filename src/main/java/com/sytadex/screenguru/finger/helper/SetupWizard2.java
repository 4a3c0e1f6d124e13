/*
 * Lists each HOME/DEFAULT activity except this app's own as a radio button, keeping the matching
 * ResolveInfo entries in homeAppList in the same order. Next stores the checked app's package and
 * class in HomeHelper's preference file and moves to SetupWizard5; HomeHelper later launches that
 * app. Back returns to SetupWizard1.
 */
package com.sytadex.screenguru.finger.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sytadex.screenguru.finger.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SetupWizard2: 第二步，选择桌面(在桌面队列中去掉本程序的桌面)
 */
public class SetupWizard2 extends Activity implements View.OnClickListener {
	
	private Button backBtn;
	private Button nextBtn;
	
	/**
	 * Holds only the launchers that got a radio button, so index i here belongs to the radio whose
	 * id is i.
	 */
	private ArrayList<ResolveInfo> homeAppList;
	private RadioGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup2);
		
		nextBtn = (Button)findViewById(R.id.nextButton1);
		nextBtn.setOnClickListener(this);
		
		backBtn = (Button)findViewById(R.id.backButton1);
		backBtn.setOnClickListener(this);
		
		PackageManager pm = getPackageManager();
		
		//获取一个启动桌面的Intent
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		Iterator<ResolveInfo> appList = list.iterator();
		LayoutInflater inflater = getLayoutInflater();
		
		group = (RadioGroup)findViewById(R.id.HomeRadioGroup);
			
		homeAppList = new ArrayList<ResolveInfo>(list.size());
		
		//遍历list取出packageName不包含HomeHelper.PACKAGE的程序添加进View
		while( appList.hasNext() ) {
			
			ResolveInfo ri = appList.next();
			ActivityInfo ai = ri.activityInfo;
			
			if( ai.packageName.contains(HomeHelper.PACKAGE) )
				continue;
			
			//获取layout，将图片和文字添加进软件列表
			RadioButton radio = (RadioButton)inflater.inflate(R.layout.app_radiobutton_row, null);
			// The id is the count added so far, so ids run 0, 1, 2 without gaps even when this
			// app's entries are skipped. Each id equals the index its ResolveInfo gets in
			// homeAppList below, and only the first radio starts checked.
			radio.setId(homeAppList.size());
			radio.setChecked(radio.getId() == 0);
			
			// The icon is drawn into a bitmap, as it may be an adaptive or vector icon.
			Drawable drawable = pm.getApplicationIcon(ai.applicationInfo);
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(new Canvas(bitmap));
			// The bitmap starts at the drawable's intrinsic size and is then scaled by display
			// density; for example, a 48 by 48 icon at density 2.0 becomes 96 by 96.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int w = (int)(bitmap.getWidth() * dm.density); 
			int h = (int)(bitmap.getHeight() * dm.density);
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

			BitmapDrawable icon = new BitmapDrawable(bitmap);
			radio.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			
			radio.setText(pm.getApplicationLabel(ai.applicationInfo));

			group.addView(radio);
			homeAppList.add(ri);//保存可以选择的应用程序（非本程序）
		}
	}
	
	

	@Override
	public void onClick(View v) {
		
		Intent intent = null;
		int id = v.getId();
		
		if(id == R.id.nextButton1) {
			
			//获取用户选择桌面的id
			int radioID = group.getCheckedRadioButtonId();
			
			//获取选择的ResolveInfo
			ResolveInfo ri = homeAppList.get(radioID);
			ActivityInfo ai = ri.activityInfo;
			
			//保存选择的ResolveInfo值到配置文件
			SharedPreferences prefs = getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(HomeHelper.KEY_HOME_APP_PKG, ai.packageName);
			edit.putString(HomeHelper.KEY_HOME_APP_CLASS, ai.name);
			// These are the same keys that HomeHelper.launchHomeActivity reads to start the real
			// launcher.
			edit.commit();

			intent = new Intent(this, SetupWizard5.class);
		} 
		else if( id == R.id.backButton1 ) {
			
			intent = new Intent(this, SetupWizard1.class);
		}
		
		// Each button sets intent for its own step, and then this screen finishes rather than
		// staying under the next one.
		startActivity(intent);  
		finish();  
	}

}
