/*
 * Opens a dialog for a tapped subreddit that can subscribe to it or open a preview. The
 * RedditWebSite is built before the dialog, so both buttons use the same object. Subscribing
 * registers the site with GifWebSiteFactory, marks the row as subscribed and writes the site into
 * GifLocalSavedInfo.
 */
package com.dalvenor.huangwei.omnigif;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalvenor.huangwei.omnigif.data.GifLocalSavedInfo;
import com.dalvenor.huangwei.omnigif.web.GifWebSiteFactory;
import com.dalvenor.huangwei.omnigif.web.RedditWebSite;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

final class SubRedditItemClickListener implements AdapterView.OnItemClickListener {

    protected final GifWebSiteRedditAddWizardActivity activity;

    public SubRedditItemClickListener(
            GifWebSiteRedditAddWizardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {

        // position indexes mSubReddits directly.
        final SubReddit subRedditWrap = activity.mSubReddits.get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.reddit_subscribe);
        // For a url value u, the site name is Reddit.com followed directly by u, with no
        // separator.
        final RedditWebSite webSite = new RedditWebSite("Reddit.com"
                + subRedditWrap.info.url, subRedditWrap.info.url);
        dialog.setMessage(
                activity.getString(R.string.reddit_subscribe_confirm) + "\n"
                        + subRedditWrap.info.display_name)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // subscribed was set at search time or by an earlier tap in this
                                // list; a repeat subscription only shows a toast.
                                if (subRedditWrap.subscribed) {
                                    Toast.makeText(
                                            activity,
                                            R.string.reddit_already_subscribed,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    GoogleAnalyticsHelper.reportEvent(
                                            "Reddit",
                                            "AddSubReddit",
                                            subRedditWrap.info.url, 0l);
                                    GifWebSiteFactory
                                            .addOrUpdateAddedGifWebSites(webSite);
                                    // Updating the wrapper and notifying the adapter switches the
                                    // row icon without a new search.
                                    subRedditWrap.subscribed = true;
                                    activity.mSubRedditInfoListViewAdapter
                                            .notifyDataSetChanged();

                                    // The site is also stored locally: the saved info is loaded or
                                    // created, updated and written back at once.
                                    GifLocalSavedInfo info = GifLocalSavedInfo
                                            .loadOrCreate(activity);
                                    info.addOrUpdateGifWebSite(webSite.info);
                                    info.writeIntoFile(activity);
                                }
                            }
                        })
                .setNeutralButton(R.string.preview,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                GoogleAnalyticsHelper.reportEvent(
                                        "Reddit",
                                        "PreviewSubReddit",
                                        subRedditWrap.info.url, 0l);
                                // The new preview replaces any preview that is already open.
                                activity.startSubRedditPreview(webSite);
                            }
                        });
        dialog.create().show();
    }
}
