package app.viewer;

import player.BasePlayer;

public final class ScaleStateSaver extends j2.j_2 implements i2.a_2 {
    public final BasePlayer player;

    public ScaleStateSaver(BasePlayer basePlayer) {
        super(0);
        this.player = basePlayer;
    }

    @Override
    public Object invoke() {
        // Stores this player's zoom level in the static SCALE shared by every BasePlayer.
        BasePlayer.SCALE = this.player.zoomLevel;
        return z1.m_2.a;
    }
}
