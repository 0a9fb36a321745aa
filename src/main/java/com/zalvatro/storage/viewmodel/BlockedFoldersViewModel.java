/*
 * Holds the list of blocked folder paths as LiveData and, when constructed, starts a coroutine on
 * the IO dispatcher that runs RefreshBlockedFoldersAction with this view model.
 */
package com.zalvatro.storage.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.Dispatchers;

import app.explore.RefreshBlockedFoldersAction;

public final class BlockedFoldersViewModel extends AndroidViewModel {

    /**
     * Created with no initial value, so getValue returns null until something sets it.
     */
    public final MutableLiveData<List<String>> blockedFolders = new MutableLiveData<>();

    public BlockedFoldersViewModel(Application app) {
        super(app);
        // The scope is built on the spot with its own job, so clearing the view model does not
        // cancel this coroutine.
        BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                new RefreshBlockedFoldersAction(this, null));
    }

}
