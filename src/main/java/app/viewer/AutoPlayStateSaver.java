/*
 * Copies the given player's autoPlay flag into the static BasePlayer.sharedAutoPlay when invoked,
 * so the value becomes one shared by all players.
 */
package app.viewer;

import player.BasePlayer;

public final class AutoPlayStateSaver extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final BasePlayer player;

    public AutoPlayStateSaver(BasePlayer basePlayer) {
        super(0);
        this.player = basePlayer;
    }

    @Override
    public Object invoke() {
        BasePlayer.sharedAutoPlay = this.player.autoPlay;
        return kotlin.Unit.INSTANCE;
    }
}
