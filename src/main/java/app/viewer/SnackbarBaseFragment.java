/*
 * Fragment base that adds snackbar helpers and a press-back-twice-to-quit rule. Subclasses supply
 * the anchor view and may override the shown and dismissed hooks. The shared callback removes
 * itself on dismissal and calls onSnackbarDismissed, while each show path calls onSnackbarShown.
 */
package app.viewer;

import android.content.SharedPreferences;
import android.view.View;

import app.core.AppConfig;
import app.ui.ClickDispatcher;

import com.google.android.material.snackbar.Snackbar;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Objects;

public abstract class SnackbarBaseFragment extends BaseViewBindingFragment {
    public Snackbar snackbar;
    public final Snackbar.Callback snackbarCallback = new Snackbar.Callback() {

        @Override
        public void onShown(Snackbar sb) {
            super.onShown(sb);
        }

        @Override
        public void onDismissed(Snackbar transientBottomBar, int event) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(transientBottomBar, "transientBottomBar");
            super.onDismissed(transientBottomBar, event);
            // Detaches from the snackbar that was just dismissed, then runs the subclass hook.
            transientBottomBar.removeCallback(this);
            SnackbarBaseFragment.this.onSnackbarDismissed();
        }
    };

    public static void showSnackbarWithDefaults(SnackbarBaseFragment fragment, View view, String message, int duration, String actionMsg, View.OnClickListener onClickListener, Snackbar.Callback callback, boolean closable, int defaultsMask, Object unused) {
        // Defaults by bit: 4 sets duration LENGTH_SHORT, 8 sets action text "OK", 32 attaches the
        // shared callback, 64 hides the close action.
        int snackbarDuration = (defaultsMask & 4) != 0 ? Snackbar.LENGTH_SHORT : duration;
        String actionText = (defaultsMask & 8) != 0 ? "OK" : actionMsg;
        // Bit 32 swaps in this fragment's own callback, so the dismissal reaches
        // onSnackbarDismissed.
        Snackbar.Callback snackbarCallback = (defaultsMask & 32) != 0 ? fragment.snackbarCallback : callback;
        boolean showClose = (defaultsMask & 64) != 0 ? false : closable;
        Objects.requireNonNull(fragment);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionText, "actionMsg");
        Snackbar make = Snackbar.make(view, message, snackbarDuration);
        make.addCallback(snackbarCallback);
        if (showClose) {
            // The close button's click goes through a ClickDispatcher that holds this snackbar.
            make.setAction(view.getContext().getString(R.string.close), new ClickDispatcher(make));
        }
        make.show();
        fragment.onSnackbarShown();
    }

    @Override
    public boolean handleBack() {
        SharedPreferences sharedPreferences = AppConfig.prefs;
        if (sharedPreferences == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("pref");
            throw null;
        }
        String backTwiceKey = AppConfig.KEY_BACK_TWICE_TO_QUIT;
        if (backTwiceKey == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("KEY_BACK_TWICE_TO_QUIT");
            throw null;
        } else if (sharedPreferences.getBoolean(backTwiceKey, true)) {
            Snackbar snackbar = this.snackbar;
            if (snackbar != null) {
                kotlin.jvm.internal.Intrinsics.checkNotNull(snackbar);
                // A second press while the prompt is still on screen finishes the activity; once
                // the prompt has gone, the next press shows a new one.
                if (snackbar.isShown()) {
                    requireActivity().finish();
                    return true;
                }
            }
            Snackbar make = Snackbar.make(getSnackbarAnchor(), R.string.click_again_to_exit, Snackbar.LENGTH_SHORT);
            make.addCallback(this.snackbarCallback);
            make.show();
            onSnackbarShown();
            // Kept so the next press can check whether this prompt is still shown.
            this.snackbar = make;
            return true;
        } else {
            requireActivity().finish();
            return true;
        }
    }

    public abstract View getSnackbarAnchor();

    public void onSnackbarShown() {
    }

    public void onSnackbarDismissed() {
    }
}
