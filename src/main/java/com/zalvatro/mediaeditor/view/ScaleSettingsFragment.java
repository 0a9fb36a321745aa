/*
 * Shows a scale slider whose value, in percent, is kept as a fraction in the edit view model's
 * zoomScale, next to a label with that percent and the resulting output width and height.
 * inflateViewBinding builds the views and stores them in binding, so it has to run before
 * onVisibilityChanged or updateScaledSizeText read binding. The first time the fragment becomes
 * visible, the slider gets a change listener and its starting value from zoomScale. Every time it
 * becomes visible, the label is refreshed.
 */
package com.zalvatro.mediaeditor.view;

import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvatro.storage.widget.RangeBar;
import com.google.android.material.slider.RangeSlider;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.databinding.RangeBarRowBinding;

import kotlin.collections.CollectionsKt;

import app.ui.BaseViewBindingFragment;

public final class ScaleSettingsFragment extends BaseViewBindingFragment {
    public RangeBarRowBinding binding;
    /**
     * Set after the first visible call so the listener is added once and the slider is seeded from
     * zoomScale once, not reset on each show.
     */
    public boolean listenerAttached;

    /**
     * Formats the label from the current zoomScale and the size from getOutputSize(false). For
     * example, zoomScale 0.5 passes 50.0 as the first format argument, with the output width and
     * height after it.
     */
    public final void updateScaledSizeText() {
        Size outputSize = getEditViewModel().getOutputSize(false);
        TextView textView = binding.valueLabel;
        Object[] objArr = {Float.valueOf(getEditViewModel().zoomScale * 100), Integer.valueOf(outputSize.getWidth()), Integer.valueOf(outputSize.getHeight())};
        textView.setText(getString(R.string.scaled_size_value, objArr));
    }

    @Override
    public ViewBinding inflateViewBinding(LayoutInflater inflater) {
        // Inflated without a parent. The root is later cast to ConstraintLayout, so the layout's
        // top view must be one.
        View root = inflater.inflate(R.layout.fragment_scale_settings, null, false);

        // id always holds the id of the last view looked up, so the exception below names the
        // first required view that is missing.
        int id = R.id.btnClose;
        ImageButton btnClose = ViewBindings.findChildViewById(root, id);
        if (btnClose != null) {
            id = R.id.rangeBarScale;
            RangeBar rangeBar = ViewBindings.findChildViewById(root, id);
            if (rangeBar != null) {
                id = R.id.textScaledSize;
                TextView textSize = ViewBindings.findChildViewById(root, id);
                if (textSize != null) {
                    this.binding = new RangeBarRowBinding((ConstraintLayout) root, btnClose,
                            rangeBar, textSize);
                    return this.binding;
                }
            }
        }
        // If rangeBarScale is absent, for example, id is still R.id.rangeBarScale and the message
        // ends with that resource name.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // The listener and the initial slider value are set up only once.
            if (!listenerAttached) {
                binding.rangeBar.addOnChangeListener(new SimpleRangeSliderListener() {
                    @Override
                    public void onValueChange(@NonNull RangeSlider slider, float value,
                            boolean fromUser) {
                        // Material sliders report changes made by code with fromUser false, so the
                        // setValues call below does not write back into zoomScale.
                        if (fromUser) {
                            // The slider works in percent and zoomScale in fractions, so 150 on
                            // the slider becomes 1.5.
                            getEditViewModel().zoomScale = value / 100;
                            updateScaledSizeText();
                        }
                    }
                });
                // Seeds the single thumb from zoomScale: 0.75 puts it at 75.
                binding.rangeBar.setValues(CollectionsKt.listOf(
                        Float.valueOf(getEditViewModel().zoomScale * 100)));
                listenerAttached = true;
            }
            // Runs on every show, not only the first.
            updateScaledSizeText();
        }
    }
}
