/*
 * Mixes ad rows into the Reddit explorer list. It inserts placeholder GIFs into the site's GIF
 * list and records their indices in mAdPositions. The adapter hooks then report two view types and
 * draw a shared banner at the recorded indices. The constructor marks existing GIFs with no
 * RedditLinkInfo as slots. Each load-more or refresh then places at most one new slot, spaced from
 * the last one.
 */
package com.dalvenor.huangwei.omnigif.free;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.android.referenceimpls.util.ImageFetcher;
import com.dalvenor.huangwei.omnigif.GifBaseActivity;
import com.dalvenor.huangwei.omnigif.GifWebSiteRedditExplorer;
import com.dalvenor.huangwei.omnigif.free.ads.AdController;
import com.dalvenor.huangwei.omnigif.free.ads.AdControllerFactory;
import com.dalvenor.huangwei.omnigif.web.RedditWebGif;
import com.dalvenor.huangwei.omnigif.web.RedditWebSite;
import com.dalvenor.huangwei.omnigif.web.reddit.Link;

import java.util.HashSet;

public class GifWebSiteRedditExplorerAd extends GifWebSiteRedditExplorer {
	private static final String TAG = "RedditExplorerAd";
	private static final int NUM_OF_REDDIT_LIST_VIEW_TYPE = 2;
	private static final int REDDIT_ITEM_VIEW_TYPE_NORMAL = 0;
	private static final int REDDIT_ITEM_VIEW_TYPE_ADBANNER = 1;
	/**
	 * Lower bound for the gap between consecutive ad slots. The gap grows to the request size when
	 * a batch is larger.
	 */
	private static final int MIN_AD_ITEM_DISTANCE = 25;
	private AdController mAdController;
	private RelativeLayout mAdBannerForListView;
	private HashSet mAdPositions = new HashSet();
	/**
	 * Index of the most recently placed slot; the next slot's spacing is measured from here.
	 */
	private int mLastAdItemPos;
	protected GifWebSiteRedditExplorerAd(GifBaseActivity activity,
			ViewGroup rootView, RedditWebSite site,
			ImageFetcher imageFetcher, boolean isFirstTimeVisit) {
		super(activity, rootView, site, imageFetcher, isFirstTimeVisit);
		mAdController = AdControllerFactory.create(activity, null);
		if(site.getCurrentGifCount() > 0){
			for(int i = 0; i < site.getCurrentGifCount(); i++){
				RedditWebGif curGif = (RedditWebGif)site.getWebGif(i);
				if(curGif.RedditLinkInfo == null){
					mAdPositions.add(i);
				}
			}
		}
	}
	
	/**
	 * Besides inserting the placeholder, this records the index as a banner row and makes it the
	 * new base for spacing.
	 */
	private void addSpecialGifItemForAdSlot(int position){
		RedditWebGif adGif = new RedditWebGif("", "", "", "", new Link());
		mRedditWebSite.addSpecialRedditGif(adGif, position);
		mAdPositions.add(position);
		mLastAdItemPos = position;
	}
	
	private void addAdViewItemInside(int curRequestSize){
		if(curRequestSize == 0){
			return;
		}
		// Every item came from this request, so the slot goes at index 3, or at the end when fewer
		// than 4 items exist. For example, 2 items put it at 2 and 30 items put it at 3.
		if(curRequestSize == mRedditWebSite.getCurrentGifCount()){
			if(curRequestSize < 4){
				addSpecialGifItemForAdSlot(curRequestSize);
			} else {
				addSpecialGifItemForAdSlot(3);
			}
		} else {
			// The interval is max(25, curRequestSize). Example: last slot 3, request 20, 48 items
			// gives 3 + 25 + 1 = 29, placed at 29. With 68 items, 29 is below 68 - 20 = 48, so the
			// slot moves to 48, the start of the new batch. With last slot 29, request 10 and 40
			// items, 55 exceeds 40 and no slot is added.
			int minInterval = MIN_AD_ITEM_DISTANCE;
			if(minInterval < curRequestSize){
				minInterval = curRequestSize;
			}
			int nextAdPos = mLastAdItemPos + minInterval + 1;
			int size = mRedditWebSite.getCurrentGifCount();
			if(nextAdPos <= size){
				if(nextAdPos < size - curRequestSize){
					nextAdPos = size - curRequestSize;
				}
				addSpecialGifItemForAdSlot(nextAdPos);
			} else {
				Log.d(TAG, String.format("Current Item count = %d, next ad pos should be %d, do not add too many ADs", size, nextAdPos));
				return;
			}
		}
	}
	
	@Override
	protected void handleLoadingMore(int curRequestSize) {
		// The count is read before the adapter refresh, so the scroll check uses the size before
		// the new rows appear. It scrolls one item height at once when a screen was already full.
		// Zero or negative sizes go to the base handling.
		if(curRequestSize > 0){
			addAdViewItemInside(curRequestSize);
			int curDisplaySize = mListView.getCount();
			mRedditAdapter.notifyDataSetChanged();
			if(curDisplaySize >= getNumOfItemsOnScreen()){
				mListView.smoothScrollBy(getItemHeight(), 0);
			}
		} else {
			super.handleLoadingMore(curRequestSize);
		}
	}

	@Override
	protected void handleRefreshNew(int curRequestSize) {
		// Old slot indices are cleared first, so they stop drawing as banners. A placeholder at
		// index 3 again becomes the spacing base when the request is the whole list.
		mAdPositions.clear();
		addAdViewItemInside(curRequestSize);
		mRedditAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected int getRedditItemViewTypeCount(){
		return NUM_OF_REDDIT_LIST_VIEW_TYPE;
	}
	
	@Override
	protected int getRedditItemViewType(int position){
		int type = REDDIT_ITEM_VIEW_TYPE_NORMAL;
		// Integer indices are autoboxed to match the Integers stored by add.
		if(mAdPositions.contains(position)){
			type = REDDIT_ITEM_VIEW_TYPE_ADBANNER;
		}
		return type;
	}
	
	@Override
	protected View getRedditListItemView(int i, View convertView, ViewGroup parent){
		
		// Ad rows reuse any recycled view of the same type; otherwise they share the single lazily
		// built banner. onListItemShown runs every time an ad row is bound.
		if(getRedditItemViewType(i) == REDDIT_ITEM_VIEW_TYPE_ADBANNER){
			if(convertView == null){
				convertView = getAdBannerForListView(i);
			}
			mAdController.onListItemShown(mListView, i);
		} else {
			convertView = super.getRedditListItemView(i, convertView, parent);		
		} 
		
		return convertView;
	}
	
	/**
	 * Built and loaded only once; every later ad row gets this same view instance.
	 */
	private View getAdBannerForListView(int itemIndex){
		if(mAdBannerForListView == null){
			mAdBannerForListView = new RelativeLayout(getActivity());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			mAdBannerForListView.setLayoutParams(params);
			mAdController.loadAd("GifListItemAD", mAdBannerForListView, 1, 0);
		}
		return mAdBannerForListView;
	}
}
