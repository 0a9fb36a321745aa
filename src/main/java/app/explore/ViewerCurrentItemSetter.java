/*
 * Records the given MediaItem2 as the viewer model's currentItem, then forwards it to the wrapped
 * listener. The assignment comes first, so a listener that reads currentItem back from the model
 * already sees the new item.
 */
package app.explore;

import com.zalvatro.storage.viewmodel.ViewerPagerViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import media.MediaItem2;

public final class ViewerCurrentItemSetter extends Lambda implements Function1 {
    public final Function1<MediaItem2, Unit> listener;
    public final ViewerPagerViewModel viewerModel;
    public ViewerCurrentItemSetter(ViewerPagerViewModel viewerModel, Function1<? super MediaItem2, Unit> listener) {
        super(1);
        this.viewerModel = viewerModel;
        this.listener = (Function1<MediaItem2, Unit>) listener;
    }

    public Object invoke(Object obj) {
        MediaItem2 it = (MediaItem2) obj;
        // The cast assumes the argument is a MediaItem2; any other type throws ClassCastException
        // before the model changes.
        viewerModel.currentItem = it;
        listener.invoke(it);
        return Unit.INSTANCE;
    }
}
