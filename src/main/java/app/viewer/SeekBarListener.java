/*
 * Links the pager's seek bar to the current player. Touching the bar removes the pending retry
 * callback and pauses the player, dragging seeks in proportion to the bar, and releasing posts the
 * retry again at once and resumes.
 */
package app.viewer;

import android.os.Handler;
import android.widget.SeekBar;

import com.zalvatro.storage.view.ViewerPagerFragment;

import player.BasePlayer;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ViewerPagerFragment fragment;

    public SeekBarListener(ViewerPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        BasePlayer player;
        // Only user drags seek, so progress set by code does not loop back into a seek. The
        // position is duration times progress over max: a duration of 10000 with max 100 and
        // progress 25 gives 2500, and multiplying first keeps integer division from rounding small
        // ratios down to 0.
        if (fromUser && (player = fragment.getCurrentPlayer()) != null) {
            player.seekTo((player.getDuration() * progress) / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        ViewerPagerFragment viewerFragment = fragment;
        Handler handler = viewerFragment.handler;
        if (handler != null) {
            // Stops the retry runnable from firing while the user drags; onStopTrackingTouch posts
            // it again with no delay.
            handler.removeCallbacks(viewerFragment.getRetryRunnable());
            BasePlayer player = fragment.getCurrentPlayer();
            if (player != null) {
                player.onPause();
                return;
            }
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("handler");
        throw null;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        fragment.postRetry(0L);
        BasePlayer player = fragment.getCurrentPlayer();
        if (player != null) {
            player.onResume();
        }
    }
}
