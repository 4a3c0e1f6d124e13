/*
 * Shows a gesture pad backed by a private gesture library with one named entry. In record mode, a
 * drawn gesture replaces the entry, the library is saved and the screen closes. Otherwise the
 * gesture is recognised against the library: a match ends the screen with RESULT_OK, while a miss
 * shows a message and leaves the pad up for another try.
 */
package com.sytadex.screenguru.finger.unlockgesture;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.widget.Toast;

import com.sytadex.screenguru.finger.R;

/**
 * 手势解锁：画出的手势与保存的手势比较，匹配则返回RESULT_OK；
 * 以EXTRA_RECORD启动时保存画出的手势（设置界面）
 */
public class GestureUnlockActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener {

	public static final String EXTRA_RECORD = "record";
	private static final String GESTURE_NAME = "unlock";
	/** Lowest recognition score that counts as the saved gesture. */
	private static final double MIN_SCORE = 2.0;
	private GestureLibrary library;
	private boolean isRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRecord = getIntent().getBooleanExtra(EXTRA_RECORD, false);
		setTitle(isRecord ? R.string.record_gesture : R.string.draw_gesture);
		// Loaded before any drawing so that recognize and removeEntry see the saved entry; with no
		// file yet, the library is empty.
		library = GestureLibraries.fromPrivateFile(this, "gestures");
		library.load();
		GestureOverlayView overlay = new GestureOverlayView(this);
		overlay.addOnGesturePerformedListener(this);
		setContentView(overlay);
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		if (isRecord) {
			// Removing the entry first keeps only the newest gesture under the name, instead of
			// adding strokes across recordings.
			library.removeEntry(GESTURE_NAME);
			library.addGesture(GESTURE_NAME, gesture);
			library.save();
			Toast.makeText(this, R.string.gesture_saved, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// An empty library gives no predictions, so with nothing recorded every drawing ends at
		// the message below.
		for (Prediction prediction : library.recognize(gesture)) {
			if (GESTURE_NAME.equals(prediction.name) && prediction.score > MIN_SCORE) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		}
		Toast.makeText(this, R.string.gesture_wrong, Toast.LENGTH_SHORT).show();
	}
}
