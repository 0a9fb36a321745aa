/*
 * Handles the messages posted by the activity's background search on the main thread and updates
 * the list, buttons and toasts.
 */
package com.dalvenor.huangwei.omnigif;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SubRedditHandler extends Handler {
    GifWebSiteRedditAddWizardActivity mActivity;

    SubRedditHandler(GifWebSiteRedditAddWizardActivity act) {
        mActivity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message ends the current load, so the buttons are restored and the flag cleared
        // before the specific case runs.
        mActivity.showLoadActionButton();
        mActivity.mLoadingInProgress = false;
        switch (msg.what) {
        // The case values must match MSG_LOAD_COMPLETED, MSG_LOAD_FAILED and
        // MSG_LOAD_NO_MORE_RESULT in the activity.
        case 0: // load completed
            if (mActivity.mSubReddits.size() > 0) {
                mActivity.mSubRedditListView.setVisibility(View.VISIBLE);
            } else {
                mActivity.mSubRedditListView.setVisibility(View.INVISIBLE);
            }
            // The rows are already in mSubReddits; an arg1 of 0 means this page added none, so
            // only a toast is shown.
            if (msg.arg1 > 0) {
                mActivity.mSubRedditInfoListViewAdapter
                        .notifyDataSetChanged();
            } else {
                mActivity
                        .showLoadEndToast(mActivity
                                .getString(R.string.reddit_subreddit_search_no_result));
            }
            break;
        case 1: // load failed
            mActivity.showLoadEndToast(mActivity
                    .getString(R.string.err_load_webpage));
            break;
        case 2: // no more results
            mActivity
                    .showLoadEndToast(mActivity
                            .getString(R.string.webgif_loaderror_already_lastpage));
            break;
        }
    }
}
