/*
 * Panel for editing crop edges: one range slider sets left/right and the other sets top/bottom,
 * with text labels showing the scaled edges and the output size. When the user drags, the shared
 * listener writes the values into the view model's cropRect and publishes a copy on cropLiveData.
 * onViewCreated registers that listener on both sliders and observes cropLiveData for the view's
 * lifetime. Each time the panel becomes visible, the sliders are re-bounded to the preview size
 * and loaded from the current crop, and the labels are refreshed. inflateViewBinding must run
 * before onViewCreated, because it assigns the binding field that later code reads.
 */
package com.zalvatro.mediaeditor.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.storage.widget.RangeBar;
import com.google.android.material.slider.RangeSlider;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.databinding.FragmentCropSettingsBinding;

import java.util.Arrays;
import java.util.List;

import app.ui.BaseViewBindingFragment;
import app.ui.LiveDataObserver;

public final class CropSettingsFragment extends BaseViewBindingFragment {

    public static final int DEFAULT_VALUE = 0;

    public FragmentCropSettingsBinding binding;

    /**
     * Shared by both sliders. Changes not made by the user are ignored, so the setValues calls in
     * onVisibilityChanged do not write back into the view model. Slider values are truncated to
     * int, so 120.7 becomes 120.
     */
    public final BaseViewBindingFragment.SimpleRangeSliderListener sliderListener =
            new BaseViewBindingFragment.SimpleRangeSliderListener() {
        @Override
        public void onValueChange(RangeSlider rangeBar, float value, boolean fromUser) {
            if (fromUser) {
                List<Float> values = rangeBar.getValues();
                int start = (int) values.get(0).floatValue();
                int end = (int) values.get(1).floatValue();
                int id = rangeBar.getId();
                // The slider is told apart by its id. The view model's cropRect is changed in
                // place, and then a copy is posted, so observers receive a different object from
                // the one being edited.
                if (id == R.id.rangebarCropLeftRight) {
                    EditViewModel editViewModel = getEditViewModel();
                    Rect cropRect = editViewModel.cropRect;
                    cropRect.left = start;
                    cropRect.right = end;
                    editViewModel.cropLiveData.setValue(editViewModel.cropRectCopy());
                } else if (id == R.id.rangebarCropTopBottom) {
                    EditViewModel editViewModel = getEditViewModel();
                    Rect cropRect = editViewModel.cropRect;
                    cropRect.top = start;
                    cropRect.bottom = end;
                    editViewModel.cropLiveData.setValue(editViewModel.cropRectCopy());
                }
            }
        }
    };

    /**
     * Each edge is multiplied by zoomScale and rounded; for example, left 101 at scale 1.5 gives
     * 151.5, which is shown as 152. Width and height are not taken from this rect but from the
     * view model's getOutputSize(false).
     */
    public final void updateCropLabels(Rect cropRect) {
        float scale = getEditViewModel().zoomScale;

        Rect scaledCropRect = new Rect(
                Math.round(cropRect.left * scale),
                Math.round(cropRect.top * scale),
                Math.round(cropRect.right * scale),
                Math.round(cropRect.bottom * scale));
        Size outputSize = getEditViewModel().getOutputSize(false);
        binding.textCropSettingWidth.setText(getString(R.string.width_value, Integer.valueOf(outputSize.getWidth())));
        binding.textCropSettingHeight.setText(getString(R.string.height_value, Integer.valueOf(outputSize.getHeight())));
        binding.textCropSettingLeft.setText(getString(R.string.crop_left_value, Integer.valueOf(scaledCropRect.left)));
        binding.textCropSettingTop.setText(getString(R.string.crop_top_value, Integer.valueOf(scaledCropRect.top)));
        binding.textCropSettingRight.setText(getString(R.string.crop_right_value, Integer.valueOf(scaledCropRect.right)));
        binding.textCropSettingBottom.setText(getString(R.string.crop_bottom_value,
                Integer.valueOf(scaledCropRect.bottom)));
    }

