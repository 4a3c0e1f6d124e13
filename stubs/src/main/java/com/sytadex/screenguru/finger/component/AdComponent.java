package com.sytadex.screenguru.finger.component;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zincfish.android.Component;

/**
 * Stand-in for the ad banner, an outside ad service that is not rebuilt here. It is a banner with
 * no ad to fill: it draws nothing, takes no touch and has height 0, so the lock screen's corner
 * icons stay free.
 */
public class AdComponent extends Component {

	public AdComponent(Context context, int id, int x, int y, int width, int height) {
		super(context, id, x, y, width, 0);
	}

	@Override
	public void paintCurrentFrame(Canvas canvas, int x, int y) {
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		return false;
	}
}
