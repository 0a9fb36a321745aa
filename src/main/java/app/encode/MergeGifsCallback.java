/*
 * Coroutine body that returns the outcome of a GIF merge to a caller-supplied callback.
 * MergeGifsTask launches it on the main dispatcher after the merge attempt. invokeSuspend reads
 * the shared path holder at that point and passes its value, the merged file's path or null on
 * failure, to onResult. create makes a fresh copy that shares the same callback and holder, and
 * invoke runs it immediately.
 */
package app.encode;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

@DebugMetadata(c = "com.zalvatro.mediaeditor.viewmodel.MergeViewModel$mergeGifs$1$2", f = "MergeViewModel.kt", l = {}, m = "invokeSuspend")
public final class MergeGifsCallback extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1<String, Unit> onResult;
    // Shared with MergeGifsTask, which nulls it when the merge fails.
    public final Ref.ObjectRef<String> path;

    public MergeGifsCallback(Function1<? super String, Unit> onResult, Ref.ObjectRef<String> path, Continuation<? super MergeGifsCallback> continuation) {
        super(2, (Continuation) continuation);
        this.onResult = (Function1<String, Unit>) onResult;
        this.path = path;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation)  {
        return (Continuation<Unit>) (Continuation) new MergeGifsCallback(onResult, path, (Continuation)continuation);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((MergeGifsCallback) (Continuation)create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        onResult.invoke(path.element);
        return Unit.INSTANCE;
    }
}
