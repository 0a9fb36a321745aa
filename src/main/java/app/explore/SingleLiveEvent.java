package app.explore;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import app.edit.ObserverDispatcher;

import kotlin.jvm.internal.Intrinsics;

/**
 * A MutableLiveData for one-time events: each call to setValue() marks the value as pending
 * for the wrapped observer.
 * <p>
 * Note that only one observer is going to be notified of changes.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {
    /**
     * Set to true on every setValue. The wrapper registered in observe receives this instance.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(observer, "observer");
        // A second observer only triggers a warning, and registration still proceeds.
        if (hasActiveObservers())
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        // Register a wrapper around the given observer
        super.observe(owner, new ObserverDispatcher(this, observer));
    }

    @MainThread
    public void setValue(T t) {
        pending.set(true);
        // The flag is set first, so it is already true when observers are notified inside
        // super.setValue.
        super.setValue(t);
    }

    public static final int INITIAL_STATE = 0;
}
