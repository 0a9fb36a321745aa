/*
 * Stores the captured color in the static BasePlayer.backgroundColor when invoked, setting the
 * value shared across players rather than on one instance.
 */
package app.viewer;

import player.BasePlayer;

public final class BackgroundColorSetter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int color;

    public BackgroundColorSetter(int color) {
        super(0);
        this.color = color;
    }

    @Override
    public Object invoke() {
        BasePlayer.backgroundColor = this.color;
        return kotlin.Unit.INSTANCE;
    }
}
