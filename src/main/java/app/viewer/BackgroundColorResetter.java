/*
 * One-argument function that applies the captured color both to the ViewerItemFragment it receives
 * and to that fragment's player, keeping the two in step. It expects a non-null
 * ViewerItemFragment, and any other argument fails the cast.
 */
package app.viewer;

public final class BackgroundColorResetter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int backgroundColor;

    public BackgroundColorResetter(int backgroundColor) {
        super(1);
        this.backgroundColor = backgroundColor;
    }

    @Override
    public Object invoke(Object obj) {
        ViewerItemFragment viewerItemFragment = (ViewerItemFragment) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewerItemFragment, "it");
        viewerItemFragment.setBackgroundColor(this.backgroundColor);
        viewerItemFragment.getPlayer().setBackgroundColor(this.backgroundColor);
        return kotlin.Unit.INSTANCE;
    }
}
