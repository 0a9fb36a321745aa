/*
 * Deletes each folder among the view model's childItems whose cached child count is exactly zero,
 * logs each success or failure, and then reopens currentFolder to refresh the listing. It only
 * reads counts already stored on each DocumentItem. A folder whose count was never computed keeps
 * a negative value and is left alone.
 */
package app.explore;

import android.util.Log;

import com.zalvatro.storage.data.DocumentItem;
import com.zalvatro.storage.viewmodel.FileExploreViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import media.MediaItem2;

public final class DeleteEmptyFoldersAction extends Lambda<Unit> implements Function0<Unit> {
    public final FileExploreViewModel viewModel;
    public DeleteEmptyFoldersAction(FileExploreViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }
    public final Unit invoke() {
        FileExploreViewModel viewModel = this.viewModel;
        for (MediaItem2 child : viewModel.childItems) {
            if (child.isFolder()) {
                // Folders are cast to DocumentItem. Only an exact 0 qualifies, so folders with a
                // negative, uncomputed count survive.
                if (((DocumentItem) child).getChildCountInDir() == 0L) {
                    boolean deleted = child.delete();
                    String path = child.getPath();
                    if (deleted) {
                        Log.d("ExploreViewModel", Intrinsics.stringPlus("Deleted ", path));
                    } else {
                        Log.w("ExploreViewModel", Intrinsics.stringPlus("Delete failed: ", path));
                    }
                }
            }
        }
        // Reopening runs even when nothing was deleted, so the listing is refreshed after every
        // call.
        FileExploreViewModel.openDirectory(viewModel, viewModel.currentFolder);
        return Unit.INSTANCE;
    }
}
