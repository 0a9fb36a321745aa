/*
 * Holds the four views of one merge list row and its ConstraintLayout root, which is named root
 * here rather than rootView, as given to the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binds one row of the merge list (layout_icon_text_handle): thumbnail, title, size text and
 * drag handle.
 */
public final class MergeItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView itemHandle;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemSubtext;

  @NonNull
  public final TextView itemText;

  /**
   * Each view is stored unchanged; itemHandle and itemImage share a type, as do itemSubtext and
   * itemText, so the argument order must match the parameter names.
   */
  public MergeItemBinding(@NonNull ConstraintLayout root, @NonNull ImageView itemHandle,
      @NonNull ImageView itemImage, @NonNull TextView itemSubtext, @NonNull TextView itemText) {
    this.root = root;
    this.itemHandle = itemHandle;
    this.itemImage = itemImage;
    this.itemSubtext = itemSubtext;
    this.itemText = itemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
