/*
 * Query listener for the controller's SearchView that acts only on submit: it hides the keyboard
 * and passes the submitted text to the callback.
 */
package app.viewer;

import android.widget.SearchView;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchController searchController;
    public final kotlin.jvm.functions.Function1<String, kotlin.Unit> onSubmit;

    @SuppressWarnings("unchecked")
    public SearchQueryListener(SearchController controller, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback) {
        this.searchController = controller;
        this.onSubmit = (kotlin.jvm.functions.Function1<String, kotlin.Unit>) callback;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        SearchController controller = this.searchController;
        SearchView searchView = controller.searchView;
        // searchView must be set before a submit arrives; if it is not, the uninitialized property
        // exception is thrown and the callback never runs.
        if (searchView != null) {
            controller.hideKeyboard(searchView);
            kotlin.jvm.functions.Function1<String, kotlin.Unit> callback = this.onSubmit;
            callback.invoke(text);
            // True marks the submit as handled, so SearchView does not run its default search
            // action.
            return true;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchView");
        throw null;
    }

    @Override
    public boolean onQueryTextChange(String searchTerm) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(searchTerm, "text");
        // Text changes are consumed without any action, so nothing reacts while the user types.
        return true;
    }
}
