/*
 * Applies a sort method to the gallery group at the view model's focusedIndex through the
 * repository, then posts false to isLoading. focusedIndex must be set before this runs; a null
 * value fails the not-null check and ends the coroutine with an exception. Neither the sort nor
 * the isLoading update happens in that case.
 */
package app.explore;

import com.zalvatro.storage.repository.ContentRepository;
import com.zalvatro.storage.viewmodel.GalleryViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.GalleryViewModel$setCurrentSingleGroupItemSortMethod$1", f = "GalleryViewModel.kt", l = {}, m = "invokeSuspend")
public final class SetSortMethodCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GalleryViewModel viewModel;
    public final int sortMethod;
    public SetSortMethodCoroutine(
            GalleryViewModel viewModel, int i,
            Continuation<? super SetSortMethodCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        // sortMethod is an int code passed straight to setGroupSortMethod; this class gives it no
        // meaning of its own.
        this.sortMethod = i;
    }

    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new SetSortMethodCoroutine(
                this.viewModel, sortMethod, (Continuation) continuation
        );
    }

    public Object invoke(Object obj, Object obj2) {
        return ((SetSortMethodCoroutine) (Continuation) create(
                (CoroutineScope) obj, (Continuation) obj2
        )).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        ContentRepository contentRepository = this.viewModel.repository;
        // focusedIndex is read when the coroutine runs, not when it is created, so a focus change
        // in between redirects the sort to the newly focused group.
        Integer num = this.viewModel.focusedIndex;
        Intrinsics.checkNotNull(num);
        int sortMethod = this.sortMethod;
        contentRepository.setGroupSortMethod(num, sortMethod);
        // postValue lets the loading flag be cleared from whatever thread the coroutine runs on.
        this.viewModel.isLoading.postValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
