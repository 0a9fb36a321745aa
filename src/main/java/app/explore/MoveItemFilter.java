/*
 * Moves the given MediaItem2 into the view model's currentFolder through the repository and
 * returns the repository's Boolean result.
 */
package app.explore;

import android.util.Log;

import com.zalvatro.storage.viewmodel.FileExploreViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import media.MediaItem2;

public final class MoveItemFilter extends Lambda<Boolean> implements Function1<Object, Boolean> {
    public final FileExploreViewModel viewModel;
    public MoveItemFilter(FileExploreViewModel viewModel) {
        super(1);
        this.viewModel = viewModel;
    }
    public final Boolean invoke(Object obj) {
        MediaItem2 it = (MediaItem2) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        // An item already listed in childItems is already in the current folder. Its move is
        // skipped and reported as true, so a caller counts it as done rather than failed.
        if (this.viewModel.childItems.contains(it)) {
            Log.d("ExploreViewModel", "Ignore item move operation in the same folder");
            return true;
        } else {
            FileExploreViewModel viewModel = this.viewModel;
            return viewModel.repository.moveItem(it, viewModel.currentFolder);
        }
    }
}
