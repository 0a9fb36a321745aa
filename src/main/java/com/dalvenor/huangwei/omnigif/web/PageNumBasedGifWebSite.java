/*
 * GIF site whose content is split into numbered pages, each reached by appending the page number
 * to a base URL. loadMoreGifs and refreshNewGifs each start one worker thread and refuse with code
 * -2 while either worker is alive. Both methods are synchronized, so the alive checks and thread
 * starts of two callers do not interleave. Workers parse pages with Jsoup through
 * initGifListFromWebPage, using the selectors and attribute names in info, and move mCurrentPage.
 */
package com.dalvenor.huangwei.omnigif.web;

import android.text.Html;
import android.util.Log;

import com.dalvenor.huangwei.omnigif.data.GifWebSiteInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PageNumBasedGifWebSite extends GifWebSite {
	public static final int DEFAULT_MAX_PAGE = 9999;
	
	/**
	 * Last page number loaded; 0 means none, so the first load fetches page 1. Both worker threads
	 * write it.
	 */
	protected int mCurrentPage = 0;

	protected String mLastLoadedPageUrl;
	protected PageNumBasedGifWebSite$MoreGifsCaptureThrd mMoreGifsLoadThrd;
	protected PageNumBasedGifWebSite$NewGifsCaptureThrd mNewGifsRefreshThrd;

	public PageNumBasedGifWebSite(GifWebSiteInfo aInfo) {
		super(aInfo);		
	}
	public PageNumBasedGifWebSite(String aName, String aBaseUrl, int aMaxPage) {		
		super(aName, aBaseUrl, aMaxPage);
	}
	public PageNumBasedGifWebSite(String aName, String aBaseUrl, String aDefaultDesc, int aMaxPage) {
		super(aName, aBaseUrl, aDefaultDesc, aMaxPage);
	}

	public int getLastLoadedPageNum() {
		return mCurrentPage;
	}	
	public String getLastLoadedPageUrl() {
		return mLastLoadedPageUrl;
	}

	/**
	 * Skips a page: with mCurrentPage 3, the increment makes the worker fetch page 5 instead of 4.
	 * The increment stays even when loadMoreGifs refuses to start.
	 */
	public void forceLoadFromNextPage() {
		mCurrentPage++; //move to next page
		loadMoreGifs();
	}	
	public synchronized void loadMoreGifs() {
		// The page limit is checked before the busy checks, so a site at its limit reports -1 even
		// while a worker runs.
		if(mCurrentPage >= info.maxPage) {
			onMoreGifsLoaded(0, -1, null); //stop more loading
			return;
		}
		
		if (mMoreGifsLoadThrd != null && mMoreGifsLoadThrd.isAlive()) {
			Log.w(info.name, "Previous loading thread is still running... Abort.");
			onMoreGifsLoaded(0, -2, null);
			return;
		}
		
		if (mNewGifsRefreshThrd != null && mNewGifsRefreshThrd.isAlive()) {
			Log.w(info.name, "Previous refreshing thread is still running... Abort.");
			onMoreGifsLoaded(0, -2, null); //still loading previous data, abort!
			return;
		}

		
      	mMoreGifsLoadThrd = new PageNumBasedGifWebSite$MoreGifsCaptureThrd(this);		
        mMoreGifsLoadThrd.start();
	}	
	public synchronized void refreshNewGifs() {		
		if(mNewGifsRefreshThrd != null && mNewGifsRefreshThrd.isAlive()) {
			Log.w(info.name, "Previous refreshing thread is still running... Abort.");
			onNewGifsRefreshed(0, -2, null); //still loading previous data, abort!
			return;
		}

		if(mMoreGifsLoadThrd != null && mMoreGifsLoadThrd.isAlive()) {
			Log.w(info.name, "Previous loading thread is still running... Abort.");
			onNewGifsRefreshed(0, -2, null); //still loading previous data, abort!
			return;
		}
		
		mNewGifsRefreshThrd = new PageNumBasedGifWebSite$NewGifsCaptureThrd(this);
		mNewGifsRefreshThrd.start();		
	}
	
	/**
	 * Every request sends the desktop browser user agent. Jsoup throws IOException on a connection
	 * failure, a timeout or an error status.
	 */
	protected static Document fetchWebPage(String url, int timeoutMs) throws IOException {
		return Jsoup.connect(url)
				.timeout(timeoutMs)		
				.userAgent("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.131 Safari/537.36")
				.get();
	}
	
	/**
	 * Each element matched by gifElementSelector gives a URL from its gifElementAttrSrcTag
	 * attribute and a description from gifElementAttrTxtTag. Elements for which
	 * createWebGifFromInfo returns null are skipped.
	 */
	protected void initGifListFromSimplePage (Document aDoc, ArrayList aList) {
		Elements elems = aDoc.select(this.info.gifElementSelector);		
		
		Log.d(info.name, "init Gif list from simple page = " + aDoc.baseUri() + ", num = " + elems.size());
		for(int ii=0; ii<elems.size(); ii++) {
			Element elem = elems.get(ii);
			
			WebGif gif = createWebGifFromInfo(elem.attr(this.info.gifElementAttrSrcTag),
					  						  elem.attr(this.info.gifElementAttrTxtTag));
			
			if(gif != null) { //image not empty
				aList.add(gif);
			}
		}		
	}
	
	protected void initGifListFromIframePage(Document aDoc, ArrayList aList) {
		// One selection covers both direct GIF elements and iframes; the tag name check below
		// tells them apart.
		Elements elems = aDoc.select(this.info.gifElementSelector +", "+this.info.gifIframeSelector);
		
		for(int ii=0; ii<elems.size(); ii++) {
			Element elem = elems.get(ii);
			String url = elem.attr(this.info.gifElementAttrSrcTag);
			
			if(elem.tagName().equals(this.info.gifElementTag) ) { //this is normal GIF from iframe
				Log.d(info.name, "Cpature GIFs from src = "+url);
				WebGif gif = createWebGifFromInfo(url, 
												  elem.attr(this.info.gifElementAttrTxtTag));
				
				if(gif != null) { // image not empty
					aList.add(gif);					
				}

			} else {
				// Any other match is treated as an iframe: its source page is fetched with a
				// 4-second timeout and parsed as a simple page. A failed iframe fetch is only
				// printed, so the remaining elements are still processed.
				try {
					Log.d(info.name, "Fetch iFrame from src = "+url);
					Document doc = fetchWebPage(url, 4000);
					initGifListFromSimplePage(doc, aList);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}					
	}	

	protected void initGifListFromWebPage(Document aDoc, ArrayList aList) {
		// A non-empty iframe selector selects iframe parsing; a null or empty one selects simple
		// page parsing.
		if(this.info.gifIframeSelector != null && !this.info.gifIframeSelector.isEmpty())
			initGifListFromIframePage(aDoc, aList);
		else
			initGifListFromSimplePage(aDoc, aList);
	}


	protected WebGif createWebGifFromInfo(String url, String desc) {		
		// Null descriptions pass through unchanged. Otherwise HTML markup and entities become
		// plain text, and then the two listed entity sequences, if still present, are replaced
		// with an apostrophe and an ellipsis.
		if(desc != null) {
			desc = Html.fromHtml(desc).toString();
			desc = desc.replace("&#8217;", "'").replace("&#8230", "...");
		}
		
		return super.createWebGifFromInfo(url, desc);
	}
}
