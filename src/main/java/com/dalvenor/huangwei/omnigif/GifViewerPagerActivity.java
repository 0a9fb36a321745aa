/*
 * Shows the gif list in a swipeable pager. ScreenSlidePagerAdapter creates each page as a
 * GifViewerPageFragment from the path at its position in mGifFileList, and keeps live fragments by
 * position so the activity can reach the current GifView. GifsPageChangeListener keeps the list's
 * current index in step with the selected page, and pauses or resumes the current gif around
 * drags. The activity is both list owner and view owner for GifViewerController, which reaches the
 * current gif and path through these overrides.
 */
package com.dalvenor.huangwei.omnigif;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ak;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dalvenor.huangwei.omnigif.view.GifPageTransformer;
import com.dalvenor.huangwei.omnigif.view.GifView;
import com.dalvenor.huangwei.omnigif.view.GifViewSlidePager;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

/**
 * The activity to show multiple gifs using and a pager view.
 *
 */
public class GifViewerPagerActivity extends GifViewerBaseActivity
implements GifViewerController.GifListOwner, GifViewerController.GifViewOwner {

	private GifViewSlidePager mGifsPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	private GifsPageChangeListener mPagerListener;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.ac_gif_page_viwer);

		mGifsPager = (GifViewSlidePager)findViewById(R.id.gifs_pager);

		if (arg0 != null) {
			// The index saved by onSaveInstanceState replaces the start index taken from the
			// Intent when the activity is recreated.
			if (arg0.containsKey("saved_index")) {
				mGifFileList.setStartIndex(arg0.getInt("saved_index"));
			}
		}

		// The adapter reads mGifFileList, which super.onCreate has already built.
		mPagerAdapter = new ScreenSlidePagerAdapter(this, getSupportFragmentManager());
		mGifsPager.setAdapter(mPagerAdapter);

		mPagerListener = new GifsPageChangeListener(this);

		mGifsPager.setOnPageChangeListener(mPagerListener);
		mGifsPager.setPageTransformer(true, new GifPageTransformer());
		mGifsPager.setCurrentItem(mGifFileList.getStartIndex());
		// The current index is set directly so the list matches the pager without relying on a
		// page selection callback.
		mGifFileList.setCurrentIndex(mGifFileList.getStartIndex());

        mGifViewerControls = findViewById(R.id.gifviewer_controls);

		// The controller is created last; until this line runs, getGifViewerController throws.
		mGifViewerController = new GifViewerController(this,
				mGifViewerControls,
				this,
				this);

	}

	@Override
	protected void onStart() {
		super.onStart();

		GoogleAnalyticsHelper.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalyticsHelper.activityStop(this);
	}

	@Override
	public GifView getGifView() {
		return getCurrentGifView();
	}

	@Override
	public String getGifUri() {
		return mGifFileList.getCurrentGifPath();
	}

	@Override
	public void changeCurrentGifPath(String newPath) {
		// Only the entry at the current index and the current view change; fragments of other
		// pages keep the paths they were created with.
		mGifFileList.setGifPath(mGifFileList.getCurrentIndex(), newPath);

		GifView gifView = getGifView();
		gifView.setFile(newPath);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate under the same key.
		outState.putInt("saved_index", mGifsPager.getCurrentItem());
	}

	public GifViewerController getGifViewerController() {
		if (mGifViewerController == null) {
			throw new RuntimeException("GifViewerController not initialized yet");
		}

		return mGifViewerController;
	}

	public GifViewSlidePager getGifViewPager() {
		return mGifsPager;
	}

	private GifViewerPageFragment getCurrentGifFragment() {
		// Null when no fragment is live at the current position.
		return (GifViewerPageFragment)
			mPagerAdapter.getFragment(mGifsPager.getCurrentItem());
	}


	final GifView getCurrentGifView() {
		GifViewerPageFragment fragment = getCurrentGifFragment();

		return fragment != null ? fragment.getGifView() : null;
	}

	@Override
	public int getGifListSize() {
		return mPagerAdapter.getCount();
	}

	@Override
	public void playPrevGif() {
	}

	@Override
	public void playNextGif() {
		GifView gifView = getGifView();

		// Does nothing until the current view is ready. The pager stays on the same page while
		// that page's view loads the next path in the list.
		if (gifView.isReady()) {
			gifView.reset();
			mGifFileList.increaseCurrentIndex();
			gifView.loadFile(mGifFileList.getCurrentGifPath(),
					GifApp.getIsGifFrameByFraqmeEnabled(),
					GifApp.getGifInitalScaleMode());
			mGifViewerController.hideControls();
		}
	}

	@Override
	public String getCurrentGifPath() {
		return mGifFileList.getCurrentGifPath();
	}

	static class GifsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		final GifViewerPagerActivity pagerActivity;

		GifsPageChangeListener(GifViewerPagerActivity hostActivity) {
			this.pagerActivity = hostActivity;
		}

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			pagerActivity.mGifFileList.setCurrentIndex(position);
			Log.d(TAG, "onPageSelected position = " + position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);
			Log.d(TAG, "onPageScrollStateChanged state = " + state);
			// Settling is ignored; the gif resumes only once scrolling is idle.
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (pagerActivity.getCurrentGifView() != null) {
						pagerActivity.getCurrentGifView().resume();
					}
					break;

				case ViewPager.SCROLL_STATE_DRAGGING:
					pagerActivity.mGifViewerController.hideControls();
					if (pagerActivity.getCurrentGifView() != null) {
						pagerActivity.getCurrentGifView().pause();
					}
					break;
			}
		}
	}

	static class ScreenSlidePagerAdapter extends ak {

		final GifViewerPagerActivity pagerActivity;
		private SparseArray mFragments = new SparseArray();

		public ScreenSlidePagerAdapter(GifViewerPagerActivity hostActivity, FragmentManager fm) {
			super(fm);

			this.pagerActivity = hostActivity;
		}

		@Override
		public int getCount() {
			// Reports 0 pages while the list is null.
			return pagerActivity.mGifFileList == null ? 0 : pagerActivity.mGifFileList.getListSize();
		}

		@Override
		public Fragment getItem(int position) {
			GifViewerPageFragment fragment = new GifViewerPageFragment();
			Bundle bundle = new Bundle();
			// Each fragment receives its path, not its index, so later changes to the list do not
			// reach pages already created.
			bundle.putString(GifViewerPageFragment.KEY_GIF_FILE_PATH, pagerActivity.mGifFileList.getGifPath(position));
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment)super.instantiateItem(container, position);
			// Each instantiated fragment is recorded by position and destroyItem removes it, so
			// getFragment returns only live pages and null for the rest.
			mFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getFragment(int position) {
			return (Fragment)mFragments.get(position);
		}
	}

}
