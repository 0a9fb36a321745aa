/*
 * Loads pages of a subreddit listing over HTTP on a background thread and adds the gif entries to
 * the base class's list. The paging state (mCurrentAfter, mCurrentCount) and the chosen sort
 * method build each request URL; a refresh resets that state and each later page moves it forward.
 * Results go out through onMoreGifsLoaded and onNewGifsRefreshed as a count and a status: 0
 * success, -1 no more pages, -2 busy, -255 failure with its message.
 */
package com.dalvenor.huangwei.omnigif.web;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.c.j;
import com.dalvenor.huangwei.omnigif.R;
import com.dalvenor.huangwei.omnigif.data.GifWebSiteInfo;
import com.dalvenor.huangwei.omnigif.web.reddit.Link;
import com.dalvenor.huangwei.omnigif.web.reddit.SubRedditLinkList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.HttpResponseException;

@SuppressLint("DefaultLocale") 
public class RedditWebSite extends GifWebSite {
	public static final String REDDIT_USER_AGENT = "android:com.example.gifviewer:v3 (by developer@mail.example)";
	public static final int REDDIT_DEFAULT_RESULT_COUNT = 25;
	public static final String REDDIT_R_URL_FORMAT = "http://www.reddit.com%s%s/.json?count=%d&after=%s";
	public static final String REDDIT_R_COMMENTS_URL_FORMAT = "http://www.reddit.com%scomments/%s";
	
	/**
	 * Index into RedditListSortMethods that must stay within 0 to NumOfRedditListSortMethods - 1,
	 * since getCurrentListSortMethodStr indexes the array directly.
	 */
	private int mCurrentRedditListSortMethod = 0; // by default the result will use reddit default list, that is 'hot', Please see RedditListSortMethods
	/**
	 * Paging token: "" asks for the first page, and null means the last response had no next
	 * token.
	 */
	private String mCurrentAfter="";
	/**
	 * Counts every raw link received, stickied and filtered-out ones included.
	 */
	private int mCurrentCount =0;
	private boolean mNonGifLinkEnabled;
	
	/**
	 * Set on the calling thread and cleared on the worker thread; it is the only guard against
	 * overlapping requests.
	 */
	boolean mRequestInProgress;
	public static final String[] RedditListSortMethods={"hot","new","top"};
	public static final int NumOfRedditListSortMethods= RedditListSortMethods.length;
	
	public RedditWebSite(String name, String subUrl) {
		super(name, subUrl, 99);
	}

	
	public RedditWebSite(GifWebSiteInfo siteInfo) {
		super(siteInfo);
	}


	@Override
	public void loadMoreGifs() {
		if(mRequestInProgress)
		{
			onMoreGifsLoaded(0, -2, null);
		}
		else
		{
			mRequestInProgress = true;
			Thread TaskGo= new Thread() {
	            public void run() { 
	            	loadNextRedditPage();
	            	// Cleared only after loadNextRedditPage has fired its callback, so a
	            	// loadMoreGifs call made from inside that callback still gets -2.
	            	mRequestInProgress = false;
	            }
			};
			TaskGo.start();
		}		
	}

	@Override
	public void refreshNewGifs() {
		if(mRequestInProgress)
		{
			onNewGifsRefreshed(0, -2, null);
		}
		else
		{
			mRequestInProgress = true;
			Thread TaskGo= new Thread() {
	            public void run() { 
	            	refreshFirstPage();
	            	mRequestInProgress = false;
	            }
			};
			TaskGo.start();			
		}

	}
	
	private String getRedditRequestUrlBaseOnCurrentSettings() {
		return String.format(REDDIT_R_URL_FORMAT, info.baseUrl, getCurrentListSortMethodStr(), mCurrentCount, mCurrentAfter);
	}

	final void refreshFirstPage() {
		try {
			mCurrentAfter = ""; mCurrentCount = 0;
			SubRedditLinkList list = requestSubReddit(getRedditRequestUrlBaseOnCurrentSettings());
			mCurrentAfter = list.getListAfterVal();
			mCurrentCount += list.getNumOfLinks();
			ArrayList<RedditWebGif> newitems = extractRedditWebGifFromSubReddit(list);
			int newGifCount = newitems.size();
			// Old entries are replaced only when the new page yields at least one gif; an empty
			// page keeps them and reports 0.
			if(newGifCount > 0){
				clearAllGifs();
				for (RedditWebGif webgif : newitems) {
					addMoreGif(webgif);
				}
			}
			onNewGifsRefreshed(newGifCount, 0, null);
		} catch (Exception e) {
			Log.e(info.name, e.toString());
			onNewGifsRefreshed(0, -255, e.getMessage());
		}
	}

