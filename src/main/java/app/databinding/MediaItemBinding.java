/*
 * Bundles the views of an item layout rooted in a RelativeLayout: three ImageViews, three
 * TextViews and a FrameLayout container. The constructor keeps all eight views it receives,
 * including the root, in public final fields, and getRoot returns the RelativeLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MediaItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView imView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView select;

  public MediaItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull TextView subtitle, @NonNull TextView time, @NonNull ImageView imView,
      @NonNull FrameLayout container, @NonNull TextView title, @NonNull ImageView select) {
    this.rootView = rootView;
    // icon, imView and select are all ImageViews, and subtitle, time and title are all TextViews.
    // Argument order alone decides which field each one lands in.
    this.icon = icon;
    this.subtitle = subtitle;
    this.time = time;
    this.imView = imView;
    this.container = container;
    this.title = title;
    this.select = select;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
