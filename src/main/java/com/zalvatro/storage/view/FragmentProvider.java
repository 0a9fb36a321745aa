/*
 * Wraps a fixed Fragment as a no-argument Kotlin function so it can be passed where an owner
 * producer is expected, as in ViewModelStoreProvider; each invoke returns the same fragment.
 */
package com.zalvatro.storage.view;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        return this.fragment;
    }

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
