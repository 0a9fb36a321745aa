/*
 * Delivers a folder name to a callback from inside a coroutine. Each invoke builds a fresh
 * instance bound to the given continuation through create, then runs invokeSuspend at once.
 * invokeSuspend rethrows any failure handed in as the result and otherwise calls $callback with
 * the current contents of $nameRef.
 */
package app.explore;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function1;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.Unit;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.FileExploreViewModel$buildEmptyFolderNameList$1$2", f = "FileExploreViewModel.kt", l = {}, m = "invokeSuspend")
public final class FolderNameCallbackAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
	public final Function1<String, Unit> $callback;
	// A shared holder rather than a plain string. The name is read only when invokeSuspend runs,
	// so a value stored into it after construction is the one delivered.
	public final ObjectRef<String> $nameRef;

	public FolderNameCallbackAction(Function1<? super String, Unit> $callback, ObjectRef<String> $nameRef, Continuation<? super FolderNameCallbackAction> $completion) {
		super(2, (Continuation) $completion);
		this.$callback = (Function1<String, Unit>) $callback;
		this.$nameRef = $nameRef;
	}

	@Override
	public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
		FolderNameCallbackAction folderNameCallbackAction = new FolderNameCallbackAction(this.$callback, this.$nameRef, (Continuation) continuation);
		return (Continuation<Unit>) (Continuation) folderNameCallbackAction;
	}

	@Override
	public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
		return ((FolderNameCallbackAction) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		ResultKt.throwOnFailure($result);
		this.$callback.invoke(this.$nameRef.element);
		return Unit.INSTANCE;
	}
}
