/*
 * Holds the views of the post list screen: the RelativeLayout root, its RecyclerView and the
 * nested download panel's own binding.
 */
package app.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Binds fragment_reddit_browse: the list of posts and the download panel over it.
 */
public final class ViewBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final WebItemDownloadBinding webItemDownload;

  /**
   * Takes views that were already found; all must be non-null, and the panel arrives as a whole
   * WebItemDownloadBinding, not as single views.
   */
  public ViewBinding2(@NonNull RelativeLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull WebItemDownloadBinding webItemDownload) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.webItemDownload = webItemDownload;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
