/*
 * Displays a site's gifs in a FooterGridView inflated from XML, filling the base explorer's
 * abstract hooks. The adapter keeps no list of its own: it reads the count and each gif by
 * position straight from the GifWebSite, so notifyDataSetChanged after each load or refresh is
 * enough to show the site's current gifs. Every cell gets the same fixed height, and that height
 * also sets how many gifs fit on screen. Tapping a cell downloads that gif, and new gifs are
 * brought into view by scrolling the grid about one item height.
 */
package com.dalvenor.huangwei.omnigif;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.referenceimpls.util.ImageFetcher;
import com.dalvenor.huangwei.omnigif.web.GifWebSite;
import com.dalvenor.huangwei.omnigif.web.WebGif;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;
import com.dalvenor.huangwei.widget.FooterGridView;

import uk.co.senab.actionbarpulltorefresh.a.a.b;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

// Use a XML Gridview display all of the Gifs in different web sites
// Pull to refresh
// Click an item to download the gif
public class GifWebSiteGenericGridViewExplorer
			extends GifWebSiteBaseExplorer
			implements  AdapterView.OnItemClickListener, b
{
	private final static String TAG = "GifWebSiteGenericGridViewExplorer";
	
	/**
	 * The holder is an inner class so it can use the outer explorer's mImageFetcher; each lookup
	 * finds its child view once and keeps it for later binds.
	 */
	class WebGifItemViewHolder 
	{
		private ImageView mImage;
		private TextView mTitle;
		private View mWebGifItemView;
	
		public WebGifItemViewHolder(View itemView)
		{
			mWebGifItemView = itemView;
		}
	
		public TextView getTitleView() 
		{
			if (mTitle == null) {
				mTitle = (TextView) mWebGifItemView.findViewById(R.id.web_gif_item_text);
			}
			return mTitle;
		}
	
		public ImageView getImageView() 
		{
			if (mImage == null) {
				mImage = (ImageView) mWebGifItemView.findViewById(R.id.web_gif_item_image);
			}
			return mImage;
		}
		
		public void setWebGifItemViewInfo(WebGif gifInfo)
		{
			TextView itemTitleTextView = getTitleView();
			if (itemTitleTextView != null) {
				itemTitleTextView.setText(gifInfo.Title);
			}
			else {
				Log.e(TAG, "WebGifItemView title TextView is null!");	
			}
			
			ImageView gifImageView = getImageView();
			if (gifImageView != null) {
				// The thumbnail is preferred, and the full gif Url is loaded only when no
				// thumbnail is set.
				String loadingUrl = (gifInfo.Thumbnail != null? gifInfo.Thumbnail: gifInfo.Url);
				mImageFetcher.loadImage(loadingUrl, gifImageView);
			}
			else {
				Log.e(TAG, "WebGifItemView gif ImageView is null!");	
			}
		}
	}
	
	private FooterGridView mWebGifGridView;
	private WebGifAdapter mGifSiteExploreAdapter;
	
	class WebGifAdapter extends BaseAdapter
	{
		WebGifAdapter()
		{
		}
		
		public int getCount() 
		{
			// The count is read live from the site each time, so it changes as soon as the site
			// gains gifs.
			return mGifWebSite == null? 0: mGifWebSite.getCurrentGifCount();
		}

		public Object getItem(int position) 
		{
			// getItem and getItemId carry no data; getView and onItemClick look the gif up by
			// position instead.
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled cell is reused, and its tag already holds the holder built the first time
			// the cell was inflated.
			View itemView = convertView;
			if (itemView == null) {
				itemView = getActivity().getLayoutInflater().inflate(R.layout.web_gif_item, null);
			}
			
			WebGifItemViewHolder itemViewHolder = (WebGifItemViewHolder)itemView.getTag();
			if (itemViewHolder == null) {
				itemViewHolder = new WebGifItemViewHolder(itemView);
				itemView.setTag(itemViewHolder);
			}
			
			// always set here, to refresh the View
			WebGif loadingGif = mGifWebSite.getWebGif(position);
			itemViewHolder.setWebGifItemViewInfo(loadingGif);
			
			// fixed item height for every grid item
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getItemHeight())); 
			return itemView;
		}
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
    	
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
    	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return false;
	}
	
	public GifWebSiteGenericGridViewExplorer(GifBaseActivity activity, 
			ViewGroup pranetView, 
			GifWebSite gifWebSite,
			ImageFetcher imageFetcher)
	{
		super(activity, pranetView, gifWebSite, imageFetcher);
		mImageFetcher.setLoadingImage(R.drawable.file_gif);
		// The base constructor has already called createRootPullToRefreshLayout, so getRootView is
		// ready to search here.
		mWebGifGridView = (FooterGridView)getRootView().findViewById(R.id.web_gif_gridview);
	}
	
	@Override
	protected PullToRefreshLayout createRootPullToRefreshLayout()
	{
		// The layout is inflated without a parent and is attached later, when show() adds it to
		// the parent view.
		return (PullToRefreshLayout)getActivity()
									.getLayoutInflater()
									.inflate(R.layout.gif_website_explorer_footergridview, null);
	}

	@Override
	protected void onShow() 
	{
		// Initialize Gif site exploring view layout view
		mWebGifGridView.setNumColumns(getResources().getInteger(R.integer.num_of_columns_web_gif_grid));
		
		// The footer is added to the grid before the adapter is set.
		mWebGifGridView.addFooterView(mFooterView);
		// Initialize grid view data content
		mGifSiteExploreAdapter = new WebGifAdapter();
		mWebGifGridView.setAdapter(mGifSiteExploreAdapter);
		mWebGifGridView.setOnItemClickListener(this);
	}

	public void onDestroy()
	{
		
	}
	
	public void onRefresh()
	{
		// The adapter is created in onShow, so this works only after show(); show() calls onShow
		// before onRefresh.
		mGifSiteExploreAdapter.notifyDataSetChanged();
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Set number of columns for the grid
        mWebGifGridView.setNumColumns(getResources().getInteger(R.integer.num_of_columns_web_gif_grid));
        // update so as the number of gifs to be loaded from server
        mGifWebSite.setNumOfGifsOnScreen(getNumOfItemsOnScreen()) ;
	}
		
	@Override
	protected int getNumOfItemsOnScreen() 
	{
		// For example, a 1920-pixel screen height, a 300-pixel item and 3 columns give 1920/300 =
		// 6 full rows (integer division), times 3 = 18 gifs. The item height must be at least one
		// pixel, or the division fails.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int numOfColumns = getResources().getInteger(R.integer.num_of_columns_web_gif_grid);
		return dm.heightPixels/getItemHeight()*numOfColumns;
	}

	@Override
	protected int getItemHeight() 
	{
		// getDimension returns pixels as a float, and the cast drops the fraction.
		return (int) getResources().getDimension(R.dimen.web_gif_grid_item_height);
	}

	@Override
	protected void handleRefreshNew(int newGifCount) 
	{
		if (newGifCount > 0) {
    	  mGifSiteExploreAdapter.notifyDataSetChanged();
		  // smoothly scroll to display newly loaded gifs
    	  mWebGifGridView.smoothScrollBy(-getItemHeight(), 0);
		}
		else {
    	  // A successful refresh that brings no new gifs only shows a toast.
    	  Toast.makeText(getActivity(), getString(R.string.no_new_gif_refreshed), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void handleLoadingMore(int newGifCount) 
	{
        if (newGifCount > 0) {
        	// The count is taken before notifyDataSetChanged, so it reflects the grid before the
        	// new gifs are added.
        	int lastGridNumOfItems = mWebGifGridView.getCount();
			mGifSiteExploreAdapter.notifyDataSetChanged();
			// The grid scrolls down one item height only when it already filled the screen; with
			// 18 gifs on screen, an old count of 18 scrolls, while 12 does not.
			if (lastGridNumOfItems >= getNumOfItemsOnScreen()) {
				mWebGifGridView.smoothScrollBy(getItemHeight(), 0);
			}
		}
		else {
			// A load that succeeds with zero new gifs is reported as an event as well as shown to
			// the user.
			GoogleAnalyticsHelper.reportEvent("GifWebSite", 
											  mGifWebSite.info.name,
											  "No Gif loaded", 
											  null);
			Toast.makeText(getActivity(), getString(R.string.no_more_gif_loaded_try_again), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		// The grid position is used directly as the gif's index in the site.
		startDownload(mGifWebSite.getWebGif(position));
	}
}
