/*
 * Builds an ordered list of GIFs to merge and starts the merge. Items live in the gifs list, which
 * GifListAdapter renders and ItemTouchCallback changes: dragging by the handle reorders it, and
 * swiping removes an entry and updates the floating button and the empty hint. onViewCreated wires
 * the recycler, the touch helper and two observers on MergeViewModel, and the touch callbacks
 * depend on the adapter it creates. Picked URIs go to the view model's addGifsToMerge. When
 * content is ready an output size dialog is shown, and startMerge hands the list and outputSize to
 * MergeGifsTask on the IO dispatcher, then opens a preview or shows a snackbar.
 */
package com.zalvatro.mediaeditor.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.util.State;
import androidx.viewbinding.ViewBindings;

import app.databinding.MergeItemBinding;
import app.encode.MergeGifsTask;
import app.explore.SingleLiveEvent;
import app.format.FormatUtils;
import model.MergeItem;
import app.ui.BaseRecyclerFragment;
import app.ui.DialogClickListener2;
import app.ui.DragTouchListener;
import app.ui.MergeDialogClickListener;
import app.ui.MergeObserver;
import app.viewer.SnackbarBaseFragment;

import com.bumptech.glide.Glide;
import com.zalvatro.mediaeditor.viewmodel.MergeViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class MergeFragment extends BaseRecyclerFragment {
    public final class FragmentHolder {
        // gives the static touch callback access to the enclosing fragment
        MergeFragment getFragment() {
            return MergeFragment.this;
        }
    }

    /**
     * Holds no copy of the items: the count and bound item come from the fragment's current gifs
     * list, so whoever changes that list must notify this adapter.
     */
    public final class GifListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ItemTouchHelper touchHelper;

        public GifListAdapter(ItemTouchHelper touchHelper) {
            super();
            this.touchHelper = touchHelper;
        }

        @Override
        public int getItemCount() {
            return MergeFragment.this.gifs.size();
        }

        @Override
        @SuppressLint(value={"ClickableViewAccessibility"})
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind loads the item's URI as a bitmap into the thumbnail with Glide and fills
            // the labels. The subtitle uses Locale.ROOT so the dimensions always use ASCII digits,
            // giving text such as <size>    480 x 270.
            GifViewHolder gifHolder = (GifViewHolder) holder;
            MergeItem item = MergeFragment.this.gifs.get(position);
            Glide.with(MergeFragment.this.requireContext()).asBitmap().load(item.uri).into(gifHolder.thumbnail);
            gifHolder.titleView.setText(item.title);
            TextView subtitle = gifHolder.subtitleView;
            Locale locale = Locale.ROOT;
            Object[] args = new Object[3];
            args[0] = FormatUtils.formatFileSize(item.fileSize);
            args[1] = item.width;
            args[2] = item.height;
            String text = String.format(locale, "%s    %d x %d", Arrays.copyOf(args, 3));
            subtitle.setText(text);
            ImageView handle = gifHolder.handleView;
            MergeFragment fragment = MergeFragment.this;
            // The touch listener is replaced on every bind with the holder now being bound,
            // because recycled rows are rebound to other positions.
            handle.setOnTouchListener(new DragTouchListener(fragment, this, holder));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_icon_text_handle, parent, false);
            // missingId is set before each lookup, so the exception names the first child missing
            // from the inflated row.
            int missingId = R.id.item_handle;
            ImageView itemHandle = (ImageView) ViewBindings.findChildViewById(view, R.id.item_handle);
            if(itemHandle != null) {
                missingId = R.id.item_image;
                ImageView itemImage = (ImageView) ViewBindings.findChildViewById(view, R.id.item_image);
                if(itemImage != null) {
                    missingId = R.id.item_subtext;
                    TextView itemSubtext = (TextView) ViewBindings.findChildViewById(view, R.id.item_subtext);
                    if(itemSubtext != null) {
                        missingId = R.id.item_text;
                        TextView itemText = (TextView) ViewBindings.findChildViewById(view, R.id.item_text);
                        if(itemText != null) {
                            ConstraintLayout layout = (ConstraintLayout) view;
                            MergeItemBinding binding = new MergeItemBinding(layout, itemHandle, itemImage, itemSubtext, itemText);
                            return new GifViewHolder(binding);
                        }
                    }
                }
            }
            String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
            throw new NullPointerException(message);
        }
    }

    /**
     * Static callback that reaches the fragment's list, adapter and binding only through its
     * FragmentHolder.
     */
    public static final class ItemTouchCallback extends ItemTouchHelper.Callback {
        public final FragmentHolder fragmentHolder;

        public ItemTouchCallback(FragmentHolder fragmentHolder) {
            super();
            this.fragmentHolder = fragmentHolder;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long press never starts a drag; in this code the row handle carries a
            // DragTouchListener instead.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // In ItemTouchHelper's constants, drag flags 3 are UP|DOWN and swipe flags 12 are
            // LEFT|RIGHT, so rows reorder vertically and are dismissed sideways.
            return ItemTouchHelper.Callback.makeMovementFlags(3, 12);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            FragmentHolder holder = this.fragmentHolder;
            int oldPosition = viewHolder.getBindingAdapterPosition();
            int newPosition = target.getBindingAdapterPosition();
            // Removing and then inserting moves the item and shifts the ones between: moving index
            // 0 to 2 in A, B, C gives B, C, A. Returning true tells the helper the move was
            // applied.
            MergeItem item = holder.getFragment().gifs.remove(oldPosition);
            holder.getFragment().gifs.add(newPosition, item);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = holder.getFragment().listAdapter;
            adapter.notifyItemMoved(oldPosition, newPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            FragmentHolder holder = this.fragmentHolder;
            int position = viewHolder.getBindingAdapterPosition();
            holder.getFragment().gifs.remove(position);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = holder.getFragment().listAdapter;
            adapter.notifyItemRemoved(position);
            MergeFragment fragment = holder.getFragment();
            // After removal the floating button shows only while more than one item remains, and
            // the empty hint shows while fewer than two do. Swiping one of two items therefore
            // hides the button and shows the hint.
            fragment.animateFabVisibility(fragment.gifs.size() > 1);
            MergeFragment hintFragment = holder.getFragment();
            int fewItems = hintFragment.gifs.size() >= 2 ? 0 : 1;
            hintFragment.getBinding().emptyView.setVisibility(fewItems == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Action state 1 is ItemTouchHelper's swipe state, so dragged rows keep full opacity.
            // Alpha falls with the swipe distance: a dX of half the recycler's width gives 0.5.
            if(actionState == 1) {
                // fade the item out while it is swiped away
                viewHolder.itemView.setAlpha(1f - Math.abs(dX) / ((float) recyclerView.getWidth()));
            }

            // The default drawing still applies the translation; only the alpha is added here.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * Keeps the row's views from MergeItemBinding so binding needs no view lookups.
     */
    public static final class GifViewHolder extends RecyclerView.ViewHolder {
        public final ImageView handleView;
        public final ImageView thumbnail;
        public final TextView titleView;
        public final TextView subtitleView;

        public GifViewHolder(MergeItemBinding binding) {
            super(binding.root);
            this.thumbnail = binding.itemImage;
            this.titleView = binding.itemText;
            this.subtitleView = binding.itemSubtext;
            this.handleView = binding.itemHandle;
        }
    }

    public static final int INITIAL_INDEX;
    /**
     * Created in onViewCreated; the touch callbacks dereference it.
     */
    public GifListAdapter listAdapter;
    public Size outputSize;
    /**
     * List position is the merge order handed to MergeGifsTask. The adapter and both touch
     * callbacks read and change this same instance.
     */
    public ArrayList<MergeItem> gifs;
    public final kotlin.Lazy viewModelLazy;
    public final boolean showDescription = true;
    public final int layoutRes;

    static {
        INITIAL_INDEX = 0;
    }

    public MergeFragment() {
        super();
        final class ViewModelInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
            ViewModelInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                ViewModel model = new ViewModelProvider(MergeFragment.this).get(MergeViewModel.class);
                return (MergeViewModel) model;
            }
        }
        // The view model is fetched lazily, on the first getViewModel call, through
        // ViewModelProvider scoped to this fragment rather than inside the constructor.
        this.viewModelLazy = kotlin.LazyKt.lazy(new ViewModelInitializer());
        this.gifs = new ArrayList<>();
        this.layoutRes = R.layout.layout_merge_desc;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same helper is attached to the recycler and handed to the adapter.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback(new FragmentHolder()));
        touchHelper.attachToRecyclerView(this.getBinding().projectRecycler);
        this.listAdapter = new GifListAdapter(touchHelper);
        RecyclerView recyclerView = this.getBinding().projectRecycler;
        // Orientation 1 is vertical, matching the vertical LinearLayoutManager.
        recyclerView.addItemDecoration(new DividerItemDecoration(this.requireContext(), 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        recyclerView.setAdapter(this.listAdapter);
        SingleLiveEvent mergedPath = this.getViewModel().mergeItems;
        LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
        // Both observers are bound to the view lifecycle, so they stop receiving when the view is
        // destroyed. MergeObserver gets 0 for mergeItems and 1 for loadingLiveData.
        mergedPath.observe(viewLifecycleOwner, new MergeObserver(this, 0));
        this.getViewModel().loadingLiveData.observe(this.getViewLifecycleOwner(), new MergeObserver(this, 1));
        this.getBinding().iconView.setImageResource(R.drawable.ic_merge);
    }

    @Override
    public boolean allowMultipleSelection() {
        // Always true, since showDescription is a final field set to true.
        return this.showDescription;
    }

    @Override
    public int getLayoutResId() {
        return this.layoutRes;
    }

    public final MergeViewModel getViewModel() {
        return (MergeViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Launches MergeGifsTask in a new IO coroutine scope that is not bound to the fragment's
     * lifecycle, so the callback can run after the fragment has lost its activity.
     */
    public final void startMerge() {
        MergeViewModel viewModel = this.getViewModel();
        ArrayList<MergeItem> items = this.gifs;
        Size size = this.outputSize;
        final class MergeCallback extends Lambda implements Function1 {
            MergeCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object result) {
                String path = (String) result;
                // A result that arrives after the fragment has lost its activity is dropped.
                if(MergeFragment.this.getActivity() == null) {
                    return kotlin.Unit.INSTANCE;
                }

                Log.d("XXX", "Merged GIF is saved at " + path);
                // A null path leads to a snackbar with the failure message; any other path opens
                // the preview.
                if(path != null) {
                    MergeFragment.this.openPreview(path);
                }
                else {
                    BaseRecyclerFragment fragment = MergeFragment.this;
                    FrameLayout root = fragment.getBinding().rootView;
                    String message = MergeFragment.this.getString(R.string.failed_to_save_merged);
                    SnackbarBaseFragment.showSnackbarWithDefaults(fragment, root, message, 0, null, null, null, true, 60, null);
                }

                return kotlin.Unit.INSTANCE;
            }
        }
        MergeCallback callback = new MergeCallback();
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new MergeGifsTask(viewModel, items, size, callback, null));
    }

    @Override
    public void onContentReady() {
        // Each time content is ready, the output size dialog is shown.
        this.showOutputSizeDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        State.INSTANCE.log("Fragment view on " + "MergeFragment");
    }

    @Override
    public void onUriSelected(Uri uri) {
        // A single pick is wrapped in a one-item list so both selection paths share
        // addGifsToMerge.
        this.getViewModel().addGifsToMerge(kotlin.collections.CollectionsKt.listOf(uri));
    }

    @Override
    public void onUrisSelected(List<? extends Uri> uris) {
        this.getViewModel().addGifsToMerge(uris);
    }

    public final void showOutputSizeDialog() {
        // Offers two choices with the first one checked. Item clicks go to the shared
        // SIZE_MODE_LISTENER and OK goes to MergeDialogClickListener; Cancel has no listener and
        // only dismisses.
        AlertDialog dialog = new AlertDialog.Builder(this.requireContext()).setTitle(this.getString(R.string.gif_merge_output_size)).setSingleChoiceItems(new String[]{this.getString(R.string.gif_merge_output_size_combine), this.getString(R.string.gif_merge_output_size_unified)}, 0, DialogClickListener2.SIZE_MODE_LISTENER).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new MergeDialogClickListener(this, 0)).create();
        // create() builds the dialog's content, so the list view exists and its divider can be set
        // before show().
        dialog.getListView().setDividerHeight(this.getResources().getDimensionPixelSize(R.dimen.dialog_list_divider_height));
        dialog.show();
    }
}
