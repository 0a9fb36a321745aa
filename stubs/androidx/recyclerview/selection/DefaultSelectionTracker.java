// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven): the tracker
// that SelectionTracker.Builder builds, with its touch handling and adapter bridge.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the selected keys in the order they were added and changes them on long presses and taps,
 * which it reads through a touch listener that never consumes events. After each change it tells
 * the observers and posts an item redraw that carries SELECTION_CHANGED_MARKER. Unlike the
 * library's tracker, this stub has no range or band selection, no provisional selection, and no
 * saving or restoring of the selection through instance state.
 */
final class DefaultSelectionTracker<K> extends SelectionTracker<K> {
    private final Selection<K> mSelection = new Selection<>();
    private final List<SelectionObserver<K>> mObservers = new ArrayList<>();
    private final String mSelectionId;
    private final RecyclerView mRecyclerView;
    private final ItemKeyProvider<K> mKeyProvider;
    private final ItemDetailsLookup<K> mDetailsLookup;
    private final SelectionPredicate<K> mSelectionPredicate;

    DefaultSelectionTracker(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
            ItemDetailsLookup<K> detailsLookup, SelectionPredicate<K> selectionPredicate) {
        mSelectionId = selectionId;
        mRecyclerView = recyclerView;
        mKeyProvider = keyProvider;
        mDetailsLookup = detailsLookup;
        mSelectionPredicate = selectionPredicate;

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    onDataSetChanged();
                }
            });
        }
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(@NonNull MotionEvent e) {
                        ItemDetailsLookup.ItemDetails<K> item = mDetailsLookup.getItemDetails(e);
                        if (item != null && item.hasSelectionKey()) {
                            select(item.getSelectionKey());
                        }
                    }

                    @Override
                    public boolean onSingleTapUp(@NonNull MotionEvent e) {
                        if (!hasSelection()) {
                            return false;
                        }
                        if (!mDetailsLookup.overItemWithSelectionKey(e)) {
                            clearSelection();
                            return false;
                        }
                        K key = mDetailsLookup.getItemDetails(e).getSelectionKey();
                        if (isSelected(key)) {
                            deselect(key);
                        } else {
                            select(key);
                        }
                        return true;
                    }
                });
        // The events go on to the items as well, as with the library's own touch router.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    @Override
    public void addObserver(@NonNull SelectionObserver<K> observer) {
        mObservers.add(observer);
    }

    @Override
    public boolean hasSelection() {
        return !mSelection.isEmpty();
    }

    @NonNull
    @Override
    public Selection<K> getSelection() {
        return mSelection;
    }

    @Override
    public boolean setItemsSelected(@NonNull Iterable<K> keys, boolean selected) {
        boolean changed = false;
        for (K key : keys) {
            boolean itemChanged = selected
                    ? canSetState(key, true) && mSelection.mSelection.add(key)
                    : canSetState(key, false) && mSelection.mSelection.remove(key);
            if (itemChanged) {
                notifyItemStateChanged(key, selected);
            }
            changed |= itemChanged;
        }
        notifySelectionChanged();
        return changed;
    }

    @Override
    public boolean clearSelection() {
        if (!hasSelection()) {
            return false;
        }
        List<K> cleared = new ArrayList<>(mSelection.mSelection);
        mSelection.mSelection.clear();
        for (K key : cleared) {
            notifyItemStateChanged(key, false);
        }
        notifySelectionChanged();
        return true;
    }

    @Override
    public boolean isSelected(@NonNull K key) {
        return mSelection.contains(key);
    }

    @Override
    public boolean select(@NonNull K key) {
        if (mSelection.contains(key) || !canSetState(key, true)) {
            return false;
        }
        // Single-select trackers drop the earlier selection first.
        if (!mSelectionPredicate.canSelectMultiple() && hasSelection()) {
            List<K> cleared = new ArrayList<>(mSelection.mSelection);
            mSelection.mSelection.clear();
            for (K old : cleared) {
                notifyItemStateChanged(old, false);
            }
        }
        mSelection.mSelection.add(key);
        notifyItemStateChanged(key, true);
        notifySelectionChanged();
        return true;
    }

    @Override
    public boolean deselect(@NonNull K key) {
        if (!mSelection.contains(key) || !canSetState(key, false)) {
            return false;
        }
        mSelection.mSelection.remove(key);
        notifyItemStateChanged(key, false);
        notifySelectionChanged();
        return true;
    }

    /** After the adapter's data changed, keys that no longer map to an item are dropped. */
    private void onDataSetChanged() {
        for (SelectionObserver<K> observer : mObservers) {
            observer.onSelectionRefresh();
        }
        List<K> toRemove = new ArrayList<>();
        for (K key : mSelection) {
            int position = mKeyProvider.getPosition(key);
            RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
            if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount()) {
                toRemove.add(key);
            }
        }
        for (K key : toRemove) {
            mSelection.mSelection.remove(key);
            notifyItemStateChanged(key, false);
        }
        notifySelectionChanged();
    }

    private boolean canSetState(K key, boolean nextState) {
        return mSelectionPredicate.canSetStateForKey(key, nextState);
    }

    private void notifyItemStateChanged(final K key, boolean selected) {
        // The item is redrawn after the current layout pass, as the library's adapter bridge does.
        final int position = mKeyProvider.getPosition(key);
        if (position >= 0) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
                    if (adapter != null && position < adapter.getItemCount()) {
                        adapter.notifyItemChanged(position, SELECTION_CHANGED_MARKER);
                    }
                }
            });
        }
        for (SelectionObserver<K> observer : new ArrayList<>(mObservers)) {
            observer.onItemStateChanged(key, selected);
        }
    }

    private void notifySelectionChanged() {
        for (SelectionObserver<K> observer : new ArrayList<>(mObservers)) {
            observer.onSelectionChanged();
        }
    }

    @Override
    public String toString() {
        return "SelectionTracker{" + mSelectionId + ": " + mSelection + "}";
    }
}
