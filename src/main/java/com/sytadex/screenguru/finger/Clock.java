/*
 * Draws a bitmap clock with the time, AM/PM mark, weekday and date onto a Canvas supplied by the
 * caller. A single shared instance decodes every digit, label and weekday image once from
 * resources into fields, and computes the on-screen origin from Global's screen size. Each draw
 * call first reads the current time, then draws pieces left to right. Every piece shifts the
 * canvas right by its own width, so the order of calls inside draw fixes the layout.
 */
package com.sytadex.screenguru.finger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Clock {
	
	/**
	 * Index equals the digit it shows, so a digit value can be used directly as the array index.
	 */
	private static Bitmap[] bigClockNumber = null;
	private static Bitmap[] smallClockNumber = null;
	/**
	 * Index 0 is Sunday and index 6 is Saturday, matching Calendar.DAY_OF_WEEK minus one.
	 */
	private static Bitmap[]	weekString = null;
	public static Clock clock = null;
	
	/**
	 * Top-left origin of the whole clock, recomputed by initial once the bitmaps are loaded.
	 */
	public static int X = 20;
	public static int Y = 30; 
	
	
	int hour;
	int minutes;
	int week;
	int month;
	int day;
	int year;
	boolean isAM = false;
	
	private Bitmap clock_am = null;
	private Bitmap clock_pm = null;
	private Bitmap colon = null;
	private Bitmap divide = null;
	
	private boolean needToRefresh = true;
	
	/**
	 * Creates the instance lazily on the first call; later calls ignore the given context.
	 */
	public static Clock getInstance(Context context){
		if(clock == null)
			clock = new Clock(context);
		return clock;
	}
	
	/**
	 * Global.ScreenWidth and Global.ScreenHeight must already be set before this runs, because
	 * initial reads them.
	 */
	public Clock(Context context){
		year = 0;
		month = 0;
		day = 0;
		hour = 0;
		minutes = 0;
		week = 1;
		
		bigClockNumber = new Bitmap[10];
		bigClockNumber[0] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c0));
		bigClockNumber[1] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c1));
		bigClockNumber[2] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c2));
		bigClockNumber[3] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c3));
		bigClockNumber[4] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c4));
		bigClockNumber[5] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c5));
		bigClockNumber[6] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c6));
		bigClockNumber[7] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c7));
		bigClockNumber[8] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c8));
		bigClockNumber[9] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.c9));
		
		smallClockNumber = new Bitmap[10];
		smallClockNumber[0] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s0));
		smallClockNumber[1] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s1));
		smallClockNumber[2] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s2));
		smallClockNumber[3] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s3));
		smallClockNumber[4] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s4));
		smallClockNumber[5] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s5));
		smallClockNumber[6] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s6));
		smallClockNumber[7] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s7));
		smallClockNumber[8] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s8));
		smallClockNumber[9] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.s9));
		
		clock_am = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.am));
		clock_pm = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.pm));
		colon = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.colon));
		divide = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.di));
		
		weekString = new Bitmap[7];
		weekString[0] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.sun));
		weekString[1] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.mon));
		weekString[2] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.tue));
		weekString[3] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.wed));
		weekString[4] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.thu));
		weekString[5] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.fri));
		weekString[6] = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.sat));
		
		initial();
	}
	
	public void initial(){
		Log.d("size", "Global.ScreenWidth-->"+Global.ScreenWidth);
		Log.d("size", "bigClockNumber[0].getWidth()-->"+bigClockNumber[0].getWidth());
		Log.d("size", "divide.getWidth(-->"+divide.getWidth());
		Log.d("size", "clock_am.getWidth()-->"+clock_am.getWidth());
		
		// Centres a block four big digits wide plus the divider, an 80 pixel gap and the AM mark.
		// For example, a screen 480 wide, digits 60, divider 20 and AM mark 40 give
		// (480-(240+20+80+40))/2 = 50.
		X = (Global.ScreenWidth-(bigClockNumber[0].getWidth()*4+divide.getWidth()+
				 80+clock_am.getWidth()))/2;
		Y = Global.ScreenHeight/16;
		
	}
	
	public void draw(Canvas canvas){
		// The outer save/translate puts everything at (X, Y); the inner save/restore pairs undo
		// the rightward shifts made by each drawing helper.
		canvas.save();
		canvas.translate(X, Y);
		getTime();
		canvas.save();
			drawTwoNumber_big(hour, canvas);
			drawColon(canvas);
			drawTwoNumber_big(minutes, canvas);
			drawAmAndPm(canvas);
			drawWeek(canvas);
		canvas.restore();
		
		
		canvas.save();
			// Starts the date row one small digit in from the left and 20 pixels below the big
			// digits.
			canvas.translate(smallClockNumber[0].getWidth(), bigClockNumber[0].getHeight()+20);
			drawFourNumber(year, canvas);
			drawDivider(canvas);
			drawTwoNumber_small(month, canvas);
			drawDivider(canvas);
			drawTwoNumber_small(day, canvas);
		canvas.restore();
		
		needToRefresh = false;
		canvas.restore();
	}
	
	private void getTime(){
		Date date= new Date();
    	Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		week= cal.get(Calendar.DAY_OF_WEEK);
		// The formatted string is split on dashes to read each field as a number.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String[] times = df.format(date).split("-");
		year = Integer.parseInt(times[0]);
		month = Integer.parseInt(times[1]);
		day = Integer.parseInt(times[2]);
		hour = Integer.parseInt(times[3]);
		// Converts 0 to 23 into the 12-hour form. For 15 the hour becomes 3 and PM; 12 stays 12
		// and PM; 0 to 11 are AM, so midnight shows as 00.
		if(hour > 12){
			hour -= 12;
			isAM = false;
			
			if(hour >= 12){
				hour = 0;
				isAM = true;
			}
		}else if(hour == 12){
			isAM = false;
		}else{
			isAM = true;
		}
		
		// Flags a redraw only when the minute differs from the one stored by the previous call.
		if(Integer.parseInt(times[4]) != minutes){
			needToRefresh = true;
		}
		minutes = Integer.parseInt(times[4]);
	}
	
	/**
	 * Draws two big digits with a leading zero under 10, so number should be 0 to 99. Each digit
	 * step uses the width of the "0" image plus 10, which assumes every digit image is the same
	 * width.
	 */
	public void drawTwoNumber_big(int number, Canvas canvas){
			int tens = 0;
			int ones = 0;
			if(number <= 9){
				canvas.drawBitmap(bigClockNumber[0], 10, 10, FingerSurface.PAINT);
				canvas.translate(bigClockNumber[0].getWidth()+10, 0);
				canvas.drawBitmap(bigClockNumber[number], 10, 10, FingerSurface.PAINT);
				canvas.translate(bigClockNumber[0].getWidth()+10, 0);
			}else{
				tens = number / 10;
				ones = number % 10;
				canvas.drawBitmap(bigClockNumber[tens], 10, 10, FingerSurface.PAINT);
				canvas.translate(bigClockNumber[0].getWidth()+10, 0);
				canvas.drawBitmap(bigClockNumber[ones], 10, 10, FingerSurface.PAINT);
				canvas.translate(bigClockNumber[0].getWidth()+10, 0);
			}
	}
	
	/**
	 * Same layout as the big version, using small digits and a 5 pixel padding.
	 */
	public void drawTwoNumber_small(int number, Canvas canvas){
		int tens = 0;
		int ones = 0;
		if(number <= 9){
			canvas.drawBitmap(smallClockNumber[0],5, 5, FingerSurface.PAINT);
			canvas.translate(smallClockNumber[0].getWidth()+5, 0);
			canvas.drawBitmap(smallClockNumber[number],5, 5, FingerSurface.PAINT);
			canvas.translate(smallClockNumber[0].getWidth()+5, 0);
		}else{
			tens = number / 10;
			ones = number % 10;
			canvas.drawBitmap(smallClockNumber[tens],5, 5, FingerSurface.PAINT);
			canvas.translate(smallClockNumber[0].getWidth()+5, 0);
			canvas.drawBitmap(smallClockNumber[ones],5, 5, FingerSurface.PAINT);
			canvas.translate(smallClockNumber[0].getWidth()+5, 0);
		}
	}
	
	/**
	 * Splits the value into four digits, e.g. 4715 gives 4, 7, 1, 5; values above 9999 would
	 * produce an index past 9.
	 */
	public void drawFourNumber(int number, Canvas canvas){
		int thousands = number / 1000;
		int hundreds = (number % 1000) / 100;
		int tens = (number % 100) / 10;
		int ones = number % 10;

		canvas.drawBitmap(smallClockNumber[thousands],5, 5, FingerSurface.PAINT);
		canvas.translate(smallClockNumber[0].getWidth()+5, 0);
		canvas.drawBitmap(smallClockNumber[hundreds],5, 5, FingerSurface.PAINT);
		canvas.translate(smallClockNumber[0].getWidth()+5, 0);
		canvas.drawBitmap(smallClockNumber[tens],5, 5, FingerSurface.PAINT);
		canvas.translate(smallClockNumber[0].getWidth()+5, 0);
		canvas.drawBitmap(smallClockNumber[ones],5, 5, FingerSurface.PAINT);
		canvas.translate(smallClockNumber[0].getWidth()+5, 0);
	}
	
	public void drawDivider(Canvas canvas){
		canvas.drawBitmap(divide, 5, 5, FingerSurface.PAINT);
		canvas.translate(divide.getWidth()+5, 0);
	}
	
	public void drawColon(Canvas canvas){
		canvas.drawBitmap(colon, 10, 10, FingerSurface.PAINT);
		canvas.translate(colon.getWidth() + 10, 0);
	}
	
	/**
	 * Does not move the canvas afterwards, so the next helper starts from the same spot just after
	 * the minutes.
	 */
	public void drawAmAndPm(Canvas canvas){
		canvas.save();
		canvas.translate(20, 25);
		canvas.drawBitmap(isAM?clock_am:clock_pm, 10, 10, FingerSurface.PAINT);
		canvas.restore();
	}
	
	public void drawWeek(Canvas canvas){
		canvas.save();
		
		// Shifting left by the width difference right-aligns the weekday image with the AM/PM
		// image above it. Both are drawn at +10, so each right edge ends at 30 + the AM width. The
		// vertical shift places the weekday just below the big digits.
		canvas.translate(20-(weekString[0].getWidth() - clock_am.getWidth()), bigClockNumber[0].getHeight() + 10);
		canvas.drawBitmap(weekString[week - 1], 10, 10,  FingerSurface.PAINT);
		canvas.restore();
	}
}
