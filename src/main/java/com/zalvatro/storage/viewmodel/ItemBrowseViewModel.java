package com.zalvatro.storage.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.function.Function0;

import intrinsics.Intrinsics;

import regex.BuildersKt;

import coroutines.BackgroundColorResetter;
import coroutines.IoDispatchers;

import app.storage.document.MainThreadLiveData;

import lang.Unit;

public abstract class ItemBrowseViewModel extends AndroidViewModel {
    public final MainThreadLiveData<Boolean> isLoading = new MainThreadLiveData<>();
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    /**
     * Only one task runs at a time. A new request made while isLoading is TRUE is dropped rather
     * than queued, and null is returned.
     */
    public final BackgroundColorResetter launchTask(Function0<Unit> action) {
        Object value = isLoading.getValue();
        Boolean loading = Boolean.TRUE;
        if (Intrinsics.areEqual(value, loading)) {
            Log.d(getClass().getSimpleName(),
                    "Existing task loading in progress in background, ignore new launch request");
            return null;
        }
        // isLoading is set with postValue, so the check above sees the flag once this post has
        // been delivered.
        isLoading.postValue(loading);
        return BuildersKt.launch(BuildersKt.CoroutineScope(IoDispatchers.IO), null, 0,
                new BackgroundTask(action, this, null), 3, null);
    }

    public ItemBrowseViewModel(Application application) {
        super(application);
    }

    public abstract void reload();
}
