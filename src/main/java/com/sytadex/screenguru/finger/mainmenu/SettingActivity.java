/*
 * Settings screen built from R.xml.set that keeps each preference's summary and enabled state in
 * step with the stored values through a shared-preferences listener. onCreate fills the two static
 * label arrays before init and init_precision read them, and stores the ignore_home checkbox in
 * the static cp. Clicking that checkbox checks which activity answers the Home intent, then either
 * routes to the setup wizard or clears the current Home default. Clicking the wizard item raises
 * static flags on SetupWizard5 and ScreenService before starting SetupWizard1.
 */
package com.sytadex.screenguru.finger.mainmenu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.sytadex.screenguru.finger.R;
import com.sytadex.screenguru.finger.helper.HomeHelper;
import com.sytadex.screenguru.finger.helper.SetupWizard1;
import com.sytadex.screenguru.finger.helper.SetupWizard5;
import com.sytadex.screenguru.finger.service.ScreenService;

public class SettingActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String KEY_UNLOCK_STYLE = "unlock_style";
	/**
	 * Indexed by the stored unlock_style value parsed as an int, so the slot order must match
	 * those values.
	 */
	private static String[] STR_UNLOCK_STYLE = new String[3];
	
	private static final String PRECISION = "precision";
	private static String[] STR_PRECISION_STYLE = new String[3];
	
	public static final String KEY_IGNORE_HOME = "ignore_home";
	public static final String KEY_WIZARD = "wizard";
	public static CheckBoxPreference cp = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.set);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		sp.registerOnSharedPreferenceChangeListener(this);
		
		STR_UNLOCK_STYLE[0] = getResources().getString(R.string.wu);
		STR_UNLOCK_STYLE[1] = getResources().getString(R.string.jiugonggejiesuo);
		STR_UNLOCK_STYLE[2] = getResources().getString(R.string.shoushijiesuo);
		
		STR_PRECISION_STYLE[0] = getResources().getString(R.string.height);
		STR_PRECISION_STYLE[1] = getResources().getString(R.string.middle);
		STR_PRECISION_STYLE[2] = getResources().getString(R.string.low);

		init(sp);
		init_precision(sp);
		// Located by position (second category, fourth entry), so reordering R.xml.set changes
		// which preference this picks up.
		cp = (CheckBoxPreference)((PreferenceCategory)this.getPreferenceScreen().getPreference(1)).getPreference(3);
	}
	
	@Override
	protected void onDestroy() {
		// Drops the static reference when it still points at this screen's checkbox.
		if (cp == findPreference(KEY_IGNORE_HOME))
			cp = null;
		super.onDestroy();
	}
	


	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		String key=preference.getKey();
		if(KEY_IGNORE_HOME.equals(key))
		{
			
			
			SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(this);
	    	
			// The checkbox has already saved its toggled value before this callback runs, so this
			// reads the state just chosen.
			boolean isChecked=sp.getBoolean(KEY_IGNORE_HOME, false);	
			
			if(isChecked)//第一次选中，导向设置向导
			{
				 Intent in = new Intent(Intent.ACTION_MAIN);
		        in.addCategory(Intent.CATEGORY_HOME);
		         
		        // The feature counts as set up only when the default Home resolves to
		        // HomeHelper.HELPER_ACTIVITY. Otherwise the stored value and the checkbox are
		        // reverted to false and step 1 of the wizard opens.
		        ResolveInfo ri = this.getPackageManager().resolveActivity(in,  PackageManager.MATCH_DEFAULT_ONLY);
		        boolean hasSet = HomeHelper.HELPER_ACTIVITY.equals(ri.activityInfo.name);
		        if(!hasSet)
		        {
		        	SharedPreferences.Editor spe = sp.edit();
					spe.putBoolean(KEY_IGNORE_HOME, false);
					spe.commit();
					cp.setChecked(false);
		        	ScreenService.isInSetupWizard=true;
		        	Intent intent=new Intent(this,SetupWizard1.class);
		        	startActivity(intent);
		        }
				
			}
			else{//取消选中
					PackageManager pm=this.getPackageManager();
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					ResolveInfo ri = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
					ActivityInfo ai = ri.activityInfo;
					// Removes the preferred-activity settings of whichever package currently
					// resolves as Home.
					pm.clearPackagePreferredActivities(ai.packageName);
			}
			
		} 
		else if(KEY_WIZARD.equals(key))
		{
			SetupWizard5.isSetting=true;
			// HomeHelper relays a Home press to step 2 only while this is set (step 3's path).
			ScreenService.isInSetupWizard=true;
			Intent intent=new Intent(this,SetupWizard1.class);
        	startActivity(intent);
		}
		// Both branches still fall through to the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Other keys, including ignore_home written above, need no refresh here.
		if (key.equals(KEY_UNLOCK_STYLE)) {
			init(sharedPreferences);
		}else if (key.equals(PRECISION)) {
			init_precision(sharedPreferences);
		}
	}
	/**
	 * Parses unlock_style, defaulting to "0" when unset, and toggles entries 1 to 3 of the first
	 * category. A value of 1 enables only entry 1, 2 enables entries 2 and 3, and any other value
	 * disables all three. Entry 0's summary is the dangqianfangshi string plus
	 * STR_UNLOCK_STYLE[index]; for "2" that is the label in slot 2.
	 */
	private void init(SharedPreferences sharedPreferences) {
		String v = sharedPreferences.getString(KEY_UNLOCK_STYLE, "0");
		
		int index = Integer.parseInt(v);
		PreferenceCategory cat = (PreferenceCategory)this.getPreferenceScreen().getPreference(0);
		if (index == 1) {//九宫格解锁
			cat.getPreference(1).setEnabled(true);
			cat.getPreference(1).setSelectable(true);
			cat.getPreference(2).setEnabled(false);
			cat.getPreference(2).setSelectable(false);
			cat.getPreference(3).setEnabled(false);
			cat.getPreference(3).setSelectable(false);
		} else if(index == 2){
			cat.getPreference(1).setEnabled(false);
			cat.getPreference(1).setSelectable(false);
			cat.getPreference(2).setEnabled(true);
			cat.getPreference(2).setSelectable(true);
			cat.getPreference(3).setEnabled(true);
			cat.getPreference(3).setSelectable(true);
		}else{
		    cat.getPreference(1).setEnabled(false);
		    cat.getPreference(1).setSelectable(false);
		    cat.getPreference(2).setEnabled(false);
		    cat.getPreference(2).setSelectable(false);
		    cat.getPreference(3).setEnabled(false);
		    cat.getPreference(3).setSelectable(false);
		}
			
		Preference p = cat.getPreference(0);
		p.setSummary(getResources().getString(R.string.dangqianfangshi)+STR_UNLOCK_STYLE[index]);
	}
	
	
	/**
	 * Same pattern for precision: the stored string, defaulting to "0", picks a label from
	 * STR_PRECISION_STYLE for the summary of the first entry in the second category. Nothing is
	 * enabled or disabled.
	 */
	private void init_precision(SharedPreferences sharedPreferences) {
		String v = sharedPreferences.getString(PRECISION, "0");
		
		int index = Integer.parseInt(v);
		System.out.println("index--> "+index);
		PreferenceCategory cat = (PreferenceCategory)this.getPreferenceScreen().getPreference(1);
		System.out.println("cat.getKey()"+cat.getKey());
		
		Preference p = cat.getPreference(0);
		p.setSummary(getResources().getString(R.string.current_precision)+STR_PRECISION_STYLE[index]);
	}
}
