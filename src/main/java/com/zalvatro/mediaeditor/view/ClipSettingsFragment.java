/*
 * Trim controls for the edit view model. The range bar sets startTime and endTime, which
 * updateClipRange copies into the model and the player. The seek bar sets both times to one
 * position for a single frame. A main-thread runnable reposts itself to move the range bar's
 * progress mark with playback. onVisibilityChanged restores the controls from the model when the
 * tab is shown and stops the updates when it is hidden. onDestroyView stops them too, so the
 * runnable never touches a discarded binding.
 */
package com.zalvatro.mediaeditor.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.widget.PreciseSeekBar;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.storage.widget.RangeProgressBar;
import com.google.android.material.slider.RangeSlider;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Arrays;
import java.util.List;

import app.databinding.TrimControlsBinding;
import app.format.FormatUtils;
import app.ui.BaseViewBindingFragment;
import app.ui.ClipPlayerClickListener;
import player.BasePlayer;

/**
 * The clip tab: the range bar picks the part of the animation or video to export (startTime to
 * endTime of the view model), the play button plays it, and while stopped the seek bar picks the
 * single frame that is exported as a still.
 */
public final class ClipSettingsFragment extends BaseViewBindingFragment {
    public TrimControlsBinding binding;

    /**
     * Bound to the main looper, so progressUpdater always runs on the UI thread and may touch
     * views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Moves the progress mark of the range bar along with playback, every 100 ms. */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            BasePlayer player = getPlayer();
            if (player != null) {
                binding.rangeProgress.setProgress(player.getPosition());
            }
            // Reposts itself, so one post keeps it running until removeCallbacks removes the
            // pending run.
            handler.postDelayed(this, 100L);
        }
    };

    @Override
    public ViewBinding inflateViewBinding(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_clip_settings, null, false);
        // missingId always holds the id being looked up. When any view is absent, the exception
        // names the first one missing, and later lookups are skipped by the nesting.
        int missingId = R.id.btnClipPlay;
        ImageButton btnClipPlay = ViewBindings.findChildViewById(view, missingId);
        if (btnClipPlay != null) {
            missingId = R.id.btnClose;
            ImageButton btnClose = ViewBindings.findChildViewById(view, missingId);
            if (btnClose != null) {
                missingId = R.id.btnSetClipRange;
                ImageButton btnSetClipRange = ViewBindings.findChildViewById(view, missingId);
                if (btnSetClipRange != null) {
                    missingId = R.id.rangebarClip;
                    RangeProgressBar rangebarClip = ViewBindings.findChildViewById(view, missingId);
                    if (rangebarClip != null) {
                        missingId = R.id.seekBarClipPosition;
                        PreciseSeekBar seekBarClipPosition = ViewBindings.findChildViewById(view, missingId);
                        if (seekBarClipPosition != null) {
                            missingId = R.id.textClipEnd;
                            TextView textClipEnd = ViewBindings.findChildViewById(view, missingId);
                            if (textClipEnd != null) {
                                missingId = R.id.textClipStart;
                                TextView textClipStart = ViewBindings.findChildViewById(view, missingId);
                                if (textClipStart != null) {
                                    missingId = R.id.textClipTime;
                                    TextView textClipTime = ViewBindings.findChildViewById(view, missingId);
                                    if (textClipTime != null) {
                                        binding = new TrimControlsBinding((ConstraintLayout) view, btnClipPlay, btnClose,
                                                btnSetClipRange, rangebarClip, seekBarClipPosition, textClipEnd,
                                                textClipStart, textClipTime);
                                        return binding;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The integer passed to ClipPlayerClickListener tells the two buttons apart.
        binding.trimStartButton.setOnClickListener(new ClipPlayerClickListener(this, 0));
        binding.trimEndButton.setOnClickListener(new ClipPlayerClickListener(this, 1));
        binding.rangeProgress.addOnChangeListener(new SimpleRangeSliderListener() {
            @Override
            public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
                // Dragging the range bar only updates the labels; the model and player change when
                // updateClipRange is called.
                if (fromUser) {
                    List<Float> values = slider.getValues();
                    // The slider's float values are truncated to long, so 1234.9f becomes 1234.
                    updateRangeLabels((long) values.get(0).floatValue(), (long) values.get(1).floatValue());
                }
            }
        });
        binding.preciseSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While stopped, the frame under the seek bar is the one exported.
                    EditViewModel model = getEditViewModel();
                    // Setting both times to the same position gives a zero-length range, so
                    // progress 1500 makes startTime and endTime both 1500.
                    model.startTime = progress;
                    model.endTime = progress;
                    BasePlayer player = getPlayer();
                    if (player != null) {
                        player.seekTo(progress);
                    }
                    binding.startLabel.setText(FormatUtils.formatDuration(progress));
                }
            }
        });
    }

    /** Takes the range bar's range as the clip to export and plays only that part. */
    public final void updateClipRange() {
        List<Float> values = binding.rangeProgress.getValues();
        // Assumes the slider holds at least two thumbs, the first being the start.
        long start = (long) values.get(0).floatValue();
        long end = (long) values.get(1).floatValue();
        EditViewModel model = getEditViewModel();
        model.startTime = start;
        model.endTime = end;
        BasePlayer player = getPlayer();
        if (player != null) {
            player.setRange(start, end);
        }
        updateRangeLabels(start, end);
    }

    public final void updateRangeLabels(long start, long end) {
        binding.startLabel.setText(FormatUtils.formatDuration(start));
        binding.endLabel.setText(FormatUtils.formatDuration(end));
        // The length label is end minus start; a range of 2000 to 5000 shows the duration of 3000.
        binding.trimTime.setText(FormatUtils.formatDuration(end - start));
    }

    public final void startProgressUpdates() {
        // Removing first keeps a single repost chain running, even when this is called twice in a
        // row.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public final void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible) {
            stopProgressUpdates();
            return;
        }
        EditViewModel model = getEditViewModel();
        long total = model.totalDuration;
        // Until the model knows a positive duration, the controls keep their current state and no
        // progress updates start.
        if (total <= 0) {
            return;
        }
        // The new maximum is set before setValues, so the restored times lie inside the slider's
        // range.
        binding.rangeProgress.setValueTo(total);
        binding.preciseSeekBar.setMax((int) total);
        // When muted is set, only the seek bar and start label are restored and the progress mark
        // is not updated. Otherwise the range bar and all three labels follow the model and
        // progress updates start.
        if (model.muted) {
            binding.preciseSeekBar.setProgress((int) model.startTime);
            binding.startLabel.setText(FormatUtils.formatDuration(model.startTime));
        } else {
            binding.rangeProgress.setValues(Arrays.asList((float) model.startTime, (float) model.endTime));
            updateRangeLabels(model.startTime, model.endTime);
            startProgressUpdates();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopProgressUpdates();
    }
}
