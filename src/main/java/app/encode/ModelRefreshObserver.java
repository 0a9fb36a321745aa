/*
 * Delegated property that republishes the view model through previewLiveData after every
 * assignment. Old and new values are not compared, so assigning the same value still triggers it.
 */
package app.encode;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;

import kotlin.reflect.KProperty;

import kotlin.properties.ObservableProperty;

public final class ModelRefreshObserver<T> extends ObservableProperty<T> {

    public final EditViewModel viewModel;
    public final Object initialValue;

    public ModelRefreshObserver(EditViewModel viewModel, T initialValue) {
        super(initialValue);
        this.viewModel = viewModel;
        this.initialValue = initialValue;
    }

    @Override
    public void afterChange(KProperty<?> property, T oldValue, T newValue) {
        // LiveData.setValue must run on the main thread, so properties backed by this observer
        // must be assigned there.
        viewModel.previewLiveData.setValue(viewModel);
    }
}
