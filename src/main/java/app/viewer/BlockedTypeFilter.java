/*
 * Invoked once per media item, it adds the item to the caller's list when the item's type, mapped
 * through MediaItem2.CREATOR.typeOf, is among MediaConstants.getFileExtensions(). Other items are
 * ignored.
 */
package app.viewer;

import app.core.MediaConstants;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import media.MediaItem2;

import java.util.ArrayList;

public final class BlockedTypeFilter extends Lambda implements Function1 {

    /**
     * The caller's list, filled in place and shared by reference.
     */
    public final ArrayList<MediaItem2> accepted;

    public BlockedTypeFilter(ArrayList<MediaItem2> arrayList) {
        super(1);
        accepted = arrayList;
    }

    @Override
    public Object invoke(Object obj) {
        MediaItem2 mediaFile = (MediaItem2) obj;
        Intrinsics.checkNotNullParameter(mediaFile, "it");
        // An item whose mapped type is not in the array is skipped, and the result is always Unit.
        if (kotlin.collections.ArraysKt.contains(MediaConstants.getFileExtensions(), MediaItem2.CREATOR.typeOf(mediaFile.getType()))) {
            accepted.add(mediaFile);
        }
        return Unit.INSTANCE;
    }
}
