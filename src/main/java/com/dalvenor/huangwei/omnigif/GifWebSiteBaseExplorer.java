/*
 * Shows one gif web site as a pull-to-refresh view inside a parent view, leaving the concrete
 * layout and data display to subclasses through abstract hooks. The constructor asks the subclass
 * for the root layout, wires pull-to-refresh, and registers two Handler listeners with the
 * GifWebSite. Loading more starts from the footer's button, and refreshing starts from a pull
 * gesture or manuallyRefreshingNew. In both cases the GifWebSite later posts a Message that these
 * handlers pass to subclass hooks. show() and destroy() attach and detach the view and start and
 * suspend the site, and a WebGifDownloader is created on the first download and reused.
 */
package com.dalvenor.huangwei.omnigif;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.referenceimpls.util.ImageFetcher;
import com.dalvenor.huangwei.omnigif.web.GifWebSite;
import com.dalvenor.huangwei.omnigif.web.WebGif;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

import uk.co.senab.actionbarpulltorefresh.a.a.b;
import uk.co.senab.actionbarpulltorefresh.a.a_2;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

// One explorer per gif web site.
// Features:
// 1. Pull to refresh for new gifs
// 2. Load more gifs by clicking the footer button
// 3. Download a gif through the WebGifDownloader
//
// Data Management: the displayed data is provided by GifWebSite

