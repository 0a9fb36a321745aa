package app.viewer;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import player.BasePlayer;
import kotlin.jvm.internal.Lambda;

/**
 * Copies the player's current flip setting into the static BasePlayer.sharedFlip, shared by every
 * player.
 */
public final class FlipStateSaver extends Lambda implements Function0 {
    public final BasePlayer owner;

    public FlipStateSaver(BasePlayer basePlayer) {
        super(0);
        this.owner = basePlayer;
    }

    @Override
    public Object invoke() {
        BasePlayer.sharedFlip = this.owner.getDisplayController().isFlipped();
        return Unit.INSTANCE;
    }
}
