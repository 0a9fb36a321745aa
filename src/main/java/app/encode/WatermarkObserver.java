/*
 * Delegated property that, on every assignment, saves the view model's current watermark text into
 * shared preferences and then republishes the view model through editedLiveData. It stores the
 * text read from the view model, not the new value passed to afterChange.
 */
package app.encode;

import android.content.SharedPreferences;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;

import app.core.AppConfig;
import kotlin.reflect.KProperty;

import kotlin.properties.ObservableProperty;

import kotlin.jvm.internal.Intrinsics;

public final class WatermarkObserver<T> extends ObservableProperty<T> {

    public final EditViewModel viewModel;

    public final Object initialValue;

    public WatermarkObserver(EditViewModel viewModel, T initialValue) {
        super(initialValue);
        this.viewModel = viewModel;
        this.initialValue = initialValue;
    }

    @Override
    public void afterChange(KProperty<?> property, T oldValue, T newValue) {
        String viewModel = this.viewModel.getWaterMarkText();
        Intrinsics.checkNotNullParameter(viewModel, "watermark");
        SharedPreferences prefs = AppConfig.prefs;
        // AppConfig.prefs and the key must be initialized before any assignment; otherwise an
        // uninitialized-property exception is thrown and nothing is saved or published.
        if(prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            String value = AppConfig.KEY_WATERMARK_TEXT;
            if (value != null) {
                // apply writes asynchronously, so the publish below does not wait for the disk
                // write.
                edit.putString(value, viewModel).apply();
            }else {
                Intrinsics.throwUninitializedPropertyAccessException("KEY_WATERMARK_TEXT");
                throw null;
            }
        }else {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            throw null;
        }
        this.viewModel.editedLiveData.setValue(this.viewModel);
    }

}
