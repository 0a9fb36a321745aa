package sort;

import java.util.Comparator;

import media.MediaItem2;

/**
 * Orders items by name, ignoring case; names differing only in case are ordered by their exact
 * text, so the order is total.
 */
public final class ItemComparator implements Comparator<MediaItem2> {
    public static final ItemComparator INSTANCE = new ItemComparator();

    private ItemComparator() {
    }

    @Override
    public int compare(MediaItem2 a, MediaItem2 b) {
        String nameA = a.getName();
        String nameB = b.getName();
        int result = String.CASE_INSENSITIVE_ORDER.compare(nameA, nameB);
        return result != 0 ? result : nameA.compareTo(nameB);
    }
}
