package app.viewer;

public final class BackgroundColorResetter extends j2.j_2 implements i2.l_2 {
    public final int backgroundColor;

    public BackgroundColorResetter(int backgroundColor) {
        super(1);
        this.backgroundColor = backgroundColor;
    }

    @Override
    public Object invoke(Object obj) {
        // Applies the stored value to one ViewerItemFragment. Any other argument type fails the
        // cast.
        ViewerItemFragment viewerItemFragment = (ViewerItemFragment) obj;
        r0.m0_2.e(viewerItemFragment, "it");
        viewerItemFragment.setBackgroundColor(this.backgroundColor);
        viewerItemFragment.getPlayer().setRepeatMode(this.backgroundColor);
        return z1.m_2.a;
    }
}