    @Override
    public ViewBinding inflateViewBinding(LayoutInflater inflater) {
        // The layout is inflated with no parent and not attached. Each required child is then
        // looked up in turn. missingId is advanced before each lookup, so on failure it names the
        // first view that was not found. On success the binding is stored in the field and also
        // returned.
        View view = inflater.inflate(R.layout.fragment_crop_settings, null, false);
        int missingId = R.id.btnClose;
        ImageButton btnClose = (ImageButton) ViewBindings.findChildViewById(view, R.id.btnClose);
        if (btnClose != null) {
            missingId = R.id.rangebarCropLeftRight;
            RangeBar rangebarCropLeftRight = (RangeBar) ViewBindings.findChildViewById(view,
                    R.id.rangebarCropLeftRight);
            if (rangebarCropLeftRight != null) {
                missingId = R.id.rangebarCropTopBottom;
                RangeBar rangebarCropTopBottom = (RangeBar) ViewBindings.findChildViewById(view,
                        R.id.rangebarCropTopBottom);
                if (rangebarCropTopBottom != null) {
                    missingId = R.id.textCropSettingBottom;
                    TextView textCropSettingBottom = (TextView) ViewBindings.findChildViewById(view,
                            R.id.textCropSettingBottom);
                    if (textCropSettingBottom != null) {
                        missingId = R.id.textCropSettingHeight;
                        TextView textCropSettingHeight = (TextView) ViewBindings.findChildViewById(view,
                                R.id.textCropSettingHeight);
                        if (textCropSettingHeight != null) {
                            missingId = R.id.textCropSettingLeft;
                            TextView textCropSettingLeft = (TextView) ViewBindings.findChildViewById(view,
                                    R.id.textCropSettingLeft);
                            if (textCropSettingLeft != null) {
                                missingId = R.id.textCropSettingRight;
                                TextView textCropSettingRight = (TextView) ViewBindings.findChildViewById(view,
                                        R.id.textCropSettingRight);
                                if (textCropSettingRight != null) {
                                    missingId = R.id.textCropSettingTop;
                                    TextView textCropSettingTop = (TextView) ViewBindings.findChildViewById(view,
                                            R.id.textCropSettingTop);
                                    if (textCropSettingTop != null) {
                                        missingId = R.id.textCropSettingWidth;
                                        TextView textCropSettingWidth = (TextView) ViewBindings.findChildViewById(
                                                view, R.id.textCropSettingWidth);
                                        if (textCropSettingWidth != null) {
                                            return binding = new FragmentCropSettingsBinding((ConstraintLayout) view,
                                                    btnClose, rangebarCropLeftRight, rangebarCropTopBottom,
                                                    textCropSettingBottom, textCropSettingHeight, textCropSettingLeft,
                                                    textCropSettingRight, textCropSettingTop, textCropSettingWidth);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The full resource name of the missing id goes into the exception message, so a broken
        // layout fails at inflation rather than later on a null field.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.rangebarCropLeftRight.addOnChangeListener(sliderListener);
        binding.rangebarCropTopBottom.addOnChangeListener(sliderListener);

        // Observing with the view lifecycle owner ties updates to the fragment's view, so they
        // stop once that view is destroyed.
        getEditViewModel().cropLiveData.observe(getViewLifecycleOwner(), new LiveDataObserver(this));
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            // The sliders' upper bounds are set to the preview size before the values are loaded,
            // so crop edges anywhere up to the preview's width and height fit the range.
            binding.rangebarCropLeftRight.setValueTo(getEditViewModel().previewSize.getWidth());
            binding.rangebarCropTopBottom.setValueTo(getEditViewModel().previewSize.getHeight());

            // Slider values come from a copy, so the view model's own rect is not touched here;
            // the labels are refreshed from a fresh copy as well.
            Rect cropRect = getEditViewModel().cropRectCopy();

            binding.rangebarCropLeftRight.setValues(
                    Arrays.asList(new Float[]{Float.valueOf(cropRect.left), Float.valueOf(cropRect.right)}));
            binding.rangebarCropTopBottom.setValues(
                    Arrays.asList(new Float[]{Float.valueOf(cropRect.top), Float.valueOf(cropRect.bottom)}));

            updateCropLabels(getEditViewModel().cropRectCopy());
        }
    }
}
