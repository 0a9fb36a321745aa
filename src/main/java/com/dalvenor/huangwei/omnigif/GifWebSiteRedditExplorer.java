/*
 * Shows a reddit-style site's loaded links in a ListView. The list has a three-tab sort header,
 * the base explorer's footer, and one row per link with score, title, age and author, comment
 * count and thumbnail. The adapter reads straight from mRedditWebSite, so onShow attaches it, and
 * onRefresh and handleLoadingMore only call notifyDataSetChanged after the site's list changes.
 * Tapping a sort tab switches the site's sort method and starts a manual refresh. Tapping a row
 * downloads a ".gif" link or opens any other link in a browser, and the options menu toggles the
 * non-GIF filter, storing it in GifApp, copying it to the site and reloading.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.w;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.referenceimpls.util.ImageFetcher;
import com.android.referenceimpls.util.Utils;
import com.dalvenor.huangwei.omnigif.web.RedditWebGif;
import com.dalvenor.huangwei.omnigif.web.RedditWebSite;
import com.dalvenor.huangwei.omnigif.web.WebGif;
import com.dalvenor.huangwei.omnigif.web.reddit.Link;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * DefaultLocale is suppressed because toUpperCase and String.format below use the device's default
 * locale.
 */
@SuppressLint("DefaultLocale")
public class GifWebSiteRedditExplorer extends GifWebSiteBaseExplorer implements
		AdapterView.OnItemClickListener {

	/**
	 * Indexed by sort method, so tab i must match RedditListSortMethods[i] and the values 0 to 2
	 * used by the click listener and resetListHeader.
	 */
	private TextView[] mRedditHeaderTextViews = new TextView[3];
	private View mHeaderView;

	protected RedditWebSite mRedditWebSite;
	protected ListView mListView;

	public GifWebSiteRedditExplorer(GifBaseActivity mainActivity,
			ViewGroup containerViewGroup, RedditWebSite redditWebSite,
			ImageFetcher imageFetcher, boolean showFilterReminder) {
		super(mainActivity, containerViewGroup, redditWebSite, imageFetcher);

		// Placeholder shown in each thumbnail until the fetcher delivers the real image.
		imageFetcher.setLoadingImage(R.drawable.reddit_default);

		mRedditWebSite = redditWebSite;
		// The site's filter flag is seeded from the stored preference so both agree before the
		// first load.
		boolean allowNonGifLink = GifApp.getRedditNonGifLinkEnabled();
		mRedditWebSite.setNonGifLinkEnabled(allowNonGifLink);
		// The reminder appears only when non-GIF links are hidden and the caller asked for it.
		if (!allowNonGifLink && showFilterReminder) {
			showFilterReminder();
		}

		mListView = (ListView) getRootView().findViewById(
				R.id.web_gif_listview);
		mListView.setOnItemClickListener(this);
		// Header and footer are added here, before onShow sets the adapter; older ListView
		// versions reject header views added after setAdapter.
		mListView.addFooterView(mFooterView);

		mHeaderView = getActivity().getLayoutInflater().inflate(
				R.layout.reddit_link_list_header, null);
		mListView.addHeaderView(mHeaderView);

		mRedditHeaderTextViews[0] = (TextView) mHeaderView
				.findViewById(R.id.reddit_list_header_0);
		mRedditHeaderTextViews[1] = (TextView) mHeaderView
				.findViewById(R.id.reddit_list_header_1);
		mRedditHeaderTextViews[2] = (TextView) mHeaderView
				.findViewById(R.id.reddit_list_header_2);

		// Labels come from RedditWebSite.RedditListSortMethods, upper-cased; the loop assumes that
		// array has at least three entries.
		for (int i = 0; i < 3; i++) {
			mRedditHeaderTextViews[i]
					.setText(RedditWebSite.RedditListSortMethods[i]
							.toUpperCase());
			mRedditHeaderTextViews[i].setOnClickListener(mOnClickChangeRedditListSortType);
		}

		// Highlights the tab of the site's current sort method.
		resetListHeader();
	}

	private void showFilterReminder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = builder
				.setTitle(R.string.attention)
				.setMessage(R.string.reddit_link_disable_filter_reminder)
				.setNeutralButton(R.string.ok, null)
				.create();
		dialog.show();
	}

	@Override
	protected PullToRefreshLayout createRootPullToRefreshLayout() {
		return (PullToRefreshLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.gif_website_explorer_headerfooterlistview,
						null);
	}

	@Override
	public void onShow() {
		// Reattached on every show; since the adapter holds no copy of the data, it always
		// reflects the site's current list.
		mListView.setAdapter(mRedditAdapter);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRefresh() {
		mRedditAdapter.notifyDataSetChanged();
	}

	/**
	 * Count and items are read from mRedditWebSite on each call, so every change to the site's
	 * gifs must be followed by notifyDataSetChanged. View types go through overridable hooks so
	 * subclasses can supply extra row layouts.
	 */
	protected BaseAdapter mRedditAdapter = new BaseAdapter() {

		@Override
		public int getViewTypeCount() {
			return getRedditItemViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return getRedditItemViewType(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return mRedditWebSite.getWebGif(position);
		}

		@Override
		public int getCount() {
			// Excludes header and footer, which ListView adds itself; that is why onItemClick
			// subtracts the header count.
			return mRedditWebSite.getCurrentGifCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRedditListItemView(position, convertView, parent);
		}
	};

	@Override
	protected int getItemHeight() {
		return (int) getResources().getDimension(R.dimen.web_gif_list_item_height);
	}

	@Override
	protected int getNumOfItemsOnScreen() {
		// Integer division truncates, e.g. a 1920 px tall screen with 160 px rows gives 12.
		return getResources().getDisplayMetrics().heightPixels / getItemHeight();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void handleRefreshNew(int result) {
		refresh();
	}

	@Override
	protected void handleLoadingMore(int loadeditemcount) {
        // A load that produced no items is reported and explained in a toast, whose text depends
        // on whether non-GIF links are allowed.
        if(loadeditemcount<=0) {
            GoogleAnalyticsHelper.reportEvent("Reddit",
                    mGifWebSite.info.name,
                    "No Gif loaded",
                    null);

            String notice = GifApp.getRedditNonGifLinkEnabled()?
                    getString(R.string.no_more_gif_loaded_try_again) :
                    getString(R.string.reddit_no_gif_loaded_notice);
            Toast.makeText(getActivity(), notice, Toast.LENGTH_LONG).show();
        }
        else {
            // Read before notifying, so it counts the old rows plus header and footer. With 12
            // rows per screen, a previous count of 14 passes the check and the list scrolls one
            // row so new items come into view.
            int previousSize = mListView.getCount();
            mRedditAdapter.notifyDataSetChanged();
            if (previousSize >= getNumOfItemsOnScreen()) {
                // scroll down by one item once the list fills the screen
                mListView.smoothScrollBy(getItemHeight(), 0);
            }
        }
	}

	final String getRedditCommentUrlForItem(RedditWebGif item) {
		return mRedditWebSite.getCommentUrlForItem(item);
	}

	/**
	 * Subclasses that override these must return types in the range 0 to count minus one.
	 */
	protected int getRedditItemViewTypeCount() {
		return 1;
	}

	protected int getRedditItemViewType(int position) {
		return 0;
	}

	protected View getRedditListItemView(int position, View convertView,
                                         ViewGroup parent) {
		View itemView = convertView;
		// Reuses the recycled view when given; the holder cached in its tag means view lookups
		// happen once per inflated row.
		if(itemView==null){
			itemView =  getActivity().getLayoutInflater().inflate(
					R.layout.reddit_link_list_item, null);
		}

		RedditLinkListItemViewHolder holder = (RedditLinkListItemViewHolder) itemView.getTag();
		if(holder==null) {
			holder = new RedditLinkListItemViewHolder(itemView);
			itemView.setTag(holder);
		}

		holder.setRedditLinkListItemViewInfo((RedditWebGif)mGifWebSite.getWebGif(position));
		// Set on every bind because the row was inflated with a null parent and so has no ListView
		// layout params.
		itemView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
				ListView.LayoutParams.WRAP_CONTENT));
		return itemView;
	}

	/**
	 * Binds one row and handles taps on its comments label. mGif is replaced on each rebind, so
	 * the touch handler acts on whatever item the recycled row currently shows.
	 */
	class RedditLinkListItemViewHolder implements View.OnTouchListener {
		private RedditWebGif mGif;

		private TextView mScore;
		private TextView mContentTitle;
		private TextView mContentAuthor;
		private TextView mContentComments;
		private ImageView mThumbnail;
		private ImageView mExternalLinkFlag;

		public RedditLinkListItemViewHolder(View view) {
			mScore = (TextView) view.findViewById(R.id.reddit_list_item_score_val);
			mContentTitle = (TextView) view
					.findViewById(R.id.reddit_list_item_content_title);
			mContentAuthor = (TextView) view
					.findViewById(R.id.reddit_list_item_content_author);
			mContentComments = (TextView) view
					.findViewById(R.id.reddit_list_item_content_comments);
			// Underlined so the comment count reads as a link.
			mContentComments.setPaintFlags(mContentComments.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			mThumbnail = (ImageView) view.findViewById(R.id.reddit_list_item_thumbnail);
			mExternalLinkFlag = (ImageView) view.findViewById(R.id.reddit_list_item_external_link_flag);
			mContentComments.setOnTouchListener(this);
		}

		public void setRedditLinkListItemViewInfo(RedditWebGif gif) {
			mGif = gif;
			Link link = mGif.RedditLinkInfo;
			// Comment text picks the singular only for exactly one: 1 gives "1 Comment", 0 or 5
			// give "0 Comments" or "5 Comments".
			mScore.setText(String.format("%d", link.score));
			mContentTitle.setText(link.title);
			String friendlyTime = Utils.friendlyTimeDisplay(link.created_utc);
			String headerFormat = "%s ago by %s";
			mContentAuthor.setText(String.format(headerFormat, friendlyTime,
					link.author));
			mContentComments.setText(String.format("%d %s",
					link.num_comments, link.num_comments != 1  ? "Comments" : "Comment"));

			// A nonzero thumbnailRes means a bundled drawable is shown instead of fetching the
			// remote Thumbnail.
			if(mGif.thumbnailRes != 0) {
				mThumbnail.setImageResource(mGif.thumbnailRes);
			}
			else {
				mImageFetcher.loadImage(mGif.Thumbnail, mThumbnail);
			}
			// Same ".gif" test as onItemClick, so the flag marks exactly the rows that will open
			// in a browser rather than download.
			if(mGif.Url.endsWith(".gif")) {
				mExternalLinkFlag.setVisibility(View.GONE);
			} else {
				mExternalLinkFlag.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_UP inside the label's bounds, so sliding off before release
			// cancels the tap. Returning true consumes every event, so touches on the label never
			// reach the row's item click.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				int ViewWidth = v.getWidth();
				int ViewHeight = v.getHeight();
				if (x >= 0 && x <= ViewWidth && y >= 0 && y <= ViewHeight) {
					int id = v.getId();
					if (R.id.reddit_list_item_content_comments == id) {
						// Failures such as no app able to view the URL are caught and reported
						// instead of crashing.
						try {
							String url = getRedditCommentUrlForItem(mGif);
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW);
							browserIntent.setData(Uri.parse(url));
							getActivity().startActivity(browserIntent);
							
							GoogleAnalyticsHelper.reportEvent("Reddit",
									"OpenComments",
									mGifWebSite.info.name,
									0L);
						} catch (Exception e) {
							GoogleAnalyticsHelper.reportException("Reddit open comment failed : " + e.getMessage(), false);
						}
					}
				}
			}
			return true;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_reddit_site_options, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The icon reflects the stored setting: filter_off while non-GIF links are allowed.
		MenuItem item = menu.findItem(R.id.menu_reddit_link_filter_toggle);

		if(GifApp.getRedditNonGifLinkEnabled()) {
			item.setIcon(R.drawable.ic_menu_filter_off);
		} else {
			item.setIcon(R.drawable.ic_menu_filter_on);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean eaten = false;
        switch (item.getItemId()) {
            case R.id.menu_reddit_link_filter_toggle: {

                // Turning the filter on is immediate; turning it off needs confirmation, and
                // nothing changes unless the user confirms.
                if (GifApp.getRedditNonGifLinkEnabled()) {
                    GifApp.setRedditNonGifLinkEnabled(false);
                    mRedditWebSite.setNonGifLinkEnabled(false);
                    Toast.makeText(getActivity(), R.string.reddit_link_filter_on, Toast.LENGTH_SHORT).show();
                    GoogleAnalyticsHelper.reportEvent("Reddit", mGifWebSite.info.name, "FilterOn", null);
                    clearAndReload();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.reddit_link_filter_off)
                            .setMessage(R.string.reddit_link_filter_off_warning)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    GifApp.setRedditNonGifLinkEnabled(true);
                                    mRedditWebSite.setNonGifLinkEnabled(true);
                                    GoogleAnalyticsHelper.reportEvent("Reddit", mGifWebSite.info.name, "FilterOff", null);
                                    clearAndReload();
                                }
                            }).setNegativeButton(R.string.cancel, null);

                    builder.create().show();
                }
                // Only this menu item is consumed; others return false so other handlers may
                // process them.
                eaten = true;
                break;
            }
            default:
                break;
        }
		return eaten;
	}

	/**
	 * Drops all loaded gifs, starts a fresh load, then invalidates the options menu so
	 * onPrepareOptionsMenu redraws the filter icon.
	 */
	final void clearAndReload() {
		mRedditWebSite.clearAllLoadedGifs();
		loadMoreGifFromCurrentWebSite();
		((w) getActivity())
				.supportInvalidateOptionsMenu();
	}

	private View.OnClickListener mOnClickChangeRedditListSortType = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Sort changes are refused with a toast while the site is still loading.
            if(mRedditWebSite.isLoadingInProgress()) {
                Toast.makeText(getActivity(), R.string.webgif_loaderror_loading_inprogress, Toast.LENGTH_SHORT).show();
                return;
            }

			int viewId = v.getId();
            int currentSortMethod = mRedditWebSite.getCurrentListSortMethod();
            // A view id matching none of the three tabs leaves this at 0.
            int invokedSortMethod = 0;
			
			if (viewId == R.id.reddit_list_header_0) {
				invokedSortMethod = 0;
			} else if (viewId == R.id.reddit_list_header_1) {
				invokedSortMethod = 1;
			} else if(viewId == R.id.reddit_list_header_2){
				invokedSortMethod = 2;
			}

			// Tapping the current tab does nothing; otherwise the highlight moves before the
			// refresh starts.
			if (currentSortMethod != invokedSortMethod) {
				mRedditWebSite.setCurrentListSortMethod(invokedSortMethod);
				resetListHeader();
				manuallyRefreshingNew();
			}
		}
	};

	final void resetListHeader() {
		// The current sort tab is drawn bold on a tinted background and the others plain on
		// transparent.
		for (int i = 0; i < 3; i++) {
            if(i == mRedditWebSite.getCurrentListSortMethod()) {
                mRedditHeaderTextViews[i].setTypeface(null, Typeface.BOLD);
                mRedditHeaderTextViews[i].setBackgroundColor(0x88888888);
            }
            else {
                mRedditHeaderTextViews[i].setTypeface(null,Typeface.NORMAL);
                mRedditHeaderTextViews[i].setBackgroundColor(Color.TRANSPARENT);
            }
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View point, int position,
			long id) {
        // ListView positions include header rows; with one header, position 1 maps to gif 0.
        // Header and footer taps fall outside the range and are ignored.
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= mRedditAdapter.getCount()) {
            return;
        }
        WebGif item = mGifWebSite.getWebGif(position);
		// ".gif" URLs go to the base explorer's download; other links open in a browser, and
		// failures are reported rather than thrown.
		if(item.Url.endsWith(".gif")) {
			startDownload(item);
		} else {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(item.Url));
				getActivity().startActivity(browserIntent);
				GoogleAnalyticsHelper.reportEvent("Reddit",
						mGifWebSite.info.name,
						"Open non-Gif link",
						0L);
			} catch (Exception e) {
				GoogleAnalyticsHelper.reportException("Reddit open non-GIF link failed : " + e.getMessage(), false);
			}
		}
	}
}
