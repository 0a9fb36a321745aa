package app.explore;

import com.zalvatro.storage.viewmodel.FileExploreViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import media.MediaItem2;

/**
 * Copies the given MediaItem2 into the view model's currentFolder through the repository and
 * returns whether the copy succeeded. currentFolder is read on each call, not at construction, so
 * the destination is the folder open when the action runs.
 */
public final class ItemTransferAction extends Lambda<Boolean> implements Function1<Object, Boolean> {
    public final FileExploreViewModel viewModel;
    public ItemTransferAction(FileExploreViewModel viewModel) {
        super(1);
        this.viewModel = viewModel;
    }
    public final Boolean invoke(Object obj) {
        MediaItem2 it = (MediaItem2) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        FileExploreViewModel viewModel = this.viewModel;
        return viewModel.repository.copyItem(it, viewModel.currentFolder);
    }
}
