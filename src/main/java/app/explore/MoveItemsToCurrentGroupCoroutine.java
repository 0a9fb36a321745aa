/*
 * Moves a list of media items into the gallery group at focusedIndex, reloads the repository, and
 * points focusedIndex at whichever group now holds the item that was first in the focused group.
 * That item's Uri is captured before the move so it can be found again after loadRepository. Any
 * exception is printed and swallowed, and isLoading is posted as false either way.
 */
package app.explore;

import android.net.Uri;

import com.zalvatro.storage.repository.ContentRepository;
import com.zalvatro.storage.viewmodel.GalleryViewModel;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import media.MediaItem2;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.GalleryViewModel$moveItemsToCurrentSingleGroup$1", f = "GalleryViewModel.kt", l = {}, m = "invokeSuspend")
public final class MoveItemsToCurrentGroupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GalleryViewModel viewModel;
    public final List<MediaItem2> items;
    public MoveItemsToCurrentGroupCoroutine(GalleryViewModel viewModel, List<? extends MediaItem2> items, Continuation<? super MoveItemsToCurrentGroupCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        this.items = (List<MediaItem2>) items;
    }

    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new MoveItemsToCurrentGroupCoroutine(viewModel, items, (Continuation) continuation);
    }

    public Object invoke(Object obj, Object obj2) {
        return ((MoveItemsToCurrentGroupCoroutine) (Continuation) create(
                (CoroutineScope) obj, (Continuation) obj2
        )).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        // Stays 0, the first group, when there are no groups or the remembered Uri is not found
        // after the reload.
        int targetIndex = 0;

        kotlin.ResultKt.throwOnFailure(obj);
        try {
            GalleryViewModel viewModel = this.viewModel;
            Integer num = viewModel.focusedIndex;
            Intrinsics.checkNotNull(num);
            // getItem(group, position) with position 0 takes the first item of the focused group;
            // its Uri is the marker searched for below.
            MediaItem2 item = viewModel.getItem(num, 0);
            Uri uri = item.getUri();
            GalleryViewModel viewModel3 = this.viewModel;
            ContentRepository contentRepository = viewModel3.repository;
            Integer num2 = viewModel3.focusedIndex;
            Intrinsics.checkNotNull(num2);
            contentRepository.moveItemsToPath(num2, this.items);
            // A fixed one-second pause between the move and the reload; it blocks whatever thread
            // this coroutine runs on.
            Thread.sleep(1000);
            this.viewModel.loadRepository();
            GalleryViewModel viewModel5 = this.viewModel;
            Objects.requireNonNull(viewModel5);
            Intrinsics.checkNotNullParameter(uri, "uri");
            // Find the group that now holds the item that was first in the focused group
            int itemCount = viewModel5.getItemCount();
            // getItemCount serves as the number of groups and getRowItemCount(i2) as the item
            // count of group i2. The nested loops scan group by group and stop at the first Uri
            // match. For example, if the marker now sits at position 3 of group 2, the scan ends
            // with targetIndex = 2.
            if (itemCount > 0) {
                int i2 = 0;
                loop0:
                while (true) {
                    int rowItemCount = viewModel5.getRowItemCount(i2);
                    // Together with the itemCount check above, this skips an empty group without
                    // calling getItem on it.
                    if (rowItemCount > 0) {
                        int i4 = 0;
                        while (true) {
                            MediaItem2 item2 = viewModel5.getItem(i2, i4);
                            if (Intrinsics.areEqual(item2.getUri(), uri)) {
                                targetIndex = i2;
                                break loop0;
                            }
                            if (i4 + 1 >= rowItemCount) {
                                break;
                            }
                            i4 = i4 + 1;
                        }
                    }
                    if (i2 + 1 >= itemCount) {
                        break;
                    }
                    i2 = i2 + 1;
                }
            }
            // Reached only when nothing above threw, so a failure leaves focusedIndex unchanged.
            viewModel5.focusedIndex = new Integer(targetIndex);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Placed outside the try, so isLoading is cleared on success and on failure. postValue
        // allows this from a background thread.
        this.viewModel.isLoading.postValue(Boolean.FALSE);

        return Unit.INSTANCE;
    }
}
