/*
 * View binding for the viewer's settings panel, built only through its constructor, which stores
 * ten final references. OsdBinding holds an instance as additionalSettings, so the panel's
 * controls are reached through that field.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the viewer's settings panel (view "extra" of fragment_pagerviewer): speed slider and the
 * flip, mirror, frame-by-frame and white-background switches.
 */
public final class OsdSettingsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references,
   * overriding their own visibility, so those views are shown or hidden together.
   */
  @NonNull
  public final Group groupOsdAdditionalSpeedSettings;

  @NonNull
  public final ImageView imgOsdSpeedIcon;

  /**
   * Separate field from rootView; getRoot returns rootView only.
   */
  @NonNull
  public final ConstraintLayout extra;

  @NonNull
  public final SeekBar seekbarOsdSpeedSetting;

  /**
   * android.widget.Switch, so state is read with isChecked and changed with setChecked, which
   * fires any attached OnCheckedChangeListener when the state changes.
   */
  @NonNull
  public final Switch switchOsdFlip;

  @NonNull
  public final Switch switchOsdFrameByFrame;

  @NonNull
  public final Switch switchOsdMirror;

  @NonNull
  public final Switch switchOsdWhiteBg;

  @NonNull
  public final TextView txtOsdSpeedSeekbarVal;

  public OsdSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group groupOsdAdditionalSpeedSettings, @NonNull ImageView imgOsdSpeedIcon,
      @NonNull ConstraintLayout extra, @NonNull SeekBar seekbarOsdSpeedSetting,
      @NonNull Switch switchOsdFlip, @NonNull Switch switchOsdFrameByFrame,
      @NonNull Switch switchOsdMirror, @NonNull Switch switchOsdWhiteBg,
      @NonNull TextView txtOsdSpeedSeekbarVal) {
    this.rootView = rootView;
    this.groupOsdAdditionalSpeedSettings = groupOsdAdditionalSpeedSettings;
    this.imgOsdSpeedIcon = imgOsdSpeedIcon;
    this.extra = extra;
    this.seekbarOsdSpeedSetting = seekbarOsdSpeedSetting;
    this.switchOsdFlip = switchOsdFlip;
    this.switchOsdFrameByFrame = switchOsdFrameByFrame;
    this.switchOsdMirror = switchOsdMirror;
    this.switchOsdWhiteBg = switchOsdWhiteBg;
    this.txtOsdSpeedSeekbarVal = txtOsdSpeedSeekbarVal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
