/*
 * Reacts to a swipe-back gesture on a PlaybackActivity: each position change redraws the moved
 * view, a completed swipe closes the activity through onBackPressed with no transition animation,
 * and a cancelled one reapplies the window's system UI flags.
 */
package app.core;

import android.view.View;
import android.view.Window;

import com.gw.swipeback.SwipeBackLayout;

public final class SwipeBackCallback implements SwipeBackLayout.OnSwipeBackListener {
	public final PlaybackActivity activity;

	public SwipeBackCallback(PlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewPositionChanged(View view, float v, float v1) {
		view.invalidate();
	}

	@Override
	public void onViewSwipeFinished(View view, boolean finish) {
		if (finish) {
			this.activity.overridePendingTransition(0, 0);
			this.activity.onBackPressed();
		} else {
			// Restore immersive full-screen flags when the swipe is cancelled.
			Window w = this.activity.getWindow();
			View v = w.getDecorView();
			if (v != null) {
				v.setSystemUiVisibility(3846);
			}
		}
	}
}
