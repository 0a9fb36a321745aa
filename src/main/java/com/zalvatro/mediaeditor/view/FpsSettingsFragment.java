/*
 * Lets the user pick a sample interval and an output frame duration, each by moving a seek bar
 * over one shared ascending list of values, and writes the picks into the EditViewModel. The first
 * time the fragment becomes visible, onVisibilityChanged may extend that list, sizes and disables
 * both bars, attaches the shared seek bar listener and the switch listeners, and seeds the frame
 * duration from the sample interval. After that, every visible event and every user move refreshes
 * the labels and bar positions through updateSampleIntervalUi and updateFrameDurationUi. While
 * muteSwitch is checked, the frame duration follows the sample interval. Every method reads views
 * through binding, so inflateViewBinding must run first.
 */
package com.zalvatro.mediaeditor.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.databinding.AudioSettingsBinding;
import app.ui.BaseViewBindingFragment;
import app.ui.SettingsCheckListener;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class FpsSettingsFragment extends BaseViewBindingFragment {
    public static final int STABLE;
    /**
     * Guards the one-time setup in onVisibilityChanged, so the list is extended and the listeners
     * are attached at most once per fragment instance.
     */
    public boolean initialized;
    /**
     * Assigned in inflateViewBinding; all other methods dereference it without a null check.
     */
    public AudioSettingsBinding binding;
    /**
     * Ascending values from 10 to 1000 that both seek bars index into: a bar's progress is a
     * position in this list, not a value. The first-at-least searches below rely on the ascending
     * order. onVisibilityChanged may append one larger entry.
     */
    public final ArrayList<Integer> intervals = kotlin.collections.CollectionsKt.arrayListOf(new Integer[]{
            0xa, 0x14, 0x1e, 0x28, 0x32, 0x3c, 
            0x46, 0x50, 0x5a, 0x64, 0x78, 0x96, 
            0xc8, 0xfa, 0x12c, 0x190, 0x1f4, 0x258, 
            0x320, 0x3e8});
    /**
     * Shared by both seek bars and told apart by view ID; changes made by code through setProgress
     * arrive with fromUser false and are ignored, so the UI refresh calls below do not re-enter
     * it.
     */
    public final SimpleSeekBarListener seekBarListener = new SimpleSeekBarListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(!fromUser) {
                return;
            }

            // The new value is stored as both sampleInterval and chosenSampleInterval. With
            // muteSwitch unchecked it returns before the frame duration refresh, leaving
            // outputFrameDuration as it was; when checked, the frame duration is set to the same
            // value and its UI is refreshed below.
            if(seekBar.getId() == R.id.seekBarSampleInterval) {
                EditViewModel sampleViewModel = FpsSettingsFragment.this.getEditViewModel();
                Object interval = FpsSettingsFragment.this.intervals.get(progress);
                int intervalValue = ((Number) interval).intValue();
                sampleViewModel.sampleInterval = intervalValue;
                sampleViewModel.chosenSampleInterval = intervalValue;
                FpsSettingsFragment.this.updateSampleIntervalUi();
                AudioSettingsBinding currentBinding = FpsSettingsFragment.this.binding;
                if(!currentBinding.muteSwitch.isChecked()) {
                    return;
                }

                EditViewModel durationViewModel = FpsSettingsFragment.this.getEditViewModel();
                durationViewModel.outputFrameDuration = FpsSettingsFragment.this.getEditViewModel().sampleInterval;
            }

            else if(seekBar.getId() == R.id.seekBarFrameDuration) {
                // Only outputFrameDuration changes here; for example, progress 10 stores 120.
                EditViewModel durationViewModel = FpsSettingsFragment.this.getEditViewModel();
                Object duration = FpsSettingsFragment.this.intervals.get(progress);
                durationViewModel.outputFrameDuration = ((Number) duration).intValue();
            }

            else {
                // A seek bar with any other ID gets no refresh.
                return;
            }

            FpsSettingsFragment.this.updateFrameDurationUi();
        }
    };

    static {
        STABLE = 0;
    }

    public FpsSettingsFragment() {
        super();
    }

    /**
     * Shows outputFrameDuration in subtitleLabel and moves bassSeekBar to its place in intervals.
     * A value between two entries maps to the larger one: 130 gives index 11 (150). A value above
     * every entry gives -1, which SeekBar clamps to its minimum of 0.
     */
    public final void updateFrameDurationUi() {
        AudioSettingsBinding currentBinding = this.binding;
        currentBinding.subtitleLabel.setText(this.getString(R.string.frame_duration, new Object[]{Integer.valueOf(this.getEditViewModel().outputFrameDuration)}));

        SeekBar durationSeekBar = this.binding.bassSeekBar;
        Iterator<Integer> iterator = this.intervals.iterator();
        // first index whose interval reaches the current value, or -1
        int index = 0;
        while(true) {
            if(!iterator.hasNext()) {
                index = -1;
                break;
            }
            Object interval = iterator.next();
            if(((Number) interval).intValue() >= this.getEditViewModel().outputFrameDuration) {
                break;
            }

            ++index;
        }

        durationSeekBar.setProgress(index);
    }

    /**
     * Shows sampleInterval and moves the treble seek bar. It may then overwrite
     * waterMarkFontSizeDefault.
     */
    public final void updateSampleIntervalUi() {
        // Same search as updateFrameDurationUi but for sampleInterval on trebleSeekBar; for
        // example, 55 puts the bar at index 5 (60).
        AudioSettingsBinding currentBinding = this.binding;
        currentBinding.titleLabel.setText(this.getString(R.string.sample_interval, new Object[]{Integer.valueOf(this.getEditViewModel().sampleInterval)}));

        SeekBar sampleSeekBar = this.binding.trebleSeekBar;
        Iterator<Integer> iterator = this.intervals.iterator();
        // first index whose interval reaches the current value, or -1
        int index = 0;
        while(true) {
            if(!iterator.hasNext()) {
                index = -1;
                break;
            }
            Object interval = iterator.next();
            if(((Number) interval).intValue() >= this.getEditViewModel().sampleInterval) {
                break;
            }

            ++index;
        }

        sampleSeekBar.setProgress(index);

        // The frame duration is taken from the bar's new progress rather than from sampleInterval
        // itself, so it snaps to a list entry: sampleInterval 55 makes outputFrameDuration 60. The
        // frame duration label and bar are then redrawn.
        if(this.binding.muteSwitch.isChecked()) {
            EditViewModel viewModel = this.getEditViewModel();
            Object interval = this.intervals.get(this.binding.trebleSeekBar.getProgress());
            viewModel.outputFrameDuration = ((Number) interval).intValue();
            this.updateFrameDurationUi();
        }
    }

    @Override
    public ViewBinding inflateViewBinding(LayoutInflater inflater) {
        // Inflates without a parent and looks up each required child in turn. missingId is set
        // before each lookup, so the exception names the first view not found. The root
        // ConstraintLayout goes into the binding twice, and the binding is kept in the field as
        // well as returned.
        View view = inflater.inflate(R.layout.fragment_fps_settings, null, false);
        int missingId = R.id.btnClose;
        ImageButton btnClose = (ImageButton) ViewBindings.findChildViewById(view, R.id.btnClose);
        if(btnClose != null) {
            ConstraintLayout rootLayout = (ConstraintLayout) view;
            missingId = R.id.seekBarFrameDuration;
            SeekBar seekBarFrameDuration = (SeekBar) ViewBindings.findChildViewById(view, R.id.seekBarFrameDuration);
            if(seekBarFrameDuration != null) {
                missingId = R.id.seekBarSampleInterval;
                SeekBar seekBarSampleInterval = (SeekBar) ViewBindings.findChildViewById(view, R.id.seekBarSampleInterval);
                if(seekBarSampleInterval != null) {
                    missingId = R.id.switchAutoFrameDuration;
                    SwitchCompat switchAutoFrameDuration = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.switchAutoFrameDuration);
                    if(switchAutoFrameDuration != null) {
                        missingId = R.id.switchAutoSampleInterval;
                        SwitchCompat switchAutoSampleInterval = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.switchAutoSampleInterval);
                        if(switchAutoSampleInterval != null) {
                            missingId = R.id.textFrameDuration;
                            TextView textFrameDuration = (TextView) ViewBindings.findChildViewById(view, R.id.textFrameDuration);
                            if(textFrameDuration != null) {
                                missingId = R.id.textSampleInterval;
                                TextView textSampleInterval = (TextView) ViewBindings.findChildViewById(view, R.id.textSampleInterval);
                                if(textSampleInterval != null) {
                                    this.binding = new AudioSettingsBinding(rootLayout, btnClose, rootLayout, seekBarFrameDuration, seekBarSampleInterval, switchAutoFrameDuration, switchAutoSampleInterval, textFrameDuration, textSampleInterval);
                                    return binding;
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
    public void onVisibilityChanged(boolean visible) {
        // Hidden events do nothing. Setup runs only on the first visible event, and the refresh at
        // the end runs on every one.
        if(visible) {
            if(!this.initialized) {
                int fps = this.getEditViewModel().frameDelay;
                Object last = this.intervals.get(this.intervals.size() - 1);
                // If frameDelay exceeds the last entry (1000), one extra entry is appended,
                // rounded down to a multiple of ten by integer division: 1234 adds 1230. It is
                // appended before the bars' max is set, so the bars can reach it.
                if(fps > ((Number) last).intValue()) {
                    this.intervals.add(Integer.valueOf(fps / 10 * 10));
                }

                SeekBar seekBar = this.binding.trebleSeekBar;
                // Both bars span every index of the list and are left disabled here.
                seekBar.setMax(this.intervals.size() - 1);
                seekBar.setEnabled(false);
                seekBar.setOnSeekBarChangeListener(this.seekBarListener);
                seekBar = this.binding.bassSeekBar;
                seekBar.setMax(this.intervals.size() - 1);
                seekBar.setEnabled(false);
                seekBar.setOnSeekBarChangeListener(this.seekBarListener);
                // Each switch gets its own SettingsCheckListener, told apart by the second
                // argument.
                this.binding.normalizeSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));
                this.binding.muteSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
                SeekBar sampleSeekBar = this.binding.trebleSeekBar;
                Iterator<Integer> iterator = this.intervals.iterator();
                // first index whose interval reaches the sample interval, or -1
                int index = 0;
                while(true) {
                    if(!iterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    Object interval = iterator.next();
                    if(((Number) interval).intValue() >= this.getEditViewModel().sampleInterval) {
                        break;
                    }

                    ++index;
                }

                sampleSeekBar.setProgress(index);
                EditViewModel viewModel = this.getEditViewModel();
                // Reads the progress back from the bar instead of using index, so a -1 from the
                // search has already been clamped to 0 and the list lookup stays in range. The
                // frame duration starts equal to the snapped sample interval.
                Object selected = this.intervals.get(this.binding.trebleSeekBar.getProgress());
                viewModel.outputFrameDuration = ((Number) selected).intValue();
                this.initialized = true;
            }

            // Runs on every visible event so the labels and bars reflect the view model's current
            // values.
            this.updateSampleIntervalUi();
            this.updateFrameDurationUi();
        }
    }
}
