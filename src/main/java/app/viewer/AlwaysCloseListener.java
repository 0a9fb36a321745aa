/*
 * Stateless close listener whose true result tells SearchView the close was handled, so its
 * default close behavior does not run.
 */
package app.viewer;

import android.widget.SearchView;

public final class AlwaysCloseListener implements SearchView.OnCloseListener {
    public static final AlwaysCloseListener INSTANCE = new AlwaysCloseListener();

    public AlwaysCloseListener() {
    }

    @Override
    public final boolean onClose() {
        return true;
    }
}
