/*
 * Reacts to LiveData from the subreddit search screen, and kind chooses the meaning of each value.
 * Kind 0 receives a Boolean loading flag and drives the load footer. Any other kind receives an
 * error message and shows it to the user.
 */
package app.viewer;

import android.view.View;

import androidx.lifecycle.Observer;

import com.zalvatro.storage.view.SearchSubRedditFragment;

import app.storage.document.DialogUtils;
import kotlin.jvm.internal.Intrinsics;

public final class SearchObserver implements Observer {

    public final int kind;

    public final SearchSubRedditFragment fragment;

    public SearchObserver(SearchSubRedditFragment fragment, int kind){
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                SearchSubRedditFragment searchSubRedditFragment = this.fragment;
                Boolean loading = (Boolean) obj;
                int i = SearchSubRedditFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(searchSubRedditFragment, "this$0");
                LoadFooter loadFooter = searchSubRedditFragment.loadingFooter;
                if (loadFooter != null) {
                    Intrinsics.checkNotNullExpressionValue(loading, "loading");
                    loadFooter.setLoading(loading.booleanValue());
                    // When loading turns false, the whole subreddit list is redrawn with
                    // notifyDataSetChanged. A missing loadingFooter throws
                    // UninitializedPropertyAccessException.
                    if (!loading.booleanValue()) {
                        searchSubRedditFragment.getSubredditAdapter().notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("loadingFooter");
                throw null;
            }
            default: {
                SearchSubRedditFragment searchSubRedditFragment = this.fragment;
                String message = (String) obj;
                int i = SearchSubRedditFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(searchSubRedditFragment, "this$0");
                DialogUtils dialogUtils = DialogUtils.INSTANCE;
                View context = searchSubRedditFragment.requireView();
                // The error text is shown as a snackbar on the fragment's view.
                DialogUtils.showSnackbarDefault(dialogUtils, context, Intrinsics.stringPlus("Failed to search SubReddit: ", message), 0, null, null, 28);
                return;
            }
        }
    }
}
