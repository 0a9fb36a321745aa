/*
 * Receives a boolean result and calls deleteCurrent on the viewer pager only when it is true; a
 * false result leaves the pager unchanged.
 */
package app.viewer;

import com.zalvatro.storage.view.ViewerPagerFragment;

public final class ViewerRefreshCallback implements BaseFragment.ActionCallback {

    public final ViewerPagerFragment fragment;

    public void onResult(boolean success) {
        if (success) {
            ViewerPagerFragment var10000 = this.fragment;
            int var2 = ViewerPagerFragment.NO_OFFSET;
            var10000.deleteCurrent();
        }
    }

    public ViewerRefreshCallback(ViewerPagerFragment fragment) {
        this.fragment = fragment;
    }
}
