/*
 * Forwards a tap on the list footer's load button to startLoading, which fetches the next page of
 * the current search.
 */
package com.dalvenor.huangwei.omnigif;

import android.view.View;

final class LoadMoreButtonClickListener implements View.OnClickListener {

    protected final GifWebSiteRedditAddWizardActivity activity;

    public LoadMoreButtonClickListener(
            GifWebSiteRedditAddWizardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoading();
    }
}
