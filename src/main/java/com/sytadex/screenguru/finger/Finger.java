/*
 * Runs a full-screen lock-screen activity that hides the system keyguard through ScreenService and
 * shows a FingerSurface. When the stored unlock style is "1", the surface also gets a nine-grid
 * component. Every key event is consumed. The screen unlocks either through unLock, for example
 * after a child activity returns RESULT_OK, or through a keyguard exit callback. When the system
 * setting "lock_pattern_autolock" reads 1, the system keyguard is exited securely before
 * finishing.
 */
package com.sytadex.screenguru.finger;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.KeyguardManager.OnKeyguardExitResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.sytadex.screenguru.finger.service.ScreenService;
import com.sytadex.screenguru.finger.unlock9grid.NineGrideComponent;

public class Finger extends Activity implements OnKeyguardExitResult{
	public FingerSurface fingerSurface = null;
	NineGrideComponent nine_gride;
	public static Finger finger;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	KeyguardLock mKeyguardLock;
	private int patternEnabledSetting;
	private boolean isUnlocking;
	public static final int	GET_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final SharedPreferences sp = getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Clock.initial reads these Global sizes, so they are set before the surface and its
		// components are built.
		Global.ScreenWidth = SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		Global.ScreenHeight = SCREEN_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		fingerSurface = new FingerSurface(this);
		String unlockStyle = sp.getString("unlock_style", "1");
		// A stored value that is not an integer makes parseInt throw here.
		int index = Integer.parseInt(unlockStyle);
		fingerSurface.setUnlockType(index);
		if(index == 1){
			// The grid region starts at x 0 and y height-width-50, e.g. 800-480-50 = 270 on a
			// 480x800 screen.
			nine_gride = new NineGrideComponent(this,1,0,Global.ScreenHeight-Global.ScreenWidth-50,Global.ScreenWidth,Global.ScreenHeight);
			nine_gride.getStatusFromStore();
			fingerSurface.setComp(nine_gride);
		}else{
			fingerSurface.setComp(null);
		}
		setContentView(fingerSurface);
		
		ScreenService.disableKeyguard(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        if (this.isUnlocking) {
            this.isUnlocking = false;
        }
		// Restarts the service if it has stopped, and reloads the grid state since it may have
		// changed while paused.
		if(!ScreenService.isRunning){
			Intent intent = new Intent(Finger.this, ScreenService.class);
			startService(intent);
		}
		
		if(nine_gride != null)
			nine_gride.getStatusFromStore();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		fingerSurface.initialPrecise();
		ScreenService.isShowScreenSaver = true;
		
        // Re-enabling and then disabling again refreshes the keyguard lock each time the activity
        // becomes visible.
        ScreenService.reenableKeyguard();
        ScreenService.disableKeyguard(getApplicationContext());
		finger = this;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
        if (isUnlocking) {
            patternEnabledSetting = 0;
            try {
            	// Reading the setting falls back to 0 when it is absent or unreadable.
            	patternEnabledSetting = Settings.System.getInt(getContentResolver(), "lock_pattern_autolock");
            } catch (Exception e) {
            	
            }
            if(ScreenService.hasKeyguardLock()){
            	if(patternEnabledSetting == 1){ 
            		ScreenService.keyguardManager.exitKeyguardSecurely(this);
            	}
            }
        }	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ScreenService.isShowScreenSaver = false;
		Log.d("HomeHelper", "onDestroy()");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == GET_CODE){
			if(resultCode == RESULT_OK){
				unLock();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public synchronized void onKeyguardExitResult(boolean success) {
		ScreenService.reenableKeyguard();
		if(patternEnabledSetting == 1){
			unLock();
		}
	}

	public void unLock(){
        if (ScreenService.hasKeyguardLock()) {
        	patternEnabledSetting = 0;
        	 try {
             	patternEnabledSetting = Settings.System.getInt(getContentResolver(), "lock_pattern_autolock");
             } catch (Exception e) {
             	
             }
        	 if(patternEnabledSetting == 1)
        		 ScreenService.keyguardManager.exitKeyguardSecurely(this);
        }
        // Clears the screen-saver flag before finishing so the service sees this screen as closed.
        ScreenService.isShowScreenSaver = false;
        finish();
	}
	
}
