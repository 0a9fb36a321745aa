/*
 * Runs one of two dialog confirmations for items selected in the file explorer, and the
 * constructor used fixes kind. Kind 0 releases the persisted tree grants whose uris match the
 * selected items, then ends the action mode. Kind 1 saves the first selected item's uri as the app
 * home directory in shared preferences, ends the action mode and reopens the current folder.
 */
package app.viewer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ActionMode;

import com.zalvatro.storage.view.FileExploreFragment;
import com.zalvatro.storage.viewmodel.FileExploreViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import app.core.AppConfig;
import media.MediaItem2;
import kotlin.jvm.internal.Intrinsics;

public final class SelectionActionListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final ActionMode mode;

    public final ArrayList selectedItems;

    public final FileExploreFragment fragment;

    /**
     * Argument order picks the action: fragment first gives kind 0, and selected items first gives
     * kind 1.
     */
    public SelectionActionListener(FileExploreFragment fragment, ArrayList selectedItems, ActionMode mode) {
        this.kind = 0;
        this.fragment = fragment;
        this.selectedItems = selectedItems;
        this.mode = mode;
    }

    public SelectionActionListener(ArrayList selectedItems, ActionMode mode, FileExploreFragment fragment) {
        this.kind = 1;
        this.selectedItems = selectedItems;
        this.mode = mode;
        this.fragment = fragment;

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                FileExploreFragment fileExploreFragment = this.fragment;
                Iterable iterable = this.selectedItems;
                ActionMode mode = this.mode;
                int rootPosition = FileExploreFragment.ROOT_POSITION;
                Intrinsics.checkNotNullParameter(fileExploreFragment, "this$0");
                Intrinsics.checkNotNullParameter(iterable, "$selectedItems");
                Intrinsics.checkNotNullParameter(mode, "$mode");
                // Each selected MediaItem2 is reduced to its uri because releaseUnusedPermissions
                // compares uris. An empty selection releases nothing but still triggers
                // onUriAccessUpdated.
                Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    arrayList.add(((MediaItem2) it.next()).getUri());
                }
                fileExploreFragment.releaseUnusedPermissions((Collection<? extends Uri>) arrayList);
                mode.finish();
                return;
            }
            default: {
                ArrayList selectedItems = this.selectedItems;
                ActionMode mode = this.mode;
                FileExploreFragment fileExploreFragment = this.fragment;
                int rootPosition = FileExploreFragment.ROOT_POSITION;
                Intrinsics.checkNotNullParameter(selectedItems, "$selectedItems");
                Intrinsics.checkNotNullParameter(mode, "$mode");
                Intrinsics.checkNotNullParameter(fileExploreFragment, "this$0");
                // Only the first selection is used, and an empty list throws
                // IndexOutOfBoundsException here.
                String uri = ((MediaItem2) selectedItems.get(0)).getUri().toString();
                Intrinsics.checkNotNullExpressionValue(uri, "selectedItems[0].uri.toString()");
                SharedPreferences sharedPreferences = AppConfig.prefs;
                // AppConfig must have its preferences and key set first; either one being null
                // throws UninitializedPropertyAccessException.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pref");
                    throw null;
                }
                SharedPreferences.Editor edit = sharedPreferences.edit();
                String str = AppConfig.KEY_APP_HOME_DIR_URI;
                if (str == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("KEY_APP_HOME_DIR_URI");
                    throw null;
                }
                // apply writes in the background. Later reads see the new value at once, but it
                // may reach disk later.
                edit.putString(str, uri).apply();
                mode.finish();
                FileExploreViewModel viewModel = fileExploreFragment.getViewModel();
                // Reopening the current folder refreshes its listing in place after the home
                // directory change.
                viewModel.openFolder(viewModel.currentFolder);
                return;
            }
        }
    }
}
