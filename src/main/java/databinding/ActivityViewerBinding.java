/*
 * View binding for activity_viewer: inflate builds the layout and wraps its FrameLayout root
 * together with the child FrameLayout viewerFragmentContainer, and getRoot hands back that root.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalvenor.huangwei.gifviewerfree.R;

/**
 * Binds activity_viewer: the viewer activity's root and the container of its pager fragment.
 */
public final class ActivityViewerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout viewerFragmentContainer;

  public ActivityViewerBinding(@NonNull FrameLayout root,
      @NonNull FrameLayout viewerFragmentContainer) {
    this.root = root;
    this.viewerFragmentContainer = viewerFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the root is not attached and the caller must add it itself; a
    // layout whose root is not a FrameLayout fails this cast with ClassCastException.
    FrameLayout root = (FrameLayout) inflater.inflate(R.layout.activity_viewer, null, false);
    return new ActivityViewerBinding(root, root.findViewById(R.id.viewerFragmentContainer));
  }
}
