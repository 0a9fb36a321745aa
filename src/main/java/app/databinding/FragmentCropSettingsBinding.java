/*
 * Holds the views of the crop settings panel: a close button, one RangeBar for the left and right
 * edges, one for the top and bottom edges, and six TextViews named for the four edges, the width
 * and the height.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zalvatro.storage.widget.RangeBar;

/**
 * Binds fragment_crop_settings: the two crop range bars and the six value labels.
 */
public final class FragmentCropSettingsBinding implements ViewBinding {
  /**
   * Public here, unlike the private root of the other bindings, so callers may read the root
   * directly as well as through getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final RangeBar rangebarCropLeftRight;

  @NonNull
  public final RangeBar rangebarCropTopBottom;

  @NonNull
  public final TextView textCropSettingBottom;

  @NonNull
  public final TextView textCropSettingHeight;

  @NonNull
  public final TextView textCropSettingLeft;

  @NonNull
  public final TextView textCropSettingRight;

  @NonNull
  public final TextView textCropSettingTop;

  @NonNull
  public final TextView textCropSettingWidth;

  /**
   * Stores the ten views in the order given; the two RangeBars and the six labels must be passed
   * in exactly this order, since parameters of the same type are not told apart by the compiler.
   */
  public FragmentCropSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull RangeBar rangebarCropLeftRight,
      @NonNull RangeBar rangebarCropTopBottom, @NonNull TextView textCropSettingBottom,
      @NonNull TextView textCropSettingHeight, @NonNull TextView textCropSettingLeft,
      @NonNull TextView textCropSettingRight, @NonNull TextView textCropSettingTop,
      @NonNull TextView textCropSettingWidth) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.rangebarCropLeftRight = rangebarCropLeftRight;
    this.rangebarCropTopBottom = rangebarCropTopBottom;
    this.textCropSettingBottom = textCropSettingBottom;
    this.textCropSettingHeight = textCropSettingHeight;
    this.textCropSettingLeft = textCropSettingLeft;
    this.textCropSettingRight = textCropSettingRight;
    this.textCropSettingTop = textCropSettingTop;
    this.textCropSettingWidth = textCropSettingWidth;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
