/*
 * Runs a lock screen that draws animated number columns, a clock, a scan grid, an optional unlock
 * overlay, help and lock icons and an ad, redrawn by a background thread about every 30 ms.
 * Touches on the grid feed finger size and pressure samples into the shared static pressRect; on
 * release, once the stored gather count is at least 3, the sizes are reduced to three averages and
 * compared with the stored averages within FAULT_TOLERANT. Touches near the bottom corners open
 * help, the unlock overlay or an unlock activity. The constructor loads bitmaps, stored averages
 * and preferences before the redraw thread starts.
 */
package com.sytadex.screenguru.finger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.sytadex.screenguru.finger.component.AdComponent;
import com.sytadex.screenguru.finger.mainmenu.Help;
import com.sytadex.screenguru.finger.unlock9grid.CreatePatternActivity;
import com.sytadex.screenguru.finger.unlock9grid.NineGrideComponent;
import com.sytadex.screenguru.finger.unlockgesture.GestureUnlockActivity;
import com.zincfish.android.Component;

import java.util.ArrayList;
import java.util.Random;

public class FingerView extends View implements View.OnTouchListener {
	/**
	 * Defaults only; the constructor replaces them with Finger's screen size, and being static
	 * they are shared by every instance.
	 */
	public static int ScreenWidth = 320;
	public static int ScreenHeight = 480;
	private SurfaceHolder holder = null;
	private Paint rePaint = new Paint();
	public ArrayList<NumberComp> numberComps = new ArrayList<NumberComp>();
	public Clock clock = null;
	/**
	 * Zero, so the icons sit flush against the bottom edges.
	 */
	private static final int MARGIN = 0;
	public GrideLines grideline = null;
	/**
	 * Zero hides the lock icon and disables its touch region; any positive value enables both.
	 */
	private int unlockType = 0;
	private Bitmap help, lock, back;

	public FingerView(Context context) {
		super(context);
		ScreenWidth = Finger.SCREEN_WIDTH;
		ScreenHeight = Finger.SCREEN_HEIGHT;
		rePaint.setColor(Color.BLACK);
		help = BitmapFactory.decodeResource(getResources(), R.drawable.i_l);
		lock = BitmapFactory.decodeResource(getResources(), R.drawable.lock_l);
		back = BitmapFactory.decodeResource(getResources(), R.drawable.back);

		initialRes();
		clock = Clock.getInstance(context);
		initialNumberComps();
		grideline = new GrideLines(getContext());
		grideline.init(false);

		setOnTouchListener(this);

		// The static vibrator is reassigned by each new instance.
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		// sp must be assigned before initialPrecise runs, because that method reads the precision
		// setting from it.
		sp = context.getSharedPreferences(Global.SharedPreferences_name,
				Context.MODE_PRIVATE);
		// The ad is first laid out at full screen size, then the next line moves it down by its
		// own height so it rests on the bottom edge.
		adcomp = new AdComponent(context, 1, 0, 0, Global.ScreenWidth,
				Global.ScreenHeight);
		adcomp.iY = Global.ScreenHeight - adcomp.getHeight();

		initialPrecise();
		// Started last so the redraws it requests find clock, grideline and adcomp already built,
		// since onDraw uses all three.
		t.start();
	}

	public static boolean isRun = false;

	/**
	 * Static and shared: created on a down, filled while the finger moves, analysed on up, then
	 * set back to null.
	 */
	public static GatherRect pressRect = null;

	public static boolean FINGER_CERTIFY_OK = false;
	/**
	 * Relative tolerance used by isDataCertifyOk: at 0.3 a value passes if it lies between 0.7 and
	 * 1.3 times the stored average.
	 */
	public static float FAULT_TOLERANT = 0.3f;
	public final static float FAULT_TOLERANT_LOW = 0.5f;
	public final static float FAULT_TOLERANT_MID = 0.3f;
	public final static float FAULT_TOLERANT_HIGH = 0.15f;
	public static Vibrator vibrator = null;

	SharedPreferences sp = null;

