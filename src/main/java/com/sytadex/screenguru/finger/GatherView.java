/*
 * Draws the finger-sample capture screen on a SurfaceView and collects touch pressure and size
 * samples into three square GatherRect boxes. The constructor loads the shared bitmaps into
 * Global, creates the GrideLines grid, lays out the boxes and shows a dialog whose message depends
 * on the stored gather_time. surfaceChanged starts a background loop that redraws the boxes and
 * grid about every 30 ms and saves the averages once grideline.GatherCount reaches 3. Touches
 * inside the grid feed pressure and size into the current box, setFingerImage moves rectIndex to
 * the next box, and setAverageSize splits the pooled sizes into three sorted groups whose means go
 * to Global.
 */
package com.sytadex.screenguru.finger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 *	录入界面绘制
 * 
 * */
public class GatherView extends SurfaceView implements SurfaceHolder.Callback,View.OnTouchListener {

	/**
	 * RECTS is static, so its boxes are shared by every GatherView instance and replaced each time
	 * initialGatherRects runs.
	 */
	private static final int 	   RECTS_NUM = 3;
	private static final GatherRect[] RECTS = new GatherRect[RECTS_NUM];

	private SurfaceHolder holder = null;
	public GrideLines grideline = null;
	
	/**
	 * Volatile because the refresh thread reads this flag while the surface callbacks on the UI
	 * thread write it.
	 */
	private volatile boolean isRun = false;
	private Paint rePaint = new Paint();

	/**
	 * Index of the box now receiving samples; setFingerPressureAndSize ignores input once it
	 * reaches RECTS_NUM.
	 */
	private int rectIndex = 0;
	
	SharedPreferences sharePreferences = null;
	SharedPreferences.Editor editor  = null;
	
	private Thread t = null;
	
	protected AlertDialog alertDialog  = null;
	protected AlertDialog.Builder builder = null;

	public GatherView(Context context) {
		super(context);
		
		// Read here so showInfo, called at the end of the constructor, can pick its message from
		// the stored gather_time.
		sharePreferences = getContext().getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
		editor = sharePreferences.edit();
		
		holder = this.getHolder();
		holder.addCallback(this);
		// 背景色
		rePaint.setColor(Color.BLACK);

		setOnTouchListener(this);

		// Must run before any touch is handled, because onTouch reads the size of Global.finger
		// for the grid margins.
		initialRes();
		grideline = new GrideLines(getContext());
		grideline.init(true);
		grideline.setGatherViewHookBack(this);
		initialGatherRects();
		
		showInfo();
	}
	
	public void initialGatherRects(){
		//init 3 rects
		int dividerWidth = Global.ScreenWidth/20;
		// Four dividers and three boxes span the width; with the default 320 by 480 the divider is
		// 16, each box is (320-64)/3 = 85, so boxes start at x 16, 117 and 218, all at y 30.
		int RectWidth = (Global.ScreenWidth - 4*dividerWidth)/3;
		int y = Global.ScreenHeight/16;
		
		for( int i=0; i<RECTS_NUM; i++  ){
			GatherRect rect = new GatherRect();
			rect.X = (i+1)*dividerWidth + i*RectWidth;
			rect.Y = y;
			rect.Width = RectWidth;
			rect.Height = RectWidth;//it is a square
			
			RECTS[i] = rect;
		}
	}
	
