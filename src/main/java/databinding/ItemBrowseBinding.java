/*
 * View binding for the browse screen, holding nine final view references handed in through the
 * constructor. getRoot and getLockOverlay both expose stored fields directly, the latter being the
 * very same RecyclerView as recyclerView, so hiding one hides the other.
 */
package databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binds fragment_item_browse: the item list with its header stub, the paste toolbar and the two
 * floating buttons in the snackbar container.
 */
public final class ItemBrowseBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fab1;

  @NonNull
  public final FloatingActionButton fab2;

  /**
   * Typed as a plain View, so only generic View operations such as visibility or layout params
   * apply without a cast.
   */
  @NonNull
  public final View fabMargin;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final CoordinatorLayout materialActionViewsContainer;

  @NonNull
  public final Toolbar pasteToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A ViewStub is replaced in its parent once inflated, so after that this field still points at
   * the detached stub; use the view returned by inflate instead.
   */
  @NonNull
  public final ViewStub viewHeader;

  public ItemBrowseBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionButton fab1,
      @NonNull FloatingActionButton fab2, @NonNull View fabMargin, @NonNull FrameLayout frameLayout,
      @NonNull CoordinatorLayout materialActionViewsContainer, @NonNull Toolbar pasteToolbar,
      @NonNull RecyclerView recyclerView, @NonNull ViewStub viewHeader) {
    this.rootView = rootView;
    this.fab1 = fab1;
    this.fab2 = fab2;
    this.fabMargin = fabMargin;
    this.frameLayout = frameLayout;
    this.materialActionViewsContainer = materialActionViewsContainer;
    this.pasteToolbar = pasteToolbar;
    this.recyclerView = recyclerView;
    this.viewHeader = viewHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /** The item list, made invisible while the private gallery is locked. */
  @NonNull
  public RecyclerView getLockOverlay() {
    return recyclerView;
  }
}
