package media;

import com.zalvatro.storage.data.ContentItem;
import com.zalvatro.storage.repository.ContentGroup;

import java.util.Comparator;

/**
 * Orders media items or content groups by one key. direction 1 sorts ascending, -1 descending.
 * kind selects the key: 3 size, 4 name (ignoring case), 5 date. For a group the size is its
 * total length and the date is the newest time among its items. Equal keys are ordered by name,
 * ascending, so the order does not depend on the input order.
 */
public final class SortComparator<T> implements Comparator<T> {
    static final int KIND_SIZE = 3;
    static final int KIND_NAME = 4;
    static final int KIND_DATE = 5;

    private final int direction;
    private final int kind;

    public SortComparator(int direction, int kind) {
        if (kind != KIND_SIZE && kind != KIND_NAME && kind != KIND_DATE) {
            throw new IllegalArgumentException("Unknown sort kind " + kind);
        }
        this.direction = direction < 0 ? -1 : 1;
        this.kind = kind;
    }

    @Override
    public int compare(T a, T b) {
        int result;
        switch (kind) {
            case KIND_SIZE:
                result = Long.compare(sizeOf(a), sizeOf(b));
                break;
            case KIND_DATE:
                result = Long.compare(timeOf(a), timeOf(b));
                break;
            default:
                result = compareNames(nameOf(a), nameOf(b));
                return direction * result;
        }
        if (result != 0) {
            return direction * result;
        }
        return compareNames(nameOf(a), nameOf(b));
    }

    static int compareNames(String a, String b) {
        int result = String.CASE_INSENSITIVE_ORDER.compare(a, b);
        return result != 0 ? result : a.compareTo(b);
    }

    private static String nameOf(Object o) {
        if (o instanceof MediaItem2) {
            return ((MediaItem2) o).getName();
        }
        return ((ContentGroup) o).name;
    }

    private static long sizeOf(Object o) {
        if (o instanceof MediaItem2) {
            return ((MediaItem2) o).getLength();
        }
        return ((ContentGroup) o).size;
    }

    private static long timeOf(Object o) {
        if (o instanceof MediaItem2) {
            return ((MediaItem2) o).getTime();
        }
        long newest = Long.MIN_VALUE;
        for (ContentItem item : ((ContentGroup) o).items) {
            newest = Math.max(newest, item.getTime());
        }
        return newest;
    }
}
