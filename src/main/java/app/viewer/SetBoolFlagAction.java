package app.viewer;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import player.BasePlayer;
import kotlin.jvm.internal.Lambda;

/**
 * Copies the player's current rotation into the static BasePlayer.useRotation, shared by every
 * player.
 */
public final class SetBoolFlagAction extends Lambda implements Function0 {
    public final BasePlayer owner;

    public SetBoolFlagAction(BasePlayer basePlayer) {
        super(0);
        this.owner = basePlayer;
    }

    @Override
    public Object invoke() {
        BasePlayer.useRotation = this.owner.getDisplayController().canPan();
        return Unit.INSTANCE;
    }
}
