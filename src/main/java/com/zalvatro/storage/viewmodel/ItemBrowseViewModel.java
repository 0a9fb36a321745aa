/*
 * Base class for the browsing view models. launchTask runs one action at a time on the IO
 * dispatcher and uses isLoading as the busy flag, which BackgroundTask clears after the action
 * returns. errorMessage carries text for the UI, and each subclass defines reload.
 */
package com.zalvatro.storage.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Dispatchers;

import app.storage.document.MainThreadLiveData;

import kotlin.Unit;

public abstract class ItemBrowseViewModel extends AndroidViewModel {
    public final MainThreadLiveData<Boolean> isLoading = new MainThreadLiveData<>();
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public final Job launchTask(Function0<Unit> action) {
        Object value = isLoading.getValue();
        Boolean loading = Boolean.TRUE;
        // While isLoading holds true, the request is dropped and null is returned, so callers must
        // accept having no job.
        if (Intrinsics.areEqual(value, loading)) {
            Log.d(getClass().getSimpleName(),
                    "Existing task loading in progress in background, ignore new launch request");
            return null;
        }
        // Set before launching. BackgroundTask posts false once the action returns, which lets the
        // next request through.
        isLoading.postValue(loading);
        return BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                new BackgroundTask(action, this, null));
    }

    public ItemBrowseViewModel(Application application) {
        super(application);
    }

    public abstract void reload();
}
