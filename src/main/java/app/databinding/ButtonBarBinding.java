/*
 * Bundles the views of a layout rooted in a FrameLayout: two SlowButton instances, a title label,
 * an inner ConstraintLayout, a footer frame and a nested ControlBarBinding. Every piece is handed
 * in through the constructor and stored once in a public final field, and getRoot returns the
 * outer frame.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.zalvatro.widget.SlowButton;

import databinding.ControlBarBinding;

public final class ButtonBarBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final SlowButton leftButton;

  @NonNull
  public final SlowButton rightButton;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout footerFrame;

  /**
   * This field holds a binding object, not a view, so callers reach the included views through it
   * and not through this class.
   */
  @NonNull
  public final ControlBarBinding controlBar;

  // The guideline is accepted but not kept.
  public ButtonBarBinding(@NonNull FrameLayout rootView, @NonNull SlowButton leftButton,
      @NonNull SlowButton rightButton, @NonNull TextView titleLabel,
      @NonNull Guideline guideline, @NonNull ConstraintLayout contentLayout,
      @NonNull FrameLayout footerFrame, @NonNull ControlBarBinding controlBar) {
    this.rootView = rootView;
    // leftButton and rightButton share a type, so their argument order decides which field gets
    // which button, and the compiler cannot catch a swap.
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.titleLabel = titleLabel;
    this.contentLayout = contentLayout;
    this.footerFrame = footerFrame;
    this.controlBar = controlBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
