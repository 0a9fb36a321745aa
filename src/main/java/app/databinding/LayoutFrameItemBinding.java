/*
 * Builds the binding for one frame cell either by inflating layout_frame_item or by binding a view
 * that already exists. Both paths end in bind, which finds the seven child views by id and fails
 * with the name of the first one missing. The constructor then just stores them with the
 * FrameLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvenor.huangwei.gifviewerfree.R;

/**
 * Binds one cell of the frame editor grid (layout_frame_item).
 */
public final class LayoutFrameItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView frameImage;

  @NonNull
  public final FrameLayout frameImageWrapper;

  @NonNull
  public final TextView frameInfo;

  @NonNull
  public final TextView frameDelay;

  @NonNull
  public final TextView frameCaption;

  @NonNull
  public final ImageView selectionIndicator;

  @NonNull
  public final ImageView deleteIndicator;

  public LayoutFrameItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView frameImage,
      @NonNull FrameLayout frameImageWrapper, @NonNull TextView frameInfo,
      @NonNull TextView frameDelay, @NonNull TextView frameCaption,
      @NonNull ImageView selectionIndicator, @NonNull ImageView deleteIndicator) {
    this.rootView = rootView;
    this.frameImage = frameImage;
    this.frameImageWrapper = frameImageWrapper;
    this.frameInfo = frameInfo;
    this.frameDelay = frameDelay;
    this.frameCaption = frameCaption;
    this.selectionIndicator = selectionIndicator;
    this.deleteIndicator = deleteIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFrameItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that parent only supplies layout parameters; the view is
    // attached below only on request.
    View root = inflater.inflate(R.layout.layout_frame_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and each waits on the one before, so for a root missing both
   * frameInfo and frameCaption the error names frameInfo.
   */
  @NonNull
  public static LayoutFrameItemBinding bind(@NonNull View rootView) {
    // The id of the first view not found is reported.
    int id = R.id.frameImage;
    // A null result, when no view under rootView carries the id, ends the chain at this step.
    ImageView frameImage = ViewBindings.findChildViewById(rootView, id);
    if (frameImage != null) {
      id = R.id.frameImageWrapper;
      FrameLayout frameImageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (frameImageWrapper != null) {
        id = R.id.frameInfo;
        TextView frameInfo = ViewBindings.findChildViewById(rootView, id);
        if (frameInfo != null) {
          id = R.id.frameDelay;
          TextView frameDelay = ViewBindings.findChildViewById(rootView, id);
          if (frameDelay != null) {
            id = R.id.frameCaption;
            TextView frameCaption = ViewBindings.findChildViewById(rootView, id);
            if (frameCaption != null) {
              id = R.id.selectionIndicator;
              ImageView selectionIndicator = ViewBindings.findChildViewById(rootView, id);
              if (selectionIndicator != null) {
                id = R.id.deleteIndicator;
                ImageView deleteIndicator = ViewBindings.findChildViewById(rootView, id);
                if (deleteIndicator != null) {
                  // rootView must itself be a FrameLayout; any other root type fails this cast
                  // with ClassCastException rather than with the missing-view error.
                  return new LayoutFrameItemBinding((FrameLayout) rootView, frameImage,
                      frameImageWrapper, frameInfo, frameDelay, frameCaption, selectionIndicator,
                      deleteIndicator);
                }
              }
            }
          }
        }
      }
    }
    // Reached only when a lookup returned null; id then still holds the id of that failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
