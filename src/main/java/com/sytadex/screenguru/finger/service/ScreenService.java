/*
 * Runs the lock screen: while the service is alive it listens for the screen turning off and then
 * starts Finger, unless Finger already shows. Its state lives in static fields, so activities read
 * and set it without binding, and isRunning follows onCreate and onDestroy. The static keyguard
 * helpers turn the system keyguard off and on through one shared KeyguardLock that is made on
 * first use.
 */
package com.sytadex.screenguru.finger.service;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sytadex.screenguru.finger.Finger;

/**
 * 锁屏服务：运行时，屏幕关闭就显示锁屏（Finger），并通过KeyguardLock关闭系统锁屏
 */
public class ScreenService extends Service {

	public static boolean isRunning = false;
	/** True while Finger shows; Finger sets and clears it. */
	public static boolean isShowScreenSaver = false;
	public static boolean isInSetupWizard = false;
	public static KeyguardManager keyguardManager = null;
	private static KeyguardLock keyguardLock = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it fires only while the service
	 * exists.
	 */
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 锁屏已显示时不再启动
			if (!isShowScreenSaver) {
				Intent lockIntent = new Intent(context, Finger.class);
				// The receiver's context is not an activity, so starting Finger from it needs a
				// new task.
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(lockIntent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The KeyguardLock is made once; later calls disable the system keyguard through it again.
	 */
	public static void disableKeyguard(Context context) {
		if (keyguardLock == null) {
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("ScreenService");
		}
		keyguardLock.disableKeyguard();
	}

	public static void reenableKeyguard() {
		// Before the first disableKeyguard call there is no lock, so this does nothing.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}

	public static boolean hasKeyguardLock() {
		return keyguardLock != null;
	}
}
