/*
 * Keeps a list of web sources and a LiveData for publishing such lists; both start empty, and
 * nothing here fills the list or connects it to the LiveData.
 */
package com.zalvatro.storage.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalvatro.storage.data.WebSource;

import java.util.ArrayList;

public final class WebSourceViewModel extends AndroidViewModel {

    public final MutableLiveData<ArrayList<WebSource>> sourcesLiveData;
    public final ArrayList<WebSource> sources;

    public WebSourceViewModel(Application app) {
        super(app);
        this.sources = new ArrayList<>();
        MutableLiveData<ArrayList<WebSource>> mutableLiveData = new MutableLiveData<>();
        this.sourcesLiveData = mutableLiveData;

    }
}
