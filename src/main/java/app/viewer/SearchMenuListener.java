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
        r0.m0_2.e(item, "item");
        i2.a_2<z1.m_2> onCollapse = searchController.onCollapse;
        if (onCollapse == null) {
            return true;
        }
        onCollapse.invoke();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        r0.m0_2.e(menuItem, "item");
        // With focusOnExpand set, expanding opens the SearchView and puts focus in it. searchView
        // must be set by then.
        if (searchController.focusOnExpand) {
            SearchView searchView = searchController.searchView;
            if (searchView == null) {
                r0.m0_2.n("searchView");
                throw null;
            }
            searchView.setIconified(false);
            SearchView searchView2 = searchController.searchView;
            if (searchView2 == null) {
                r0.m0_2.n("searchView");
                throw null;
            }
            searchView2.requestFocusFromTouch();
        }
        // Expansion is always allowed.
        return true;
    }

}
