/*
 * Adds an ad controller to the viewer host activity, built lazily from the binding root,
 * initialized after the base onCreate and destroyed after the base onDestroy.
 */
package com.zalvatro.omnigif.free;

import android.os.Bundle;

import billing.AdController;
import app.core.ViewerHostActivity;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ViewerPagerActivityAd extends ViewerHostActivity {

    /**
     * The lambda first runs in onCreate, after super.onCreate has set up the binding.
     */
    public final Lazy adHolder = LazyKt.lazy(() -> new AdController(this, getBinding().root));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AdController) adHolder.getValue()).init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AdController) adHolder.getValue()).destroy();
    }
}
