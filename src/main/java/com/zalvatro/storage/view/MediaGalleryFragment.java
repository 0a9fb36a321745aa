/*
 * Supplies the base resume fragment with a view model factory backed by a plain MediaRepository,
 * built from the activity's ArgsStore.
 */
package com.zalvatro.storage.view;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zalvatro.storage.repository.MediaRepository;

import app.core.ArgsStore;

import kotlin.jvm.internal.Intrinsics;

import app.viewer.AbstractResumeFragment;

public final class MediaGalleryFragment extends AbstractResumeFragment {
    @Override
    public ViewModelProvider.Factory createViewModelFactory() {
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // requireActivity throws unless the fragment is attached to an activity.
        ArgsStore args = ArgsStore.getInstance(activity);
        return new ArgsStore.ViewModelFactory(args, new MediaRepository(args));
    }
}
