package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the export options layout: checkboxes, two constraint groups, a radio group, seek bars,
 * spinners and text views. Only the views given fields stay reachable through this object.
 */
public final class ExportOptionsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View view;

  @NonNull
  public final CheckBox AutoSave;

  @NonNull
  public final CheckBox DeleteMedia;

  @NonNull
  public final CheckBox watermark;

  @NonNull
  public final CheckBox fourthCheckBox;

  @NonNull
  public final CheckBox fifthCheckBox;

  @NonNull
  public final CheckBox sixthCheckBox;

  /**
   * A constraint Group applies visibility and elevation changes to every view it references, so
   * hiding it hides those views too.
   */
  @NonNull
  public final Group firstGroup;

  @NonNull
  public final Group secondGroup;

  @NonNull
  public final RadioButton firstRadioButton;

  @NonNull
  public final RadioButton secondRadioButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AppCompatSeekBar AudioVolume;

  @NonNull
  public final SeekBar SeekBar01;

  @NonNull
  public final Spinner AudioChannel;

  @NonNull
  public final Spinner Bitrate;

  @NonNull
  public final Spinner Codec;

  @NonNull
  public final Spinner FrameRateSelector;

  @NonNull
  public final Spinner Resolution;

  @NonNull
  public final TextView AudioVolumeText;

  @NonNull
  public final TextView FileSize;

  // The button, guideline and plain labels are accepted but not kept.
  public ExportOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton button,
      @NonNull View view, @NonNull CheckBox AutoSave, @NonNull CheckBox DeleteMedia,
      @NonNull CheckBox watermark, @NonNull CheckBox fourthCheckBox,
      @NonNull CheckBox fifthCheckBox, @NonNull CheckBox sixthCheckBox,
      @NonNull Group firstGroup, @NonNull Group secondGroup, @NonNull Guideline guideline,
      @NonNull RadioButton firstRadioButton, @NonNull RadioButton secondRadioButton,
      @NonNull RadioGroup radioGroup, @NonNull AppCompatSeekBar AudioVolume,
      @NonNull SeekBar SeekBar01, @NonNull Spinner AudioChannel, @NonNull Spinner Bitrate,
      @NonNull Spinner Codec, @NonNull Spinner FrameRateSelector, @NonNull Spinner Resolution,
      @NonNull TextView firstLabel, @NonNull TextView AudioVolumeText,
      @NonNull TextView thirdLabel, @NonNull TextView fourthLabel, @NonNull TextView FileSize,
      @NonNull TextView sixthLabel, @NonNull TextView seventhLabel,
      @NonNull TextView eighthLabel) {
    // The constructor takes six CheckBox, five Spinner and eight TextView arguments in fixed
    // positions, with kept and unkept labels interleaved. One argument out of place still compiles
    // and binds the wrong view. Capitalized names such as AutoSave are field names, not types.
    this.rootView = rootView;
    this.view = view;
    this.AutoSave = AutoSave;
    this.DeleteMedia = DeleteMedia;
    this.watermark = watermark;
    this.fourthCheckBox = fourthCheckBox;
    this.fifthCheckBox = fifthCheckBox;
    this.sixthCheckBox = sixthCheckBox;
    this.firstGroup = firstGroup;
    this.secondGroup = secondGroup;
    this.firstRadioButton = firstRadioButton;
    this.secondRadioButton = secondRadioButton;
    this.radioGroup = radioGroup;
    this.AudioVolume = AudioVolume;
    this.SeekBar01 = SeekBar01;
    this.AudioChannel = AudioChannel;
    this.Bitrate = Bitrate;
    this.Codec = Codec;
    this.FrameRateSelector = FrameRateSelector;
    this.Resolution = Resolution;
    this.AudioVolumeText = AudioVolumeText;
    this.FileSize = FileSize;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
