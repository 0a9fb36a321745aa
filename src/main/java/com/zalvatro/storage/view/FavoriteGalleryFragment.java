/*
 * Shows favourite media through a view model backed by FavoriteRepository and adds a
 * remove-from-favourites action. Choosing that action asks for confirmation in a bottom sheet. On
 * confirmation, the view model removes the selected ids itself when it reports that access is
 * granted; otherwise the fragment requests the change through requestFavorite with the media-store
 * callback.
 */
package com.zalvatro.storage.view;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zalvatro.storage.repository.FavoriteRepository;
import com.zalvatro.storage.viewmodel.GalleryViewModel;
import com.zalvatro.storage.widget.BottomSheetAlert;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.core.ArgsStore;

import app.explore.RemoveFavoritesAction;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.viewer.AbstractResumeFragment;

public final class FavoriteGalleryFragment extends AbstractResumeFragment {
    @Override
    public ViewModelProvider.Factory createViewModelFactory() {
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        ArgsStore args = ArgsStore.getInstance(activity);
        // The same ArgsStore instance is handed to both the factory and the repository.
        return new ArgsStore.ViewModelFactory(args, new FavoriteRepository(args));
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.action_favorite_gallery;
    }

    @Override
    public String getEmptyMessage() {
        String message = this.getString(R.string.no_favourite_content_msg);
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.no_favourite_content_msg)");
        return message;
    }

    @Override
    @RequiresApi(30)
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");
        if (menuItem.getItemId() == R.id.action_remove_favorite) {
            // Declared final because the confirmation class below uses it after this method has
            // returned.
            final List<Uri> selected = this.getSelectedUris();
            if (selected.isEmpty()) {
                Log.w("NaviFragment", "Selection is empty, user has cleared selection already, abort.");
                // Returning true still marks the click as handled.
                return true;
            }

            BottomSheetAlert.Companion companion = BottomSheetAlert.Companion;
            Context context = this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            String message = this.getString(R.string.remove_item_from_favorite);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.remove_item_from_favorite)");
            // Runs once the user confirms the removal in the bottom sheet
            final class RemoveFavoritesConfirmation extends Lambda implements Function0 {
                RemoveFavoritesConfirmation() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    GalleryViewModel vm;
                    // Access is checked when the user confirms, not when the sheet opens, so the
                    // branch reflects the state at confirmation time.
                    if (FavoriteGalleryFragment.this.getGalleryViewModel().isAccessGranted()) {
                        vm = FavoriteGalleryFragment.this.getGalleryViewModel();
                        List<Long> ids = FavoriteGalleryFragment.this.getSelectedIds();
                        // The view model's monitor is held while the removal task is launched.
                        synchronized(vm) {
                            Intrinsics.checkNotNullParameter(ids, "ids");
                            vm.launchTask(new RemoveFavoritesAction(vm, ids));
                        }
                    } else {
                        // Without access, the selected URIs captured earlier are passed to
                        // requestFavorite with false, and the result arrives through
                        // mediaStoreCallback.
                        FavoriteGalleryFragment.this.requestFavorite(selected, false, mediaStoreCallback);
                    }

                    return Unit.INSTANCE;
                }
            }
            Function0 onConfirm = new RemoveFavoritesConfirmation();
            companion.showForActionMode(context, mode, message, onConfirm);
        } else {
            // Every other menu item is handled by the base class, and this method still returns
            // true for those items.
            super.onActionItemClicked(mode, menuItem);
        }

        return true;
    }
}
