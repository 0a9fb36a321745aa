/*
 * Background action that applies a boolean-returning operation to each item of a batch, then
 * relists the view model's current folder and posts one error message if any item returned false.
 * Every item is tried even after a failure. The folder is relisted whether or not anything failed,
 * so the UI sees the effect of the items that did succeed.
 */
package com.zalvatro.storage.viewmodel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.List;

import media.MediaItem2;

import kotlin.Unit;

public final class BatchOperation extends Lambda implements Function0 {
    public final List<MediaItem2> items;
    public final FileExploreViewModel viewModel;
    public final Function1<MediaItem2, Boolean> predicate;

    @Override
    public Object invoke() {
        // Stays null unless some item fails, so it only marks that a failure was seen; it is not a
        // count.
        Boolean errorOccurred = null;
        for (MediaItem2 item : items) {
            if (!predicate.invoke(item).booleanValue()) {
                errorOccurred = Boolean.TRUE;
            }
        }

        // Runs synchronously inside the same background task, before the loading flag is cleared.
        FileExploreViewModel.openDirectory(viewModel, viewModel.currentFolder);

        if (errorOccurred != null) {
            viewModel.errorMessage.postValue("One or more items operation failed");
        }
        return Unit.INSTANCE;
    }

    public BatchOperation(List<? extends MediaItem2> items, FileExploreViewModel viewModel,
            Function1<? super MediaItem2, Boolean> predicate) {
        super(0);
        this.items = (List<MediaItem2>) items;
        this.viewModel = viewModel;
        this.predicate = (Function1<MediaItem2, Boolean>) predicate;
    }

}
