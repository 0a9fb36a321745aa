/*
 * Base for a GIF source that keeps an in-memory, ordered list of WebGif items and reports progress
 * to two Android Handlers. Subclasses implement loadMoreGifs and refreshNewGifs, append results
 * with addMoreGif or prepend them with insertNewGif, then call onMoreGifsLoaded or
 * onNewGifsRefreshed to post a Message. Both add paths drop any gif whose Url is listed in
 * info.filteredUrls, and suspend/start decide whether those messages are posted at all.
 */
package com.dalvenor.huangwei.omnigif.web;

import android.os.Handler;
import android.os.Message;

import com.dalvenor.huangwei.omnigif.data.GifWebSiteInfo;

import java.util.ArrayList;

public abstract class GifWebSite {

	public static final String DEFAULT_GIF_ELEMENT_TAG = "img";
	public static final String DEFAULT_GIF_ELEMENT_SELECTOR = "img[src$=.gif]";
	public static final String DEFAULT_GIF_ELEMENT_SRC_TAG = "src";
	public static final String DEFAULT_GIF_ELEMENT_TXT_TAG = "alt";
	public static final String DEFAULT_TUMBLR_GIF_IFRAME_SELECTOR = "iframe[id^=photoset_iframe]";

	public static final int HTTP_TIMEOUT = 8000;

	public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.2; WOW64) "
			+ "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.131 Safari/537.36";

	public static final class LoadError extends Object {

		public final static int NO_ERROR = 0;

		public final static int ALREADY_LAST_PAGE = -1;

		public final static int LOADING_INPROGRESS = -2;

		public final static int EXTERNAL = -255;

	}

	/**
	 * Replaced by a new list in applyFilterAndRemoveDuplicates rather than edited in place.
	 */
	private ArrayList mGifs;

	private boolean mSuspended;

	public GifWebSiteInfo info;

	private Handler mGifRefreshedListener;
	private Handler mGifLoadedListener;

	/**
	 * Stays -1 until setNumOfGifsOnScreen is called.
	 */
	protected int mNumOfGifsOnScreen;

	protected GifWebSite(GifWebSiteInfo info) {
		mSuspended = false;
		mGifs = new ArrayList();
		mNumOfGifsOnScreen = -1;

		this.info = info;
	}

	/**
	 * Records the runtime subclass name in info.className, the value GifWebSiteFactory compares
	 * against to pick how a site is constructed.
	 */
	public GifWebSite(String name, String url, String iframeSelectorFormat, int maxPage) {
		mSuspended = false;
		mGifs = new ArrayList();
		mNumOfGifsOnScreen = -1;

		info = new GifWebSiteInfo();
		info.className = this.getClass().getName();
		info.name = name;
		info.baseUrl = url;
		info.gifIframeSelector = iframeSelectorFormat;
		info.maxPage = maxPage;
	}

	public GifWebSite(String name, String url, int maxPage) {
		this(name, url, null, maxPage);
	}

	public int getCurrentGifCount() {
		return (mGifs == null) ? 0 : mGifs.size();
	}

	/**
	 * Returns null only for an empty list; any other index outside 0..size-1 throws from
	 * ArrayList.get.
	 */
	public WebGif getWebGif(int index) {
		if (mGifs == null || mGifs.size() == 0)
			return null;

 		return (WebGif) mGifs.get(index);
	}

	protected void addMoreGif(WebGif gif) {
		if (! shouldBeFilterred(gif))
			mGifs.add(gif);
	}

	protected void insertNewGif(WebGif gif) {
		if (! shouldBeFilterred(gif))
			mGifs.add(0, gif);
	}

	/**
	 * Unlike addMoreGif and insertNewGif, this skips the filteredUrls check.
	 */
	protected void insertGifAtPos(WebGif gif, int index) {
		mGifs.add(index, gif);
	}

	protected final void clearAllGifs() {
		mGifs.clear();
	}

	/**
	 * Uses an exact string match against each filtered URL, so a gif with a null Url is never
	 * filtered.
	 */
	public boolean shouldBeFilterred(WebGif gif) {
		boolean should = false;

		if (info.filteredUrls != null) {
			for (String filteredUrl : info.filteredUrls) {
				if (filteredUrl.equals(gif.Url)) {
					should = true;
					break;
				}
			}
		}

		return should;
	}

	/**
	 * Keeps, in order, every gif whose Url equals none of urls, then stores urls as the filter for
	 * later additions; e.g. gifs a,b,c with urls {b} leave a,c. A null array changes neither the
	 * list nor the current filter.
	 */
	public void applyFilterAndRemoveDuplicates(String[] urls) {
		if (urls != null) {
			ArrayList newArrayList = new ArrayList();

			for (int i = 0; i < mGifs.size(); i++) {
				boolean shouldBeFilterred = false;

				for (String url : urls) {
					if (((WebGif) mGifs.get(i)).Url.equals(url)) {
						shouldBeFilterred = true;
						break;
					}
				}

				if (! shouldBeFilterred)
					newArrayList.add(mGifs.get(i));
			}

			info.filteredUrls = urls;
			mGifs = newArrayList;
		}
	}

	public void setNumOfGifsOnScreen(int numOfGifsOnScreen) {
		mNumOfGifsOnScreen = numOfGifsOnScreen;
	}

	public void setOnGifLoadedListener(Handler listener) {
		mGifLoadedListener = listener;
	}

	public void setOnGifRefreshedListener(Handler listener) {
		mGifRefreshedListener = listener;
	}

	public void suspend() {
		mSuspended = true;
	}

	public void start() {
		mSuspended = false;
	}

	public abstract void loadMoreGifs();
	public abstract void refreshNewGifs();

	/**
	 * Posts arg1, arg2 and obj to the loaded Handler; while suspended or with no listener the
	 * result is dropped, not queued for later.
	 */
	protected void onMoreGifsLoaded(int param1, int param2, Object param3) {
		if (mGifLoadedListener != null && ! mSuspended) {
			Message msg = mGifLoadedListener.obtainMessage();

			msg.arg1 = param1;
			msg.arg2 = param2;
			msg.obj = param3;

			mGifLoadedListener.sendMessage(msg);
		}
	}

	protected void onNewGifsRefreshed(int param1, int param2, Object param3) {
		if (mGifRefreshedListener != null && ! mSuspended) {
			Message msg = mGifRefreshedListener.obtainMessage();

			msg.arg1 = param1;
			msg.arg2 = param2;
			msg.obj = param3;

			mGifRefreshedListener.sendMessage(msg);
		}
	}

	/**
	 * Only the prefix is checked, so https passes too; a null url or a relative one such as
	 * "//x/y.gif" yields null.
	 */
	protected WebGif createWebGifFromInfo(String url, String title) {
		if (url == null || ! url.startsWith("http"))
			return null;
		return (new WebGif(url, title));
	}

	public String getSaveDirectoryPathName() {
		return info.name;
	}
}
