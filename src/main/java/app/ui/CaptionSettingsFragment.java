/*
 * Edits a caption's text, colors and sizes and the watermark text, storing every value in the
 * EditViewModel rather than in the fragment. Clicks arrive through CaptionButtonListener, which
 * calls the static entry points here by index. Color buttons open a color dialog bound to a
 * ColorValue, and size buttons choose which SizeValue the decrease and increase touch handler
 * steps. Each SizeValue clamps its setting after every step, with bounds taken from the preview
 * size or the current font size. inflateViewBinding must produce the binding before onViewCreated
 * wires the listeners, since every handler reads binding views.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.databinding.TextEditorBinding;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.listeners.ColorListener;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

@SuppressLint({"ClickableViewAccessibility"})
public class CaptionSettingsFragment extends BaseViewBindingFragment {

    // Stays null until inflateViewBinding returns; onViewCreated and all handlers dereference it.
    private TextEditorBinding binding;

    // Steps whichever SizeValue is selected in sizeValue and shows its new text; the decrease
    // button steps by -1 and the increase button by +1.
    private final View.OnTouchListener onTouchBtnChangeSize = new View.OnTouchListener() {
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            Intrinsics.checkNotNullParameter(CaptionSettingsFragment.this, "this$0");
            int actionMasked = motionEvent.getAction();
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_MOVE) {
                // Step once on press, then keep stepping while held longer than 500 ms.
                if (motionEvent.getEventTime() - motionEvent.getDownTime() > 500 || motionEvent.getEventTime() == motionEvent.getDownTime()) {
                    if (view.getId() == R.id.btnCaptionSettingSizeDecrease) {
                        TextView textView = binding.scrollIndicator;
                        SizeValue sVar = sizeValue;
                        // sizeValue is assigned in onViewCreated before this listener is attached,
                        // so this throw guards only against touches before that.
                        if (sVar == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sizeValue");
                            throw null;
                        }
                        // step returns the same SizeValue, so its toString gives the updated
                        // display text.
                        textView.setText(sVar.step(-1).toString());
                    } else if (view.getId() == R.id.btnCaptionSettingSizeIncrease) {
                        TextView textView2 = binding.scrollIndicator;
                        SizeValue sVar2 = sizeValue;
                        if (sVar2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sizeValue");
                            throw null;
                        }
                        textView2.setText(sVar2.step(1).toString());
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view still gets its own touch
            // handling.
            return false;
        }
    };

    // Adapts the view model's font color to the color dialog; reads and writes go straight to the
    // view model, nothing is cached here.
    private final ColorValue fontColorValue = new ColorValue() {

        public void setValue(int value) {
            EditViewModel editViewModel = getEditViewModel();
            editViewModel.setCaptionFontColor(value);
        }

        public int getValue() {
            return getEditViewModel().getCaptionFontColor();
        }

        public String getTitle() {
            String string = CaptionSettingsFragment.this.getString(R.string.caption_font_color);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.caption_font_color)");
            return string;
        }

    };

    // Same adapter as fontColorValue, but for the outline color.
    private final ColorValue outlineColorValue = new ColorValue() {

        public void setValue(int value) {
            EditViewModel editViewModel = getEditViewModel();
            editViewModel.setCaptionOutlineColor(value);
        }

        public int getValue() {
            return getEditViewModel().getCaptionOutlineColor();
        }

        public String getTitle() {
            String string = CaptionSettingsFragment.this.getString(R.string.caption_outline_color);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.caption_outline_color)");
            return string;
        }

    };

    // Font size in whole pixels, kept between 1 and a third of the preview width after each step.
    private final SizeValue fontSizeValue = new SizeValue() {

        public String toString() {
            return getEditViewModel().getCaptionFontSize() + " px";
        }

        public SizeValue step(int value) {
            EditViewModel editViewModel = getEditViewModel();
            editViewModel.setCaptionFontSize(editViewModel.getCaptionFontSize() + value);
            // The upper bound is applied last, so it wins: with preview width 300 and size 100,
            // step(1) gives 101, then min(100, max(101, 1)) = 100. A preview narrower than 3 px
            // makes the bound 0 by integer division.
            getEditViewModel().setCaptionFontSize(Math.min(getEditViewModel().previewSize.getWidth() / 3, Math.max(getEditViewModel().getCaptionFontSize(), 1)));
            return this;
        }
    };

    // Outline width, moved by 0.1 px per step unit and kept between 0.1 and a tenth of the font
    // size.
    private final SizeValue outlineWidthValue = new SizeValue() {

        public String toString() {
            Locale locale = Locale.ROOT;
            // Locale.ROOT keeps '.' as the decimal point whatever the device locale; one decimal
            // also hides float drift from adding 0.1 repeatedly.
            String string = String.format(locale, "%.1f px", Arrays.copyOf(new Object[]{Float.valueOf(getEditViewModel().getCaptionOutlineWidth())}, 1));
            Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(locale, format, *args)");
            return string;
        }

        public SizeValue step(int value) {
            EditViewModel editViewModel = getEditViewModel();
            editViewModel.setCaptionOutlineWidth(editViewModel.getCaptionOutlineWidth() + value * 0.1f);
            // Example: font size 40 gives an upper bound of 4.0, so a width of 3.95 stepped by +1
            // becomes 4.05 and is clamped to 4.0.
            getEditViewModel().setCaptionOutlineWidth(Math.min((float) getEditViewModel().getCaptionFontSize() / 10.0f, Math.max(getEditViewModel().getCaptionOutlineWidth(), 0.1f)));
            return this;
        }
    };

    // Bottom padding in pixels, kept between 0 and the preview height after each step.
    private final SizeValue bottomPaddingValue = new SizeValue() {

        public String toString() {
            return getEditViewModel().getCaptionBottomPadding() + " px";
        }

        public SizeValue step(int value) {
            EditViewModel editViewModel = getEditViewModel();
            editViewModel.setCaptionBottomPadding(editViewModel.getCaptionBottomPadding() + value);
            // Example: padding 0 stepped by -1 gives -1, and max(0, -1) brings it back to 0 before
            // the height bound applies.
            getEditViewModel().setCaptionBottomPadding(Math.min(getEditViewModel().previewSize.getHeight(), Math.max(0, getEditViewModel().getCaptionBottomPadding())));
            return this;
        }
    };


    // The ColorValue last passed to changeColor; the dialog's OK listener writes through this
    // field, so it must stay the target while the dialog is open.
    private ColorValue colorValue;

    // The size setting the touch handler currently steps; replaced by switchToSizeSettingForView.
    private SizeValue sizeValue;

    // Called after every edit of the caption field with the field's full text.
    private void changeCaptionText(String text) {
        EditViewModel editViewModel = getEditViewModel();
        Objects.requireNonNull(editViewModel);
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        editViewModel.setCaptionText(text);
    }

    // Static entry for CaptionButtonListener index 5; the view is not used.
    public static void clearCaptionText(CaptionSettingsFragment this$0, View view) {
        resetCaption(this$0, view);
    }

    // Clears the view model first, then the field; clearing the field also fires the text watcher
    // from onViewCreated, which writes the empty string to the view model again.
    private static final void resetCaption(CaptionSettingsFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        EditViewModel editViewModel = this$0.getEditViewModel();
        Objects.requireNonNull(editViewModel);
        editViewModel.setCaptionText("");
        this$0.binding.scrollText.setText("");
    }

    // Inflates the layout with no parent and looks up each required child in turn, stopping at the
    // first one that is missing. The binding is stored in the field as well as returned.
    @Override
    public ViewBinding inflateViewBinding(LayoutInflater inflater) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_caption_settings, null, false);
        // i always holds the id being looked up, so the exception below can name the view that was
        // not found.
        int i = R.id.btnCaptionBottomPadding;
        ImageButton bottomPaddingButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionBottomPadding);
        if (bottomPaddingButton != null) {
            i = R.id.btnCaptionClear;
            ImageButton clearButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionClear);
            if (clearButton != null) {
                i = R.id.btnCaptionFontColor;
                ImageButton fontColorButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionFontColor);
                if (fontColorButton != null) {
                    i = R.id.btnCaptionFontSize;
                    ImageButton fontSizeButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionFontSize);
                    if (fontSizeButton != null) {
                        i = R.id.btnCaptionOutlineColor;
                        ImageButton outlineColorButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionOutlineColor);
                        if (outlineColorButton != null) {
                            i = R.id.btnCaptionOutlineWidth;
                            ImageButton outlineWidthButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionOutlineWidth);
                            if (outlineWidthButton != null) {
                                i = R.id.btnCaptionSettingSizeDecrease;
                                ImageButton sizeDecreaseButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionSettingSizeDecrease);
                                if (sizeDecreaseButton != null) {

                                    i = R.id.btnCaptionSettingSizeIncrease;
                                    ImageButton sizeIncreaseButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionSettingSizeIncrease);
                                    if (sizeIncreaseButton != null) {
                                        i = R.id.btnCaptionWatermark;
                                        ImageButton watermarkButton = ViewBindings.findChildViewById(inflate, R.id.btnCaptionWatermark);
                                        if (watermarkButton != null) {
                                            i = R.id.btnClose;
                                            ImageButton closeButton = ViewBindings.findChildViewById(inflate, R.id.btnClose);
                                            if (closeButton != null) {
                                                i = R.id.edittextCaptionInput;
                                                AppCompatEditText captionInput = ViewBindings.findChildViewById(inflate, R.id.edittextCaptionInput);
                                                if (captionInput != null) {
                                                    i = R.id.textCaptionSettingSizeTitle;
                                                    TextView sizeTitleView = ViewBindings.findChildViewById(inflate, R.id.textCaptionSettingSizeTitle);
                                                    if (sizeTitleView != null) {
                                                        i = R.id.textCaptionSettingSizeValue;
                                                        TextView sizeValueView = ViewBindings.findChildViewById(inflate, R.id.textCaptionSettingSizeValue);
                                                        if (sizeValueView != null) {
                                                            binding = new TextEditorBinding((ConstraintLayout) inflate, bottomPaddingButton, clearButton, fontColorButton, fontSizeButton, outlineColorButton, outlineWidthButton, sizeDecreaseButton, sizeIncreaseButton, watermarkButton, closeButton, captionInput, sizeTitleView, sizeValueView);
                                                            return binding;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the stored id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    // Getter and setter of one color setting plus the title its dialog shows.
    public interface ColorValue {

        void setValue(int i);

        String getTitle();

        int getValue();

    }

    // The color is written only when OK is pressed; the picker starts at the current value, and
    // the bubble flag shows the color under the selector.
    private void changeColor(ColorValue colorValue2) {
        colorValue = colorValue2;
        ColorPickerDialog.Builder negativeButton = new ColorPickerDialog.Builder(requireContext()).setTitle(colorValue.getTitle()).setPositiveButton(R.string.ok, new ColorListener() {

            public void onColorSelected(int color, boolean fromUser) {
                Locale locale = Locale.ROOT;
                // %X prints the int as unsigned hex, so opaque red, -65536, logs as FFFF0000.
                String string = String.format(locale, "Pick color 0x%X", Arrays.copyOf(new Object[]{Integer.valueOf(color)}, 1));
                Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(locale, format, *args)");
                String str = "XXX";
                Log.d(str, string);
                // Writes through the field set at the top of changeColor, not the argument.
                colorValue.setValue(color);
            }
        }).setNegativeButton(R.string.cancel, null);
        negativeButton.getColorPickerView().setInitialColor(colorValue.getValue());
        negativeButton.getColorPickerView().setFlagView(new BubbleFlag(requireContext()));
        negativeButton.create().show();
    }

    // Static entry for CaptionButtonListener index 0; the view is not used.
    public static void pickFontColor(CaptionSettingsFragment this$0, View view) {
        fontColorPickAction(this$0, view);
    }

    private static final void fontColorPickAction(CaptionSettingsFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.changeColor(this$0.fontColorValue);
    }

    // Static entry for CaptionButtonListener index 1; the view is not used.
    public static void pickOutlineColor(CaptionSettingsFragment this$0, View view) {
        outlineColorPickAction(this$0, view);
    }

    private static final void outlineColorPickAction(CaptionSettingsFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.changeColor(this$0.outlineColorValue);
    }

    // Static entry for CaptionButtonListener indices 2 to 4.
    public static void onSizeButtonClicked(CaptionSettingsFragment this$0, View view) {
        this$0.switchToSizeSettingForView(view);
    }

    // Chooses the SizeValue and its title by the clicked view's id; an id that matches none keeps
    // the previous selection and only refreshes the shown value.
    private void switchToSizeSettingForView(View view) {
        if (view.getId() == R.id.btnCaptionFontSize) {
            binding.charCounter.setText(getText(R.string.caption_font_size));
            sizeValue = fontSizeValue;
        } else if (view.getId() == R.id.btnCaptionOutlineWidth) {
            binding.charCounter.setText(getText(R.string.caption_outline_width));
            sizeValue = outlineWidthValue;
        } else if (view.getId() == R.id.btnCaptionBottomPadding) {
            binding.charCounter.setText(getText(R.string.caption_bottom_padding));
            sizeValue = bottomPaddingValue;
        }

        // Refreshes the value text so it shows the newly chosen setting rather than the previous
        // one.
        binding.scrollIndicator.setText(sizeValue.toString());
    }

    // Reached from CaptionButtonListener's default case. Opens a text dialog prefilled with the
    // current watermark, with a hint for the blank case; WatermarkTextCallback stores the result.
    public void onClickChangeWatermark(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        String string = getString(R.string.edit_watermark);
        String waterMarkText = getEditViewModel().getWaterMarkText();
        String string2 = getString(R.string.edit_watermark_blank_hint);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.edit_watermark_blank_hint)");
        new TextInputDialogHelper(requireContext, string, waterMarkText, string2).show(new WatermarkTextCallback());
    }

    // One-argument Kotlin function (arity passed to Lambda as 1) that receives the dialog's text
    // and returns Unit.
    final class WatermarkTextCallback extends Lambda implements Function1 {

        WatermarkTextCallback() {
            super(1);
        }

        public Object invoke(Object value) {
            // The argument is cast without a check, so anything other than a String throws
            // ClassCastException here.
            String str = (String) value;
            Intrinsics.checkNotNullParameter(str, "watermarkText");
            EditViewModel editViewModel = getEditViewModel();
            Objects.requireNonNull(editViewModel);
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            editViewModel.setWaterMarkText(str);
            return Unit.INSTANCE;
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Font size is the first selected setting; assigning it before the touch listeners are
        // attached keeps sizeValue non-null for them.
        sizeValue = fontSizeValue;
        binding.scrollIndicator.setText(sizeValue.toString());
        // Indices 0 to 4 match the cases in CaptionButtonListener: two color pickers, then three
        // size selectors.
        binding.buttonAlignRight.setOnClickListener(new CaptionButtonListener(this, 0));
        binding.buttonColor.setOnClickListener(new CaptionButtonListener(this, 1));
        binding.buttonBold.setOnClickListener(new CaptionButtonListener(this, 2));
        binding.buttonFont.setOnClickListener(new CaptionButtonListener(this, 3));
        binding.buttonAlignCenter.setOnClickListener(new CaptionButtonListener(this, 4));
        // Both step buttons share one touch listener, which tells decrease from increase by view
        // id.
        binding.buttonItalic.setOnTouchListener(onTouchBtnChangeSize);
        binding.buttonUnderline.setOnTouchListener(onTouchBtnChangeSize);
        AppCompatEditText captionInput = binding.scrollText;
        Intrinsics.checkNotNullExpressionValue(captionInput, "binding.edittextCaptionInput");

        captionInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Only afterTextChanged acts, so the view model receives the whole text once per
            // change.
            public void afterTextChanged(Editable editable) {
                changeCaptionText(String.valueOf(editable));
            }
        });

        // Index 5 clears the caption; index 6 has no case of its own and falls to the watermark
        // editor.
        binding.buttonAlignLeft.setOnClickListener(new CaptionButtonListener(this, 5));
        binding.scrollDown.setOnClickListener(new CaptionButtonListener(this, 6));
    }

    // step changes the setting by a signed count of units and returns itself, so callers can read
    // the new display text from toString.
    public interface SizeValue {

        SizeValue step(int i);

    }

}
