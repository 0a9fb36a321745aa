package app.viewer;

import player.BasePlayer;

public final class ScaleStateSaver extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final BasePlayer player;

    public ScaleStateSaver(BasePlayer basePlayer) {
        super(0);
        this.player = basePlayer;
    }

    @Override
    public Object invoke() {
        // Stores this player's zoom level in the static SCALE shared by every BasePlayer.
        BasePlayer.defaultScaleX = this.player.playbackSpeed;
        return kotlin.Unit.INSTANCE;
    }
}
