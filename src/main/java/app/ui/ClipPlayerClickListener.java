/*
 * Handles two clip-editor clicks on a ClipSettingsFragment, chosen by index: 0 only calls
 * updateClipRange, and any other index toggles playback. Stopping halts progress updates, mutes
 * and sets the view model's start and end times to 0, then swaps the range bar for the seek bar at
 * 0 and shows the play icon. Starting prepares and plays the player, unmutes, shows the pause icon
 * and range bar, and restarts progress updates.
 */
package app.ui;

import android.view.View;

import app.format.FormatUtils;
import player.BasePlayer;

import com.zalvatro.mediaeditor.view.ClipSettingsFragment;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.jvm.internal.Intrinsics;

public final class ClipPlayerClickListener implements View.OnClickListener {
    public final int index;
    public final ClipSettingsFragment fragment;

    public ClipPlayerClickListener(ClipSettingsFragment clipSettingsFragment, int index) {
        this.index = index;
        this.fragment = clipSettingsFragment;
    }

    public final void onClick(View view) {
        ClipSettingsFragment settingsFragment;
        switch (index) {
            case 0:
                settingsFragment = this.fragment;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                settingsFragment.updateClipRange();
                return;
            default:
                settingsFragment = this.fragment;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                BasePlayer player = settingsFragment.getPlayer();
                // With no player the click does nothing.
                if (player != null) {
                    if (player.isPlaying()) {
                        // Progress updates stop before the times and views are reset; the play
                        // branch restarts them only after its views are switched.
                        settingsFragment.stopProgressUpdates();
                        settingsFragment.updateClipRange();
                        player.stepForward();
                        settingsFragment.getEditViewModel().muted = true;
                        settingsFragment.getEditViewModel().startTime = 0;
                        settingsFragment.getEditViewModel().endTime = 0;
                        settingsFragment.binding.trimEndButton.setImageResource(R.drawable.ic_play_arrow);
                        settingsFragment.binding.rangeProgress.setVisibility(View.INVISIBLE);
                        settingsFragment.binding.preciseSeekBar.setVisibility(View.VISIBLE);
                        settingsFragment.binding.preciseSeekBar.setProgress(0);
                        // The start label shows a duration of 0 to match the seek bar reset to 0
                        // above.
                        settingsFragment.binding.startLabel.setText(FormatUtils.formatDuration(0));

                    } else {
                        // The stop branch left a still frame in the view model, so the range bar's
                        // clip is taken again. Prepares again before each play, because the stop
                        // branch leaves the player stopped.
                        settingsFragment.updateClipRange();
                        player.prepare();
                        player.play();
                        settingsFragment.getEditViewModel().muted = false;
                        settingsFragment.binding.trimEndButton.setImageResource(R.drawable.ic_pause);
                        settingsFragment.binding.rangeProgress.setVisibility(View.VISIBLE);
                        settingsFragment.binding.preciseSeekBar.setVisibility(View.INVISIBLE);
                        settingsFragment.startProgressUpdates();
                    }
                }
                return;
        }
    }
}
