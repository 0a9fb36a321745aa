/*
 * Base fragment for screens built on the shared local GIF data. On first view creation it inflates
 * the subclass layout, calls the inflation hook and starts a background load. A worker thread
 * loads the data and posts start and finish messages to a handler, which shows or hides the
 * progress indicator and runs the subclass hooks on the handler's thread. Later view creations
 * reuse the same root view.
 */
package com.dalvenor.huangwei.omnigif;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.a.f;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvenor.huangwei.omnigif.data.GifLocalData;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

public abstract class GifLocalBaseFragment extends GifBaseFragment {
	private static final int MSG_ON_START_LOADING = 1;
	private static final int MSG_ON_FINISH_LOADING = 2;
	protected boolean		mIsLocalDataLoaded;
	protected ViewGroup 	mViewRoot;
	protected GifLocalBrowseContextOperationHelper mGifContextOperationHelper;
	/**
	 * Created with the fragment, so messages are handled on the looper of the thread that
	 * constructed the fragment. That is where the start and finish hooks run.
	 */
	MyHandler mHandler = new MyHandler(this);
	protected GifLocalData mGifLocalData	=	GifLocalData.instance();
	protected abstract void onStartLoadingGifLocalData();
	protected abstract void onFinishLoadingGifLocalData();
	protected abstract int getRootLayoutResource();
	protected abstract void onRootLayoutInflated();
	
	static class MyHandler extends Handler {
		private GifLocalBaseFragment mFragment;

		MyHandler(GifLocalBaseFragment fragment) {
			mFragment = fragment;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_START_LOADING:
				// Messages that arrive while the fragment is inactive are dropped. For a dropped
				// finish message, mIsLocalDataLoaded stays false and the finish hook is not
				// called.
				if(mFragment.isActive()){
					mFragment.showProgressDialog(true);
					mFragment.onStartLoadingGifLocalData();
				}
				break;

			case MSG_ON_FINISH_LOADING:
				if(mFragment.isActive()){
					mFragment.showProgressDialog(false);
					mFragment.mIsLocalDataLoaded = true;
					mFragment.onFinishLoadingGifLocalData();			
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GifApp.setNavigationSource(0);
		// A view can have only one parent, so the cached root is detached from its old container
		// before it is returned again.
		if (mViewRoot != null) {
			/* This fragment has been created before and we don't have to re-create the view hierachy 
			 * since we are going to reuse them
			 */
			ViewGroup parent = (ViewGroup) mViewRoot.getParent();
			if (parent != null) {
				parent.removeView(mViewRoot);
			}
		}
		else {
			mGifContextOperationHelper = new GifLocalBrowseContextOperationHelper(getActivity());
			// attachToRoot is false because the returned view is attached by the fragment
			// framework.
			mViewRoot = (ViewGroup) inflater.inflate(getRootLayoutResource(), container, false);
			onRootLayoutInflated();
			loadLocalContentInBackground();
		}

		return mViewRoot;
	}
	
	public void loadLocalContentInBackground() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_ON_START_LOADING);
				// This runs on the worker thread, between the two messages; the hooks themselves
				// run on the handler's thread.
				mGifLocalData.loadGifContentsIfNeeded();
				mHandler.sendEmptyMessage(MSG_ON_FINISH_LOADING);
			}
		};
		thread.start();
	}
	
	@Override
	public void onDetach() {
		// Runs before super.onDetach, while getActivity can still return the host, so the spinner
		// is turned off for that activity.
		showProgressDialog(false);
		super.onDetach();
	}
	
	final void showProgressDialog(boolean on) {
		f activity = (f) getActivity();
		if(activity != null) {
			activity.setSupportProgressBarIndeterminateVisibility(on);
		}
		else {
			// With no host activity, the indicator cannot be changed; the event is reported along
			// with the device fingerprint instead.
			GoogleAnalyticsHelper.reportException("getActivity returns null : " + Build.FINGERPRINT, false);
		}
	}
}
