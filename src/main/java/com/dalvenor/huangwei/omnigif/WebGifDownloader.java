/*
 * Shows a download overlay inside a parent view while a UrlFileDownloadTask fetches one GIF.
 * startDownload fills in the thumbnail, title and progress, and the task reports back through
 * WebGifDownloadListener, which reads the package-visible view fields. The close button,
 * cancelDownloadAndHide and destroy all cancel the current task; destroy also removes the overlay
 * from its container.
 */
package com.dalvenor.huangwei.omnigif;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.referenceimpls.ui.RecyclingImageView;
import com.android.referenceimpls.util.ImageFetcher;
import com.dalvenor.huangwei.omnigif.web.GifWebSite;
import com.dalvenor.huangwei.omnigif.web.WebGif;
import com.dalvenor.huangwei.util.UrlFileDownloadTask;
import com.dalvenor.huangwei.util.UrlFileDownloadTask$IUrlFileDownloadListener;

public class WebGifDownloader {
	protected GifBaseActivity mActivity;
	GifWebSite				mGifWebSite;
	private ViewGroup mContainer;
	View					mDownloadingViewRoot;
	private RecyclingImageView mDownloadingImage;
	private TextView 		mDownloadingTitle;
	TextView 		mDownloadingProcess;
	View 					mDownloadingPregressBar;
	private ImageFetcher 	mImageFetcher;
	private UrlFileDownloadTask mDownloadFilesTask;
	/**
	 * One listener is shared by every task this downloader starts.
	 */
	private UrlFileDownloadTask$IUrlFileDownloadListener mUrlFileDownloadListener = new WebGifDownloadListener(this);
	
	public WebGifDownloader(GifBaseActivity activity, GifWebSite gifWebSite, ViewGroup parentView, ImageFetcher imageFetcher) {
		mActivity = activity;
		mImageFetcher = imageFetcher;
		mGifWebSite = gifWebSite;
		mContainer = parentView;
		LayoutInflater inflater = activity.getLayoutInflater();
		// With a non-null root the layout is attached to parentView and parentView is returned, so
		// the lookup below searches the whole parent.
		View rootView = inflater.inflate(R.layout.web_gif_download_layout, parentView);
		mDownloadingViewRoot = rootView.findViewById(R.id.gif_site_downloading_view);
		mDownloadingViewRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Do nothing, swallow the event
				return true;
			}
		});
		mDownloadingImage = (RecyclingImageView)mDownloadingViewRoot.findViewById(R.id.gif_site_downloading_image);
		mDownloadingTitle = (TextView) mDownloadingViewRoot.findViewById(R.id.gif_site_downloading_title);
		mDownloadingProcess = (TextView) mDownloadingViewRoot.findViewById(R.id.gif_site_downloading_process);
		mDownloadingPregressBar = mDownloadingViewRoot.findViewById(R.id.gif_site_downloading_processbar);
		mDownloadingViewRoot.findViewById(R.id.gif_site_downloading_closebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelCurrentDownloadTask();
				mDownloadingViewRoot.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public boolean isVisible() {
		// True from startDownload until the close button, cancelDownloadAndHide or the delayed
		// hide after a successful download.
		return mDownloadingViewRoot.getVisibility() == View.VISIBLE;
	}
	
	public void cancelDownloadAndHide() {
		mDownloadingViewRoot.setVisibility(View.INVISIBLE);
		cancelCurrentDownloadTask();
	}
	
	public void destroy() {
		cancelCurrentDownloadTask();
		mContainer.removeView(mDownloadingViewRoot);
	}
	
	final void cancelCurrentDownloadTask() {
		if (mDownloadFilesTask != null) {
			// Cancel is requested with interruption allowed. The field is kept, and a null task
			// means nothing has started yet.
			mDownloadFilesTask.cancel(true);
		}
	}
	
	public void startDownload(WebGif webGif) {
		mDownloadingViewRoot.setVisibility(View.VISIBLE);
		mDownloadingPregressBar.setVisibility(View.VISIBLE);
		// Without a thumbnail, the GIF's own URL is loaded as the preview.
		mImageFetcher.loadImage(webGif.Thumbnail != null ? webGif.Thumbnail : webGif.Url, mDownloadingImage);
		// An empty title hides the title view instead of showing a blank line.
		if (webGif.Title.length() == 0) {
			mDownloadingTitle.setVisibility(View.INVISIBLE);
		} else {
			mDownloadingTitle.setText(webGif.Title);
			mDownloadingTitle.setVisibility(View.VISIBLE);
		}
		mDownloadingProcess.setText(mActivity.getString(R.string.downloading));
		// Any earlier task is cancelled before a new one starts, so a new download replaces the
		// running one.
		if (mDownloadFilesTask != null) {
			mDownloadFilesTask.cancel(true);
			mDownloadFilesTask = null;
		}
		mDownloadFilesTask = new UrlFileDownloadTask(mActivity, mUrlFileDownloadListener);
		mDownloadFilesTask.execute(webGif.Url);
	}
	
	public View getDownloadViewRoot() {
		return mDownloadingViewRoot;
	}
	
}
