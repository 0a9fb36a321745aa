package app.viewer;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import player.BasePlayer;
import kotlin.jvm.internal.Lambda;

/**
 * Copies the player's current mirror setting into the static BasePlayer.sharedMirror, shared by every
 * player.
 */
public final class MirrorStateSaver extends Lambda implements Function0 {
    public final BasePlayer owner;

    public MirrorStateSaver(BasePlayer basePlayer) {
        super(0);
        this.owner = basePlayer;
    }

    @Override
    public Object invoke() {
        BasePlayer.sharedMirror = this.owner.getDisplayController().isMirrored();
        return Unit.INSTANCE;
    }
}
