/*
 * View binding for the source list screen: it keeps the CoordinatorLayout root, the list, the add
 * button, a shutter view and the nested BottomSheetLayoutBinding, whose two options are reached as
 * bottomSheet.optionAddSubRedditByName and bottomSheet.optionSearchSubReddit.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binds fragment_web_list: the source list, the add button and the bottom sheet with its shutter.
 */
public final class WebListBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final BottomSheetLayoutBinding bottomSheet;

  /**
   * A plain View, so only generic View calls such as visibility, alpha or click listeners apply
   * without casting.
   */
  @NonNull
  public final View shutter;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * A second CoordinatorLayout besides root; getRoot returns root, not this one.
   */
  @NonNull
  public final CoordinatorLayout materialActionViewsContainer;

  @NonNull
  public final RecyclerView recyclerView;

  public WebListBinding(@NonNull CoordinatorLayout root, @NonNull BottomSheetLayoutBinding bottomSheet,
      @NonNull View shutter, @NonNull FloatingActionButton fab,
      @NonNull CoordinatorLayout materialActionViewsContainer, @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.bottomSheet = bottomSheet;
    this.shutter = shutter;
    this.fab = fab;
    this.materialActionViewsContainer = materialActionViewsContainer;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }
}
