/*
 * Holds the static list of selectable GIF sites and a cache of GifWebSite instances keyed by
 * baseUrl. The static initializer seeds the built-in entries; createGifWebSite turns a list index
 * into a site, reusing a cached instance when one exists and otherwise building it by reflection
 * from the entry's className. addOrUpdateAddedGifWebSites and deleteGifWebSite edit the list and
 * notify the single registered listener, while addGifWebSiteAtFront inserts silently. Entries are
 * identified by baseUrl throughout, and all of this state is static and shared by every caller.
 */
package com.dalvenor.huangwei.omnigif.web;

import com.dalvenor.huangwei.omnigif.data.GifWebSiteInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GifWebSiteFactory extends Object {

	public static final String KEY_SITE_INDEX = "index";

	/**
	 * Positions in this list are the indexes createGifWebSite takes, so inserting at the front
	 * shifts every existing index by one.
	 */
	public static final ArrayList GifWebSiteListItems;

	private static GifWebSiteListChangedListener mListener;

	/**
	 * Maps baseUrl to a created GifWebSite; nothing in this class removes entries.
	 */
	private static HashMap mGifWebSites;

	public interface GifWebSiteListChangedListener {

		void onGifWebSiteListChanged();
	}

	/**
	 * Each constructor chains to a shorter one and sets only the fields it adds; toString returns
	 * the site name, so anything rendering the item by toString shows that name.
	 */
	public static class GifWebSiteListItem {

		public GifWebSiteInfo info;

		public boolean isBuiltIn;

		/**
		 * Every constructor leaves isBuiltIn false; the static initializer sets it for the seeded
		 * entries.
		 */
		public GifWebSiteListItem(GifWebSiteInfo info) {
			this.info = info;
		}

		public GifWebSiteListItem(String className, String url, String name) {
			info = new GifWebSiteInfo();
			info.className = className;
			info.baseUrl = url;
			info.name = name;
		}

		public GifWebSiteListItem(String className, String url, String name, int maxPage) {
			this(className, url, name);

			info.maxPage = maxPage;
		}

		public GifWebSiteListItem(String className, String url, String name, String selectors, int maxPage) {
			this(className, url, name, maxPage);

			info.gifIframeSelector = selectors;
		}

		public GifWebSiteListItem(String className, String url, String name,
				String query, String srcTag, String txtTag, int maxPage) {

			this(className, url, name, maxPage);

			info.gifElementSelector = query;
			info.gifElementAttrSrcTag = srcTag;
			info.gifElementAttrTxtTag = txtTag;
		}

		public GifWebSiteListItem(String className, String url, String name,
				String query, String srcTag, String txtTag, String tag, String selectors, int maxPage) {

			this(className, url, name, query, srcTag, txtTag, maxPage);

			info.gifElementTag = tag;
			info.gifIframeSelector = selectors;
		}

		@Override
		public String toString() {
			return info.name;
		}
	}

	static {
		mGifWebSites = new HashMap();
		GifWebSiteListItems = new ArrayList();

		// sites based on reddit
		GifWebSiteListItems.add(new GifWebSiteListItem(RedditWebSite.class.getName(),
				"/r/gifs/", "Reddit.com/r/gifs"));
		GifWebSiteListItems.add(new GifWebSiteListItem(RedditWebSite.class.getName(),
				"/r/reactiongifs/", "Reddit.com/r/reactiongifs"));
		GifWebSiteListItems.add(new GifWebSiteListItem(RedditWebSite.class.getName(),
				"/r/perfectloops/", "Reddit.com/r/perfectloops"));
		GifWebSiteListItems.add(new GifWebSiteListItem(RedditWebSite.class.getName(),
				"/r/educationalgifs/", "Reddit.com/r/educationalgifs"));
		GifWebSiteListItems.add(new GifWebSiteListItem(RedditWebSite.class.getName(),
				"/r/chemicalreactiongifs/", "Reddit.com/r/chemicalreactiongifs"));

		// sites based on tumblr
		GifWebSiteListItems.add(new GifWebSiteListItem(PageNumBasedGifWebSite.class.getName(),
				"http://lolgifs.net/page/", "LoLGifs.net", "iframe[id^=photoset_iframe]", 4444));
		// The four-argument form only adds maxPage, leaving the element selector and attribute
		// names unset.
		GifWebSiteListItems.add(new GifWebSiteListItem(PageNumBasedGifWebSite.class.getName(),
				"http://tumblr.4gifs.com/page/", "Tumblr.4Gifs.com", 999));
		GifWebSiteListItems.add(new GifWebSiteListItem(PageNumBasedGifWebSite.class.getName(),
				"http://gifak-net.tumblr.com/page/", "GifAK.net", 144));

		GifWebSiteListItems.add(new GifWebSiteListItem(PageNumBasedGifWebSite.class.getName(),
				"http://www.gifbay.com/just_in/", "GifBay.com", 9999));

		// The seven-argument form sets a CSS query plus the attributes read for the image URL and
		// caption; e.g. the next entry reads the URL from data-lazy-src instead of src.
		GifWebSiteListItems.add(new GifWebSiteListItem(PageNumBasedGifWebSite.class.getName(),
				"http://www.ohmagif.com/tag/gifs/page/", "OhmaGif.com",
				"img[src$=.gif][alt][class*=size-full]", "src", "alt", 400));
		GifWebSiteListItems.add(new GifWebSiteListItem(PageNumBasedGifWebSite.class.getName(),
				"http://awesomegifs.com/page/", "AwesomeGifs.com",
				"img[data-lazy-src$=.gif]", "data-lazy-src", "alt", 99));
		GifWebSiteListItems.add(new GifWebSiteListItem(PageNumBasedGifWebSite.class.getName(),
				"http://www.reactiongifs.com/page/", "ReactionGifs.com", 700));

		// self implementation sites
		GifWebSiteListItems.add(new GifWebSiteListItem(GifWebSiteGifBin.class.getName(),
				"http://www.gifbin.com/thumbs/", "GifBin.com"));

		// every site listed here is built in
		for (Object item: GifWebSiteListItems) {
			((GifWebSiteListItem) item).isBuiltIn = true;
		}
	}

	public static void setGifWebSiteListChangedListener(GifWebSiteListChangedListener listener) {
		mListener = listener;
	}

	public static GifWebSite createGifWebSite(int index) {
		GifWebSite gifWebSite = null;

		try {
			// An out-of-range index throws here and ends in the catch, returning null.
			GifWebSiteListItem item = (GifWebSiteListItem) GifWebSiteListItems.get(index);

			// load from cache
			gifWebSite = (GifWebSite) mGifWebSites.get(item.info.baseUrl);

			if (gifWebSite == null) {
				boolean isCached = true;
				String clsName = item.info.className;
				// Both known classes are built through a constructor taking the entry's
				// GifWebSiteInfo.
				Class[] constructors = {GifWebSiteInfo.class};
				Object[] params = {item.info};

				if (clsName.equals(PageNumBasedGifWebSite.class.getName())) {
					gifWebSite = (GifWebSite) PageNumBasedGifWebSite.class
							.getConstructor(constructors).newInstance(params);
				}
				else if (clsName.equals(RedditWebSite.class.getName())) {
					// reddit sites are not cached
					gifWebSite = (GifWebSite) RedditWebSite.class
							.getConstructor(constructors).newInstance(params);
					// A Reddit entry therefore gets a fresh instance on every call.
					isCached = false;
				}
				else {
					// Any other className needs a public no-argument constructor, and that
					// instance does not receive the entry's info.
					gifWebSite = (GifWebSite) Class.forName(item.info.className).getConstructor().newInstance();
				}

				// record new GifWebSite
				if (isCached)
					mGifWebSites.put(item.info.baseUrl, gifWebSite);
			}
		}
		catch (Exception e) {
			// Reflection failures, a bad cast or an unknown class all end here, and the caller
			// gets null.
			e.printStackTrace();
			gifWebSite = null;
		}

		return gifWebSite;
	}

	/**
	 * Inserts without a duplicate check and without notifying the listener.
	 */
	public static void addGifWebSiteAtFront(GifWebSiteInfo info) {
		GifWebSiteListItem item = new GifWebSiteListItem(info);

		GifWebSiteListItems.add(0, item);
	}

	/**
	 * Matches by baseUrl: when an entry exists the list keeps its old item and info, but the cache
	 * is still overwritten with site. The listener fires in both cases; the return value is true
	 * only when a new front entry was added, and that entry has isBuiltIn false.
	 */
	public static boolean addOrUpdateAddedGifWebSites(GifWebSite site) {
		GifWebSiteListItem item = new GifWebSiteListItem(site.info);

		// check duplicate
		boolean isNewAdd = true;

		for (Object obj: GifWebSiteListItems) {
			if (((GifWebSiteListItem) obj).info.baseUrl.equals(item.info.baseUrl)) {
				isNewAdd = false;
				break;
			}
		}

		if (isNewAdd) {
			// add new to the front of the list
			GifWebSiteListItems.add(0, item);
		}

		// save to cache
		mGifWebSites.put(site.info.baseUrl, site);

		// notify listener
		if (mListener != null) {
			mListener.onGifWebSiteListChanged();
		}

		return isNewAdd;
	}

	/**
	 * Removes only the first item with that baseUrl and notifies only when one was removed; the
	 * cached instance in mGifWebSites stays.
	 */
	public static void deleteGifWebSite(String baseUrl) {
		for (int i=0; i<GifWebSiteListItems.size(); i++) {
			GifWebSiteListItem item = (GifWebSiteListItem) GifWebSiteListItems.get(i);

			if (item.info.baseUrl.equals(baseUrl)) {
				GifWebSiteListItems.remove(i);

				// notify listener
				if (mListener != null) {
					mListener.onGifWebSiteListChanged();
				}

				break;
			}
		}
	}

	/**
	 * Built-in entries count too, so a built-in baseUrl reports true.
	 */
	public static boolean isWebSiteAlreadySaved(String baseUrl) {
		boolean exists = false;

		for (int i=0; i<GifWebSiteListItems.size(); i++) {
			GifWebSiteListItem item = (GifWebSiteListItem) GifWebSiteListItems.get(i);

			if (item.info.baseUrl.equals(baseUrl)) {
				exists = true;
				break;
			}
		}

		return exists;
	}
}
