/*
 * Draws a 3x3 pattern pad and turns touches into a pattern string, a line joining the points in
 * order and a rubber line following the finger while it is down. On release, a non-empty pattern
 * goes to onPatternDrawn, which unlocks Finger when it equals the stored lock_step and otherwise
 * marks the drawing as wrong. getStatusFromStore must run before drawing starts, or the compare
 * sees no saved pattern. reSetComp runs on every ACTION_DOWN and clears the previous drawing.
 */
package com.sytadex.screenguru.finger.unlock9grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sytadex.screenguru.finger.Finger;
import com.sytadex.screenguru.finger.Global;
import com.sytadex.screenguru.finger.R;
import com.zincfish.android.Component;

/**
 * 九宫格解锁：3x3的点画在宽度为屏幕宽的正方形里（组件顶部以下），手指经过的点连成图案，
 * 抬起时与保存的图案（lock_step）比较
 */
public class NineGrideComponent extends Component {

	public static final String KEY_LOCK_STEP = "lock_step";
	private static final int COLOR_RIGHT = 0xFF33DD33;
	private static final int COLOR_WRONG = 0xFFFF5050;

	/** The saved pattern, the points' numbers 1-9 in drawing order; null or "" means none. */
	public String lock_step = null;
	/**
	 * Points touched so far as digits in order; for example, a stroke across the top row is "123".
	 */
	private StringBuilder steps = new StringBuilder();
	private boolean isTouching = false;
	private boolean isWrong = false;
	private float touchX, touchY;
	private Paint paint = new Paint();

	public NineGrideComponent(Context context, int id, int x, int y, int width, int height) {
		super(context, id, x, y, width, height);
		// The two bitmaps are shared through Global and are decoded only by the first instance.
		if (Global.nineGride_item == null) {
			Global.nineGride_item = BitmapFactory.decodeResource(context.getResources(), R.drawable.nine_gride_item);
			Global.nineGride_trangle = BitmapFactory.decodeResource(context.getResources(), R.drawable.nine_gride_trangle);
		}
		paint.setAntiAlias(true);
		paint.setStrokeWidth(8f);
	}

	public void getStatusFromStore() {
		lock_step = context.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE)
				.getString(KEY_LOCK_STEP, null);
	}

	@Override
	public void reSetComp() {
		steps.setLength(0);
		isTouching = false;
		isWrong = false;
	}

	private int cell() {
		// The grid is a square of the component's width and the height is not used; with width
		// 480, a cell is 160.
		return width / 3;
	}

	/** Offset of the centre of column or row index from the grid's edge. */
	private int centre(int index) {
		return index * cell() + cell() / 2;
	}

	@Override
	public void paintCurrentFrame(Canvas canvas, int x, int y) {
		paint.setColor(isWrong ? COLOR_WRONG : COLOR_RIGHT);
		// 连线
		for (int i = 1; i < steps.length(); i++) {
			// Each digit maps back to an index from 0 to 8: '6' gives 5, which is column 5 % 3 = 2
			// and row 5 / 3 = 1.
			int from = steps.charAt(i - 1) - '1';
			int to = steps.charAt(i) - '1';
			canvas.drawLine(x + centre(from % 3), y + centre(from / 3), x + centre(to % 3), y + centre(to / 3), paint);
		}
		if (isTouching && steps.length() > 0) {
			int last = steps.charAt(steps.length() - 1) - '1';
			canvas.drawLine(x + centre(last % 3), y + centre(last / 3), touchX - iX + x, touchY - iY + y, paint);
		}
		// 9个点，经过的点用另一张图
		for (int i = 0; i < 9; i++) {
			Bitmap point = steps.indexOf(String.valueOf(i + 1)) >= 0 ? Global.nineGride_trangle : Global.nineGride_item;
			canvas.drawBitmap(point, x + centre(i % 3) - point.getWidth() / 2, y + centre(i / 3) - point.getHeight() / 2, null);
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			reSetComp();
			isTouching = true;
		}
		if (!isTouching) {
			return true;
		}
		// 经过的点（离点中心不到三分之一格）加入图案，每个点只算一次
		int cell = cell();
		// Example with width 480: a touch at 250,260 from the grid's corner is column 1, row 1.
		// Both offsets from centre 240 are under 160 / 3 = 53, so point 5 is added.
		int col = (int) ((touchX - iX) / cell);
		int row = (int) ((touchY - iY) / cell);
		if (touchX >= iX && touchY >= iY && col < 3 && row < 3
				&& Math.abs(touchX - iX - centre(col)) < cell / 3
				&& Math.abs(touchY - iY - centre(row)) < cell / 3) {
			String point = String.valueOf(row * 3 + col + 1);
			if (steps.indexOf(point) < 0) {
				steps.append(point);
			}
		}
		// An UP with no point passed calls nothing, so a stray tap is neither right nor wrong.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouching = false;
			if (steps.length() > 0) {
				onPatternDrawn(steps.toString());
			}
		}
		return true;
	}

	/**
	 * The drawn pattern unlocks Finger when it equals the saved one; otherwise it stays shown as
	 * wrong until the next touch.
	 */
	protected void onPatternDrawn(String pattern) {
		// The pattern is never empty here, so a null or empty lock_step always counts as wrong.
		if (pattern.equals(lock_step)) {
			((Finger) context).unLock();
		} else {
			isWrong = true;
		}
	}
}
