package billing;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shows a banner ad at the bottom of a free-flavour screen: init() adds the banner to the
 * screen's root view and requests an ad, destroy() takes it away again.
 */
public final class AdController {
    public final Activity activity;
    public final View root;
    public AdView adView;

    public AdController(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    public void init() {
        if (!(root instanceof ViewGroup) || adView != null) {
            return;
        }
        adView = new AdView(activity, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ((ViewGroup) root).addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void destroy() {
        if (adView != null && root instanceof ViewGroup) {
            ((ViewGroup) root).removeView(adView);
            adView.destroy();
        }
        adView = null;
    }
}
