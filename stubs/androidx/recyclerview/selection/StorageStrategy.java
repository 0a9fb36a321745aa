// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven): StorageStrategy.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

/** The type of the selection keys. */
public abstract class StorageStrategy<K> {
    private final Class<K> mType;

    public StorageStrategy(@NonNull Class<K> type) {
        mType = type;
    }

    public static @NonNull StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<Long>(Long.class) {
        };
    }
}
