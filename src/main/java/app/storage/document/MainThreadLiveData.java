/*
 * On the main thread, postValue sets the value at once so observers see it synchronously; other
 * threads still post it.
 */
package app.storage.document;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public final class MainThreadLiveData<T>
extends MutableLiveData<T> {
    @Override
    public void postValue(T value) {
        if (Looper.getMainLooper().isCurrentThread()) {
            this.setValue(value);
            return;
        }
        super.postValue(value);
    }
}
