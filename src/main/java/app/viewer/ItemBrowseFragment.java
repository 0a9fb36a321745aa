/*
 * Provides a base fragment for a browsable item list. It builds its view binding from one layout,
 * runs a contextual action mode for multi-selection, keeps a radio-style sort menu in step with
 * the subclass's sort mode, and shows a paste toolbar and two floating buttons on demand.
 * Subclasses supply the view model, the sort mode and the action menu. They must also assign
 * viewAdapter and selectionTracker before those getters are used, because the getters throw while
 * the fields are null. The binding exists only from onCreateView onward, and a receiver registered
 * in onCreate makes the view model reload whenever the viewer reports a deleted item.
 */
package app.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;
import androidx.util.State;
import androidx.viewbinding.ViewBindings;

import app.format.InsetsListener;
import com.zalvatro.storage.viewmodel.ItemBrowseViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalvenor.huangwei.gifviewerfree.R;
import databinding.ItemBrowseBinding;
import media.MediaItem2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own ActionMode.Callback, so actionMode always reflects the contextual mode this
 * fragment set up and is null once that mode ends.
 */
public abstract class ItemBrowseFragment extends SnackbarBaseFragment implements ActionMode.Callback {
    public ItemBrowseBinding binding;

    public RecyclerView.Adapter<RecyclerView.ViewHolder> viewAdapter;

    /**
     * Keys are adapter item ids, the same values getSelectedItemIds passes to isSelected.
     */
    public SelectionTracker<Long> selectionTracker;

    /**
     * Set in onCreateActionMode and reset to null in onDestroyActionMode, so a non-null value
     * means a contextual mode is showing.
     */
    public ActionMode actionMode;

    /**
     * Mode for the default sort entry and for any id that sortModeOf does not recognise.
     */
    public static final int SORT_NONE = 0x0;

    /**
     * Every sort entry in menu order; onPrepareOptionsMenu calls findItem on each id, so all seven
     * must exist in the inflated options menu or findItem returns null.
     */
    public final ArrayList<Integer> sortMenuIds = kotlin.collections.CollectionsKt.arrayListOf(new Integer[]{
        R.id.menu_sort_default,
        R.id.menu_sort_name_ascend,
        R.id.menu_sort_name_descend,
        R.id.menu_sort_date_ascend,
        R.id.menu_sort_date_descend,
        R.id.menu_sort_size_ascend,
        R.id.menu_sort_size_descend
    });

    public abstract int getSortMode();

    public abstract void setSortMode(int mode);

    /**
     * Numbers the sort entries 1 through 6 in list order after the default entry. For example, the
     * descending-name id gives 2, while the default entry and any unknown id give SORT_NONE. The
     * subclass's getSortMode must use this same numbering for the checked icon and change
     * detection to work.
     */
    public final int sortModeOf(int menuId) {
        if (menuId == R.id.menu_sort_name_ascend) {
            return 0x1;
        } else if (menuId == R.id.menu_sort_name_descend) {
            return 0x2;
        } else if (menuId == R.id.menu_sort_date_ascend) {
            return 0x3;
        } else if (menuId == R.id.menu_sort_date_descend) {
            return 0x4;
        } else if (menuId == R.id.menu_sort_size_ascend) {
            return 0x5;
        } else if (menuId == R.id.menu_sort_size_descend) {
            return 0x6;
        } else {
            return SORT_NONE;
        }
    }

    /**
     * Empty by default; subclasses override these to react when a selection begins or ends.
     */
    public void onSelectionStart() {

    }

    public void onSelectionEnd() {

    }

