/*
 * Holds one press's samples, with sizes and pressures stored as integers scaled by 10000, and
 * reduces the sorted sizes to averages of their lower, middle and upper thirds. It also draws
 * itself as a framed green box with an optional recorded image of a finger press. Samples arrive
 * through setFingerPressureAndSize, analysisPressData summarises them, and removeAllData restores
 * the start values for reuse.
 */
package com.sytadex.screenguru.finger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class GatherRect {
	public int X, Y, Width, Height;
	private static final Paint PAINT = new Paint();
	public float pressure = -1f;
	public float size = -1f;
	/**
	 * Start values until analysisPressData overwrites them; removeAllData restores them.
	 */
	public int size_min = 1000, size_max = 0, size_center = 0;
	public float size_variance = 0f;
	public int pressure_min = 1000, pressure_max = 0;
	public float pressure_variance = 0f;
	private Picture pictureDrawable = null;

	public ArrayList<Integer> getSizeData() {
		return sizeData;
	}

	public void setSizeData(ArrayList<Integer> sizeData) {
		this.sizeData = sizeData;
	}

	private ArrayList<Integer> sizeData = new ArrayList<Integer>();
	private ArrayList<Integer> pressureData = new ArrayList<Integer>();

	public void addSize(int size) {
		sizeData.add(size);
	}

	public void addPressure(int pressure) {
		pressureData.add(pressure);
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(X, Y);
		canvas.save();
		canvas.translate(1, 1);

		PAINT.setStyle(Paint.Style.FILL);
		PAINT.setColor(GrideLines.COLOR_GREEN_INNER);
		// The fill is inset 1 px and drawn 2 px smaller so the stroked frame drawn next stays
		// visible.
		canvas.drawRect(new Rect(0, 0, Width - 2, Height - 2), PAINT);
		canvas.restore();

		PAINT.setColor(GrideLines.COLOR_GREEN);
		PAINT.setStyle(Paint.Style.STROKE);
		canvas.drawRect(new Rect(0, 0, Width, Height), PAINT);

		if (pictureDrawable != null)
			pictureDrawable.draw(canvas);
		canvas.restore();
	}

	public Picture getFingerPress() {
		return pictureDrawable;
	}

	/**
	 * Width and Height must be set first. The bitmap is scaled so its height matches Height,
	 * rotated by a random -5 to 4 degrees, centred horizontally and recorded into a Picture.
	 */
	public void setFingerPress(Bitmap fingerPress) {
		pictureDrawable = new Picture();
		Canvas c = pictureDrawable.beginRecording(Width, Height);
		Matrix matrix = new Matrix();
		float scale = (float) Height / fingerPress.getHeight();
		matrix.postScale(scale, scale);
		matrix.postRotate(new Random().nextInt(10) - 5);
		Bitmap b = Bitmap.createBitmap(fingerPress, 0, 0,
				fingerPress.getWidth(), fingerPress.getHeight(), matrix, true);
		c.drawBitmap(b, (Width - b.getWidth()) / 2, 0, null);
		pictureDrawable.endRecording();
	}

	/**
	 * Splits the sorted sizes into three equal runs of step items and averages each with integer
	 * division. Seven samples 1 to 7 give step 2: min (1+2)/2 = 1, center (3+4)/2 = 3, max (5+6)/2
	 * = 5, and the seventh is ignored. With fewer than three samples step is 0, and the method
	 * returns with the previous values kept.
	 */
	public void analysisPressData() {
		if (sizeData.size() > 0) {
			Collections.sort(sizeData);
			int step = sizeData.size() / 3;
			if (step == 0)
				return;
			int number = 0;
			for (int i = 0; i < step; i++) {
				if (i < sizeData.size()) {
					number += sizeData.get(i);
				}
			}
			number = number / step;
			size_min = number;

			number = 0;
			for (int i = step; i < step * 2; i++) {
				if (i < sizeData.size())
					number += sizeData.get(i);
			}
			number = number / step;
			size_center = number;

			number = 0;
			for (int i = step * 2; i < step * 3; i++) {
				if (i < sizeData.size())
					number += sizeData.get(i);
			}
			number = number / step;
			size_max = number;
			System.out.println("size_min =  " + size_min + " size_center = "
					+ size_center + "size_max = " + size_max);
		}
	}

	public void removeAllData() {
		sizeData.clear();
		pressureData.clear();
		size_min = 1000;
		size_max = 0;
		size_center = 0;
		size_variance = 0f;
		pressure_min = 1000;
		pressure_max = 0;
		pressure_variance = 0f;
	}

	/**
	 * Both floats are scaled by 10000 and truncated to int, so a size of 0.25 is stored as 2500.
	 */
	public void setFingerPressureAndSize(float pressure, float size) {
		addPressure((int) (pressure * 10000));
		addSize((int) (size * 10000));
	}
}
