/*
 * Adds an ad controller to the edit activity, built lazily, initialized after the base onCreate
 * and destroyed after the base onDestroy.
 */
package com.zalvatro.omnigif.free;

import android.os.Bundle;

import billing.AdController;
import app.edit.EditActivity;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class EditActivityAd extends EditActivity {

    /**
     * The lambda first runs in onCreate, after super.onCreate, so getBinding is read then.
     */
    public final Lazy adHolder = LazyKt.lazy(() -> new AdController(this, getBinding().rootView));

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
