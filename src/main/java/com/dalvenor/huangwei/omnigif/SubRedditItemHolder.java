/*
 * Holds the views of one subreddit row, found once when the row is inflated, and fills them from a
 * SubReddit each time the adapter binds the row.
 */
package com.dalvenor.huangwei.omnigif;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.referenceimpls.util.Utils;

class SubRedditItemHolder {

    protected final GifWebSiteRedditAddWizardActivity activity;

    private ImageView mSubscribeState; // subscribe_on or subscribe_off
    private TextView mIsNsfw;
    private TextView mUrlTitle;
    private TextView mDescription;
    private TextView mSubscriberAndHistory; // also show the history of subreddit create

    SubRedditItemHolder(GifWebSiteRedditAddWizardActivity activity,
            View container) {
        super();
        this.activity = activity;
        mSubscribeState = (ImageView) container
                .findViewById(R.id.subreddit_subscribe_state);
        mIsNsfw = (TextView) container.findViewById(R.id.subreddit_subscribe_nsfw);
        mUrlTitle = (TextView) container.findViewById(R.id.subreddit_url_title);
        mDescription = (TextView) container
                .findViewById(R.id.subreddit_description);
        mSubscriberAndHistory = (TextView) container
                .findViewById(R.id.subreddit_subscriber_and_history);
    }

    final void bindSubRedditItemView(SubReddit subReddit) {
        // The icon follows subscribed, which SubRedditItemClickListener can change after binding;
        // the adapter refresh then rebinds the row.
        mSubscribeState
                .setImageResource(subReddit.subscribed ? R.drawable.subscribe_on
                        : R.drawable.subscribe_off);
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the label is
        // shown.
        mIsNsfw.setVisibility(subReddit.info.over18 ? View.VISIBLE : View.INVISIBLE);
        // The title line is the url and the title joined by ' : '.
        mUrlTitle.setText(String.format("%s : %s", subReddit.info.url,
                subReddit.info.title));
        mDescription.setText(subReddit.info.public_description);
        // The subscriber count comes first, then created_utc turned into display text by
        // Utils.friendlyTimeDisplay.
        mSubscriberAndHistory.setText(String.format(
                "%d subscribers, %s",
                subReddit.info.subscribers,
                Utils.friendlyTimeDisplay(subReddit.info.created_utc)));
    }
}
