/*
 * Expand and collapse listener for the search menu item, driven by the state held in
 * SearchController.
 */
package app.viewer;

import android.view.MenuItem;
import android.widget.SearchView;

public final class SearchMenuListener implements MenuItem.OnActionExpandListener {
    public final SearchController searchController;

    public SearchMenuListener(SearchController searchController) {
        this.searchController = searchController;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
        // Runs the controller's optional collapse hook; returning true on both paths lets the item
        // collapse.
        kotlin.jvm.functions.Function0<kotlin.Unit> onCollapse = searchController.onCollapse;
        if (onCollapse == null) {
            return true;
        }
        onCollapse.invoke();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(menuItem, "item");
        // Only an iconified SearchView is opened and focused, and one that is already open is left
        // alone. searchView must be set, or the uninitialized property exception is thrown.
        if (searchController.iconified) {
            SearchView searchView = searchController.searchView;
            if (searchView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchView");
                throw null;
            }
            searchView.setIconified(false);
            SearchView searchView2 = searchController.searchView;
            if (searchView2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchView");
                throw null;
            }
            searchView2.requestFocusFromTouch();
        }
        // True allows the action view to expand.
        return true;
    }

}
