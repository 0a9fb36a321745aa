/*
 * Runnable that performs one deferred step on a ViewerItemFragment, chosen by kind. Kind 0 asks
 * the pager fragment to proceed to the next frame from this item's position. Any other kind gives
 * the control bar container focus and attaches the fragment's key listener.
 */
package app.viewer;

import android.widget.RelativeLayout;

import databinding.ControlBarBinding;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredViewAction implements Runnable {
    public final int kind;
    public final ViewerItemFragment owner;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // The item's current position is read when the runnable runs, not when it is
                // created.
                owner.getPagerFragment().proceedToNextFrame(owner.position, true);
                return;
            case 1:
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Set the container
                ControlBarBinding media = owner.binding;
                // The binding must exist by the time this runs; if it is null, an
                // uninitialized-property exception is thrown instead.
                if (media != null) {
                    RelativeLayout container = media.container;
                    // The container is made focusable in touch mode before requestFocus so that it
                    // can take focus and deliver key events to the listener.
                    container.setFocusableInTouchMode(true);
                    container.requestFocus();
                    container.setOnKeyListener(owner.keyListener);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

        }
    }

    public DeferredViewAction(ViewerItemFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

}
