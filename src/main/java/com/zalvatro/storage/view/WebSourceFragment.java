/*
 * Shows the web sources in a RecyclerView, with a floating button that toggles a bottom sheet of
 * add options over a dimming shutter. onCreateView binds the inflated layout into a
 * WebListBinding. onViewCreated then wires insets, click listeners, the adapter, the LiveData
 * observer and an IO-dispatcher refresh coroutine. The view model is created lazily from this
 * fragment's own ViewModelStore through ViewModelStoreProducer and FragmentOwnerProducer. Row taps
 * go to OpenWebSourceHandler and delete buttons to DeleteWebSourceHandler, both indexing the
 * adapter's webSources. Sheet state, shutter visibility and the fab icon are changed together by
 * toggleBottomSheet and collapseBottomSheet.
 */
package com.zalvatro.storage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.zalvatro.storage.data.WebSource;
import com.zalvatro.storage.viewmodel.WebSourceViewModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalvenor.huangwei.gifviewerfree.R;

import databinding.BottomSheetLayoutBinding;
import databinding.WebListBinding;

import app.edit.DispatchClickListener;
import app.explore.RefreshWebSourcesCoroutine;
import app.format.InsetsListener;
import app.ui.LiveDataObserver;
import app.viewer.ItemViewHolder;
import app.viewer.SnackbarBaseFragment;
import app.viewer.WebSourceClickListener;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;

/**
 * A fragment showing the list of content browsable web sites.
 */
public final class WebSourceFragment extends SnackbarBaseFragment {

    public static final int INITIAL_VALUE = 0;
    private final Lazy viewModelLazy;

    {
        // The instance initializer runs before the constructor body, so the lazy exists from
        // construction, but the view model is only built on the first getViewModel call. The store
        // comes from this fragment, scoping the model to it. The null factory producer makes
        // createViewModelLazy fall back to the fragment's default factory.
        viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(
                this,
                Reflection.getOrCreateKotlinClass(WebSourceViewModel.class),
                new ViewModelStoreProducer(new FragmentOwnerProducer(
                        this)), () -> getDefaultViewModelCreationExtras(), null);
    }

    /**
     * Fallback in milliseconds; onCreateView replaces it with the platform short animation time
     * before any shutter fade uses it.
     */
    private long animDuration = 240;

    /**
     * Assigned in onViewCreated; handleBack, collapseBottomSheet and toggleBottomSheet dereference
     * it, so none may run before the view is created.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;

    /**
     * Binding to the layout file of fragment.
     */
    private WebListBinding binding;

    /**
     * Adapter to store data to show in list view.
     */
    public final WebSourceAdapter adapter = new WebSourceAdapter();

    @Override
    public boolean handleBack() {
        // An expanded sheet is collapsed with animation instead of leaving the screen; either
        // branch returns true, so the back press always counts as handled.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            collapseBottomSheet(true);
        } else {
            super.handleBack();
        }
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Inflated without a parent, so the returned root is attached by the fragment system
        // rather than here.
        View v = inflater.inflate(R.layout.fragment_web_list, null, false);

