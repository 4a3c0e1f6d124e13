/*
 * Holds the process-wide state of the finger module as public mutable statics: bitmaps decoded
 * once and drawn by the views, the screen size used for layout, the touch-size calibration
 * averages, and the SharedPreferences file name and keys under which those averages are saved.
 * GatherView fills the bitmaps in initialRes, writes the averages in setAverageSize and saves them
 * in storeData.
 */
package com.sytadex.screenguru.finger;

import android.graphics.Bitmap;

public class Global {

	 
	
	/**
	 * 9宫格背景图片
	 * */
	public static Bitmap bg_zero = null;
	public static Bitmap bg_one  = null;
	
	public static Bitmap nineGride_item  = null;
	public static Bitmap nineGride_trangle = null;

	//扫描图片
	public static Bitmap scan_please = null;
	public static Bitmap scan_over = null;
	public static Bitmap scan_failure = null;
	
	//手指图片、校准图片
	public static Bitmap finger = null;
	public static Bitmap certify_point = null;
	
	public static Bitmap process_bar_bg = null;
	public static Bitmap process_bar_item = null;
	public static Bitmap process_bar_spot = null;
	
	public static String imei = null;
	
	/**
	 * GatherView lays out its three boxes from these two values.
	 */
	public static int ScreenWidth = 320;
	public static int ScreenHeight = 480;
	
	/**
	 * Before any calibration the defaults are min 0, max 1 and centre 1; setAverageSize replaces
	 * min, centre and max with means of sizes scaled by 10000, and leaves the variance untouched.
	 */
	public static float avg_size_min = 0;
	public static float avg_size_max = 1;
	public static float avg_size_center = 1;
	public static float avg_size_variance = 0;
	
	//preferences, 存取数据的key
	public static String SharedPreferences_name = "com.sytadex.screenguru.finger_preferences";
	public static String SharedPreferences_avg_size_min = "avg_size_min";
	public static String SharedPreferences_avg_size_max = "avg_size_max";
	public static String SharedPreferences_avg_size_center = "avg_size_center";
	
	
	public static String SharedPreferences_avg_size_variance = "avg_size_variance";
	public static String SharedPreferences_gather_time = "gather_time";
	
	public static Bitmap help_l = null;
	public static Bitmap help_b = null;
	public static Bitmap more_l = null;
	public static Bitmap more_b = null;
	public static Bitmap openscreen_l = null;
	public static Bitmap openscreen_b = null;
	public static Bitmap preview_l = null;
	public static Bitmap preview_b = null;
	public static Bitmap exit_l = null;
	public static Bitmap exit_b = null;
	public static Bitmap set_l = null;
	public static Bitmap set_b = null;
	
	public static Bitmap on = null;
	public static Bitmap off = null;
	public static Bitmap cen = null;
	public static Bitmap left = null;
	public static Bitmap right = null;
	public static Bitmap li_cen = null;
	public static Bitmap li_left = null;
	public static Bitmap li_right = null;
}
