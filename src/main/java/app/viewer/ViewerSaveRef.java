/*
 * One-argument function bound to the ViewerPagerFragment given at construction; invoke forwards
 * that fragment and the MediaItem2 argument to the static onSaveResult, while the name and
 * signature strings only describe the reference.
 */
package app.viewer;

import com.zalvatro.storage.view.ViewerPagerFragment;

import media.MediaItem2;

public final class ViewerSaveRef extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    public ViewerSaveRef(Object obj) {
        super(1, obj, ViewerPagerFragment.class, "onWebItemSaveOperationComplete", "onWebItemSaveOperationComplete(Lcom/zalvatro/storage/model/Item;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        ViewerPagerFragment.onSaveResult((ViewerPagerFragment) this.receiver, (MediaItem2) obj);
        return kotlin.Unit.INSTANCE;
    }
}
