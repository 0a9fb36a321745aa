/*
 * Bundles the views of an options layout: six check boxes, two ConstraintLayout groups, a radio
 * group with two radio buttons, two seek bars, five spinners, a divider and two labels. The
 * constructor takes thirty views in a fixed order and keeps twenty-two of them, the root included,
 * in public final fields that are set once. getRoot returns the root ConstraintLayout.
 */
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

public final class ExportOptionsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View centralDivider;

  @NonNull
  public final CheckBox checkboxForceEncode;

  @NonNull
  public final CheckBox checkboxGifskiFastEncode;

  @NonNull
  public final CheckBox checkboxGrayscale;

  @NonNull
  public final CheckBox checkboxLossyCompress;

  @NonNull
  public final CheckBox checkboxPingpong;

  @NonNull
  public final CheckBox checkboxReverseOrder;

  @NonNull
  public final Group groupBurstlinkerOptions;

  @NonNull
  public final Group groupGifskiOptions;

  @NonNull
  public final RadioButton radioEngineBurstlinker;

  @NonNull
  public final RadioButton radioEngineGifski;

  @NonNull
  public final RadioGroup radioGroupEncodeEngines;

  @NonNull
  public final AppCompatSeekBar seekBarGifskiQuality;

  @NonNull
  public final SeekBar seekBarMaxColor;

  @NonNull
  public final Spinner spinnerDither;

  @NonNull
  public final Spinner spinnerFlip;

  @NonNull
  public final Spinner spinnerOptimize;

  @NonNull
  public final Spinner spinnerQuantizer;

  @NonNull
  public final Spinner spinnerRotate;

  @NonNull
  public final TextView textEncodeEngine;

  @NonNull
  public final TextView textMaxColorTitle;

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
    this.rootView = rootView;
    // The parameter named view is stored as centralDivider.
    this.centralDivider = view;
    // Fields are filled by position, not by matching names. AutoSave lands in checkboxForceEncode,
    // DeleteMedia in checkboxGifskiFastEncode and watermark in checkboxGrayscale, and the next
    // three check boxes follow in order. All six share one type, so any reordering of parameters
    // moves them between fields without a compile error.
    this.checkboxForceEncode = AutoSave;
    this.checkboxGifskiFastEncode = DeleteMedia;
    this.checkboxGrayscale = watermark;
    this.checkboxLossyCompress = fourthCheckBox;
    this.checkboxPingpong = fifthCheckBox;
    this.checkboxReverseOrder = sixthCheckBox;
    // A ConstraintLayout Group applies its visibility to every view it references. firstGroup
    // becomes groupBurstlinkerOptions and secondGroup becomes groupGifskiOptions.
    this.groupBurstlinkerOptions = firstGroup;
    this.groupGifskiOptions = secondGroup;
    this.radioEngineBurstlinker = firstRadioButton;
    this.radioEngineGifski = secondRadioButton;
    this.radioGroupEncodeEngines = radioGroup;
    // AudioVolume is the AppCompatSeekBar and goes to seekBarGifskiQuality. SeekBar01 goes to
    // seekBarMaxColor.
    this.seekBarGifskiQuality = AudioVolume;
    this.seekBarMaxColor = SeekBar01;
    // The five Spinner parameters map in declared order: AudioChannel to spinnerDither, Bitrate to
    // spinnerFlip, Codec to spinnerOptimize, FrameRateSelector to spinnerQuantizer and Resolution
    // to spinnerRotate.
    this.spinnerDither = AudioChannel;
    this.spinnerFlip = Bitrate;
    this.spinnerOptimize = Codec;
    this.spinnerQuantizer = FrameRateSelector;
    this.spinnerRotate = Resolution;
    // Of the eight TextView parameters, only the second and fifth are kept. AudioVolumeText
    // becomes textEncodeEngine and FileSize becomes textMaxColorTitle.
    this.textEncodeEngine = AudioVolumeText;
    this.textMaxColorTitle = FileSize;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
