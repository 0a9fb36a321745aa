package app.viewer;

import android.view.View;

import com.zalvatro.storage.view.ViewerPagerFragment;
import com.zalvatro.widget.AutoHideContentLayout;

/**
 * When the viewer's on-screen display appears, its controls are brought up to date; this also
 * restarts the progress polling, which stops while the display is hidden.
 */
public final class ContentVisibilityListener implements AutoHideContentLayout.ContentVisibilityChangedListener {
    public final ViewerPagerFragment fragment;

    public ContentVisibilityListener(ViewerPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            fragment.refreshOsd();
        }
    }
}
