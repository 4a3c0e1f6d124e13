/*
 * Shows a full-screen GatherView for collecting finger samples, storing the display size in its
 * own statics and in Global before the view is built. The back key asks for confirmation while the
 * view's grid has fewer than three gathers; the dialog wording depends on whether the stored
 * gather count is zero. In each dialog the positive button finishes the activity and the negative
 * one only dismisses it.
 */
package com.sytadex.screenguru.finger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class GatherFinger extends Activity {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	private GatherView gatherview = null;
	private SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Global.ScreenWidth = SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		Global.ScreenHeight = SCREEN_HEIGHT = getWindowManager().getDefaultDisplay()
				.getHeight();
		gatherview = new GatherView(this);
		setContentView(gatherview);
		sp = getSharedPreferences(Global.SharedPreferences_name,
				Context.MODE_PRIVATE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;
		// With fewer than three gathers this session, back asks for confirmation and returning
		// true consumes the key. Otherwise the activity finishes and false lets default handling
		// continue. Other keys get their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Log.d("time",
					sp.getInt(Global.SharedPreferences_gather_time, 0) + "");
			// Uses the view's in-memory count; the stored count read just above is only logged.
			if (gatherview.grideline.GatherCount < 3) {
				showInfo();
			} else {
				this.finish();
				ret = false;
			}

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected AlertDialog alertDialog = null;

	protected AlertDialog.Builder builder = null;

	/**
	 * Builds a new dialog on each call. A stored count of zero gives the first-time message with
	 * ok and cancel; any other count gives the cancel-gathering message with yes and no.
	 */
	public void showInfo() {
		builder = new AlertDialog.Builder(this);
		alertDialog = builder.create();
		if (sp.getInt(Global.SharedPreferences_gather_time, 0) == 0) {
			alertDialog.setTitle(getResources().getString(
					R.string.zhiwenshoujiweiwancheng));
			alertDialog.setMessage(getResources().getString(
					R.string.zhiwenshoujiweiwancheng_tip1));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
					.getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					GatherFinger.this.finish();
				}
			});

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources()
					.getString(R.string.cannel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
		} else {
			alertDialog.setTitle(getResources().getString(
					R.string.zhiwenshoujiweiwancheng));
			alertDialog.setMessage(getResources().getString(
					R.string.quxiaocaiji));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
					.getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					GatherFinger.this.finish();
				}
			});

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources()
					.getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
		}
		// If show throws, the exception is printed and the activity stays open without a dialog.
		try {
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
