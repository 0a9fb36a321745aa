/*
 * View binding for the pager screen: six final fields, one the nested OsdBinding, so the on-screen
 * display is reached as osd and its settings panel as osd.additionalSettings.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvatro.widget.AutoHideContentLayout;

/**
 * Binds fragment_pagerviewer: the pager, the auto-hiding on-screen display and the indicator text
 * shown over the page.
 */
public final class ViewerPagerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final OsdBinding osd;

  @NonNull
  public final TextView osdIndicator;

  /**
   * Typed AutoHideContentLayout, so its own members are reachable without a cast.
   */
  @NonNull
  public final AutoHideContentLayout osdLayout;

  /**
   * ViewPager2 from androidx; its pages come from a RecyclerView.Adapter set on this field.
   */
  @NonNull
  public final ViewPager2 viewpager;

  public ViewerPagerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layout,
      @NonNull OsdBinding osd, @NonNull TextView osdIndicator,
      @NonNull AutoHideContentLayout osdLayout, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.layout = layout;
    this.osd = osd;
    this.osdIndicator = osdIndicator;
    this.osdLayout = osdLayout;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
