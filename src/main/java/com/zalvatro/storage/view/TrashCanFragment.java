/*
 * Shows trashed media through a view model backed by TrashRepository and offers two actions on the
 * selection: permanent delete through requestDelete, and restore through requestTrash with false.
 * Both report to mediaStoreCallback, and the action mode is closed afterwards.
 */
package com.zalvatro.storage.view;

import android.net.Uri;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zalvatro.storage.repository.TrashRepository;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.core.ArgsStore;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.viewer.AbstractResumeFragment;

public final class TrashCanFragment extends AbstractResumeFragment {
    @Override
    public int getActionMenuRes() {
        return R.menu.action_trash_gallery;
    }

    @Override
    @RequiresApi(api = 30)
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");
        List<Uri> selected = this.getSelectedUris();
        // The empty selection is checked before the menu item, so it aborts any action and leaves
        // the action mode open.
        if (selected.isEmpty()) {
            Log.w("NaviFragment", "Selection is empty, user has cleared selection already, abort.");
            return true;
        }

        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_delete) {
            this.requestDelete(selected, this.mediaStoreCallback);
        } else if (itemId == R.id.action_restore) {
            // Restoring is requestTrash with false, moving the items out of the trash.
            this.requestTrash(selected, false, this.mediaStoreCallback);
        }

        // Closed after every click with a non-empty selection, including ids matched by neither
        // branch; those ids are not passed to the base class.
        mode.finish();
        return true;
    }

    @Override
    public ViewModelProvider.Factory createViewModelFactory() {
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        ArgsStore args = ArgsStore.getInstance(activity);
        return new ArgsStore.ViewModelFactory(args, new TrashRepository(args));
    }
}
