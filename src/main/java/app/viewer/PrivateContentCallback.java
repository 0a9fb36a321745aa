/*
 * Callback run with the Boolean result of an unlock attempt for a protected folder. On success it
 * marks the fragment unlocked and opens the folder, keeping its scroll position. Otherwise it
 * shows a snackbar saying the content is protected.
 */
package app.viewer;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import media.MediaItem2;
import app.storage.document.DialogUtils;
import com.zalvatro.storage.view.FileExploreFragment;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PrivateContentCallback extends Lambda implements Function1 {
    public final MediaItem2 item;
    public final FileExploreFragment fragment;

    public PrivateContentCallback(FileExploreFragment fileExploreFragment, MediaItem2 mediaItem2) {
        super(1);
        this.fragment = fileExploreFragment;
        this.item = mediaItem2;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        // The argument must be a Boolean; any other type fails the cast.
        if (((Boolean) obj).booleanValue()) {
            // The unlocked flag is set before the folder is opened.
            this.fragment.setUnlocked(true);
            this.fragment.openFolderKeepingScroll(this.item);
        } else {
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            CoordinatorLayout coordinatorLayout = this.fragment.getBinding().materialActionViewsContainer;
            Intrinsics.checkNotNullExpressionValue(coordinatorLayout, "binding.materialActionViewsContainer");
            String string = this.fragment.getString(R.string.private_content_is_protected_desc);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.priva…ontent_is_protected_desc)");
            // The snackbar is anchored in the binding's action-views container, with the
            // protected-content text and the helper's default options.
            DialogUtils.showSnackbarDefault(dialogUtils, coordinatorLayout, string, 0, null, null, 24);
        }
        // The awaiting flag is cleared on both paths, so a refused unlock does not leave the
        // fragment waiting.
        this.fragment.setAwaitingUnlock(false);
        return Unit.INSTANCE;
    }
}
