/*
 * Base activity that ignores touches for 500 ms after it starts another activity, and reports
 * entry and exit through State.INSTANCE.log on resume and pause. Both start overrides stamp
 * lastStartTime after the superclass call, and dispatchTouchEvent compares the current wall-clock
 * time against that stamp.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.util.State;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Stays 0 until a start call, so the gap is huge and touches pass.
	 */
	public long lastStartTime;

	// Touches shortly after starting another activity are swallowed.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		long now = System.currentTimeMillis();
		long gap = now - lastStartTime;

		// Example: a tap 300 ms after startActivity gives gap 300, so false is returned and no
		// view receives the event; at 500 ms it is delivered.
		if (gap < 500) {
			Log.d("XXX", "Prevent touch event on current activity since it just requested to start " +
					"another activity " + gap + "ms ago.");
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);

		lastStartTime = System.currentTimeMillis();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);

		lastStartTime = System.currentTimeMillis();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		State.INSTANCE.log("Enter " + this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();

		State.INSTANCE.log("Leave " + this.getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
