package transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * The plain slide between pages: every page is shown as laid out, undoing what another
 * transformer may have left on a reused page.
 */
public final class DefaultPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setAlpha(1f);
        page.setTranslationX(0f);
        page.setTranslationZ(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
    }
}
