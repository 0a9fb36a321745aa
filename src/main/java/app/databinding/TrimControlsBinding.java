/*
 * Bundles the views of a control layout: two ImageButtons, a RangeProgressBar, a PreciseSeekBar
 * and three labels, each held in a public final field along with the root ConstraintLayout. The
 * constructor takes nine views and keeps eight, and getRoot returns the root.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.widget.PreciseSeekBar;

import com.zalvatro.storage.widget.RangeProgressBar;

public final class TrimControlsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton trimEndButton;

  @NonNull
  public final ImageButton trimStartButton;

  @NonNull
  public final RangeProgressBar rangeProgress;

  @NonNull
  public final PreciseSeekBar preciseSeekBar;

  @NonNull
  public final TextView endLabel;

  @NonNull
  public final TextView startLabel;

  @NonNull
  public final TextView trimTime;

  // The middle button is accepted but not kept.
  public TrimControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton trimEndButton, @NonNull ImageButton button,
      @NonNull ImageButton trimStartButton, @NonNull RangeProgressBar rangeProgress,
      @NonNull PreciseSeekBar preciseSeekBar, @NonNull TextView endLabel,
      @NonNull TextView startLabel, @NonNull TextView trimTime) {
    this.rootView = rootView;
    // The end button comes first in the parameter list and the start button third, with the
    // dropped button between them. All three are ImageButtons, so passing them in another order
    // binds the wrong button without a compile error.
    this.trimEndButton = trimEndButton;
    this.trimStartButton = trimStartButton;
    this.rangeProgress = rangeProgress;
    this.preciseSeekBar = preciseSeekBar;
    // endLabel also comes before startLabel in the parameters, and both share the TextView type
    // with trimTime, so their order matters in the same way.
    this.endLabel = endLabel;
    this.startLabel = startLabel;
    this.trimTime = trimTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