public abstract class GifWebSiteBaseExplorer 
				implements b
{
    protected GifBaseActivity mActivity;
    protected ViewGroup mPranetView;
    protected GifWebSite mGifWebSite;
    protected ImageFetcher mImageFetcher;
    private PullToRefreshLayout mViewRootPtrLayout;
    private MoreGifsLoadedListener mMoreGifsLoadedListener;
    private NewGifsRefreshedListener mNewGifsRefreshedListener;

    protected WebGifDownloader mWebGifDownloader;
    
    protected View mFooterView;
    private View mWebGifGridLoadingButton;
    private View mWebGifGridLoadingProgressBar;
    
    private View.OnClickListener mOnClickLoadingMoreListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	loadMoreGifFromCurrentWebSite();
	    }
    };
    
    public GifWebSiteBaseExplorer(GifBaseActivity activity, 
    								ViewGroup pranetView, 
    								GifWebSite gifWebSite,
    								ImageFetcher imageFetcher)
    {
    	mActivity = activity;
    	mPranetView = pranetView;
    	mGifWebSite = gifWebSite;
    	mImageFetcher = imageFetcher;
    	
    	// This runs inside the base constructor, before any subclass constructor body, so a
    	// subclass's createRootPullToRefreshLayout must not rely on that subclass's own fields.
    	mViewRootPtrLayout = createRootPullToRefreshLayout();
        // Set up pull to refresh on the root layout, with this explorer as listener
        a_2.a(getActivity())
        	.a()
        	.a(this)
            .a(mViewRootPtrLayout);
        
    	// Both listeners are Handlers built with the no-argument constructor, so they bind to the
    	// constructing thread's Looper. The explorer must be built on a thread that has one, and
    	// handleMessage runs back on that thread, where it can touch views.
    	mMoreGifsLoadedListener = new MoreGifsLoadedListener(this);
    	mNewGifsRefreshedListener = new NewGifsRefreshedListener(this);
    	mGifWebSite.setOnGifLoadedListener(mMoreGifsLoadedListener);
    	mGifWebSite.setOnGifRefreshedListener(mNewGifsRefreshedListener);
    	
    	// The footer is inflated without a parent and is only built here; a subclass must attach
    	// it to its own grid or list.
    	mFooterView = getActivity().getLayoutInflater().inflate(R.layout.loading_footer, null);
    	// The footer gets an empty click listener, so a click on the footer outside its load
    	// button does nothing.
    	mFooterView.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) { } }
    	);
    	mWebGifGridLoadingButton = (View) mFooterView.findViewById(R.id.loading_footer_load_button);
    	mWebGifGridLoadingProgressBar = (View) mFooterView.findViewById(R.id.loading_footer_progressbar);
    	mWebGifGridLoadingButton.setOnClickListener(mOnClickLoadingMoreListener);
    }
    
    public final void show()
    {
		// onShow runs first so the subclass sets up its adapter and footer before the root view is
		// attached and data requests begin.
		onShow();
		mPranetView.addView(getRootView(), 0);
		mGifWebSite.start();
		mGifWebSite.setNumOfGifsOnScreen(getNumOfItemsOnScreen());
    	// A load is requested only when the site holds no gifs; gifs kept from an earlier show are
    	// redrawn by the onRefresh below instead.
    	if (mGifWebSite.getCurrentGifCount() <= 0) {
    		loadMoreGifFromCurrentWebSite();
    	}	
    	onRefresh();
    }
   
    public final void destroy()
    {
    	onDestroy();    	
    	mGifWebSite.suspend();
    	// The footer is reset to its button, so a load that was still running does not leave a
    	// spinner on the next show.
    	showGifGridFooterAsLoadingPrompt();
    	mPranetView.removeView(getRootView());
    	if (mWebGifDownloader != null) {
    		mWebGifDownloader.destroy();
    	}
    }
    
    public final void refresh()
    {
    	onRefresh();
    }
    
    protected View getRootView() {
    	return mViewRootPtrLayout;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    //////////////////////////////////////////////////////////////////////////////////////////
    // Convenience methods for accessing the Activity and its resources
    protected Resources getResources() {
    	return mActivity.getResources();
    }
    
    protected String getString(int resId) {
    	return getResources().getString(resId);
    }
    
    protected Activity getActivity() {
    	return mActivity;
    }
    
    /////////////////////////////////////////////////////////////////
    // Handle GifWebSite Listener Messages
    static class GifWebSiteListener extends Handler {
    	protected GifWebSiteBaseExplorer mExplorer;
    	
    	protected GifWebSiteListener (GifWebSiteBaseExplorer explorer) {
    		mExplorer = explorer;
    	}
    }
    
    static class MoreGifsLoadedListener extends GifWebSiteListener {
    	public MoreGifsLoadedListener(GifWebSiteBaseExplorer explorer) {
    		super(explorer);
    	}
    	
    	/**
    	 * arg1 carries the number of newly loaded gifs and arg2 an error code, where 0 means
    	 * success.
    	 */
    	@Override
    	public void handleMessage (Message msg) {
    		int newGifCount = msg.arg1;
			int errCode = msg.arg2;
			
    		if (errCode == 0) {
    			mExplorer.handleLoadingMore(newGifCount);
    		}
    		else {
    			mExplorer.handleLoadingError(msg, errCode);
    		}
    		
    		// This runs on both the success and the error path, so the footer always goes back
    		// from progress to the load button.
    		mExplorer.handleLoadingMoreComplete();
    	}
    }
    
    static class NewGifsRefreshedListener extends GifWebSiteListener {
    	public NewGifsRefreshedListener(GifWebSiteBaseExplorer explorer) {
    		super(explorer);
    	}

    	@Override
    	public void handleMessage (Message msg) {
    		int newGifCount = msg.arg1;
			int errCode = msg.arg2;

			if (errCode == 0) {
				mExplorer.handleRefreshNew(newGifCount);
			}
			else {
				mExplorer.handleLoadingError(msg, errCode);
			}
			
			// As with loading more, the completion hook runs on both paths.
			mExplorer.handleRefreshNewComplete();
    	}
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // GifWebSiteListener Callbacks
    protected void loadMoreGifFromCurrentWebSite() {
    	// The request returns before the gifs arrive; the result comes later through
    	// MoreGifsLoadedListener, which restores the footer prompt.
    	mGifWebSite.loadMoreGifs();
    	showGifGridFooterAsLoadingPregress();
    }
    
    protected void showGifGridFooterAsLoadingPrompt() {
   		mWebGifGridLoadingButton.setVisibility(View.VISIBLE);
   		mWebGifGridLoadingProgressBar.setVisibility(View.INVISIBLE);
    }
    
    protected void showGifGridFooterAsLoadingPregress() {
    	mWebGifGridLoadingButton.setVisibility(View.INVISIBLE);
   		mWebGifGridLoadingProgressBar.setVisibility(View.VISIBLE);
    }
    
    protected void handleLoadingError (Message msg, int errCode) {
		String errDescription = "";
		// error codes at or below -255 are web page loading errors
		if (errCode <= -255) {
			// msg.obj may be absent, in which case an empty string is reported.
			String errorString = msg.obj != null ? (String) msg.obj :"";
			GoogleAnalyticsHelper.reportEvent("GifWebSite", mGifWebSite.info.name, errorString, null);
			errDescription = getString(R.string.err_load_webpage);
		}
		else {
			errDescription = getErrorDescription(errCode);
		}
		Toast.makeText(getActivity(), errDescription, Toast.LENGTH_LONG).show();
	}
	
	private String getErrorDescription(int errCode) {
		String errDescription = "";
		switch (errCode){
		case -1:
			errDescription = getString(R.string.webgif_loaderror_already_lastpage);
			break;
		case -2:
			errDescription = getString(R.string.webgif_loaderror_loading_inprogress);
			break;
		default:
			errDescription = "Unknown Error";
			break;				
		}
		return errDescription;
	}
	
	protected void handleRefreshNewComplete () {
    	mViewRootPtrLayout.a();
    }
	
	protected void handleLoadingMoreComplete () {
    	showGifGridFooterAsLoadingPrompt();
    }

	// Pull to refresh listener callback: refresh for new gifs
	@Override
	public void onRefreshStarted(View view)
	{
		// Here the refresh was started by the user's pull, so only the data request is needed; the
		// result comes back through NewGifsRefreshedListener.
		mGifWebSite.refreshNewGifs();
	}
	
	// in case that need to refresh gifs manually
	public void manuallyRefreshingNew() {
		mGifWebSite.refreshNewGifs();
		// No pull gesture started this refresh, so the layout is put into its refreshing state
		// explicitly to show the indicator.
		mViewRootPtrLayout.setRefreshing(true);
	}

	public void startDownload(WebGif gif) {
		
		// The downloader is created on the first download and reused for later ones; it shares
		// this explorer's site, parent view and image fetcher.
		if (mWebGifDownloader == null) {
			mWebGifDownloader = GifApp.instance().createWebGifDownloader((GifBaseActivity)getActivity(),
					  													mGifWebSite, 
					  													mPranetView, 
					  													mImageFetcher);
    	}
		
		mWebGifDownloader.startDownload(gif);
	}

	// Returns true if the back press was consumed by hiding the downloader
	public boolean onBackPressed() { 
		boolean bIntercepted = false;
		// The press is consumed only when a downloader exists and is visible; otherwise the caller
		// keeps handling back.
		if (mWebGifDownloader != null && mWebGifDownloader.isVisible()) {
			mWebGifDownloader.cancelDownloadAndHide();	
			bIntercepted = true;
		}
		return bIntercepted;
	}
	
	// Options menu hooks
	public abstract void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
	public abstract void onPrepareOptionsMenu(Menu menu);
	public abstract boolean onOptionsItemSelected(MenuItem item);

	public abstract void onConfigurationChanged(Configuration newConfig);
	// subclass specific methods
	protected abstract PullToRefreshLayout createRootPullToRefreshLayout();
	protected abstract void onShow();
	protected abstract void onDestroy();
	protected abstract void onRefresh();
	/**
	 * Subclasses return a count of items on screen, which show() and subclasses pass to the site
	 * through setNumOfGifsOnScreen.
	 */
	protected abstract int getNumOfItemsOnScreen();
	protected abstract int getItemHeight();
	protected abstract void handleRefreshNew(int newGifCount);
	protected abstract void handleLoadingMore(int newGifCount);

}
