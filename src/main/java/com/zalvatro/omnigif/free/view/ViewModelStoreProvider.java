/*
 * Zero-argument function object that calls the wrapped producer and returns the ViewModelStore of
 * the owner it yields; the cast throws ClassCastException if the producer returns anything other
 * than a ViewModelStoreOwner.
 */
package com.zalvatro.omnigif.free.view;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/*creator parameter2*/
public final class ViewModelStoreProvider extends Lambda implements Function0 {
    public final Function0 ownerProducer;

    public ViewModelStoreProvider(Function0 ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public Object invoke() {
        return ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
    }
}