    /**
     * Reloads the view model on each matching broadcast; the log tag is fixed and does not name
     * the subclass.
     */
    public final BroadcastReceiver itemDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NaviFragment", "Item deleted in viewer, reload");
            getViewModel().reload();
        }
    };

    public abstract ItemBrowseViewModel getViewModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the activity here and unregistered in onDestroy, so the receiver lives as
        // long as the fragment itself, not just its view.
        requireActivity().registerReceiver(
            itemDeletedReceiver, new IntentFilter("item_deleted_in_viewer")
        );
    }

    public abstract int getActionMenuRes();

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so other code can finish the mode; onDestroyActionMode clears it again.
        this.actionMode = mode;

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(getActionMenuRes(), menu);

        // The drawer stays locked for as long as the contextual mode is active;
        // onDestroyActionMode unlocks it.
        setDrawerLocked(true);

        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        this.actionMode = null;

        // The selection is cleared however the mode ends, so the tracker never keeps items
        // selected with no action mode to act on them.
        getSelectionTracker().clearSelection();
        setDrawerLocked(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_item_browse, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each sort entry gets the checked icon only when its mode equals the current one. For
        // example, with mode 3 only the ascending-date entry is checked, and with SORT_NONE only
        // the default entry is.
        int sort = getSortMode();

        Iterator<Integer> localIterator = sortMenuIds.iterator();
        while(localIterator.hasNext()) {
            int id = (Integer)localIterator.next();

            menu.findItem(id).setIcon(
                sortModeOf(id) == sort ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload logs the request with the subclass name, asks the view model to reload, and
        // consumes the event.
        if (item.getItemId() == R.id.menu_reload) {
            State.INSTANCE.log(kotlin.jvm.internal.Intrinsics.stringPlus(getClass().getSimpleName(), " request to reload current contents"));
            getViewModel().reload();

            return true;
        } else if (sortMenuIds.contains(item.getItemId())) {
            int sort = sortModeOf(item.getItemId());

            // Only an actual change stores the mode, logs it and invalidates the menu, which
            // reruns onPrepareOptionsMenu to move the checked icon. Picking the current mode again
            // does nothing but is still consumed.
            if (getSortMode() != sort) {
                setSortMode(sort);

                StringBuilder sb;

                sb = new StringBuilder();
                sb.append(getClass().getSimpleName());
                sb.append(" set sort method to ");
                sb.append(sort);

                State.INSTANCE.log(sb.toString());

                requireActivity().invalidateOptionsMenu();
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the action menu was not changed here.
        return false;
    }

    /**
     * Throws an UninitializedPropertyAccessException naming viewAdapter until a subclass sets it;
     * getSelectionTracker and getBinding follow the same pattern.
     */
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> getViewAdapter() {
        RecyclerView.Adapter<RecyclerView.ViewHolder> viewAdapter = this.viewAdapter;
        if (viewAdapter != null) {
            return viewAdapter;
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewAdapter");
            throw null;
        }
    }

    public final SelectionTracker<Long> getSelectionTracker() {
        SelectionTracker<Long> selectionTracker = this.selectionTracker;
        if (selectionTracker != null) {
            return selectionTracker;
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("selectionTracker");
            throw null;
        }
    }

    /**
     * Collects adapter item ids, optionally limited to a view type. Bit 0x1 of i replaces
     * selectionOnly with false, and bit 0x2 replaces viewType with RecyclerView.INVALID_TYPE, so a
     * caller can take either default.
     */
    public static List<Long> getSelectedItemIds(ItemBrowseFragment fragment, boolean selectionOnly, int viewType, int i, Object obj) {
        if ((i & 0x1) != 0) {
            selectionOnly = false;
        }
        if ((i & 0x2) != 0) {
            viewType = RecyclerView.INVALID_TYPE;
        }

        ArrayList<Long> items = new ArrayList<>();

        kotlin.Pair<Integer, Integer> frame;
        // In selection mode the range runs from the first selected position to one past the last.
        // For example, selections at 2 and 5 give frame (2, 6), visiting positions 2 to 5. With
        // nothing selected both ends stay -1 and the loop below adds nothing.
        if (selectionOnly) {
            // First selected position, or -1
            int first = -1;
            int itemCount = fragment.getViewAdapter().getItemCount();
            for (int pos = 0; pos < itemCount; ++pos) {
                if (fragment.getSelectionTracker().isSelected(fragment.getViewAdapter().getItemId(pos))) {
                    first = pos;
                    break;
                }
            }

            // One past the last selected position, searching downwards from the last item, or -1
            int last = -1;
            for (int pos = fragment.getViewAdapter().getItemCount() - 1; pos >= 0; --pos) {
                if (fragment.getSelectionTracker().isSelected(fragment.getViewAdapter().getItemId(pos))) {
                    last = pos + 1;
                    break;
                }
            }

            frame = new kotlin.Pair<Integer, Integer>(first, last);
        } else {
            // Otherwise the frame is the whole adapter, from 0 to getItemCount.
            frame = new kotlin.Pair<Integer, Integer>(0, fragment.getViewAdapter().getItemCount());
        }

        for(int i2 = (frame.getFirst()).intValue(); i2 < (frame.getSecond()).intValue(); ++i2) {
            // A negative viewType, such as the INVALID_TYPE default of -1, turns the type filter
            // off; otherwise only positions whose view type matches are added.
            if (viewType < 0 || fragment.getViewAdapter().getItemViewType(i2) == viewType) {
                items.add(fragment.getViewAdapter().getItemId(i2));
            }
        }

        return items;
    }

    /**
     * Set by showPasteToolbar; hidePasteToolbar puts pasteItems back to null but leaves pasteCut
     * as it was.
     */
    public boolean pasteCut = false;

    public List<? extends MediaItem2> pasteItems = null;

    public final void showPasteToolbar(List<? extends MediaItem2> items, boolean cut, kotlin.jvm.functions.Function0<Boolean> onPaste) {
        // inflateMenu adds to the existing menu, so hidePasteToolbar has to clear it before the
        // next show or the entries would appear twice.
        getBinding().pasteToolbar.inflateMenu(R.menu.menu_item_paste);
        getBinding().pasteToolbar.setOnMenuItemClickListener(
            new CallbackAdapter(onPaste, this));

        pasteCut = cut;
        pasteItems = items;

        getBinding().pasteToolbar.setVisibility(View.VISIBLE);
    }

    public final void hidePasteToolbar() {
        // Clearing here is what lets the next showPasteToolbar inflate the menu onto an empty
        // toolbar.
        getBinding().pasteToolbar.getMenu().clear();
        getBinding().pasteToolbar.setVisibility(View.GONE);

        pasteItems = null;
    }

    /**
     * Bit 0x2 of i replaces icon with the play icon. INVISIBLE rather than GONE keeps the button's
     * space in the layout, and the icon is set only when the button is shown.
     */
    public static void setPlayFabVisible(ItemBrowseFragment fragment, boolean visible, int icon, int i, Object obj) {
        if ((i & 0x2) != 0) {
            icon = R.drawable.ic_play_arrow;
        }
        fragment.getBinding().fab1.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            fragment.getBinding().fab1.setImageResource(icon);
        }
    }

    /**
     * Uses the same default mechanism for the second button: bit 0x2 of i swaps in the edit icon,
     * then the call goes to setEditFabVisible.
     */
    public static void setEditFabVisibleDefault(ItemBrowseFragment fragment, boolean visible, int icon, int i, Object obj) {
        if ((i & 0x2) != 0) {
            icon = R.drawable.ic_image_edit;
        }

        fragment.setEditFabVisible(visible, icon);
    }

    public final void setEditFabVisible(boolean visible, int icon) {
        getBinding().fab2.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            getBinding().fab2.setImageResource(icon);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");

        // Makes the host call this fragment's options-menu callbacks above.
        setHasOptionsMenu(true);

        // Inflated without a parent; the root must be a FrameLayout because it is cast below.
        final View v = inflater.inflate(R.layout.fragment_item_browse, null, false);
        // id always holds the view being looked up, so when a lookup returns null the exception
        // names the first missing view. For example, it names fab2 when fab1 was found but fab2
        // was not.
        int id = R.id.fab1;
        FloatingActionButton fab1 = (FloatingActionButton)ViewBindings.findChildViewById(v, R.id.fab1);
        if(fab1 != null) {
            id = R.id.fab2;
            FloatingActionButton fab2 = (FloatingActionButton)ViewBindings.findChildViewById(v, R.id.fab2);
            if(fab2 != null) {
                id = R.id.fabMargin;
                View fabMargin = ViewBindings.findChildViewById(v, R.id.fabMargin);
                if(fabMargin != null) {
                    FrameLayout frameLayout = (FrameLayout)v;

                    id = R.id.materialActionViewsContainer;
                    CoordinatorLayout materialActionViewsContainer = (CoordinatorLayout)ViewBindings.findChildViewById(v, R.id.materialActionViewsContainer);
                    if(materialActionViewsContainer != null) {
                        id = R.id.pasteToolbar;
                        Toolbar pasteToolbar = (Toolbar)ViewBindings.findChildViewById(v, R.id.pasteToolbar);
                        if(pasteToolbar != null) {
                            id = R.id.recyclerView;
                            RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(v, R.id.recyclerView);
                            if(recyclerView != null) {
                                id = R.id.viewHeader;
                                ViewStub viewHeader = (ViewStub)ViewBindings.findChildViewById(v, R.id.viewHeader);
                                if(viewHeader != null) {
                                    // The root FrameLayout is passed twice, as the binding's root
                                    // view and as its frame layout field.
                                    binding = new ItemBrowseBinding(frameLayout, fab1, fab2, fabMargin, frameLayout, materialActionViewsContainer, pasteToolbar, recyclerView, viewHeader);

                                    return getBinding().rootView;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only after a failed lookup; the message carries the resource name of the id left
        // in id.
        throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(id)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // Apply insets padding to recycler list view
        RecyclerView recyclerView = getBinding().recyclerView;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.recyclerView");
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, new InsetsListener(new Rect(0, -1, 0, 0), false));

        // Add margin to paste banner
        Toolbar pasteToolbar = getBinding().pasteToolbar;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pasteToolbar, "binding.pasteToolbar");
        ViewCompat.setOnApplyWindowInsetsListener(pasteToolbar, new InsetsListener(false, new Rect(2, -1, 2, 16)));

        // Apply insets padding to material container view
        CoordinatorLayout materialContainer = getBinding().materialActionViewsContainer;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(materialContainer, "binding.materialActionViewsContainer");
        ViewCompat.setOnApplyWindowInsetsListener(materialContainer, new InsetsListener(new Rect(0, -1, 0, 0), true));

        // Set up fab click listeners
        getBinding().fab1.setOnClickListener(new ClickDispatcher(this, 0));
        getBinding().fab2.setOnClickListener(new ClickDispatcher(this, 1));
    }

    /**
     * Valid only after onCreateView has assigned the binding; before that it throws.
     */
    public final ItemBrowseBinding getBinding() {
        ItemBrowseBinding itemBrowseBinding = this.binding;
        if (itemBrowseBinding != null) {
            return itemBrowseBinding;
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        requireActivity().unregisterReceiver(itemDeletedReceiver);
    }

    @Override
    public View getSnackbarAnchor() {
        // Snackbars are anchored to the coordinator container from the binding.
        CoordinatorLayout materialContainer = getBinding().materialActionViewsContainer;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(materialContainer, "binding.materialActionViewsContainer");

        return materialContainer;
    }
}
