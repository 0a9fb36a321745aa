/*
 * Lets the user search Reddit for subreddits, page through the matches in a list, and open one for
 * preview or subscription. The search button and the list footer's load button both lead to
 * startLoading, which runs searchForSubReddits on a new thread. That thread fetches one page,
 * filters it, appends it to mSubReddits and posts a message that SubRedditHandler handles on the
 * main thread. mSubReddits, mCurrentAfter, mCurrentCount and mSearchGeneration are shared by both
 * threads under the mSubReddits lock. While a preview explorer is open, back presses and the
 * options menu go to it first.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.referenceimpls.util.ImageFetcher;
import com.google.c.j;
import com.dalvenor.huangwei.omnigif.web.GifWebSiteFactory;
import com.dalvenor.huangwei.omnigif.web.RedditWebSite;
import com.dalvenor.huangwei.omnigif.web.reddit.SubRedditInfo;
import com.dalvenor.huangwei.omnigif.web.reddit.SubRedditSearchResult;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

import java.util.ArrayList;

public class GifWebSiteRedditAddWizardActivity extends GifBaseActivity {
    final static private String TAG = "RedditAddWizard";
    /**
     * The three message codes appear as the literals 0, 1 and 2 in SubRedditHandler.handleMessage,
     * so both places must stay in step.
     */
    final static private int MSG_LOAD_COMPLETED = 0;
    final static private int MSG_LOAD_FAILED = 1;
    final static private int MSG_LOAD_NO_MORE_RESULT = 2;

    private ViewGroup mPreviewViewRoot;
    private EditText mKeywordEditText;
    private ImageButton mSearchBtn;
    private ProgressBar mSearchProgressbar;
    private View mLoadingFooterView;
    private ImageButton mLoadingFooterLoadButton;
    private ProgressBar mLoadingFooterProgressbar;
    ListView mSubRedditListView;

    private GifWebSiteRedditExplorer mGifSiteExplorer;
    private ImageFetcher mImageFetcher;
    /**
     * Set by startLoading, and cleared by SubRedditHandler on every message and by
     * performNewSearch; while it is true, further startLoading calls only show a toast.
     */
    boolean mLoadingInProgress;
    /**
     * Paging cursor sent as after; empty for the first page, then set to whatever getListAfterVal
     * returned, where null makes the next searchForSubReddits report no more results.
     */
    private String mCurrentAfter = "";
    /**
     * Running total sent as count; it grows by the raw page size, so entries dropped by the
     * filters are counted too.
     */
    private int mCurrentCount = 0;
    /**
     * Bumped by each new search. A load started for an older value drops its results.
     */
    private int mSearchGeneration = 0;

    /**
     * Backing list of the adapter, read on the main thread and appended on the load thread; its
     * monitor also guards the paging fields and mSearchGeneration.
     */
    ArrayList<SubReddit> mSubReddits = new ArrayList<SubReddit>();

    BaseAdapter mSubRedditInfoListViewAdapter;

    private SubRedditHandler mHandler;

    private View.OnClickListener mOnSearchBtnClickedListener = new SearchButtonClickListener(
            this);
    private View.OnClickListener mOnLoadMoreBtnClickedListener = new LoadMoreButtonClickListener(
            this);
    private AdapterView.OnItemClickListener mOnClickSubRedditItemListener = new SubRedditItemClickListener(
            this);

    public GifWebSiteRedditAddWizardActivity() {
        super();

        // The adapter only keeps the activity reference and reads mSubReddits when the list asks
        // for rows, so it can be built before onCreate.
        mSubRedditInfoListViewAdapter = new SubRedditInfoAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_add_subreddit_wizard);
        mPreviewViewRoot = (ViewGroup) findViewById(R.id.add_reddit_wizard_preview_root);
        mKeywordEditText = (EditText) findViewById(R.id.add_reddit_wizard_input_keyword);
        mSearchBtn = (ImageButton) findViewById(R.id.add_reddit_wizard_search_btn);
        mSearchBtn.setOnClickListener(mOnSearchBtnClickedListener);
        mSearchProgressbar = (ProgressBar) findViewById(R.id.add_reddit_wizard_search_progressbar);
        mLoadingFooterView = this.getLayoutInflater().inflate(
                R.layout.loading_footer, null);
        mLoadingFooterLoadButton = (ImageButton) mLoadingFooterView
                .findViewById(R.id.loading_footer_load_button);
        mLoadingFooterProgressbar = (ProgressBar) mLoadingFooterView
                .findViewById(R.id.loading_footer_progressbar);
        mLoadingFooterLoadButton
                .setOnClickListener(mOnLoadMoreBtnClickedListener);
        mSubRedditListView = (ListView) findViewById(R.id.add_reddit_wizard_listview);
        // The footer is added before setAdapter because ListView on older platform releases
        // rejects footers added after an adapter is set.
        mSubRedditListView.addFooterView(mLoadingFooterView);
        mSubRedditListView.setAdapter(mSubRedditInfoListViewAdapter);
        mSubRedditListView.setOnItemClickListener(mOnClickSubRedditItemListener);

        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so handleMessage may update views.
        mHandler = new SubRedditHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mGifSiteExplorer exists only while a preview is open.
        if (mGifSiteExplorer != null) {
            mGifSiteExplorer.refresh();
        }

        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mImageFetcher != null) {
            // Lets pending image work end early and writes cached images out before the activity
            // leaves the foreground; onResume turns early exit off again.
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mGifSiteExplorer != null) {
            mGifSiteExplorer.destroy();
        }
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
    }

    /**
     * Restores the idle state, with both buttons shown and both spinners hidden;
     * showLoadProgressBar sets the exact opposite.
     */
    final void showLoadActionButton() {
        mLoadingFooterProgressbar.setVisibility(View.INVISIBLE);
        mLoadingFooterLoadButton.setVisibility(View.VISIBLE);
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchProgressbar.setVisibility(View.INVISIBLE);
    }

    private void showLoadProgressBar() {
        mLoadingFooterProgressbar.setVisibility(View.VISIBLE);
        mLoadingFooterLoadButton.setVisibility(View.INVISIBLE);
        mSearchBtn.setVisibility(View.INVISIBLE);
        mSearchProgressbar.setVisibility(View.VISIBLE);
    }

    final void showLoadEndToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Used for the first page and for later pages alike; the guard keeps a second background fetch
     * from starting while one is running.
     */
    final void startLoading() {
        if (mLoadingInProgress) {
            showLoadEndToast(getString(R.string.webgif_loaderror_loading_inprogress));
        } else {
            showLoadProgressBar();
            mLoadingInProgress = true;
            // The network request must not run on the main thread, so each page is loaded on a
            // fresh thread.
            new Thread() {
                public void run() {
                    searchForSubReddits();
                }
            }.start();
        }
    }

    @SuppressLint("DefaultLocale")
    final void searchForSubReddits() {
        String keywords = null;
        // Taken before any work so every exit path can tell whether performNewSearch has started a
        // newer search in the meantime.
        final int generation = mSearchGeneration;
        try {
            // A null cursor was stored by the previous page when Reddit returned no next cursor.
            if (mCurrentAfter == null) {// search completed!!
                sendIfCurrent(generation, mHandler.obtainMessage(MSG_LOAD_NO_MORE_RESULT));
                return;
            }
            final String SEARCH_URL_FMT = "http://www.reddit.com/subreddits/search.json?q=%s&count=%d&after=%s";

            keywords = mKeywordEditText.getText().toString();

            // remove all non-alphanumerial character
            keywords = keywords.replaceAll("[^0-9a-zA-Z]+", " ");
            // Example: 'Funny cats!!' becomes 'Funny cats ' after the replace, 'Funny cats' after
            // trim and 'Funny+cats' after the next line, giving q=Funny+cats&count=0&after= on a
            // first page.
            keywords = keywords.trim();
            keywords = keywords.replaceAll(" +", "+");

            // Empty or punctuation-only input such as '!!!' ends up empty here and falls back to
            // the keyword gif.
            if (keywords.isEmpty()) {
                keywords = "gif";
            }

            String url = String.format(SEARCH_URL_FMT, keywords, mCurrentCount,
                    mCurrentAfter);

            Log.i(TAG, "Search for SubReddit, url = " + url);

            String response = RedditWebSite.sendHttpRequest(url);
            j jsonParser = new j();
            SubRedditSearchResult searchResult = jsonParser.a(response,
                    SubRedditSearchResult.class);

            String nextAfter = searchResult.getListAfterVal();
            // nextCount grows by the raw page size, while count counts only kept entries; a page
            // of 25 with 3 private subreddits gives count 22 and moves the offset by 25.
            int nextCount = mCurrentCount + searchResult.getNumOfSubReddits();
            ArrayList<SubReddit> results = new ArrayList<SubReddit>();

            boolean isSafeNsfwEnabled = GifApp.getSafeSearchEnabled();
            int count = 0;

            if (searchResult.getNumOfSubReddits() > 0) {
                // add to collection
                int len = searchResult.getNumOfSubReddits();
                for (int i = 0; i < len; i++) {
                    SubRedditInfo subReddit = searchResult.getSubReddit(i);

                    // Private subreddits are always dropped; over18 ones only when
                    // GifApp.getSafeSearchEnabled() was true while this page was fetched.
                    if ("private".equals(subReddit.subreddit_type)) {
                        Log.w(TAG, "Ignore private subreddit : " + subReddit.url);
                    } else if (isSafeNsfwEnabled && subReddit.over18) {
                        Log.w(TAG, "Safe search is on, filter NSFW subreddit : "
                                + subReddit.url);
                    } else {
                        // subscribed is computed once here; SubRedditItemClickListener later flips
                        // it on the wrapper after a subscription.
                        boolean subscribed = GifWebSiteFactory
                                .isWebSiteAlreadySaved(subReddit.url);

                        SubReddit wrap = new SubReddit(subReddit, subscribed);
                        results.add(wrap);
                        count++;
                    }
                }
            }

            GoogleAnalyticsHelper.reportEvent("Reddit",
                    "SearchSubReddit", keywords, count);

            Message msg = mHandler.obtainMessage(MSG_LOAD_COMPLETED);
            // arg1 tells the handler whether this page added rows; 0 makes it show a no-result
            // toast even if later pages might still hold matches.
            msg.arg1 = count;
            // The generation check, the paging update and the send share one lock, so
            // performNewSearch cannot reset state between check and write; a stale page is dropped
            // without sending any message.
            synchronized (mSubReddits) {
                if (generation != mSearchGeneration) {
                    return;
                }
                mCurrentAfter = nextAfter;
                mCurrentCount = nextCount;
                mSubReddits.addAll(results);
                mHandler.sendMessage(msg);
            }

        } catch (Exception ex) {
            GoogleAnalyticsHelper.reportException(
                    "Reddit search SubReddit Error '" + keywords + "' : "
                            + ex.getMessage(), false);
            Log.e(TAG, "Error while loading search result: " + ex.toString());
            ex.printStackTrace();
            // On failure the cursor and count stay unchanged, so pressing load again retries the
            // same page.
            sendIfCurrent(generation, mHandler.obtainMessage(MSG_LOAD_FAILED));
        }
    }

    /**
     * Resets the list and paging under the lock, then removes queued messages from older loads so
     * none reach the handler after the reset.
     */
    final void performNewSearch() {
        synchronized (mSubReddits) {
            mSearchGeneration++;
            mSubReddits.clear();
            mCurrentAfter = "";
            mCurrentCount = 0;
        }
        mHandler.removeMessages(MSG_LOAD_COMPLETED);
        mHandler.removeMessages(MSG_LOAD_FAILED);
        mHandler.removeMessages(MSG_LOAD_NO_MORE_RESULT);
        // Cleared so startLoading goes ahead even while an older thread still runs; that thread's
        // result is later discarded by the generation check.
        mLoadingInProgress = false;
        // Empties the list on screen at once, before the first page arrives.
        mSubRedditInfoListViewAdapter.notifyDataSetChanged();
        startLoading();
    }

    /**
     * Posts msg only if no new search began since generation was taken; used for the
     * no-more-results and failure paths.
     */
    private void sendIfCurrent(int generation, Message msg) {
        synchronized (mSubReddits) {
            if (generation == mSearchGeneration) {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Replaces any open preview with one for redditWebSite; the image fetcher is created on the
     * first preview and reused after that.
     */
    final void startSubRedditPreview(RedditWebSite redditWebSite) {
        if (mImageFetcher == null) {
            mImageFetcher = new ImageFetcher(this);
        }
        if (mGifSiteExplorer != null) {
            mGifSiteExplorer.destroy();
            mGifSiteExplorer = null;
        }
        mGifSiteExplorer = GifApp.instance().createRedditWebSiteExplorer(this,
                mPreviewViewRoot, redditWebSite, mImageFetcher, true);
        mPreviewViewRoot.setVisibility(View.VISIBLE);
        mGifSiteExplorer.show();
        // Forces the menu to be rebuilt so that it is handed to the explorer.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // The explorer gets the back press first; the preview closes only when the explorer does
        // not consume it, and the activity finishes only when no preview is open.
        if (mGifSiteExplorer != null) {
            if (!mGifSiteExplorer.onBackPressed()) {
                mGifSiteExplorer.destroy();
                mGifSiteExplorer = null;
                mPreviewViewRoot.setVisibility(View.GONE);
                supportInvalidateOptionsMenu();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This runs again after each supportInvalidateOptionsMenu, so the menu follows whether a
        // preview is open.
        if (mGifSiteExplorer != null) {
            mGifSiteExplorer.onCreateOptionsMenu(menu, getMenuInflater());
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_site_search_options, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mGifSiteExplorer != null) {
            mGifSiteExplorer.onPrepareOptionsMenu(menu);
        } else {
            MenuItem safeSearchItem = menu
                    .findItem(R.id.menu_safe_search_toggle);
            // The icon reflects the current value of GifApp.getSafeSearchEnabled().
            if (GifApp.getSafeSearchEnabled()) {
                safeSearchItem.setIcon(R.drawable.ic_menu_safe_on);
            } else {
                safeSearchItem.setIcon(R.drawable.ic_menu_safe_off);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mGifSiteExplorer != null) {
            if (mGifSiteExplorer.onOptionsItemSelected(item)) {
                return true;
            }
        } else {
            // With no preview open, any selected item toggles the filter flag: turning it on
            // applies at once, and turning it off needs confirmation. Both paths start a new
            // search because filtering happens only as pages are fetched.
            boolean toBeEnabled = !GifApp.getSafeSearchEnabled();
            if (toBeEnabled) {
                GifApp.setSafeSearchEnabled(true);

                GoogleAnalyticsHelper.reportEvent("Reddit",
                        "SubRedditSafeSearch", "On", 0l);

                Toast.makeText(this, R.string.safe_search_enabled,
                        Toast.LENGTH_LONG).show();
                performNewSearch();
                supportInvalidateOptionsMenu();
            } else {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
                        this).setTitle(R.string.safe_search)
                        .setIcon(R.drawable.ic_menu_safe_off)
                        .setMessage(R.string.safe_search_disable_warning)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        GifApp.setSafeSearchEnabled(false);

                                        GoogleAnalyticsHelper.reportEvent(
                                                "Reddit",
                                                "SubRedditSafeSearch",
                                                "Off", 0l);

                                        Toast.makeText(
                                                GifWebSiteRedditAddWizardActivity.this,
                                                R.string.safe_search_disabled,
                                                Toast.LENGTH_LONG).show();
                                        performNewSearch();
                                        supportInvalidateOptionsMenu();
                                    }

                                });
                confirmDialog.create().show();
            }
        }

        // Also reached when the explorer did not handle the item.
        return super.onOptionsItemSelected(item);
    }
}
