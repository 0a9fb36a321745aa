/*
 * Bundles a row layout holding a RangeBar and a value label. The constructor keeps both views,
 * plus the root ConstraintLayout, in public final fields, and getRoot returns that root.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zalvatro.storage.widget.RangeBar;

public final class RangeBarRowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RangeBar rangeBar;

  @NonNull
  public final TextView valueLabel;

  // The button is accepted but not kept.
  public RangeBarRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton button,
      @NonNull RangeBar rangeBar, @NonNull TextView valueLabel) {
    this.rootView = rootView;
    // rangeBar is the custom RangeBar type from another package. This class only stores it and
    // attaches no listeners or values.
    this.rangeBar = rangeBar;
    this.valueLabel = valueLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
