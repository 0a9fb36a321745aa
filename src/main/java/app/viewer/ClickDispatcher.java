/*
 * Routes a view click to an ItemBrowseFragment: kind 0 calls onSelectionStart, and any other kind
 * calls onSelectionEnd.
 */
package app.viewer;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final ItemBrowseFragment owner;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.onSelectionStart();
                return;
            case 1:
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.onSelectionEnd();
                return;
        }
    }

    /**
     * Kind is stored as given, and any value other than 0 behaves like 1.
     */
    public ClickDispatcher(ItemBrowseFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

}
