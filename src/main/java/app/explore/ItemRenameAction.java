package app.explore;

import com.zalvatro.storage.viewmodel.FileExploreViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import media.MediaItem2;

/**
 * Renames the given MediaItem2 through the view model's repository to the name captured at
 * construction, and returns the repository's Boolean result. Because the name is fixed per
 * instance, applying one instance to several items passes the same target name for each of them.
 */
public final class ItemRenameAction extends Lambda<Boolean> implements Function1<Object, Boolean> {
    public final String name;
    public final FileExploreViewModel viewModel;
    public ItemRenameAction(FileExploreViewModel viewModel, String name) {
        super(1);
        this.viewModel = viewModel;
        this.name = name;
    }
    public final Boolean invoke(Object obj) {
        MediaItem2 it = (MediaItem2) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        FileExploreViewModel viewModel = this.viewModel;
        return viewModel.repository.renameItem(it, this.name);
    }
}
