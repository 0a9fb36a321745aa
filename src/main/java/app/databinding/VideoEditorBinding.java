/*
 * Bundles the views of a large editor layout rooted in a FrameLayout: a playback button, a mute
 * check box, a time label, six FragmentContainerViews, several frames and bars, a nested
 * ControlBarBinding, a CropCaptionReferenceView, six ImageButtons and a plain View. The
 * constructor receives twenty-four arguments and keeps twenty-three in public final fields, each
 * set once, and getRoot returns the outer frame. Nothing in this class adds fragments to the
 * containers or wires any listener.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.zalvatro.mediaeditor.view.CropCaptionReferenceView;
import com.zalvatro.widget.SlowImageButton;

import databinding.ControlBarBinding;

public final class VideoEditorBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final SlowImageButton playbackButton;

  @NonNull
  public final AppCompatCheckBox buttonMute;

  @NonNull
  public final TextView videoTime;

  @NonNull
  public final FragmentContainerView videoPlayerFragment;

  @NonNull
  public final FragmentContainerView secondFragmentContainer;

  @NonNull
  public final FrameLayout videoTrimMain;

  @NonNull
  public final FragmentContainerView thirdFragmentContainer;

  @NonNull
  public final FragmentContainerView fourthFragmentContainer;

  @NonNull
  public final FragmentContainerView fifthFragmentContainer;

  @NonNull
  public final FragmentContainerView sixthFragmentContainer;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout videoFilterPanel;

  @NonNull
  public final LinearLayout editorControlsBar;

  /**
   * This field holds a binding object, not a view, so the included views are reached through it.
   * Its type comes from the databinding package, not app.databinding.
   */
  @NonNull
  public final ControlBarBinding controlBar;

  @NonNull
  public final CropCaptionReferenceView cropReference;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final ImageButton secondButton;

  @NonNull
  public final ImageButton thirdButton;

  @NonNull
  public final ImageButton fourthButton;

  @NonNull
  public final ImageButton fifthButton;

  @NonNull
  public final ImageButton sixthButton;

  @NonNull
  public final View view;

  // The guideline is accepted but not kept.
  public VideoEditorBinding(@NonNull FrameLayout rootView,
      @NonNull SlowImageButton playbackButton, @NonNull AppCompatCheckBox buttonMute,
      @NonNull TextView videoTime, @NonNull FragmentContainerView videoPlayerFragment,
      @NonNull FragmentContainerView secondFragmentContainer, @NonNull FrameLayout videoTrimMain,
      @NonNull FragmentContainerView thirdFragmentContainer,
      @NonNull FragmentContainerView fourthFragmentContainer,
      @NonNull FragmentContainerView fifthFragmentContainer,
      @NonNull FragmentContainerView sixthFragmentContainer, @NonNull Guideline guideline,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout videoFilterPanel,
      @NonNull LinearLayout editorControlsBar, @NonNull ControlBarBinding controlBar,
      @NonNull CropCaptionReferenceView cropReference, @NonNull ImageButton cancelButton,
      @NonNull ImageButton secondButton, @NonNull ImageButton thirdButton,
      @NonNull ImageButton fourthButton, @NonNull ImageButton fifthButton,
      @NonNull ImageButton sixthButton, @NonNull View view) {
    this.rootView = rootView;
    this.playbackButton = playbackButton;
    this.buttonMute = buttonMute;
    this.videoTime = videoTime;
    // The six FragmentContainerView arguments are split by videoTrimMain after the second one. The
    // order is player, second, trim frame, then third to sixth. Any two containers can trade
    // places without a compile error.
    this.videoPlayerFragment = videoPlayerFragment;
    this.secondFragmentContainer = secondFragmentContainer;
    this.videoTrimMain = videoTrimMain;
    this.thirdFragmentContainer = thirdFragmentContainer;
    this.fourthFragmentContainer = fourthFragmentContainer;
    this.fifthFragmentContainer = fifthFragmentContainer;
    this.sixthFragmentContainer = sixthFragmentContainer;
    this.contentLayout = contentLayout;
    this.videoFilterPanel = videoFilterPanel;
    this.editorControlsBar = editorControlsBar;
    this.controlBar = controlBar;
    this.cropReference = cropReference;
    // cancelButton and the five numbered buttons are all ImageButtons taken in sequence, so which
    // field gets which button depends entirely on argument order.
    this.cancelButton = cancelButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.sixthButton = sixthButton;
    // This field is typed as plain View, so any view subclass can be passed here, and this class
    // keeps no more specific type for it.
    this.view = view;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
