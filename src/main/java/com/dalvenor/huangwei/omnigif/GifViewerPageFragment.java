/*
 * Shows one pager page holding a single gif. onCreateView reads the path from the fragment
 * arguments and routes the GifView's decode callbacks to GifFragmentHandler. It also links the
 * view's gesture, scale and completion listeners to the activity's shared controller, then starts
 * loading. The handler turns decode start, finish and failure messages into progress bar changes
 * and playback calls. Scale bound events turn the host pager's swiping off and on.
 */
package com.dalvenor.huangwei.omnigif;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalvenor.huangwei.omnigif.view.GifScaleBoundsListener;
import com.dalvenor.huangwei.omnigif.view.GifView;
import com.dalvenor.huangwei.omnigif.view.GifViewSlidePager;

/**
 * This is a Fragment of {@link GifViewerPagerActivity} to show one single gif.
 *
 */
public class GifViewerPageFragment extends Fragment implements GifScaleBoundsListener {

	public static final String KEY_GIF_FILE_PATH = "path";

	private static final int MSG_DECODING_START = 2;
	private static final int MSG_DECODING_FINISH = 3;
	private static final int MSG_DECODING_FAILED = 4;

	ProgressBar mProgressBar;
	GifView mGifView;

	private String mGifFilePath;

	private GifViewSlidePager mGifViewPager;

	GifViewerController mGifViewerController;

	GifFragmentHandler mHandler = new GifFragmentHandler(this);

	public GifView getGifView() {
		return mGifView;
	}

	public String getGifFilePath() {
		return mGifFilePath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Assumes the fragment sits directly in a GifViewSlidePager; any other container fails
		// this cast.
		mGifViewPager = (GifViewSlidePager)container;
		
		ViewGroup rootView = (ViewGroup)inflater
			.inflate(R.layout.fragment_gifview, container, false);

		mGifFilePath = getArguments().getString(KEY_GIF_FILE_PATH);

		mGifView = (GifView)rootView.findViewById(R.id.giffragment_gifview);

		mGifView.setAntiAliasEnabled(GifApp.getIsGifAntiAliasEnabled());
		// The literals 2, 3 and 4 equal MSG_DECODING_START, MSG_DECODING_FINISH and
		// MSG_DECODING_FAILED, which is how handleMessage tells the callbacks apart; changing one
		// side needs the same change on the other.
		mGifView.setFrameHandler(mHandler, 2);
		mGifView.setCompleteHandler(mHandler, 3);
		mGifView.setErrorHandler(mHandler, 4);
		mGifView.setOnGifScaleExceedDisplayBoundsListener(this);		
		mGifView.loadFile(mGifFilePath, GifApp.getIsGifFrameByFraqmeEnabled(), GifApp.getGifInitalScaleMode());

		mProgressBar = (ProgressBar)rootView.findViewById(R.id.giffragment_progress);

		// Throws if the activity has not created its controller yet.
		mGifViewerController = ((GifViewerPagerActivity)getActivity()).getGifViewerController();

		mGifView.setOnGifViewGestureListener(mGifViewerController);
		mGifView.setOnGifScaleChangedListener(mGifViewerController);
		mGifView.setOnGifPlayCompletedListener(mGifViewerController);

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// This hint can arrive before onCreateView, while mGifView is still null; it is then
		// ignored.
		if (mGifView != null) {
			// A page becoming visible calls stop() if its view is active and resume() otherwise; a
			// page being hidden is paused.
			if (isVisibleToUser) {
				if (mGifView.isActive()) {
					mGifView.stop();
				} else {
					mGifView.resume();
				}
			} else {
				mGifView.pause();
			}
		}
	}

	@Override
	public void onGifScaleExceedDisplayBounds(boolean isResizing) {
		// Swiping is off while isResizing is true and back on when it is false.
		if (isResizing) {
			mGifViewPager.disableSwipe();
		} else {
			mGifViewPager.enableSwipe();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Marks the view so it initializes itself again for the new configuration.
		mGifView.markForInit();
	}

	static class GifFragmentHandler extends Handler {
		GifViewerPageFragment mFragment;

		public GifFragmentHandler(GifViewerPageFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DECODING_START:
				mFragment.mProgressBar.setVisibility(View.VISIBLE);
				break;
			case MSG_DECODING_FINISH:
				mFragment.mProgressBar.setVisibility(View.INVISIBLE);
				// After decoding, the page the user sees calls stop() and a hidden page only
				// redraws.
				if (mFragment.getUserVisibleHint()) {
					mFragment.mGifView.stop();
				} else {
					mFragment.mGifView.invalidate();
				}
				break;
			case MSG_DECODING_FAILED:
				mFragment.mProgressBar.setVisibility(View.INVISIBLE);
				// The controller handles the failure for the whole viewer.
				mFragment.mGifViewerController.notifyOnGifDecodeFailed();
				break;
			default:
				break;
			}
		}
	}
}
