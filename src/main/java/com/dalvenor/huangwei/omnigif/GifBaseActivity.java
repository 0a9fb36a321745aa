/*
 * Common base activity. It picks a light or dark theme from an app-wide setting before the window
 * is built, and enables an indeterminate progress indicator that starts hidden. It forwards
 * resume, pause and destroy to at most one registered listener. Each callback reaches the listener
 * only after the superclass has handled it.
 */
package com.dalvenor.huangwei.omnigif;

import android.os.Bundle;
import android.support.v7.a.f;
import android.view.Window;

public class GifBaseActivity extends f {
	public final static int GIF_MAIN_ACITIVTY_REQUEST_CODE_RESTART = 1;
	public final static int GIF_MAIN_ACITIVTY_REQUEST_RESULT_RESTART = 100;
	/**
	 * Only one listener is held; a later call to setActivityLifeCycleListener replaces the earlier
	 * one, and null stops notifications.
	 */
	private IActivityLifeCycleListener mActivityLifeCycleListener;
	
	public interface IActivityLifeCycleListener {
		void onActivityResume();
		void onActivityPause();
		void onActivityDestroy();
	}
	
	public void setActivityLifeCycleListener(IActivityLifeCycleListener listener) {
		mActivityLifeCycleListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be chosen before super.onCreate, because views inflated afterwards read
		// the theme already in place. Setting 0 selects dark, and any other value selects light.
		switch (GifApp.getGifMainAppTheme()) {
		case 0:
			setTheme(R.style.OmniGifThemeDark);
			break;
			
		default:
			setTheme(R.style.OmniGifThemeLight);
			break;
		}
		
		super.onCreate(savedInstanceState);
		// A window feature can only be requested before content is set, so this must stay ahead of
		// any setContentView in subclasses.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}

	
	@Override
	protected void onPostCreate (Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Hides the indicator that was enabled in onCreate, so each screen starts without a
		// spinner.
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().a(GifApp.instance().getActionBarAppIconRes());
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		if(mActivityLifeCycleListener != null) {
			mActivityLifeCycleListener.onActivityResume();
		}
	}
	
	@Override
	protected void onPause () {
		super.onPause();
		if(mActivityLifeCycleListener != null) {
			mActivityLifeCycleListener.onActivityPause();
		}
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		if(mActivityLifeCycleListener != null) {
			mActivityLifeCycleListener.onActivityDestroy();
		}
	}
}
