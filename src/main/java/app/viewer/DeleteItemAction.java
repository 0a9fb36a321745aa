/*
 * Deletes the held item's Uri through the fragment's content resolver, then calls deleteCurrent on
 * the pager and returns Unit. The delete happens only when something invokes this function.
 */
package app.viewer;

import com.zalvatro.storage.view.ViewerPagerFragment;

import media.MediaItem2;

public final class DeleteItemAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final MediaItem2 item;
    public final ViewerPagerFragment fragment;

    public Object invoke() {
        this.fragment.requireContext().getContentResolver().delete(this.item.getUri(), null, null);
        ViewerPagerFragment var10000 = this.fragment;
        int var1 = ViewerPagerFragment.NO_OFFSET;
        var10000.deleteCurrent();
        return kotlin.Unit.INSTANCE;
    }

    public DeleteItemAction(ViewerPagerFragment fragment, MediaItem2 item) {
        super(0);
        this.fragment = fragment;
        this.item = item;
    }
}
