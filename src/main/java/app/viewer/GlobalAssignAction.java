package app.viewer;

import player.BasePlayer;

public final class GlobalAssignAction extends j2.j_2 implements i2.a_2 {
    public final BasePlayer state;

    public Object invoke() {
        // Writes a static field, so this scale applies to every BasePlayer, not just this state.
        BasePlayer.defaultScaleY = this.state.getDisplayController().scale;
        return z1.m_2.a;
    }

    public GlobalAssignAction(BasePlayer state) {
        super(0);
        this.state = state;
    }
}
