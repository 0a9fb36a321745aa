/*
 * Reloads the user-added web sources and rebuilds the view model's sources list from them, then
 * publishes the list. The list is cleared and refilled in place, with user-added entries first and
 * defaults after them. The lowest positions therefore hold the user-added sources, and indexes
 * into sources, such as the one RemoveWebSourceCoroutine uses, follow this order.
 */
package app.explore;

import com.zalvatro.storage.data.WebSource;
import com.zalvatro.storage.viewmodel.WebSourceViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.WebSourceViewModel$refreshSources$1", f = "WebSourceViewModel.kt", l = {}, m = "invokeSuspend")
public final class RefreshWebSourcesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WebSourceViewModel viewModel;
    public RefreshWebSourcesCoroutine(
            WebSourceViewModel viewModel,
            Continuation<? super RefreshWebSourcesCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new RefreshWebSourcesCoroutine(
                this.viewModel, (Continuation) continuation
        );
    }

    public Object invoke(Object obj, Object obj2) {
        return ((RefreshWebSourcesCoroutine) (Continuation) create(
                (CoroutineScope) obj, (Continuation) obj2
        )).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        // The reload runs first so that getUserAddedSources below returns the fresh entries.
        WebSource.Companion.reloadUserAddedSources();
        this.viewModel.sources.clear();
        this.viewModel.sources.addAll(WebSource.Companion.getUserAddedSources());
        this.viewModel.sources.addAll(WebSource.Companion.getDEFAULTS());
        // The list object itself is posted, so observers receive the same instance that later
        // in-place changes, such as removals, modify.
        this.viewModel.sourcesLiveData.postValue(this.viewModel.sources);
        return Unit.INSTANCE;
    }
}
