// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven): ItemKeyProvider.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Maps selection keys to adapter positions and back. */
public abstract class ItemKeyProvider<K> {
    /** Keys are known for every item of the adapter. */
    public static final int SCOPE_MAPPED = 0;
    /** Keys are known only for items currently bound to views. */
    public static final int SCOPE_CACHED = 1;

    private final int mScope;

    protected ItemKeyProvider(int scope) {
        mScope = scope;
    }

    @Nullable
    public abstract K getKey(int position);

    public abstract int getPosition(@NonNull K key);
}
