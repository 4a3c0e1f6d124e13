package com.zincfish.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the outside UI component library's base class, which can't be had here. It holds
 * only what this app calls: the position (iX, iY), the size given to the constructor, a frame to
 * paint, a touch to take and a reset.
 */
public abstract class Component {
	public int iX;
	public int iY;
	protected Context context;
	protected int width;
	protected int height;

	public Component(Context context, int id, int x, int y, int width, int height) {
		this.context = context;
		this.iX = x;
		this.iY = y;
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public abstract void paintCurrentFrame(Canvas canvas, int x, int y);

	public abstract boolean onTouch(MotionEvent event);

	public void reSetComp() {
	}
}
