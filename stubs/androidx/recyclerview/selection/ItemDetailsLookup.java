// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven): ItemDetailsLookup.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Finds the item under a touch event. */
public abstract class ItemDetailsLookup<K> {

    @Nullable
    public abstract ItemDetails<K> getItemDetails(@NonNull MotionEvent e);

    final boolean overItemWithSelectionKey(@NonNull MotionEvent e) {
        ItemDetails<K> item = getItemDetails(e);
        return item != null && item.getSelectionKey() != null;
    }

    /** Position and selection key of one item. */
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public boolean hasSelectionKey() {
            return getSelectionKey() != null;
        }

        @Nullable
        public abstract K getSelectionKey();

        public boolean inSelectionHotspot(@NonNull MotionEvent e) {
            return false;
        }

        public boolean inDragRegion(@NonNull MotionEvent e) {
            return false;
        }
    }
}
