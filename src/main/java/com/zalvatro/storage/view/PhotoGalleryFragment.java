/*
 * Gallery screen for camera photos: the factory hands a PhotoRepository to the view model, the
 * action mode uses the photo-gallery menu, and the sort entry is hidden in the options menu.
 */
package com.zalvatro.storage.view;

import android.view.Menu;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zalvatro.storage.repository.PhotoRepository;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.core.ArgsStore;

import kotlin.jvm.internal.Intrinsics;

import app.viewer.AbstractResumeFragment;

public final class PhotoGalleryFragment extends AbstractResumeFragment {
    @Override
    public ViewModelProvider.Factory createViewModelFactory() {
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        ArgsStore args = ArgsStore.getInstance(activity);
        return new ArgsStore.ViewModelFactory(args, new PhotoRepository(args));
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.action_photo_gallery;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        super.onPrepareOptionsMenu(menu);
        // Hidden each time the menu is prepared, after the base class has set it up; menu_sort
        // must exist in the menu, or findItem returns null.
        menu.findItem(R.id.menu_sort).setVisible(false);
    }
}
