/*
 * Hides the soft keyboard and starts a new subreddit search from the first page when the search
 * button is tapped.
 */
package com.dalvenor.huangwei.omnigif;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SearchButtonClickListener implements View.OnClickListener {

    protected final GifWebSiteRedditAddWizardActivity activity;

    public SearchButtonClickListener(GifWebSiteRedditAddWizardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // The focused view's window token is used, with the tapped view as the fallback when
        // nothing has focus.
        imm.hideSoftInputFromWindow((focused != null ? focused : view).getWindowToken(), 0);

        activity.performNewSearch();
    }
}
