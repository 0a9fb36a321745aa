/*
 * View binding for the viewer's on-screen display, built only from its constructor, which stores
 * thirty-five final fields, one of them the nested OsdSettingsBinding. Code reaching the settings
 * panel goes through additionalSettings rather than through fields here. Since the constructor
 * takes its many arguments by position and most share a type, swapping two ImageButton arguments
 * compiles fine and silently wires the wrong buttons.
 */
package databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.widget.PreciseSeekBar;

import com.zalvatro.storage.widget.RangeProgressBar;
import com.zalvatro.widget.SlowImageButton;

/**
 * Binds the viewer's on-screen display (view "osd" of fragment_pagerviewer). The root and osd
 * are the same ConstraintLayout.
 */
public final class OsdBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * ConstraintLayout Barrier: a non-drawing helper whose position follows the farthest edge of the
   * views it references; it draws nothing and takes no clicks.
   */
  @NonNull
  public final Barrier barrierOsdBottomAdditionalControls;

  @NonNull
  public final Barrier barrierOsdBottomPlayControls;

  @NonNull
  public final ImageButton btnFullLoop;

  /**
   * The delete, edit, save and share buttons are typed SlowImageButton instead of ImageButton, so
   * code using these fields sees that class's own members.
   */
  @NonNull
  public final SlowImageButton btnOsdDeleteContent;

  @NonNull
  public final ImageButton btnOsdDetailedInfo;

  @NonNull
  public final SlowImageButton btnOsdEditContent;

  @NonNull
  public final ImageButton btnOsdForward;

  @NonNull
  public final ImageButton btnOsdNext;

  @NonNull
  public final ImageButton btnOsdPingpongPlay;

  @NonNull
  public final ImageButton btnOsdPlayPause;

  @NonNull
  public final ImageButton btnOsdPrev;

  @NonNull
  public final ImageButton btnOsdReplay;

  @NonNull
  public final ImageButton btnOsdRotate;

  @NonNull
  public final SlowImageButton btnOsdSaveContent;

  @NonNull
  public final SlowImageButton btnOsdShareContent;

  @NonNull
  public final ImageButton btnOsdSlideShow;

  /**
   * The speed and zoom toggles are plain Buttons rather than ImageButtons, so they can show text
   * via setText.
   */
  @NonNull
  public final Button btnOsdSpeedToggle;

  @NonNull
  public final ImageButton btnOsdStepBackward;

  @NonNull
  public final ImageButton btnOsdStepForward;

  @NonNull
  public final ImageButton btnOsdToggleSettings;

  @NonNull
  public final Button btnOsdZoomToggle;

  @NonNull
  public final ImageButton btnRangeRepeat;

  /**
   * A LinearLayout, so changing its visibility affects every view it holds at once.
   */
  @NonNull
  public final LinearLayout btnSaveShareDelete;

  /**
   * Nested binding for the settings panel; its own rootView and fields are reached through here,
   * not duplicated in this class.
   */
  @NonNull
  public final OsdSettingsBinding additionalSettings;

  /**
   * Kept in its own field next to rootView; getRoot always returns rootView, never this field.
   */
  @NonNull
  public final ConstraintLayout osd;

  @NonNull
  public final FrameLayout osdAdditionalSettingsAndInfoContainer;

  /**
   * Guidelines are invisible ConstraintLayout helpers; changing one's position, for example with
   * setGuidelineBegin, moves every control constrained to it.
   */
  @NonNull
  public final Guideline osdGuidelineBottom;

  @NonNull
  public final Guideline osdGuidelineTop;

  @NonNull
  public final RangeProgressBar rangebarRepeat;

  /**
   * Declared as PreciseSeekBar, so callers get that type without casting a findViewById result.
   */
  @NonNull
  public final PreciseSeekBar seekBarOsdPlayProgress;

  @NonNull
  public final TextView txtOsdContentTitle;

  @NonNull
  public final TextView txtOsdDetailedInfo;

  /**
   * The duration and progress TextViews are separate from seekBarOsdPlayProgress, so updating the
   * bar does not change their text.
   */
  @NonNull
  public final TextView txtOsdPlayDuration;

  @NonNull
  public final TextView txtOsdPlayProgress;

  /**
   * Arguments are positional and assigned in the same order as declared; none is null-checked, so
   * a null reaches its field and fails only when used.
   */
  public OsdBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierOsdBottomAdditionalControls,
      @NonNull Barrier barrierOsdBottomPlayControls,
      @NonNull ImageButton btnFullLoop,
      @NonNull SlowImageButton btnOsdDeleteContent,
      @NonNull ImageButton btnOsdDetailedInfo,
      @NonNull SlowImageButton btnOsdEditContent,
      @NonNull ImageButton btnOsdForward,
      @NonNull ImageButton btnOsdNext,
      @NonNull ImageButton btnOsdPingpongPlay,
      @NonNull ImageButton btnOsdPlayPause,
      @NonNull ImageButton btnOsdPrev,
      @NonNull ImageButton btnOsdReplay,
      @NonNull ImageButton btnOsdRotate,
      @NonNull SlowImageButton btnOsdSaveContent,
      @NonNull SlowImageButton btnOsdShareContent,
      @NonNull ImageButton btnOsdSlideShow,
      @NonNull Button btnOsdSpeedToggle,
      @NonNull ImageButton btnOsdStepBackward,
      @NonNull ImageButton btnOsdStepForward,
      @NonNull ImageButton btnOsdToggleSettings,
      @NonNull Button btnOsdZoomToggle,
      @NonNull ImageButton btnRangeRepeat,
      @NonNull LinearLayout btnSaveShareDelete,
      @NonNull OsdSettingsBinding additionalSettings,
      @NonNull ConstraintLayout osd,
      @NonNull FrameLayout osdAdditionalSettingsAndInfoContainer,
      @NonNull Guideline osdGuidelineBottom,
      @NonNull Guideline osdGuidelineTop,
      @NonNull RangeProgressBar rangebarRepeat,
      @NonNull PreciseSeekBar seekBarOsdPlayProgress,
      @NonNull TextView txtOsdContentTitle,
      @NonNull TextView txtOsdDetailedInfo,
      @NonNull TextView txtOsdPlayDuration,
      @NonNull TextView txtOsdPlayProgress) {
    this.rootView = rootView;
    this.barrierOsdBottomAdditionalControls = barrierOsdBottomAdditionalControls;
    this.barrierOsdBottomPlayControls = barrierOsdBottomPlayControls;
    this.btnFullLoop = btnFullLoop;
    this.btnOsdDeleteContent = btnOsdDeleteContent;
    this.btnOsdDetailedInfo = btnOsdDetailedInfo;
    this.btnOsdEditContent = btnOsdEditContent;
    this.btnOsdForward = btnOsdForward;
    this.btnOsdNext = btnOsdNext;
    this.btnOsdPingpongPlay = btnOsdPingpongPlay;
    this.btnOsdPlayPause = btnOsdPlayPause;
    this.btnOsdPrev = btnOsdPrev;
    this.btnOsdReplay = btnOsdReplay;
    this.btnOsdRotate = btnOsdRotate;
    this.btnOsdSaveContent = btnOsdSaveContent;
    this.btnOsdShareContent = btnOsdShareContent;
    this.btnOsdSlideShow = btnOsdSlideShow;
    this.btnOsdSpeedToggle = btnOsdSpeedToggle;
    this.btnOsdStepBackward = btnOsdStepBackward;
    this.btnOsdStepForward = btnOsdStepForward;
    this.btnOsdToggleSettings = btnOsdToggleSettings;
    this.btnOsdZoomToggle = btnOsdZoomToggle;
    this.btnRangeRepeat = btnRangeRepeat;
    this.btnSaveShareDelete = btnSaveShareDelete;
    this.additionalSettings = additionalSettings;
    this.osd = osd;
    this.osdAdditionalSettingsAndInfoContainer = osdAdditionalSettingsAndInfoContainer;
    this.osdGuidelineBottom = osdGuidelineBottom;
    this.osdGuidelineTop = osdGuidelineTop;
    this.rangebarRepeat = rangebarRepeat;
    this.seekBarOsdPlayProgress = seekBarOsdPlayProgress;
    this.txtOsdContentTitle = txtOsdContentTitle;
    this.txtOsdDetailedInfo = txtOsdDetailedInfo;
    this.txtOsdPlayDuration = txtOsdPlayDuration;
    this.txtOsdPlayProgress = txtOsdPlayProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns rootView, not osd or the nested settings root.
    return rootView;
  }
}
