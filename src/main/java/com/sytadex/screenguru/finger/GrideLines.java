/*
 * Animates a fingerprint-scan screen on a Canvas, one frame per draw call, inside a 10 by 13 grid
 * sized from the scan-line bitmap. Each draw paints the grid at X,Y and then, depending on the
 * press, key-up and scan flags, draws one of these: a prompt, a scan line sweeping down and back,
 * the finger image with verification dots and lines, a failure message, or a progress bar.
 * Counters that advance once per draw (iTicker, scanIndex, FingerShowIndex, scanFailureIndex,
 * process_step) act as the animation clock. init must run before the first draw. When
 * FingerShowIndex reaches 16, allOver either hands a composited image to the gather view and
 * counts a pass, or plays a sound and finishes the activity.
 */
package com.sytadex.screenguru.finger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

import java.util.Random;

public class GrideLines
{
	private Context ctx;
	public int X;
	public int Y;
	public int Width;
	public int Height;
	public int gride_width = 0;
	public int gride_height = 0;
	/**
	 * The scan line moves SCAN_NUM steps down and SCAN_NUM steps back up before the scan counts as
	 * over.
	 */
	private static final int SCAN_NUM = 20;
	private static final int COL_NUM = 10;
	private static final int ROW_NUM = 13;
	private static final int CERTIFY_DOT_NUM = 7;
	public static final int COLOR_GREEN = 0x9F00E300;
	public static final int COLOR_GRAY = 0xAFBFBFBF;
	public static final int COLOR_GREEN_INNER = 0x3C00E300;
	private int currentColor = 0;
	private boolean changeColor = true;
	private int iTicker = 0;
	private boolean isPressed = false;
	private boolean isScanOver = false;
	private boolean isScanFailure = false;
	public boolean isKeyUp = true;
	public boolean isKeyUp_Right =false;
	private static int process_total_step = 21;
	/**
	 * Static, so every instance shares its color and text size; each drawing method sets what it
	 * needs before drawing.
	 */
	private static final Paint PAINT = new Paint();
	private int scanIndex = 0;
	private Bitmap scan_line = null;
	private int scanStep = 0;

