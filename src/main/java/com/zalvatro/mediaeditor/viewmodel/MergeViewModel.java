/*
 * Backs the merge screen. addGifsToMerge starts AddGifsToMerge on a fresh IO-dispatcher scope, and
 * that task reads application and posts the gathered MergeItems to mergeItems. mergeDir names a
 * scratch directory under the cache. loadingLiveData and gifsicle are not touched in this class.
 */
package com.zalvatro.mediaeditor.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalvatro.nativelib.Gifsicle;

import model.MergeItem;

import java.io.File;
import java.util.List;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.Dispatchers;

import app.explore.SingleLiveEvent;

public final class MergeViewModel extends AndroidViewModel {

    
    public final String mergeDir;
    public final SingleLiveEvent<List<MergeItem>> mergeItems;

    public final Application application;

    public final MutableLiveData<Boolean> loadingLiveData;

    public Gifsicle gifsicle;
    
    public final void addGifsToMerge(List<? extends Uri> uris) {
        // The Job is discarded, so callers cannot cancel or wait for the task. Results arrive only
        // through mergeItems.
        BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new AddGifsToMerge(uris ,this, null));
    }

    public MergeViewModel(Application app) {
        super(app);
        mergeItems = new SingleLiveEvent<>();
        loadingLiveData = new MutableLiveData<>();

        // AddGifsToMerge reads application, so it must be set here before any call to
        // addGifsToMerge.
        application = app;
        File cache = application.getExternalCacheDir();
        if (null == cache) {
            cache = application.getCacheDir();
        }
        // The external cache is preferred, with the internal one as the fallback. Only the path is
        // built.
        mergeDir = cache.getAbsolutePath() + "/merge";
    }
}
