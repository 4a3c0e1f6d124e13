/*
 * Lets the user draw a nine-point pattern on a square grid as wide as the screen. The pattern is
 * stored under lock_step, where NineGrideComponent.getStatusFromStore reads it back, and the
 * activity then closes.
 */
package com.sytadex.screenguru.finger.unlock9grid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sytadex.screenguru.finger.Global;
import com.sytadex.screenguru.finger.R;

/**
 * 创建九宫格图案：在同样的九宫格上画图案，保存后关闭
 */
public class CreatePatternActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.create_pattern);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		final NineGrideComponent gride = new NineGrideComponent(this, 1, 0, 0, width, width) {
			@Override
			protected void onPatternDrawn(String pattern) {
				// Replaces the unlock check: any non-empty pattern is saved as the new one instead
				// of being compared.
				getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE).edit()
						.putString(KEY_LOCK_STEP, pattern).commit();
				finish();
			}
		};
		setContentView(new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				// Draws at the grid's own offset, the same one onTouch subtracts, so the lines
				// follow the finger.
				gride.paintCurrentFrame(canvas, gride.iX, gride.iY);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				gride.onTouch(event);
				invalidate();
				return true;
			}
		});
	}
}