	/**
	 * The stored string maps 0 to 0.15, 2 to 0.5 and any other integer to 0.3, so "1" gives the
	 * middle tolerance.
	 */
	private void initialPrecise() {
		String index_s = sp.getString("precision", "0");
		if (index_s != null) {
			// precision index 0 selects the strictest tolerance
			if (Integer.parseInt(index_s) == 0) {
				FAULT_TOLERANT = FAULT_TOLERANT_HIGH;
			} else {
				if (Integer.parseInt(index_s) == 2) {
					FAULT_TOLERANT = FAULT_TOLERANT_LOW;
				} else {
					FAULT_TOLERANT = FAULT_TOLERANT_MID;
				}
			}
		}
		System.out.println("FAULT_TOLERANT--> " + FAULT_TOLERANT);
	}

	/**
	 * Global.finger must be decoded here before any touch, because gatherPressInfo uses its size
	 * to build the inner scan box.
	 */
	public void initialRes() {
		Global.bg_zero = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(R.drawable.fg_bg_0));
		Global.bg_one = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(R.drawable.fg_bg_1));
		Global.scan_please = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(R.drawable.scan_ple));
		Global.scan_over = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(R.drawable.scan_fin));
		Global.scan_failure = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(R.drawable.scan_nofin));
		Global.finger = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(R.drawable.finger));
		Global.certify_point = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(R.drawable.certify_point));

		getShareData();
	}

	/**
	 * When nothing is stored, the defaults are min 0, max 100, variance 1000 and center 0.
	 */
	public void getShareData() {
		SharedPreferences sharePreferences = this.getContext()
				.getSharedPreferences(Global.SharedPreferences_name,
						Context.MODE_PRIVATE);
		// These stored averages are the reference values isDataCertifyOk tests each release
		// against.
		Global.avg_size_min = sharePreferences.getFloat(
				Global.SharedPreferences_avg_size_min, 0);
		Global.avg_size_max = sharePreferences.getFloat(
				Global.SharedPreferences_avg_size_max, 100);
		Global.avg_size_variance = sharePreferences.getFloat(
				Global.SharedPreferences_avg_size_variance, 1000);
		Global.avg_size_center = sharePreferences.getFloat(
				Global.SharedPreferences_avg_size_center, 0);

		System.out.println("get data----------" + Global.avg_size_min + " "
				+ Global.avg_size_max + " " + Global.avg_size_variance);
	}

	Handler handler = new Handler();
	/**
	 * Asks for a redraw about every 30 ms from a background thread, which postInvalidate allows.
	 * It stops when interrupted, which happens when the view leaves its window.
	 */
	Thread t = new Thread(new Runnable() {

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(30);
					postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}

		}
	});

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		t.interrupt();
	}

	/**
	 * Fixed seed 10, so the number columns start from the same sequence each time the process
	 * starts.
	 */
	public static Random random = new Random(10);

	public void initialNumberComps() {
		// With a width of 320, startX is 40, giving columns at 30, 80, 120 up to 280; the first is
		// pulled 10 px left.
		int startX = ScreenWidth / 8;
		for (int i = 0; i < 7; i++) {
			// nextInt() can be negative, so the starting value ranges from -19 to 19.
			NumberComp num = new NumberComp(random.nextInt() % 20);
			num.generateBitmapIndex();
			num.X = (i + 1) * startX;
			if (i == 0)
				num.X = num.X - 10;
			numberComps.add(num);
		}
	}

	public static final Paint PAINT = new Paint();
	public Component comp = null;
	public boolean showComp = false;

	/**
	 * Painted back to front: each number column advances one step and draws, then clock, grid, the
	 * overlay when shown, the icons, and the ad on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < numberComps.size(); i++) {
			numberComps.get(i).addIndex();
			numberComps.get(i).drawNum(canvas);
		}
		clock.draw(canvas);
		grideline.draw(canvas);

		if (isShowComp() && comp != null) {
			if (comp instanceof NineGrideComponent) {
				// Only the nine-grid overlay gets a semi-transparent black backdrop over the whole
				// view.
				rePaint.setColor(0x90000000);
				canvas.drawRect(0, 0, getWidth(), getHeight(), rePaint);
			}
			comp.paintCurrentFrame(canvas, comp.iX, comp.iY);
		}

		drawLockAndI(canvas);

		adcomp.paintCurrentFrame(canvas, adcomp.iX, adcomp.iY);
	}

	/**
	 * Help is always drawn bottom-left; the lock icon bottom-right appears only when unlockType is
	 * positive and turns into the back icon while the overlay is showing.
	 */
	public void drawLockAndI(Canvas canvas) {
		canvas.save();
		canvas.translate(MARGIN, getHeight() - MARGIN - help.getHeight());
		canvas.drawBitmap(help, 0, 0, PAINT);
		canvas.restore();

		if (unlockType > 0) {
			canvas.save();
			canvas.translate(Global.ScreenWidth - MARGIN - lock.getWidth(),
					getHeight() - MARGIN - lock.getHeight());
			if (isShowComp())
				canvas.drawBitmap(back, 0, 0, PAINT);
			else
				canvas.drawBitmap(lock, 0, 0, PAINT);
			canvas.restore();
		}
	}

	public Component getComp() {
		return comp;
	}

	public void setComp(Component comp) {
		this.comp = comp;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The right-hand hit box is twice the help icon's width and height, measured from the
			// bottom-right corner. These branches do not return, so the same down still reaches
			// the gathering or overlay handling below.
			if (unlockType > 0
					&& event.getX() < getWidth()
					&& event.getX() > getWidth() - help.getWidth() * 2 - MARGIN
					&& event.getY() < getHeight()
					&& event.getY() > getHeight() - help.getHeight() * 2
					- MARGIN) {
				if (comp != null) {
					if (comp instanceof NineGrideComponent) {
						NineGrideComponent gride = (NineGrideComponent) comp;
						// With a saved pattern, setShowComp flips the flag, so this icon both
						// opens the overlay and, shown as back, closes it again; without one,
						// pattern creation opens instead.
						if (gride.lock_step != null
								&& !gride.lock_step.equals("")) {
							comp.reSetComp();
							setShowComp();
						} else {

							getContext()
									.startActivity(
											new Intent(getContext(),
													CreatePatternActivity.class));
						}
					}
				} else {
					// A null component means gesture unlock, which runs in a separate activity
					// with request code Finger.GET_CODE.
					Intent intent = new Intent(getContext(),
							GestureUnlockActivity.class);
					((Activity) getContext())
							.startActivityForResult(intent, Finger.GET_CODE);
				}
			} else if (event.getX() < help.getWidth() * 2
					&& event.getY() > getHeight() - help.getHeight() * 2) {
				Intent intent = new Intent(getContext(), Help.class);
				intent.putExtra(Help.startFrom, Help.startfrom_finger);
				((Activity) getContext()).startActivityForResult(intent, 1);
			} else {
				// The ad sees only downs outside both icon boxes; when it consumes one, the scan
				// handling is skipped.
				if (adcomp.onTouch(event))
					return true;
			}
		}
		if (!isShowComp()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A GatherRect is created only on down; without one, as when the ad took the down,
				// move and up are ignored.
				if (pressRect == null)
					pressRect = new GatherRect();
				// Each new press clears the grid's previous gather state before the first sample
				// is taken.
				grideline.resetGather();
				gatherPressInfo(event);
				grideline.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && pressRect != null) {
				gatherPressInfo(event);
			} else if (event.getAction() == MotionEvent.ACTION_UP && pressRect != null) {
				pressRect.analysisPressData();
				System.out.println("store time---> "
						+ sp.getInt(Global.SharedPreferences_gather_time, 0));
				// Under three stored gathers no comparison is made; the grid only resets and notes
				// whether the release was inside it.
				if (sp.getInt(Global.SharedPreferences_gather_time, 0) < 3) {
					
					grideline.reset();
					grideline.isKeyUp = true;
					// isKeyUp_Right is set only when the finger lifts inside the grid's Width by
					// gride_height box.
					if (event.getX() > grideline.X
							&& event.getX() < grideline.X + grideline.Width
							&& event.getY() > grideline.Y
							&& event.getY() < grideline.Y
									+ grideline.gride_height) {
						grideline.isKeyUp_Right = true;
					}
					// Cleared so the next down starts a fresh sample set.
					pressRect = null;
				} else {
					
					// A pass resets the failure count to zero; a fail adds one, clears the gather
					// and shows the scan failure.
					if (isDataCertifyOk(pressRect)) {
						grideline.scanFailureCount_openLock = 0;
					} else {
						// The failure count stops rising at scanFailureCount_openLock_count.
						if (grideline.scanFailureCount_openLock < GrideLines.scanFailureCount_openLock_count) {
							grideline.addFailureCount();
							grideline.resetGather();
							grideline.setScanFailure(true);
						}
					}
					// Reset happens after both a pass and a fail.
					grideline.reset();
					grideline.isKeyUp = true;
					if (event.getX() > grideline.X
							&& event.getX() < grideline.X + grideline.Width
							&& event.getY() > grideline.Y
							&& event.getY() < grideline.Y
									+ grideline.gride_height) {
						grideline.isKeyUp_Right = true;
					}
					pressRect = null;
				}
			} else {
				System.out.println("reset  ----");
			}
		} else {
			comp.onTouch(event);
		}

		return true;
	}

	/**
	 * Uses two nested boxes: the outer one is gride_width by Height, and the inner one is inset by
	 * half the finger bitmap on each side, so a 60 px wide bitmap trims 30 px from left and right.
	 * Inside the inner box the position and a sample are recorded; between the boxes a scan
	 * failure and position error are flagged without a sample; outside the outer box nothing
	 * changes.
	 */
	public void gatherPressInfo(MotionEvent event) {
		System.out.println(event.getX() + " " + event.getY());
		System.out.println(grideline.X + " " + (grideline.X + grideline.gride_width));
		System.out.println(grideline.Y + " " + (grideline.Y + grideline.Height));
		if (event.getX() >= grideline.X
				&& event.getX() <= grideline.X + grideline.gride_width
				&& event.getY() >= grideline.Y
				&& event.getY() <= grideline.Y + grideline.Height) {
			if (event.getX() >= (grideline.X + Global.finger.getWidth() / 2)
					&& event.getX() <= (grideline.X + grideline.gride_width - Global.finger
							.getWidth() / 2)
					&& event.getY() >= (grideline.Y + Global.finger.getHeight() / 2)
					&& event.getY() <= (grideline.Y + grideline.Height - Global.finger
							.getHeight() / 2)) {
				System.out.println("position ok");
				grideline.finger_x = (int) event.getX();
				grideline.finger_y = (int) event.getY();
				grideline.setPressed(true);

				pressRect.setFingerPressureAndSize(event.getPressure(),
						event.getSize());
			} else {
				grideline.setScanFailure(true);
				grideline.isPressPositionError = true;
			}
			grideline.isKeyUp = false;
		}
	}

	/**
	 * All three averages must each fall within FAULT_TOLERANT of their stored counterpart. With
	 * center average 2000 and tolerance 0.3, size_center must lie from 1400 to 2600. A stored
	 * average of 0 narrows its range to exactly 0.
	 */
	public boolean isDataCertifyOk(GatherRect pressRect) {
		System.out.println(pressRect.size_min + " " + pressRect.size_center
				+ " " + pressRect.size_max);
		if ((pressRect.size_min >= Global.avg_size_min * (1 - FAULT_TOLERANT)
				&& pressRect.size_min <= Global.avg_size_min
						* (1 + FAULT_TOLERANT))

				&& (pressRect.size_center >= Global.avg_size_center
						* (1 - FAULT_TOLERANT)
						&& pressRect.size_center <= Global.avg_size_center
								* (1 + FAULT_TOLERANT))

				&& (pressRect.size_max >= Global.avg_size_max
						* (1 - FAULT_TOLERANT)
						&& pressRect.size_max <= Global.avg_size_max
								* (1 + FAULT_TOLERANT)))
			return true;
		else
			return false;
	}

	AdComponent adcomp = null;

	public boolean isShowComp() {
		return showComp;
	}

	/**
	 * Flips the flag rather than setting it, so each call toggles the overlay.
	 */
	public void setShowComp() {
		showComp = !showComp;
	}

	public void setUnlockType(int type) {
		unlockType = type;
	}

}
