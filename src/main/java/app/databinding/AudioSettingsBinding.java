/*
 * Bundles the views of a settings layout that holds two seek bars, two switches and two labels.
 * The constructor receives every view already built and keeps seven of them, including the root
 * ConstraintLayout, in public final fields that are set once. getRoot returns that root.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class AudioSettingsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SeekBar bassSeekBar;

  @NonNull
  public final SeekBar trebleSeekBar;

  @NonNull
  public final SwitchCompat muteSwitch;

  @NonNull
  public final SwitchCompat normalizeSwitch;

  @NonNull
  public final TextView subtitleLabel;

  @NonNull
  public final TextView titleLabel;

  // The button and inner layout are accepted but not kept.
  public AudioSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton button,
      @NonNull ConstraintLayout layout, @NonNull SeekBar bassSeekBar,
      @NonNull SeekBar trebleSeekBar, @NonNull SwitchCompat muteSwitch,
      @NonNull SwitchCompat normalizeSwitch, @NonNull TextView subtitleLabel,
      @NonNull TextView titleLabel) {
    this.rootView = rootView;
    // Both seek bars share one type, and so do both switches. Argument order alone decides which
    // field gets which control, so swapping two arguments still compiles and binds the wrong view.
    this.bassSeekBar = bassSeekBar;
    this.trebleSeekBar = trebleSeekBar;
    this.muteSwitch = muteSwitch;
    this.normalizeSwitch = normalizeSwitch;
    this.subtitleLabel = subtitleLabel;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the same ConstraintLayout that was passed in as rootView, not a new or wrapped view.
    return rootView;
  }
}