	final void loadNextRedditPage() {
		try {
			if( mCurrentAfter!=null ){  //null means there are no more pages
				SubRedditLinkList list = requestSubReddit(getRedditRequestUrlBaseOnCurrentSettings());
				mCurrentAfter = list.getListAfterVal();
				// For example, a 25-link first page moves the count from 0 to 25, and the next URL
				// carries count=25 with that page's after token.
				mCurrentCount += list.getNumOfLinks();
				ArrayList<RedditWebGif> newitems = extractRedditWebGifFromSubReddit(list);
				for (RedditWebGif webgif : newitems) {
					addMoreGif(webgif);
				}
				onMoreGifsLoaded(newitems.size(), 0, null);
			}else{
				onMoreGifsLoaded(0, -1, null);
			}
		} catch (Exception e) {
			Log.e(info.name, e.toString());
			onMoreGifsLoaded(0, -255, e.getMessage());
		}	
	}

	private SubRedditLinkList requestSubReddit(String url) {
		Log.d(info.name,"Request url = " + url);
		String response = sendHttpRequest(url);
		j gson = new j();
		SubRedditLinkList mr = (SubRedditLinkList) gson.a(response, SubRedditLinkList.class);
		return mr;
	}
	
	private ArrayList<RedditWebGif> extractRedditWebGifFromSubReddit(SubRedditLinkList list) {
		ArrayList<RedditWebGif> webgifs = new ArrayList<RedditWebGif>();
		for (int i = 0; i < list.getNumOfLinks(); i++) {
			Link link = list.getLink(i);
			if(link.stickied) continue; /* skip stickied posts */
			RedditWebGif webgif = createWebGifItemFromRedditLink(link);
			if(webgif != null){
				// A thumbnail that is not a URL but contains "nsfw" gets the bundled drawable id
				// in thumbnailRes.
				if( !link.thumbnail.startsWith("http") && link.thumbnail.contains("nsfw") )
					webgif.thumbnailRes = R.drawable.reddit_nsfw;
				webgifs.add( webgif );
			}
		}
		return webgifs;
	}

	private RedditWebGif createWebGifItemFromRedditLink(Link link)
	{
		RedditWebGif webgif = null;
		// When enabled, every non-stickied link becomes an entry; otherwise only URLs ending in
		// lowercase ".gif" do, so ".GIF" or ".gifv" links are dropped.
		if(this.mNonGifLinkEnabled){
			webgif = new RedditWebGif(link.url, link.title, link.thumbnail, link.id,link);
		}else{
			if( link.url.endsWith(".gif") ){
				webgif = new RedditWebGif(link.url, link.title, link.thumbnail, link.id,link);
			}
		}
		return webgif;
	}
	public static String sendHttpRequest(String url) {
        HttpURLConnection ucon=null;
        InputStream is=null;

        try {    	
	        ucon = (HttpURLConnection) new URL(url).openConnection();
	        ucon.setReadTimeout(8000);
	        ucon.setRequestProperty("User-Agent", REDDIT_USER_AGENT);
		    ucon.connect();
		    int errcode = ucon.getResponseCode();
		    // Any status but 200, such as 404 or 429, becomes an HttpResponseException with its
		    // code and message, which the load methods report as -255.
		    if(errcode != 200)
	    	{
	    		throw(new HttpResponseException(errcode, ucon.getResponseMessage()));
	    	}
          
		    StringBuilder sb = new StringBuilder();
		    is= ucon.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
             br.close();          
            return sb.toString();
         } catch (Throwable t) {
             // Checked exceptions leave unwrapped though the method declares none; the throw
             // keyword only tells the compiler that this path ends.
             throw sneakyRethrow(t);
         } finally {
             if (is != null) {
                 try { is.close(); } catch (Exception ignored) { }
             }
             if (ucon != null) {
                 ucon.disconnect();
             }
         }      
    }

	public String getCommentUrlForItem(RedditWebGif webItem) {
		return String.format(REDDIT_R_COMMENTS_URL_FORMAT, info.baseUrl, webItem.RedditLinkInfo.id);
	}
	public void setNonGifLinkEnabled(boolean enabled)
	{
		if( mNonGifLinkEnabled != enabled){
			mNonGifLinkEnabled = enabled;
		}
	}
	
	public void clearAllLoadedGifs()
	{
		clearAllGifs();
		// Paging state is kept, so a later loadMoreGifs continues after the last fetched page, not
		// from the top.
		onNewGifsRefreshed(0, 0, null);	
	}

	public void addSpecialRedditGif(RedditWebGif webgif, int pos) {
		insertGifAtPos(webgif, pos);
	}
	
	private String getCurrentListSortMethodStr() {
		return RedditListSortMethods[mCurrentRedditListSortMethod];
	}


	/**
	 * Paging is not reset here, so the new order applies from the next request on; refreshNewGifs
	 * restarts the list from the top.
	 */
	public void setCurrentListSortMethod(int currentListSortMethod) {
		mCurrentRedditListSortMethod = currentListSortMethod;
	}
	
	public int getCurrentListSortMethod() {
		return mCurrentRedditListSortMethod;
	}
	
	public boolean isLoadingInProgress()
	{
		return mRequestInProgress;
	}


	@Override
	public String getSaveDirectoryPathName() {
		return super.getSaveDirectoryPathName().replace("/r/", "/");   // subreddit root directory
	}

	// rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable is thrown as it is; the return type only
		// lets callers write throw.
		throw (T) thrown;
	}
}
