/*
 * Copies the player's current horizontal display scale into the static BasePlayer.sharedScale when
 * invoked, making it one value shared across players.
 */
package app.viewer;

import player.BasePlayer;

public final class ScaleStateSaver extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final BasePlayer state;

    public Object invoke() {
        BasePlayer.sharedScale = this.state.getDisplayController().scaleX;
        return kotlin.Unit.INSTANCE;
    }

    public ScaleStateSaver(BasePlayer state) {
        super(0);
        this.state = state;
    }
}
