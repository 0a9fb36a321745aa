package app.viewer;

import player.BasePlayer;

public final class BackgroundColorSetter extends j2.j_2 implements i2.a_2 {
    public final int color;

    public BackgroundColorSetter(int color) {
        super(0);
        this.color = color;
    }

    @Override
    public Object invoke() {
        // Writes to the static field shared by every BasePlayer.
        BasePlayer.backgroundColor = this.color;
        return z1.m_2.a;
    }
}