	public int finger_x = 0;
	public int finger_y = 0;
	public int FingerShowTotal = 2;
	public int FingerShowIndex = 0;
	public int ScanFailureCount = 3;
	public int ScanFailureIndex = 0;
	public boolean isGatherFinger = false;
	public int GatherCount = 0;
	/**
	 * Seven flattened (x, y) pairs: x at even indexes, y at odd ones, in the finger bitmap's
	 * coordinates.
	 */
	private int[] CERTIFY_DOTS = new int[CERTIFY_DOT_NUM * 2];
	private GatherView gatherViewHookBack = null;
	public boolean isPressPositionError = false;
	private int big_size_en = 30;
	private int mid_size_en = 16;
	private int big_size_zh = 35;
	private int mid_size_zh = 25;
	private int text_size = 16;
	private String lan = "en";
	private int scanFailureTotal = 15;
	private int scanFailureIndex = 0;
	private int total_processLength = -1;
	private int processLength = -1;
	private int process_step = 0;
	public boolean isProcessOk = false;
	private float lineTranslate = 0f;
	private float lineTranslate_scale = 0.5f;
	private int ScanOverIndex = 0;
	public static final int scanFailureCount_openLock_count = 20;
	public int scanFailureCount_openLock = 0;
	/** Frees a sound's player once it has played. */
	private static final MediaPlayer.OnCompletionListener RELEASE = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			mp.release();
		}
	};

	public GrideLines(Context context)
	{
		this.ctx = context;
		this.currentColor = COLOR_GREEN;
		PAINT.setColor(this.currentColor);
		PAINT.setAntiAlias(true);
		PAINT.setStrokeWidth(1f);
		// The width of this bitmap later sets the grid width in init.
		scan_line = BitmapFactory.decodeStream(this.ctx.getResources().openRawResource(R.drawable.scan_line));
		lan = context.getResources().getString(R.string.lag);
		// Only "en" and "zh" change the text size; any other language keeps 16.
		if (lan != null && lan.equals("en"))
		{
			if (Global.ScreenWidth > 400)
			{
				text_size = big_size_en;
			}
			else
			{
				text_size = mid_size_en;
			}
		}
		else if (lan != null && lan.equals("zh"))
		{
			if (Global.ScreenWidth > 400)
			{
				text_size = big_size_zh;
			}
			else
			{
				text_size = mid_size_zh;
			}
		}
	}

	public void init(boolean isGatherFingerView)
	{
		gride_width = scan_line.getWidth();
		// Rows get the same cell height as columns have width, with integer division: a width of
		// 305 gives cells of 30 and a height of 390, while the width stays 305.
		gride_height = (gride_width / COL_NUM) * ROW_NUM;
		Width = gride_width;
		Height = gride_height;
		// For example, a height of 390 gives a step of 19 pixels per frame.
		scanStep = Height / SCAN_NUM;
		setXY();
		isGatherFinger = isGatherFingerView;
	}

	private void setXY()
	{
		System.out.println("yincangzhuangtailan=  " + ctx.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE).getBoolean("yincangzhuangtailan", true));
		// The grid is centred horizontally and placed at 40% of the screen height, and it is
		// raised 20 pixels when this preference is false. For example, a 480x800 screen and a
		// 300-wide bitmap give X=90 and Y=320.
		if (ctx.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE).getBoolean("yincangzhuangtailan", true))
		{
			X = (Global.ScreenWidth - scan_line.getWidth()) / 2;
			Y = (int) (Global.ScreenHeight / 2.5f);
		}
		else
		{
			X = (Global.ScreenWidth - scan_line.getWidth()) / 2;
			Y = (int) (Global.ScreenHeight / 2.5f) - 20;
		}
	}

	public void generateCertifyDots()
	{
		Random r = new Random();
		// Dots start at a fifth of the finger height and move down by a tenth of it for each pair.
		// For a height of 500 that puts them near 100, 150, ... 400, each with jitter of at most
		// ±5% of 50.
		int min_y = Global.finger.getHeight() / 5;
		int max_y = Global.finger.getHeight() / 10;
		int y = min_y;
		for (int i = 0; i < CERTIFY_DOTS.length; i++)
		{
			float x = r.nextFloat();
			// Values below 0.1 or above 0.9 are shifted by 0.1, which keeps each x at least 10%
			// away from the bitmap's left and right edges.
			if (x < 0.1)
				x += 0.1;
			else if (x > 0.9)
				x -= 0.1;
			CERTIFY_DOTS[i] = (int) (Global.finger.getWidth() * x);
			float dy = max_y * (r.nextFloat() / 10 - 0.05f);
			// The loop index advances twice per pair, once here and once in the for header.
			i++;
			CERTIFY_DOTS[i] = (int) (y + dy);
			y += max_y;
		}
	}

	public void setColorChange()
	{
		if (currentColor == COLOR_GREEN)
		{
			currentColor = COLOR_GRAY;
		}
		else
		{
			currentColor = COLOR_GREEN;
		}
		PAINT.setColor(currentColor);
	}

	public void setGreenColor()
	{
		currentColor = COLOR_GREEN;
		PAINT.setColor(currentColor);
	}

	public void draw(Canvas canvas)
	{
		// While not pressed, the color turns gray on one frame in five: iTicker goes 1 to 4 in
		// green, toggles at 5, then resets. Any other frame is forced green.
		if (!isPressed && changeColor && iTicker >= 5)
		{
			setColorChange();
			iTicker = 0;
		}
		else
			setGreenColor();
		canvas.save();
		// A zero X or Y is treated as an unset position and is recomputed.
		if (X == 0 || Y == 0)
		{
			setXY();
		}
		// Everything that follows is drawn relative to the grid's top-left corner; the outer save
		// and restore undo this shift.
		canvas.translate(X, Y);
		canvas.save();
		// Draws ROW_NUM+1 horizontal lines and then COL_NUM+1 vertical ones, so both edges are
		// included.
		for (int i = 0; i <= ROW_NUM; i++)
		{
			canvas.drawLine(0, 0, gride_width, 0, PAINT);
			canvas.translate(0, gride_height / ROW_NUM);
		}
		canvas.restore();
		canvas.save();
		for (int i = 0; i <= COL_NUM; i++)
		{
			canvas.drawLine(0, 0, 0, gride_height, PAINT);
			canvas.translate(gride_width / COL_NUM, 0);
		}
		canvas.restore();
		// After three gather passes, only the progress bar or the completion text is drawn.
		if (isGatherFinger && GatherCount >= 3)
			dealStartScreen(canvas);
		else
		{
			dealOnTouch(canvas);
			if (isScanOver)// 显示手指确认图案
			{
				// This runs on every frame that reaches this branch, so the dot pattern is
				// re-randomised each time.
				generateCertifyDots();
				// In gather mode the result is shown even when a failure is flagged; otherwise it
				// is shown only without a failure.
				if (isKeyUp && isGatherFinger)
				{
					System.out.println("--");
					dealScanOver(canvas);
				}
				else if (isKeyUp && !isScanFailure)
				{
					System.out.println("++");
					dealScanOver(canvas);
				}
			}
			if (isKeyUp && isScanFailure && isKeyUp_Right)
				dealScanFailure(canvas);
			if (isGatherFinger && isKeyUp && !isScanOver && GatherCount < 3)
				gatherScanInfo(canvas);
		}
		canvas.restore();
		iTicker++;
	}

	public void dealStartScreen(Canvas canvas)
	{
		canvas.save();
		// The bar gains one item per frame, so it completes after process_total_step frames and
		// the text then replaces it.
		if (isProcessOk)
		{
			PAINT.setTextSize(text_size);
			String s1 = ctx.getResources().getString(R.string.zhiwencaiyangwancheng);
			String s2 = ctx.getResources().getString(R.string.dianjicichufanhui);
			canvas.drawText(s1, (gride_width - PAINT.measureText(s1)) / 2, gride_height / 3, PAINT);
			canvas.drawText(s2, (gride_width - PAINT.measureText(s2)) / 2, gride_height / 3 * 2, PAINT);
		}
		else
		{
			dealProcessBar(canvas);
		}
		canvas.restore();
	}

	public void dealScanFailure(Canvas canvas)
	{
		// The message is skipped when the index is 0, 5 or 10, which makes it blink over the first
		// 15 calls. Later calls draw nothing until resetGather zeroes the index.
		if (scanFailureIndex < scanFailureTotal)
		{
			if (scanFailureIndex % 5 != 0)
			{
				canvas.save();
				PAINT.setTextSize(text_size);
				String s1 = ctx.getResources().getString(R.string.zhiwensaomiaoshibai);
				String s2 = ctx.getResources().getString(R.string.changanchongxinsaomiao);
				canvas.drawText(s1, (gride_width - PAINT.measureText(s1)) / 2, gride_height / 3, PAINT);
				canvas.drawText(s2, (gride_width - PAINT.measureText(s2)) / 2, gride_height / 3 * 2, PAINT);
				canvas.restore();
			}
		}
		scanFailureIndex++;
		// Equality makes the vibration fire once, on the 15th call, and only when the
		// "kaiqizhengdong" preference is on.
		if (scanFailureIndex == scanFailureTotal)
		{
			if (ctx != null)
				if (ctx.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE).getBoolean("kaiqizhengdong", false))
					if (FingerSurface.vibrator != null)
						FingerSurface.vibrator.vibrate(FingerSurface.pattern, -1);
		}
	}

	public void dealScanFailure_noTicker(Canvas canvas)
	{
		canvas.save();
		PAINT.setTextSize(text_size);
		String s1 = ctx.getResources().getString(R.string.zhiwensaomiaoshibai);
		String s2 = ctx.getResources().getString(R.string.changanchongxinsaomiao);
		canvas.drawText(s1, (gride_width - PAINT.measureText(s1)) / 2, gride_height / 3, PAINT);
		canvas.drawText(s2, (gride_width - PAINT.measureText(s2)) / 2, gride_height / 3 * 2, PAINT);
		canvas.restore();
	}

	public void gatherScanInfo(Canvas canvas)
	{
		// Saves the current color so that the blink color chosen in draw survives the forced green
		// used for this text.
		int oldcolor = PAINT.getColor();
		canvas.save();
		PAINT.setTextSize(text_size);
		PAINT.setColor(COLOR_GREEN);
		String info = ctx.getResources().getString(R.string.changanshoujizhiwen);
		// Appends a pass-number string for GatherCount 0 to 2. draw only calls this method while
		// GatherCount is below 3.
		if (GatherCount == 0)
			info += ctx.getResources().getString(R.string.yi);
		else if (GatherCount == 1)
			info += ctx.getResources().getString(R.string.er);
		else if (GatherCount == 2)
			info += ctx.getResources().getString(R.string.san);
		canvas.drawText(info, (gride_width - PAINT.measureText(info)) / 2, gride_height / 2, PAINT);
		canvas.restore();
		PAINT.setColor(oldcolor);
	}

	public void dealProcessBar(Canvas canvas)
	{
		canvas.save();
		// Centres the bar background horizontally, 20 pixels below the grid, then indents by half
		// an item before laying items left to right.
		canvas.translate((gride_width - Global.process_bar_bg.getWidth()) / 2, (gride_height) + 20);
		canvas.drawBitmap(Global.process_bar_bg, 0, 0, PAINT);
		canvas.translate(Global.process_bar_item.getWidth() / 2, 0);
		for (int i = 0; i < process_step; i++)
		{
			canvas.drawBitmap(Global.process_bar_item, 0, 0, PAINT);
			canvas.translate(Global.process_bar_item.getWidth(), 0);
		}
		// Steps back from the end of the drawn items and centres the spot bitmap vertically on the
		// item row.
		canvas.translate(-Global.process_bar_item.getHeight(), -Global.process_bar_spot.getHeight() / 2 + Global.process_bar_item.getHeight() / 2);
		canvas.drawBitmap(Global.process_bar_spot, 0, 0, PAINT);
		// Incremented after drawing, so the first frame shows zero items.
		process_step += 1;
		if (process_step >= process_total_step)
		{
			isProcessOk = true;
		}
		canvas.restore();
	}

	public void dealScanOver(Canvas canvas)
	{
		canvas.save();
		// Undoes the grid shift so that the finger bitmap is centred on finger_x, finger_y in
		// screen coordinates.
		canvas.translate(-X, -Y);
		canvas.translate(finger_x - Global.finger.getWidth() / 2, finger_y - Global.finger.getHeight() / 2);
		canvas.drawBitmap(Global.finger, 0, 0, PAINT);
		drawCertifyDot_savepic(canvas);
		// 画验证图案（若为保存指纹图片，保存指纹图片不显示线条）
		showCertifyLines(canvas);
		canvas.restore();
		// This per-call counter drives the sequence: dots from 2, lines from 4, a different line
		// color at 8, and allOver at 16.
		FingerShowIndex += 1;
	}

	public void showCertifyLines(Canvas canvas)
	{
		canvas.save();
		// The first call only arms the offset. Later calls shift the lines by (5, 5±0.5), and the
		// sign flips whenever FingerShowIndex is a multiple of 4, which makes the lines jitter.
		if (lineTranslate == 0f)
			lineTranslate = lineTranslate_scale;
		else
			canvas.translate(5, 5 + lineTranslate);
		// 验证图案设置偏移量(第一次显示图案不动，但执行滑动操作)
		if (FingerShowIndex >= 4)
		{
			drawCertifyLines_savepic(canvas);
		}
		if (FingerShowIndex % 4 == 0)
		{
			if (lineTranslate == lineTranslate_scale)
				lineTranslate = -lineTranslate_scale;
			else
				lineTranslate = lineTranslate_scale;
		}
		// 偏移量取反（两种状态交替执行）
		if (FingerShowIndex == 16)
		{
			if (ctx != null)// 通知上下文指纹显示结束，对退出进行处理allOver( )
				allOver();
		}
		canvas.restore();
	}

	public void drawCertifyLines_savepic(Canvas canvas)
	{
		canvas.save();
		// Joins the seven dots in order as a six-segment polyline, in red except on frame 8.
		int start_x = CERTIFY_DOTS[0];
		int start_y = CERTIFY_DOTS[1];
		for (int i = 2; i < CERTIFY_DOTS.length; i++)
		{
			int end_x = CERTIFY_DOTS[i];
			i++;
			int end_y = CERTIFY_DOTS[i];
			// draw stroke
			PAINT.setColor(0xFFFF5050);
			if (FingerShowIndex == 8)// 第八帧使用另一种颜色
				PAINT.setColor(0xFFE9C639);
			canvas.drawLine(start_x, start_y, end_x, end_y, PAINT);
			start_x = end_x;
			start_y = end_y;
		}
		canvas.restore();
	}

	public void drawCertifyDot_savepic(Canvas canvas)
	{
		if (FingerShowIndex >= 2)
		{
			for (int i = 0; i < CERTIFY_DOTS.length; i++)
			{
				// The ++i reads the y of the same pair, and the loop's own i++ then moves to the
				// next pair.
				canvas.drawBitmap(Global.certify_point, CERTIFY_DOTS[i], CERTIFY_DOTS[++i], PAINT);
			}
		}
	}

	public void allOver()
	{
		// gatherViewHookBack must have been set before this point. The saved image is drawn at the
		// finger's own size, without the on-screen line offset, and resetGather then readies the
		// next pass.
		if (ctx instanceof GatherFinger)
		{
			Bitmap newBitmap = Bitmap.createBitmap(Global.finger.getWidth(), Global.finger.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(Global.finger, 0, 0, PAINT);
			drawCertifyDot_savepic(canvas);
			drawCertifyLines_savepic(canvas);
			gatherViewHookBack.setFingerImage(newBitmap);
			resetGather();
			GatherCount++;
		}
		else if (ctx instanceof Finger)
		{
			playSound(R.raw.access);
			((Activity) ctx).finish();
		}
	}

	public void dealOnTouch(Canvas canvas)
	{
		if (!isPressed)
		{
			canvas.save();
			drawScanPlease(canvas);
			canvas.restore();
		}
		else if (isPressPositionError)
		{
			dealScanFailure_noTicker(canvas);
		}
		else
		{
			if (!isScanOver && !isKeyUp)
			{
				canvas.save();
				int translateY = 0;
				// Indexes 0 to 20 move the line down and 21 to 40 move it back up. At 41 the
				// offset goes negative, for example 19*(40-41) = -19, which ends the scan.
				if (scanIndex <= SCAN_NUM)
					translateY = scanStep * scanIndex;
				else
					translateY = scanStep * (SCAN_NUM * 2 - scanIndex);
				if (translateY >= 0)
				{
					canvas.translate(0, translateY);
					drawScanLine(canvas);
					scanIndex++;
				}
				else
				{
					this.isScanOver = true;
					System.out.println("scan over");
				}
				canvas.restore();
			}
			else
			{
				canvas.save();
				drawScanOver(canvas);
				canvas.restore();
			}
		}
	}

	public void drawScanOver(Canvas canvas)
	{
		if (!isKeyUp)
		{
			PAINT.setTextSize(text_size);
			// The text is raised above the grid by a twentieth of the screen height.
			canvas.translate((gride_width - PAINT.measureText(ctx.getResources().getString(R.string.saomiaoyiwancheng))) / 2, -Global.ScreenHeight / (SCAN_NUM));
			canvas.drawText(ctx.getResources().getString(R.string.saomiaoyiwancheng), 0, 0, PAINT);
		}
	}

	public void drawScanFailure(Canvas canvas)
	{
		// Three calls draw the message and the fourth draws nothing but resets the counter, so the
		// message repeats in cycles of four.
		if (ScanFailureIndex < 3)
		{
			canvas.save();
			PAINT.setTextSize(25);
			canvas.translate((Global.ScreenWidth - PAINT.measureText(ctx.getResources().getString(R.string.saomiaoyiwancheng))) / 2, gride_height + 20);
			canvas.drawText(ctx.getResources().getString(R.string.saomiaoyiwancheng), 0, 0, PAINT);
			canvas.restore();
			ScanFailureIndex++;
		}
		else
			ScanFailureIndex = 0;
	}

	public void drawScanPlease(Canvas canvas)
	{
		PAINT.setTextSize(text_size);
		// Places the prompt 40 pixels below the grid, centred on the grid width.
		canvas.translate((gride_width - PAINT.measureText(ctx.getResources().getString(R.string.qingsaomiaonidezhiwen))) / 2, gride_height + 40);
		canvas.drawText(ctx.getResources().getString(R.string.qingsaomiaonidezhiwen), 0, 0, PAINT);
	}

	public void drawScanLine(Canvas canvas)
	{
		canvas.drawBitmap(scan_line, 0, 0, PAINT);
	}

	public boolean isPressed()
	{
		return isPressed;
	}

	public void setPressed(boolean b)
	{
		isPressed = b;
	}

	public void reset()
	{
		// Ignored once the scan is over, so a finished result is not cleared. Unlike resetGather
		// it sets isKeyUp to false.
		if (!isScanOver)
		{
			this.isPressed = false;
			this.isScanOver = false;
			this.isKeyUp = false;
			this.scanIndex = 0;
			this.FingerShowIndex = 0;
			setPressed(false);
			isPressPositionError = false;
		}
	}

	/**
	 * Returns the scanner to its idle state with the key up and failures cleared. GatherCount is
	 * not touched, so earlier passes still count.
	 */
	public void resetGather()
	{
		this.isPressed = false;
		this.isScanOver = false;
		this.ScanOverIndex = 0;
		this.scanIndex = 0;
		this.FingerShowIndex = 0;
		isScanFailure = false;
		this.scanFailureIndex = 0;
		isKeyUp = true;
		isKeyUp_Right = false;
		setPressed(false);
		isPressPositionError = false;
	}

	public boolean isScanFailure()
	{
		return isScanFailure;
	}

	public void setScanFailure(boolean isScanFailure)
	{
		this.isScanFailure = isScanFailure;
	}

	public GatherView getGatherViewHookBack()
	{
		return gatherViewHookBack;
	}

	public void setGatherViewHookBack(GatherView gatherViewHookBack)
	{
		this.gatherViewHookBack = gatherViewHookBack;
	}

	public boolean isScanOver()
	{
		return isScanOver;
	}

	public void setScanOver(boolean isScanOver)
	{
		this.isScanOver = isScanOver;
	}

	public void addFailureCount()
	{
		// Only counts once a scan has finished; calls made during a scan are ignored.
		if (isScanOver)
		{
			scanFailureCount_openLock += 1;
			playSound(R.raw.error);
		}
	}

	/** Plays a sound once when sounds are on in the settings; its player is freed when it ends. */
	private void playSound(int soundId)
	{
		if (ctx != null)
			if (ctx.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE).getBoolean("kaiqishengying", false))
			{
				// MediaPlayer.create returns null when the player cannot be created, hence the
				// check.
				MediaPlayer mp = MediaPlayer.create(ctx, soundId);
				if (mp != null)
				{
					mp.setOnCompletionListener(RELEASE);
					mp.setLooping(false);
					mp.start();
				}
			}
	}
}
