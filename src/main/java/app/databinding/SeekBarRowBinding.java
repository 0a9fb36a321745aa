/*
 * Pairs a label and a seek bar under a LinearLayout root, storing all three views in public final
 * fields set once by the constructor and returning the LinearLayout from getRoot.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SeekBarRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final SeekBar seekBar;

  public SeekBarRowBinding(@NonNull LinearLayout rootView, @NonNull TextView label,
      @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.label = label;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
