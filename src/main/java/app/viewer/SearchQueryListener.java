package app.viewer;

import android.widget.SearchView;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchController searchController;
    public final i2.l_2<String, z1.m_2> onSubmit;

    @SuppressWarnings("unchecked")
    public SearchQueryListener(SearchController controller, i2.l_2<? super String, z1.m_2> callback) {
        this.searchController = controller;
        this.onSubmit = (i2.l_2<String, z1.m_2>) callback;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        r0.m0_2.e(text, "text");
        SearchController controller = this.searchController;
        SearchView searchView = controller.searchView;
        if (searchView != null) {
            controller.hideKeyboard(searchView);
            i2.l_2<String, z1.m_2> callback = this.onSubmit;
            callback.invoke(text);
            return true;
        }
        r0.m0_2.n("searchView");
        throw null;
    }

    @Override
    public boolean onQueryTextChange(String searchTerm) {
        r0.m0_2.e(searchTerm, "text");
        return true;
    }
}
