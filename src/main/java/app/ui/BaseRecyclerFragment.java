/*
 * Hosts a list screen made of a recycler view, a floating add button and an empty-state view, and
 * leaves the list content to subclasses. The add menu item opens the system document picker for
 * GIFs under request code 2781, and onActivityResult passes what was picked to onUrisSelected or
 * onUriSelected. openPreview starts the preview screen under request code 45797, and its result is
 * shown as a snackbar. The binding is built in onCreateView, so getBinding and everything that
 * uses it (insets, the snackbar anchor, the button animations) needs that to have run first. While
 * a snackbar is up the button is scaled to zero, and it is restored when the snackbar is
 * dismissed.
 */
package app.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.databinding.ProjectListBinding;
import app.format.InsetsListener;
import app.viewer.SnackbarBaseFragment;

import com.zalvatro.mediaeditor.PreviewActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Basic implementation for recycler views with the "add"-fab on top.
 */
public abstract class BaseRecyclerFragment extends SnackbarBaseFragment {

    public static final int FLAG_NONE = 0;

    /**
     * Null until onCreateView succeeds; callers go through getBinding, which fails at once instead
     * of returning null.
     */
    public ProjectListBinding binding;

    /**
     * Set only in the constructor, so shouldShowFab returns true unless a subclass overrides it.
     */
    public final boolean showsFab;

    public BaseRecyclerFragment() {
        showsFab = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 2781 is the document picker started from onOptionsItemSelected.
        if (requestCode == 2781) {
            if (resultCode == Activity.RESULT_OK) {
                // ClipData is checked before getData because a multi-item pick comes back as
                // ClipData, while a plain single pick falls through to getData. A cancelled pick,
                // or an OK result that carries neither, does nothing.
                final ClipData clip = data == null ? null : data.getClipData();
                if (clip != null) {
                    final List<Uri> resultList = new ArrayList<>();
                    // Collects each item's URI in order; for example, three picked GIFs give a
                    // three-element list passed in a single onUrisSelected call.
                    for (int i = 0, count = clip.getItemCount(); i < count; i++) {
                        resultList.add(data.getClipData().getItemAt(i).getUri());
                    }
                    onUrisSelected(resultList);
                } else if (data != null && data.getData() != null) {
                    onUriSelected(data.getData());
                }
            }
        } else if (requestCode == 45797) {
            // Request 45797 is the preview started by openPreview, and the result code decides the
            // snackbar text.
            final String text;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The saved location comes back as the "path" string extra and is formatted
                    // into the saved_at_path message.
                    final Object outputted = data == null ? null : data.getStringExtra("path");
                    text = getString(R.string.saved_at_path, outputted);
                    break;
                case Activity.RESULT_CANCELED:
                    text = getString(R.string.output_item_abandoned);
                    break;
                // Any result code other than OK or CANCELED shows no snackbar.
                default:
                    return;
            }
            final View anchor = getBinding().rootView;
            SnackbarBaseFragment.showSnackbarWithDefaults(this, anchor, text, 0, null, null, null, true, 60, null);
        } else {
            // Unknown request codes go to the superclass so that other results are not swallowed.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View getSnackbarAnchor() {
        return getBinding().rootView;
    }

