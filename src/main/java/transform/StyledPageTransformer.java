package transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Animated page changes. Style 0 zooms out: pages shrink and fade as they leave the centre.
 * Style 1 is a depth effect: the leaving page stays in place, fading and shrinking behind the
 * page sliding over it.
 */
public final class StyledPageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE_ZOOM = 0.85f;
    private static final float MIN_ALPHA_ZOOM = 0.5f;
    private static final float MIN_SCALE_DEPTH = 0.75f;

    public final int style;

    public StyledPageTransformer(int style) {
        this.style = style;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        if (position < -1 || position > 1) {
            // Far off screen to either side.
            page.setAlpha(0f);
            return;
        }
        if (style == 0) {
            float scaleFactor = Math.max(MIN_SCALE_ZOOM, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setAlpha(MIN_ALPHA_ZOOM + (scaleFactor - MIN_SCALE_ZOOM) / (1 - MIN_SCALE_ZOOM) * (1 - MIN_ALPHA_ZOOM));
        } else if (position <= 0) {
            // The page moving out to the left, or the current page: default slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setTranslationZ(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page behind: fades out, stays put and shrinks.
            page.setAlpha(1 - position);
            page.setTranslationX(pageWidth * -position);
            page.setTranslationZ(-1f);
            float scaleFactor = MIN_SCALE_DEPTH + (1 - MIN_SCALE_DEPTH) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }
}
