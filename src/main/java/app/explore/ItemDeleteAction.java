/*
 * Deletes the given MediaItem2 through the view model's repository and returns the repository's
 * Boolean result, so a caller applying it to many items can tell which deletions succeeded. The
 * argument arrives as Object and is cast first; a null is then rejected by the not-null check.
 */
package app.explore;

import com.zalvatro.storage.viewmodel.FileExploreViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import media.MediaItem2;

public final class ItemDeleteAction extends Lambda<Boolean> implements Function1<Object, Boolean> {
    public final FileExploreViewModel viewModel;
    public ItemDeleteAction(FileExploreViewModel viewModel) {
        super(1);
        this.viewModel = viewModel;
    }
    public final Boolean invoke(Object obj) {
        MediaItem2 it = (MediaItem2) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        FileExploreViewModel viewModel = this.viewModel;
        return viewModel.repository.deleteItem(it);
    }
}
