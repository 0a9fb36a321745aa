/*
 * Base for edit view models. It keeps the Application and two scratch paths under the app cache,
 * one ending in /encode and one in /frames. The directories are only named here, not created.
 */
package com.zalvatro.mediaeditor.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.io.File;

public abstract class BaseEditViewModel extends AndroidViewModel {
    
    public final Application application;
    public final String encodeDir;
    public final String framesDir;
    
    public BaseEditViewModel(Application app) {
        super(app);
        application = app;

        // Prefer the external cache, fall back to the internal one.
        File cache = application.getExternalCacheDir();
        if (null == cache) {
            cache = application.getCacheDir();
        }
        encodeDir = cache.getAbsolutePath() + "/encode";

        cache = application.getExternalCacheDir();
        if (null == cache) {
            cache = application.getCacheDir();
        }
        // For example, a cache at /x/cache gives /x/cache/frames.
        framesDir = cache.getAbsolutePath() + "/frames";
    }

}
