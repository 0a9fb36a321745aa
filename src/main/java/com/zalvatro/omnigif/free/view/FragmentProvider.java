/*
 * Zero-argument Kotlin function object that returns the fragment it was built with;
 * SubscriptionFragment uses it as the owner producer for its view model store.
 */
package com.zalvatro.omnigif.free.view;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/*creator parameter*/
public final class FragmentProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return fragment;
    }
}
