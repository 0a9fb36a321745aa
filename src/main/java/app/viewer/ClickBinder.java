/*
 * Attaches to the button a ViewerActionListener built from the pager fragment and the given action
 * code.
 */
package app.viewer;

import android.widget.ImageButton;

import com.zalvatro.storage.view.ViewerPagerFragment;

public final class ClickBinder {
    public static void bindButtonClick(final ViewerPagerFragment fragment, final int action, final ImageButton btn) {
        btn.setOnClickListener(new ViewerActionListener(fragment, action));
    }

}
