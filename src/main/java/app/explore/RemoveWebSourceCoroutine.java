/*
 * Removes the web source at index from the view model's sources list, drops that entry from the
 * stored user-added sources, and posts the updated list. index must be a valid position in
 * sources. An out-of-range index makes remove throw before the stored sources are touched, and
 * nothing is posted.
 */
package app.explore;

import com.zalvatro.storage.data.WebSource;
import com.zalvatro.storage.viewmodel.WebSourceViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.WebSourceViewModel$removeWebSource$1", f = "WebSourceViewModel.kt", l = {}, m = "invokeSuspend")
public final class RemoveWebSourceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int index;
    public final WebSourceViewModel viewModel;

    public RemoveWebSourceCoroutine(
            WebSourceViewModel viewModel, int index,
            Continuation<? super RemoveWebSourceCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        this.index = index;
    }

    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new RemoveWebSourceCoroutine(
                this.viewModel, this.index, (Continuation) continuation
        );
    }

    public Object invoke(Object obj, Object obj2) {
        return ((RemoveWebSourceCoroutine) (Continuation) create(
                (CoroutineScope) obj, (Continuation) obj2
        )).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        // The in-memory removal comes first, and the WebSource it returns is what identifies the
        // entry to drop from storage.
        Object removedObject = this.viewModel.sources.remove(this.index);
        // Guards the cast below: a null element at that position fails here instead of reaching
        // removeFromUserAddedSources.
        Intrinsics.checkNotNullExpressionValue(removedObject, "webSources.removeAt(index)");
        WebSource removed = (WebSource) removedObject;
        WebSource.Companion.removeFromUserAddedSources(removed);
        // The same mutated list is posted, so observers show the list without the removed entry.
        this.viewModel.sourcesLiveData.postValue(this.viewModel.sources);
        return Unit.INSTANCE;
    }
}
