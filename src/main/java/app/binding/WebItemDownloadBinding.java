/*
 * Holds the views of the download panel, built from views already looked up elsewhere; getRoot
 * hands back the ConstraintLayout it was given.
 */
package app.binding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binds web_item_download, the panel that shows the progress of a web item's download.
 */
public final class WebItemDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton downloadCancel;

  @NonNull
  public final TextView downloadProgress;

  /**
   * A second ConstraintLayout reference besides rootView; the constructor does not require the two
   * to be different views.
   */
  @NonNull
  public final ConstraintLayout downloadRoot;

  @NonNull
  public final ImageView downloadThumbnail;

  @NonNull
  public final TextView downloadTitle;

  /**
   * Every argument is marked non-null and stored as given; nothing is checked or inflated here.
   */
  public WebItemDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton downloadCancel, @NonNull TextView downloadProgress,
      @NonNull ConstraintLayout downloadRoot, @NonNull ImageView downloadThumbnail,
      @NonNull TextView downloadTitle) {
    this.rootView = rootView;
    this.downloadCancel = downloadCancel;
    this.downloadProgress = downloadProgress;
    this.downloadRoot = downloadRoot;
    this.downloadThumbnail = downloadThumbnail;
    this.downloadTitle = downloadTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