        // bind the views one by one, reporting the first required view that is missing
        int missingId = R.id.bottomSheetAddNewWebSource;
        // Each successful lookup advances missingId to the next view checked, so a failed check
        // reports the view that just came back null. For example, if the sheet, both options and
        // the shutter exist but the fab does not, missingId is R.id.fab and the throw at the end
        // of the sheet branch names it.
        View sheetView = ViewBindings.findChildViewById(v, R.id.bottomSheetAddNewWebSource);
        if (sheetView != null) {
            // Both options are searched inside sheetView and tracked in a separate id, whose name
            // is resolved through sheetView's resources.
            int missingSheetId = R.id.optionAddSubRedditByName;
            TextView addByName = (TextView) ViewBindings.findChildViewById(sheetView,
                    R.id.optionAddSubRedditByName);
            if (addByName != null) {
                missingSheetId = R.id.optionSearchSubReddit;
                TextView searchSubReddit = (TextView) ViewBindings.findChildViewById(sheetView,
                        R.id.optionSearchSubReddit);
                if (searchSubReddit != null) {
                    BottomSheetLayoutBinding sheetBinding = new BottomSheetLayoutBinding(
                            (LinearLayout) sheetView, addByName, searchSubReddit);
                    missingId = R.id.bottomSheetShutter;
                    View shutter = ViewBindings.findChildViewById(v, R.id.bottomSheetShutter);
                    if (shutter != null) {
                        missingId = R.id.fab;
                        FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(v,
                                R.id.fab);
                        if (fab != null) {
                            missingId = R.id.materialActionViewsContainer;
                            CoordinatorLayout container = (CoordinatorLayout) ViewBindings.findChildViewById(v,
                                    R.id.materialActionViewsContainer);
                            if (container != null) {
                                missingId = R.id.recyclerView;
                                RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(v,
                                        R.id.recyclerView);
                                if (list != null) {
                                    // Assumes the layout's top-level view is a CoordinatorLayout;
                                    // any other root type would throw ClassCastException here.
                                    CoordinatorLayout root = (CoordinatorLayout) v;
                                    binding = new WebListBinding(root, sheetBinding, shutter, fab,
                                            container, list);
                                    return root;
                                }
                            }
                        }
                    }
                    // Reached when the sheet binding was built but the shutter, fab, container or
                    // list is missing.
                    String resourceName = v.getResources().getResourceName(missingId);
                    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                }
            }
            // Reached when the sheet exists but one of its two option views is missing.
            String resourceName = sheetView.getResources().getResourceName(missingSheetId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Reached only when the sheet view itself is absent, so missingId still holds the sheet
        // id.
        String resourceName = v.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView contentList = binding.recyclerView;
        ViewCompat.setOnApplyWindowInsetsListener(contentList,
                new InsetsListener(new Rect(0, -1, 0, 0), false));

        ViewCompat.setOnApplyWindowInsetsListener(binding.materialActionViewsContainer,
                new InsetsListener(new Rect(0, -1, 0, 0), true)
        );


        // One listener class serves four views, told apart by integer code: 0 for the fab, 1 for
        // the shutter, 2 for search and 3 for adding by name.
        binding.fab.setOnClickListener(new WebSourceClickListener(this, 0));

        RecyclerView list = binding.recyclerView;
        list.addItemDecoration(new DividerItemDecoration(view.getContext(),
                DividerItemDecoration.VERTICAL));
        // Tells RecyclerView that adapter changes never alter its own size, letting it skip a
        // relayout of itself on updates.
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);

        BottomSheetLayoutBinding sheetBinding = binding.bottomSheet;
        // from throws IllegalArgumentException unless the sheet root is a CoordinatorLayout child
        // whose layout behavior is a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(sheetBinding.root);

        binding.shutter.setOnClickListener(new WebSourceClickListener(this, 1));

        sheetBinding.optionSearchSubReddit.setOnClickListener(
                new WebSourceClickListener(this, 2));

        sheetBinding.optionAddSubRedditByName.setOnClickListener(
                new WebSourceClickListener(this, 3));

        // Tied to the view lifecycle rather than the fragment, so observation stops when the view
        // is destroyed and restarts with each new view.
        getViewModel().sourcesLiveData.observe(getViewLifecycleOwner(),
                new LiveDataObserver(this));

        // launch the refresh coroutine of the view model
        WebSourceViewModel model = getViewModel();
        // Runs in a freshly created CoroutineScope on Dispatchers.IO that nothing here cancels.
        // Each onViewCreated call launches another refresh, regardless of the fragment's
        // lifecycle.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RefreshWebSourcesCoroutine(model, null));
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public WebSourceFragment() {
    }

    public final void setShutterVisible(boolean visible, boolean notify) {
        if (visible) {
            View shutter = binding.shutter;
            shutter.setVisibility(View.VISIBLE);

            if (notify) {
                // Starting from alpha 0 makes the fade-in begin fully transparent. Clearing the
                // listener matters because ViewPropertyAnimator keeps listeners across animate()
                // calls: an earlier fade-out's end listener would otherwise set the shutter GONE
                // when this fade-in ends.
                shutter.setAlpha(0.0f);
                shutter.animate()
                        .alpha(1.0f)
                        .setDuration(animDuration)
                        .setListener(null);
            }
        } else {
            View shutter = binding.shutter;
            if (notify) {
                shutter.animate()
                        .alpha(0.0f)
                        .setDuration(animDuration)
                        .setListener(
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(@NonNull Animator animator) {
                                        // GONE is applied only once the fade finishes, so the
                                        // shutter stays visible while fading.
                                        binding.shutter.setVisibility(View.GONE);
                                    }
                                });
            } else {
                shutter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getSnackbarAnchor() {
        // Anchors the snackbar to the fragment's root view; requireView throws
        // IllegalStateException if the view is not created yet.
        return requireView();
    }

    @Override
    public void onSnackbarShown() {
        FloatingActionButton fab = binding.fab;
        // The fab shrinks to zero over 160 ms while a snackbar shows and regrows in 40 ms once it
        // is dismissed.
        fab.animate().scaleX(0).scaleY(0)
                .setDuration(160L).start();
    }

    @Override
    public void onSnackbarDismissed() {
        FloatingActionButton fab = binding.fab;
        fab.animate().scaleX(1).scaleY(1)
                .setDuration(40L).start();
    }

    public final class WebSourceAdapter extends RecyclerView.Adapter {
        /**
         * Public because both click handlers index into it by position, so its order must match
         * the rows shown.
         */
        public final ArrayList<WebSource> webSources = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_text_item_view, parent, false);

            ItemViewHolder itemHolder = new ItemViewHolder(v);

            // Listeners are set once per created holder rather than on every bind. Each
            // DispatchClickListener is given the holder, so the Function1 handlers can be called
            // with an index when the click happens.
            itemHolder.controlView.setOnClickListener(new DispatchClickListener(
                    new DeleteWebSourceHandler(WebSourceFragment.this), itemHolder));
            itemHolder.itemView.setOnClickListener(new DispatchClickListener(
                    new OpenWebSourceHandler(WebSourceFragment.this, this), itemHolder));
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            WebSource source = webSources.get(position);

            itemHolder.titleText.setText(source.getName());

            // Built-in sources get ic_globe and other sources ic_globe_inverse.
            itemHolder.imageView.setImageResource(source.isBuiltIn() ?
                    com.dalvenor.huangwei.gifviewerfree.R.drawable.ic_globe :
                    com.dalvenor.huangwei.gifviewerfree.R.drawable.ic_globe_inverse);

            // Holders are recycled, so visibility is set on every bind. Built-in sources hide the
            // delete control with INVISIBLE, which keeps its layout space.
            itemHolder.controlView.setVisibility(source.isBuiltIn() ? View.INVISIBLE :
                    View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return webSources.size();
        }
    }

    public final void collapseBottomSheet(boolean animate) {
        // Hides the shutter and collapses the sheet, then restores the fab's add icon so it
        // matches the collapsed state.
        setShutterVisible(false, animate);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        binding.fab.setImageResource(com.dalvenor.huangwei.gifviewerfree.R.drawable.ic_list_add);
    }

    public final void toggleBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            collapseBottomSheet(true);
        } else {
            // Any showing snackbar is dismissed before expanding. The shutter then fades in, the
            // sheet expands and the fab switches to the close icon.
            if (snackbar != null) {
                snackbar.dismiss();
            }
            setShutterVisible(true, true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            binding.fab.setImageResource(com.dalvenor.huangwei.gifviewerfree.R.drawable.ic_close);
        }

    }

    public final WebSourceViewModel getViewModel() {
        // The first call builds the view model through viewModelLazy; later calls return that same
        // instance.
        return (WebSourceViewModel) viewModelLazy.getValue();
    }
}