	/**
	 * 初始化游戏资源
	 * */
	public void initialRes() {
		Global.bg_zero = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.fg_bg_0));
		Global.bg_one = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.fg_bg_1));

		Global.scan_please = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.scan_ple));
		Global.scan_over = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.scan_fin));
		Global.scan_failure = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.scan_nofin));

		Global.finger = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.finger));
		Global.certify_point = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.certify_point));
		
		Global.process_bar_bg = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.processbar_total));
		Global.process_bar_item = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.processbar_item));
		Global.process_bar_spot = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.spot));
	}

	/**
	 * 创建刷新画面线程
	 * */
	public Thread createRefreshThread() {
		return new Thread(new Runnable() {
			public void run() {
				while (isRun) {
					try {
						// A 30 ms pause between frames gives roughly 33 redraws per second.
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// lockCanvas returns null when the surface is not ready, and that frame is
					// skipped.
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						//清屏
						canvas.drawRect(new Rect(0, 0, GatherView.this.getWidth(),
									GatherView.this.getHeight()), rePaint);
						//绘制3个框
						for( int i=0; i<RECTS_NUM; i++  ){
							RECTS[i].draw(canvas);
						}
						//绘制9宫格metrix
						grideline.draw(canvas);
						
						// Once three gatherings are counted, the averages are written to
						// preferences on every frame while the loop runs.
						if(grideline.GatherCount >= 3){
							storeData();
						}
						holder.unlockCanvasAndPost(canvas);// 完成绘制
					}
				}
			}
		});
	}

	/**
	 * 界面变化时调用
	 * */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		isRun = true;
		// A later size change keeps the running thread; surfaceDestroyed clears isRun and waits
		// for the loop to exit after its current frame.
		if (t == null) {
			t = createRefreshThread();
			t.start();
		}
	}

	/** 界面创建时调用 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Leaves the loop off until surfaceChanged sets the flag and starts the thread.
		isRun = false;

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag and joining blocks until the loop ends its current frame, so the
		// canvas is not used after the surface is gone; t is cleared so the next surfaceChanged
		// starts a fresh thread.
		isRun = false;
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		t = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// When three gatherings are done and grideline reports the process finished, any touch
		// closes the activity and saves the averages.
		if( grideline.isGatherFinger && grideline.GatherCount == 3 && grideline.isProcessOk ){
			((Activity) getContext()).finish();
			storeData();
			return true;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting the finger resets the grid and marks the key as up, whatever box is current.
			grideline.reset();
			grideline.isKeyUp = true;
			System.out.println("MotionEvent.ACTION_UP rectIndex"+rectIndex);
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
			
			// The touch must lie inside the grid inset by half the finger bitmap on each side; for
			// a 40-pixel-wide finger and a grid at X 0 with width 300, x must be between 20 and
			// 280.
			if( event.getX() >= grideline.X+(Global.finger.getWidth()/2) && event.getX() <= grideline.X +grideline.gride_width-(Global.finger.getWidth()/2)&&
					event.getY() >= grideline.Y+(Global.finger.getHeight()/2) && event.getY() <= grideline.Y + grideline.Height-(Global.finger.getHeight()/2))
			{
				grideline.setPressed(true);
				grideline.isKeyUp = false;
				
				grideline.finger_x = (int)event.getX();
				grideline.finger_y = (int)event.getY();
				
				setFingerPressureAndSize( event.getPressure(), event.getSize() );
			}
		}

		return true;
	}
	
	public void reSetData(){
		editor = sharePreferences.edit();	
		// Writing 0 makes showInfo show its first-time message on the next start.
		editor.putInt( Global.SharedPreferences_gather_time, 0 );
		editor.commit();
	}
	
	/**
	 * Saves the three averages from Global and the grid's gather count; commit writes
	 * synchronously before returning.
	 */
	public void storeData(){
		
		sharePreferences = getContext().getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
		editor = sharePreferences.edit();	
		editor.putFloat( Global.SharedPreferences_avg_size_min, Global.avg_size_min );
		editor.putFloat( Global.SharedPreferences_avg_size_max, Global.avg_size_max );
		editor.putFloat( Global.SharedPreferences_avg_size_center, Global.avg_size_center );
		editor.putInt( Global.SharedPreferences_gather_time, grideline.GatherCount );
		editor.commit();
	}
	
	public void setFingerImage( Bitmap finger ){
		
		// The image goes into the current box and is analysed there before the index moves on.
		RECTS[rectIndex].setFingerPress(finger);//存取数据，录取的是图像
		RECTS[rectIndex].analysisPressData();
		rectIndex++;
		
		// The averages are computed once rectIndex reaches 2 and again on each later call.
		if( rectIndex >= RECTS_NUM - 1 ){
			setAverageSize();
		}
	}
	
	public void setFingerPressureAndSize( float pressure, float size ){
		if( rectIndex < RECTS_NUM  )
		{
			GatherRect rect = RECTS[rectIndex];
			// Both readings are scaled to integers: pressure 0.5 becomes 500 and size 0.0123
			// becomes 123.
			rect.addPressure( (int)(1000*pressure) );
			
			int expand_size = (int)(10000*size);
			System.out.println("expand_size--> "+size);
			
			rect.addSize(expand_size);
		}
	}
	
	//average the size data of the 3 rects into Global
	public void setAverageSize(){
		
		// Sizes from all three boxes are pooled and sorted ascending, so the three equal groups
		// below hold the smallest, middle and largest values.
		ArrayList<Integer> allData = new ArrayList<Integer>();
		allData.addAll(RECTS[0].getSizeData());
		allData.addAll(RECTS[1].getSizeData());
		allData.addAll(RECTS[2].getSizeData());
		
		Collections.sort( allData );
		
		for( int i=0; i<allData.size(); i++ ){
			System.out.println(allData.get(i));
		}
		
		//分为3组
		int delta = allData.size()%3;
		
		if( delta == 1 ){
			//去除一个才为3的倍数
			if( allData.size() > 0 ){
				allData.remove(0);
			}
		}
		else if( delta == 2 ){
			//去除两个才为3的倍数
			if( allData.size() > 0 ){
				allData.remove(0);
			}
			if( allData.size() > 0 ){
				allData.remove(allData.size()-1);
			}
		}
		
		int div = allData.size()/3;//每个组的数量
		
		//取得第一组大小的平均//最小值
		int sum = 0;
		for( int i=0; i<div; i++ ){
			sum += allData.get(i);
		}
		// Integer division truncates each mean toward zero.
		int avg_min = sum/div;
		
		//取得第二组大小的平均
		sum = 0;
		for( int i=div; i<2*div; i++ ){
			sum += allData.get(i);
		}
		int avg_center = sum/div;
		
		//取得第三组大小的平均//最大值
		sum = 0;
		for( int i=2*div; i<3*div; i++ ){
			sum += allData.get(i);
		}
		int avg_max = sum/div;
		
		
		// The int means are widened into Global's float fields, which storeData later saves.
		Global.avg_size_min = avg_min;
		Global.avg_size_max = avg_max;
		
		//取中值
		Global.avg_size_center = avg_center;
		System.out.println("set ava-------------------------------------"+Global.avg_size_min+Global.avg_size_center+Global.avg_size_max);
	}
	
	public void showInfo(){
		builder = new AlertDialog.Builder(getContext());
        
        alertDialog = builder.create();
        alertDialog.setTitle(getContext().getResources().getString(R.string.yangbencaiji));
        // A missing gather_time also reads as 0, so a first run gets the first message.
        if(sharePreferences.getInt( Global.SharedPreferences_gather_time, 0 )==0){
        alertDialog.setMessage(getContext().getResources().getString(R.string.yangbencaiji_m1));
        }else{
            alertDialog.setMessage(getContext().getResources().getString(R.string.yangbencaiji_m2));
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	alertDialog.dismiss();
            	
            }
        });
        
        // A failure to show the dialog is printed instead of thrown, so construction still
        // finishes.
        try{
            alertDialog.show();
        }catch(Exception e){
                e.printStackTrace();
        }
	}
}
