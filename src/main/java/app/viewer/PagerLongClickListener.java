/*
 * Restarts the pager's current player from the beginning and starts playback on a long press.
 */
package app.viewer;

import android.view.View;

import com.zalvatro.storage.view.ViewerPagerFragment;
import player.BasePlayer;

public final class PagerLongClickListener implements View.OnLongClickListener {
    public final ViewerPagerFragment fragment;

    @Override
    public final boolean onLongClick(View view) {
        ViewerPagerFragment fragment = this.fragment;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
        BasePlayer basePlayer = fragment.getCurrentPlayer();
        if(basePlayer != null) {
            basePlayer.seekTo(0L);
            basePlayer.play();
        }

        // The long press is consumed even when there is no current player, so no normal click
        // follows it.
        return true;
    }

    public PagerLongClickListener(ViewerPagerFragment fragment) {
        this.fragment = fragment;
    }
}
