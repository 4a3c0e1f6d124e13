/*
 * Draws a vertical column of bitmaps at X, one row every numberHeight pixels, choosing each row
 * from a table where 0 and 1 pick a bitmap and 2 leaves a gap. Calling addIndex before each
 * drawNum starts the column one entry earlier, which scrolls the pattern.
 */
package com.sytadex.screenguru.finger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class NumberComp
{
	public int X;
	public int Y;
	public Paint paint = new Paint();
	public int height;
	public int width;
	public int numberHeight = 20;
	public int drawNumberSize = 0;
	private int index = 0;
	
	private int startIndex = 0;
	
    /**
     * Static, so generateBitmapIndex reshuffles the pattern for every instance at once.
     */
    public static final int[] bitmapIndexes = {0,0,1,0,2,1,0,1,1,1,0,0,1,2,2,1,0,1,0,1,1,1,0,0,1};
    
	public static final Bitmap[] bitmaps = {Global.bg_zero, Global.bg_one};
	
	
	public NumberComp(int index)
	{
		System.out.println("index-> "+index);
		startIndex =  new Random().nextInt(10);
		drawNumberSize = (Finger.SCREEN_HEIGHT / 20);
	}
	
	public void generateBitmapIndex()
	{
		Random r =  new Random();
		for(int i = 0 ; i<bitmapIndexes.length; i++)
		{
			bitmapIndexes[i] = r.nextInt(3);
		}
	}
	
	public void drawNum(Canvas canvas)
	{
		canvas.save();
		for(int i = 0; i<drawNumberSize; i++)
		{
			// Wraps the index so the column repeats the table when it has more rows than entries.
			if(index >=bitmapIndexes.length)
			{
				index = 0;
			}
			if(bitmapIndexes[index] < 2)
				canvas.drawBitmap(bitmaps[bitmapIndexes[index]], X, numberHeight*i, paint);
			index++;
		}
		canvas.restore();
	}
	
	public void addIndex()
	{
		startIndex --;
		if(startIndex<0)
		{
			startIndex = bitmapIndexes.length-1 ;
		}
		index = startIndex;
	}
}
