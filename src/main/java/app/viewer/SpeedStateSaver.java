package app.viewer;

import player.BasePlayer;

public final class SpeedStateSaver extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final BasePlayer player;

    public SpeedStateSaver(BasePlayer basePlayer) {
        super(0);
        this.player = basePlayer;
    }

    @Override
    public Object invoke() {
        // Stores this player's playback speed in the static sharedSpeed of every BasePlayer.
        BasePlayer.sharedSpeed = this.player.playbackSpeed;
        return kotlin.Unit.INSTANCE;
    }
}
