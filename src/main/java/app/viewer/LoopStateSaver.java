package app.viewer;

import player.BasePlayer;

public final class LoopStateSaver extends j2.j_2 implements i2.a_2 {
    public final BasePlayer player;

    public LoopStateSaver(BasePlayer basePlayer) {
        super(0);
        this.player = basePlayer;
    }

    @Override
    public Object invoke() {
        // Stores this player's autoPlay in the static LOOP shared by every BasePlayer.
        BasePlayer.LOOP = this.player.autoPlay;
        return z1.m_2.a;
    }
}
