/*
 * Shows a fingerprint-style lock screen on a SurfaceView and checks a press against stored
 * finger-size averages. A refresh thread repaints about every 40 ms while isRun is true. Each
 * frame draws the digit columns, the clock, the grid, an optional overlay component, the corner
 * icons and the ad. Surface callbacks start that thread and join it. A touch is routed by where it
 * lands: lower-right for unlock, lower-left for help, anywhere else to the ad. A press inside the
 * grid then fills a GatherRect, whose sizes are compared on release with the saved averages within
 * the FAULT_TOLERANT band.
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
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sytadex.screenguru.finger.component.AdComponent;
import com.sytadex.screenguru.finger.mainmenu.Help;
import com.sytadex.screenguru.finger.unlock9grid.CreatePatternActivity;
import com.sytadex.screenguru.finger.unlock9grid.NineGrideComponent;
import com.sytadex.screenguru.finger.unlockgesture.GestureUnlockActivity;
import com.zincfish.android.Component;

import java.util.ArrayList;
import java.util.Random;

public class FingerSurface extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    /**
     * Each tolerance is a fraction of a stored average: a measured size passes if it lies within
     * average × (1 ± tolerance), so 0.5 accepts half to one and a half times the average.
     */
    public final static float FAULT_TOLERANT_LOW = 0.5f;//不需要精确地识别用户的手指
    public final static float FAULT_TOLERANT_MID = 0.23f;
    public final static float FAULT_TOLERANT_HIGH = 0.18f;//需要比较精确的识别用户的手指
    public static int ScreenWidth = 320;
    public static int ScreenHeight = 480;
    /**
     * Fixed seed, so the digit columns start from the same pseudo-random sequence on every launch.
     */
    public static Random random = new Random(10);
    public static final Paint PAINT = new Paint();
    /**
     * Written by the surface callbacks and read by the refresh thread's loop, so it is volatile to
     * make a change visible across threads.
     */
    public static volatile boolean isRun = false;
    /**
     * Created on a grid ACTION_DOWN and set back to null on ACTION_UP, so a non-null value means a
     * press is being gathered.
     */
    public static GatherRect pressRect = null;
    public static boolean FINGER_CERTIFY_OK = false;//这里用一个标志来标识是否登陆成功
    public final static long[] pattern = {50, 50};
    public static Vibrator vibrator = null;
    /**
     * Active tolerance used by isDataCertifyOk; it keeps 0.3 until initialPrecise replaces it.
     * Example: an average of 0.2 with 0.18 accepts 0.164 to 0.236.
     */
    public static float FAULT_TOLERANT = 0.3f;
    /**
     * Target frame period in milliseconds for the refresh loop.
     */
    public static final int delay_time = 40;
    private final static int MARGIN = 0;
    private SurfaceHolder holder = null;
    private Paint rePaint = new Paint();

    public ArrayList<NumberComp> numberComps = new ArrayList<NumberComp>();
    public Clock clock = null;
    public GrideLines grideline = null;
    private Bitmap help, lock, back;
    /**
     * When above zero, the lock/back icon is drawn and the lower-right touch area is active.
     */
    private int unlockType = 0;

    /**
     * Overlay drawn over the scene and given every touch while showComp is true.
     */
    public Component comp = null;
    public boolean showComp = false;

    SharedPreferences sp = null;
    AdComponent adcomp = null;
    private int FAULT_TOLERANT_LOW_UNLOCKCOUNT = 0;

    public FingerSurface(Context context) {
        super(context);
        holder = this.getHolder();
        holder.addCallback(this);

        // Must be set before initialNumberComps, which spaces the columns by ScreenWidth / 8.
        ScreenWidth = Finger.SCREEN_WIDTH;
        ScreenHeight = Finger.SCREEN_HEIGHT;

        rePaint.setColor(Color.BLACK);
        help = BitmapFactory.decodeResource(getResources(), R.drawable.i_l);
        lock = BitmapFactory.decodeResource(getResources(), R.drawable.lock_l);
        back = BitmapFactory.decodeResource(getResources(), R.drawable.back);

        // Loads the shared bitmaps before any touch, since gatherPressInfo needs the finger
        // bitmap's size, and loads the stored averages.
        initialRes();

        clock = Clock.getInstance(context);
        initialNumberComps();

        grideline = new GrideLines(this.getContext());
        grideline.init(false);

        setOnTouchListener(this);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        sp = context.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);

        adcomp = new AdComponent(context, 1, 0, 0, Global.ScreenWidth, Global.ScreenHeight);
        // Places the ad strip flush with the bottom edge of the screen.
        adcomp.iY = Global.ScreenHeight - adcomp.getHeight();
    }

    /**
     * Maps the "precision" preference ("0", "1", or the default "2") to the HIGH, MID or LOW
     * tolerance. Any other number leaves FAULT_TOLERANT unchanged.
     */
    public void initialPrecise() {
        String index_s = sp.getString("precision", "2");
        if (index_s != null) {
            if (Integer.parseInt(index_s) == 0) {
                FAULT_TOLERANT = FAULT_TOLERANT_HIGH;
            } else if (Integer.parseInt(index_s) == 1) {
                FAULT_TOLERANT = FAULT_TOLERANT_MID;
            } else if (Integer.parseInt(index_s) == 2) {
                FAULT_TOLERANT = FAULT_TOLERANT_LOW;
            }
        } else {
            FAULT_TOLERANT = FAULT_TOLERANT_LOW;
        }
    }

    /**
     * Decodes the shared scan images into Global statics for other classes to use, then refreshes
     * the stored averages.
     */
    public void initialRes() {
        Global.bg_zero = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.fg_bg_0));
        Global.bg_one = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.fg_bg_1));
        Global.scan_please = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.scan_ple));
        Global.scan_over = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.scan_fin));
        Global.scan_failure = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.scan_nofin));
        Global.finger = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.finger));
        Global.certify_point = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.certify_point));
        getShareData();
    }

    /**
     * Reads the saved size statistics, each defaulting to 0 if never saved; zero averages make
     * isDataCertifyOk fail.
     */
    public void getShareData() {
        SharedPreferences sharePreferences = getContext().getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
        Global.avg_size_min = sharePreferences.getFloat(Global.SharedPreferences_avg_size_min, 0.0f);
        Global.avg_size_max = sharePreferences.getFloat(Global.SharedPreferences_avg_size_max, 0.0f);
        Global.avg_size_variance = sharePreferences.getFloat(Global.SharedPreferences_avg_size_variance, 0.0f);
        Global.avg_size_center = sharePreferences.getFloat(Global.SharedPreferences_avg_size_center, 0.0f);
        System.out.println("get data----------" + Global.avg_size_min + " " + Global.avg_size_max + " " + Global.avg_size_variance);
    }

    /**
     * Adds seven digit columns spaced ScreenWidth / 8 apart. With 320 the step is 40, giving X =
     * 30, 80, 120 … 280, the first shifted left by 10. Calls add to the list, so a second call
     * gives fourteen.
     */
    public void initialNumberComps() {
        int startX = ScreenWidth / 8;
        for (int i = 0; i < 7; i++) {
            NumberComp num = new NumberComp(random.nextInt() % 20);
            num.generateBitmapIndex();
            num.X = (i + 1) * startX;
            if (i == 0) {
                num.X -= 10;
            }
            numberComps.add(num);
        }
    }

    private Thread t = null;

    /**
     * Each pass locks the canvas and draws one frame, then sleeps what is left of delay_time. A 15
     * ms frame sleeps 25 ms; a frame of 40 ms or more is not followed by a sleep.
     */
    public Thread createRefreshThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    long time = System.currentTimeMillis();
                    // Returns null when the surface cannot be drawn; the frame is then skipped but
                    // the loop still waits and retries.
                    Canvas canvas = holder.lockCanvas(null);
                    if (canvas != null) {
                        // Painting the full view black clears the previous frame, since nothing
                        // else erases it.
                        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), rePaint);
                        for (int i = 0; i < numberComps.size(); i++) {
                            numberComps.get(i).addIndex();
                            numberComps.get(i).drawNum(canvas);
                        }

                        clock.draw(canvas);
                        grideline.draw(canvas);

                        if (isShowComp() && comp != null) {
                            if (comp instanceof NineGrideComponent) {
                                // Dims the scene with translucent black behind the nine-grid
                                // overlay. The colour is set back to black afterwards because
                                // rePaint also clears the next frame.
                                rePaint.setColor(0x90000000);
                                canvas.drawRect(0, 0, getWidth(), getHeight(), rePaint);
                                rePaint.setColor(Color.BLACK);
                            }
                            comp.paintCurrentFrame(canvas, comp.iX, comp.iY);
                        }
                        drawLockAndI(canvas);
                        adcomp.paintCurrentFrame(canvas, adcomp.iX, adcomp.iY);
                        holder.unlockCanvasAndPost(canvas);
                    }
                    long time_delta = System.currentTimeMillis() - time;
                    if (time_delta < delay_time) {
                        try {
                            Thread.sleep(delay_time - time_delta);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Leaves the flag false once the loop has exited.
                isRun = false;
            }
        });
    }

    /**
     * Draws the help icon in the bottom-left corner and, only when unlockType is set, the
     * bottom-right icon. That icon is back while the overlay is shown and lock otherwise, matching
     * the corner touch that toggles the overlay.
     */
    public void drawLockAndI(Canvas canvas) {
        canvas.save();
        canvas.translate(0, getHeight() - MARGIN - help.getHeight());
        canvas.drawBitmap(help, 0, 0, PAINT);
        canvas.restore();
        if (unlockType > 0) {
            canvas.save();
            canvas.translate(Global.ScreenWidth - MARGIN - lock.getWidth(), getHeight() - MARGIN - lock.getHeight());
            if (isShowComp()) {
                canvas.drawBitmap(back, 0, 0, PAINT);
            } else {
                canvas.drawBitmap(lock, 0, 0, PAINT);
            }

            canvas.restore();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        isRun = true;
        // Starting a thread only when none is held keeps a single refresh loop per surface.
        if (t == null) {//尺寸再次变化时沿用正在运行的线程
            t = createRefreshThread();
            t.start();
        }
        System.out.println("surfaceChanged" + t.isAlive());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isRun = true;
        System.out.println("surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag first is what lets the loop end so the join below can return; t is
        // then cleared so the next surfaceChanged starts a fresh thread.
        isRun = false;
        try {//等旧线程画完最后一帧再返回，免得它与新表面的线程同时运行
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        t = null;
        System.out.println("surfaceDestroyed");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Corner and ad handling happens only on ACTION_DOWN; a lock or help press still falls
        // through to the grid handling below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The lock area is twice the help bitmap's size, measured from the bottom-right
            // corner.
            if (unlockType > 0 && event.getX() < this.getWidth() && event.getX() > getWidth() - help.getWidth() * 2 - MARGIN && event.getY() < this.getHeight() && event.getY() > this.getHeight() - help.getHeight() * 2 - MARGIN) {//lock
                // With a nine-grid overlay: if a pattern is saved (non-empty lock_step) the
                // overlay is reset and toggled, otherwise pattern creation starts. Other component
                // types do nothing here.
                if (comp != null) {
                    if (comp instanceof NineGrideComponent) {
                        NineGrideComponent gride = (NineGrideComponent) comp;
                        if (gride.lock_step != null && !gride.lock_step.equals("")) {
                            comp.reSetComp();
                            setShowComp();
                        } else {
                            getContext().startActivity(new Intent(getContext(), CreatePatternActivity.class));
                        }
                    }
                } else {
                    // With no component, the gesture unlock screen is started and its result comes
                    // back under Finger.GET_CODE.
                    Intent intent = new Intent(getContext(), GestureUnlockActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, Finger.GET_CODE);
                }

            } else if (event.getX() < help.getWidth() * 2 && event.getY() > getHeight() - help.getHeight() * 2) {//help
                Intent intent = new Intent(getContext(), Help.class);
                intent.putExtra(Help.startFrom, Help.startfrom_finger);
                ((Activity) getContext()).startActivityForResult(intent, 1);
            } else {//ad
                // When the ad takes the press, returning here skips finger gathering for this
                // event.
                if (adcomp.onTouch(event)) {
                    return true;
                }
            }
        }

        if (grideline.FingerShowIndex == 0) {//只有在标尺起来以后才可以重试
            if (!isShowComp()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The GatherRect is reused if one survives from an earlier press; the grid's
                    // gathered data is reset either way.
                    if (pressRect == null) {
                        pressRect = new GatherRect();
                    }
                    grideline.resetGather();
                    gatherPressInfo(event);
                    grideline.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && pressRect != null) {//按下被广告处理时没有pressRect
                    gatherPressInfo(event);
                } else if (event.getAction() == MotionEvent.ACTION_UP && pressRect != null) {
                    // Computes the min, center and max sizes that isDataCertifyOk reads below.
                    pressRect.analysisPressData();
                    System.out.println("store time---> " + sp.getInt(Global.SharedPreferences_gather_time, 0));
                    // Until three gatherings are recorded in preferences, a release only resets
                    // the grid and compares nothing.
                    if (sp.getInt(Global.SharedPreferences_gather_time, 0) < 3) {
                        grideline.reset();
                        grideline.isKeyUp = true;
                        // Marks the release as inside the grid when it falls within Width by
                        // gride_height from the grid origin.
                        if (event.getX() > grideline.X && event.getX() < grideline.X + grideline.Width && event.getY() > grideline.Y && event.getY() < grideline.Y + grideline.gride_height) {
                            grideline.isKeyUp_Right = true;
                        }
                        pressRect = null;
                    } else {//三次注册已经完成
                        // A pass clears the failure counter. A failure increments it only while it
                        // is below scanFailureCount_openLock_count, so the count stops at that
                        // limit.
                        if (isDataCertifyOk(pressRect)) {
                            grideline.scanFailureCount_openLock = 0;
                        } else {
                            if (grideline.scanFailureCount_openLock < GrideLines.scanFailureCount_openLock_count)
                            {
                                grideline.addFailureCount();
                                grideline.resetGather();
                                grideline.setScanFailure(true);
                            }
                        }
                        grideline.reset();
                        grideline.isKeyUp = true;
                        if (event.getX() > grideline.X && event.getX() < grideline.X + grideline.Width && event.getY() > grideline.Y && event.getY() < grideline.Y + grideline.gride_height) {
                            grideline.isKeyUp_Right = true;
                        }
                        pressRect = null;
                    }
                } else {
                    // Any other action, such as a cancel, changes nothing.
                    System.out.println("reset  ----");
                }
            } else {
                // While the overlay is shown, all touches go to it instead of the grid.
                comp.onTouch(event);
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The outer test keeps only points inside the grid. The inner test shrinks it by half the
     * finger bitmap on each side, so the drawn finger fits. Example: X 40, gride_width 240, bitmap
     * width 80 accepts x from 80 to 240.
     */
    public void gatherPressInfo(MotionEvent event) {
        System.out.println(event.getX() + " " + event.getY());
        System.out.println(grideline.X + " " + (grideline.X + grideline.gride_width));
        System.out.println(grideline.Y + " " + (grideline.Y + grideline.Height));
        if (event.getX() >= grideline.X && event.getX() <= (grideline.X + grideline.gride_width) && event.getY() >= grideline.Y && event.getY() <= (grideline.Y + grideline.Height)) {
            if (event.getX() >= (grideline.X + Global.finger.getWidth() / 2) && event.getX() <= (grideline.X + grideline.gride_width - Global.finger.getWidth() / 2) && event.getY() >= (grideline.Y + Global.finger.getHeight() / 2) && event.getY() <= (grideline.Y + grideline.Height - Global.finger.getHeight() / 2)) {
                System.out.println("position ok");
                grideline.finger_x = (int) event.getX();
                grideline.finger_y = (int) event.getY();
                grideline.setPressed(true);
                // Only a well-placed point records its position and the event's pressure and size.
                pressRect.setFingerPressureAndSize(event.getPressure(), event.getSize());
            } else {
                // A point inside the grid but too close to its edge is flagged as a scan failure
                // with a position error.
                grideline.setScanFailure(true);
                grideline.isPressPositionError = true;
            }//位置错误以后也需要同样的事件
            // Points outside the grid leave everything, including isKeyUp, unchanged.
            grideline.isKeyUp = false;
        }
    }

    //true代表通过，false代表失败
    public boolean isDataCertifyOk(GatherRect pressRect) {
        // Fails when any measured or stored value is zero. Otherwise min, center and max must each
        // lie within average × (1 ± FAULT_TOLERANT), bounds included, checked in that order.
        // Example: center average 0.30 with 0.23 accepts 0.231 to 0.369, so a measured 0.40 fails.
        boolean isOk = false;//没有可比较的数据时不通过
        if (pressRect.size_min != 0 && pressRect.size_center != 0 && pressRect.size_max != 0) {
            if (Global.avg_size_min != 0.0f && Global.avg_size_center != 0.0f && Global.avg_size_max != 0.0f) {//在这里做判断
                isOk = true;
                System.out.println("get data----------" + Global.avg_size_min + " " + Global.avg_size_center + " " + Global.avg_size_max);
                System.out.println("FAULT_TOLERANT--> " + FAULT_TOLERANT);
                System.out.println(pressRect.size_min + " " + pressRect.size_center + " " + pressRect.size_max);
                if ((pressRect.size_min < (Global.avg_size_min * (1 - FAULT_TOLERANT))) || (pressRect.size_min > (Global.avg_size_min * (1 + FAULT_TOLERANT)))) {
                    isOk = false;
                } else {
                    if ((pressRect.size_center < (Global.avg_size_center * (1 - FAULT_TOLERANT))) || (pressRect.size_center > (Global.avg_size_center * (1 + FAULT_TOLERANT)))) {
                        isOk = false;
                    } else {
                        if ((pressRect.size_max < (Global.avg_size_max * (1 - FAULT_TOLERANT))) || (pressRect.size_max > (Global.avg_size_max * (1 + FAULT_TOLERANT)))) {
                            isOk = false;
                        }
                    }
                }
            }
        }

        return isOk;
    }

    public Component getComp() {
        return comp;
    }

    public void setComp(Component comp) {
        this.comp = comp;
    }

    public boolean isShowComp() {
        return showComp;
    }

    /**
     * Flips the flag rather than setting it, so two calls restore the previous state.
     */
    public void setShowComp() {
        this.showComp = !showComp;
    }

    /**
     * Any value above zero turns on the lock corner; zero or below hides it.
     */
    public void setUnlockType(int type) {
        unlockType = type;
    }


}
