/*
 * View binding for one viewer page: bind looks up seven child views below a RelativeLayout root,
 * failing fast when any is missing, and keeps them in final fields. The constructor only stores
 * references, so it relies on callers such as bind to have found every view first.
 */
package databinding;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvenor.huangwei.gifviewerfree.R;

/**
 * Binds item_viewer, one viewer page: the texture the player draws on, the thumbnail shown until
 * the first frame, the play button, the loading indicator and the error text.
 */
public final class ControlBarBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RelativeLayout viewerContainer;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView errorView;

  public ControlBarBinding(@NonNull RelativeLayout root, @NonNull RelativeLayout container,
      @NonNull RelativeLayout viewerContainer, @NonNull TextureView textureView,
      @NonNull ImageView thumbnail, @NonNull ImageButton playButton,
      @NonNull ProgressBar progressBar, @NonNull TextView errorView) {
    this.root = root;
    this.container = container;
    this.viewerContainer = viewerContainer;
    this.textureView = textureView;
    this.thumbnail = thumbnail;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.errorView = errorView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ControlBarBinding bind(@NonNull View rootView) {
    // Lookups run in field order, so when several ids are missing the exception names the first of
    // them, container before viewerContainer and so on.
    RelativeLayout container = require(rootView, R.id.container);
    RelativeLayout viewerContainer = require(rootView, R.id.viewerContainer);
    TextureView textureView = require(rootView, R.id.textureView);
    ImageView thumbnail = require(rootView, R.id.thumbnail);
    ImageButton playButton = require(rootView, R.id.playButton);
    ProgressBar progressBar = require(rootView, R.id.progressBar);
    TextView errorView = require(rootView, R.id.errorView);
    // The root itself is cast rather than looked up; a root that is not a RelativeLayout throws
    // ClassCastException here, after all children were found.
    return new ControlBarBinding((RelativeLayout) rootView, container, viewerContainer,
        textureView, thumbnail, playButton, progressBar, errorView);
  }

  /**
   * T is inferred from the assignment target, so a view of the wrong class surfaces as
   * ClassCastException at the caller's assignment, not inside this method.
   */
  private static <T extends View> T require(View rootView, int id) {
    // findChildViewById searches only the children of rootView, so the root's own id never
    // matches; a root that is not a ViewGroup yields null and so the exception.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