    /**
     * The string is parsed as a URI and set as the intent's data; the result comes back to
     * onActivityResult under 45797.
     */
    public final void openPreview(final String data) {
        final Intent preview = new Intent(requireContext(), PreviewActivity.class);
        preview.setData(Uri.parse(data));
        startActivityForResult(preview, 45797);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // EXTRA_ALLOW_MULTIPLE is added only when a subclass overrides allowMultipleSelection,
            // which returns false here; without it the picker returns a single item through
            // getData.
            if (allowMultipleSelection()) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            intent.setType("image/gif");
            startActivityForResult(intent, 2781);
            return true;
        }
        // Any other menu item is reported as not handled.
        return false;
    }

    public boolean allowMultipleSelection() {
        return false;
    }

    public abstract void onUrisSelected(List<? extends Uri> uris);

    public boolean shouldShowFab() {
        return showsFab;
    }

    public abstract void onUriSelected(Uri uri);

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the add item appears.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_recyclerview_desc_fab, null, false);
        // Bind the views by hand; the id of the first missing one is reported
        int missingId = R.id.descriptionViewStub;
        ViewStub descriptionStub = ViewBindings.findChildViewById(root, R.id.descriptionViewStub);
        if (descriptionStub != null) {
            missingId = R.id.fab;
            FloatingActionButton fab = ViewBindings.findChildViewById(root, R.id.fab);
            if (fab != null) {
                missingId = R.id.materialActionViewsContainer;
                CoordinatorLayout actionViewsContainer = ViewBindings.findChildViewById(root, R.id.materialActionViewsContainer);
                if (actionViewsContainer != null) {
                    missingId = R.id.recyclerView;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(root, R.id.recyclerView);
                    if (recyclerView != null) {
                        // Built only once all four required views are found; any null lookup sends
                        // control to the exception below.
                        binding = new ProjectListBinding((FrameLayout) root, descriptionStub, fab, actionViewsContainer, recyclerView);
                        ViewStub stub = getBinding().projectStub;
                        // The stub's layout comes from the subclass, so each list screen supplies
                        // its own empty-state view. Inflating replaces the stub in the hierarchy,
                        // and a ViewStub can be inflated only once.
                        stub.setLayoutResource(getLayoutResId());
                        binding.emptyView = stub.inflate();
                        // findViewById returns null if the subclass layout has no iconView, so
                        // iconView may be null.
                        binding.iconView = binding.emptyView.findViewById(R.id.iconView);
                        return getBinding().rootView;
                    }
                }
            }
        }
        // Reached only when a lookup has failed; the exception message carries that view's
        // resource name.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public abstract int getLayoutResId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = getBinding().projectRecycler;
        view = recyclerView;
        Rect addPadding = new Rect(0, -1, 0, 0);
        // The recycler and the coordinator each get their own InsetsListener, each with a separate
        // Rect holding the same values.
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsListener(addPadding, false));

        CoordinatorLayout coordinator = getBinding().projectListMain;
        view = coordinator;
        addPadding = new Rect(0, -1, 0, 0);
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsListener(addPadding, false));

        // Clicks on the add button go to ClickDispatcher, which is given this fragment.
        getBinding().fabAddProject.setOnClickListener(new ClickDispatcher(this));
    }

    public abstract void onContentReady();

    @Override
    public void onSnackbarShown() {
        // Scaling to zero hides the button while it keeps its place in the layout and stays
        // VISIBLE; onSnackbarDismissed scales it back.
        getBinding().fabAddProject.animate()
            .scaleX(0.0f)
            .scaleY(0.0f)
            .setDuration(160L)
            .start();
    }

    @Override
    public void onSnackbarDismissed() {
        getBinding().fabAddProject.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(40L)
            .start();
    }

    /**
     * Unlike the snackbar callbacks, this also changes visibility, but only after the 160 ms scale
     * animation ends, through OnEndAnimatorListener running the local function class.
     */
    public final void animateFabVisibility(boolean show) {
        if (show) {
            final ViewPropertyAnimator animator = getBinding().fabAddProject.animate().scaleX(1f).scaleY(1f).setDuration(160L);
            final class ShowFab extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                ShowFab() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    getBinding().fabAddProject.setVisibility(View.VISIBLE);
                    return kotlin.Unit.INSTANCE;
                }
            }
            animator.setListener(new OnEndAnimatorListener(new ShowFab()));
            animator.start();
        } else {
            final ViewPropertyAnimator animator = getBinding().fabAddProject.animate().scaleX(0f).scaleY(0f).setDuration(160L);
            final class HideFab extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                HideFab() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    // Setting GONE after the button has shrunk to zero also removes it from
                    // layout.
                    getBinding().fabAddProject.setVisibility(View.GONE);
                    return kotlin.Unit.INSTANCE;
                }
            }
            animator.setListener(new OnEndAnimatorListener(new HideFab()));
            animator.start();
        }
    }

    @NonNull
    public final ProjectListBinding getBinding() {
        // Throws NullPointerException with the message "binding" when called before onCreateView,
        // or after view creation failed.
        return Objects.requireNonNull(binding, "binding");
    }

    /**
     * Animator listener with empty callbacks; subclasses handle the end of the animation.
     */
    public abstract static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}

        @Override
        public void onAnimationStart(Animator animator) {}
    }
}
