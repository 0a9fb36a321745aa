package app.explore;

import scope.CoroutineScope;

import app.function.BinaryFunction;

import app.function.Function1;

import coroutines.DebugMetadata;
import coroutines.SuspendLambda;

import util.collections.MutablePath;

import continuation.Continuation;

import util.Results;

import lang.Unit;

/**
 * Passes the name held in nameRef to the callback from a coroutine. There are no suspension calls,
 * so it finishes in a single pass.
 */
@DebugMetadata(c = "com.zalvatro.storage.viewmodel.FileExploreViewModel$buildEmptyFolderNameList$1$2", f = "FileExploreViewModel.kt", l = {}, m = "invokeSuspend")
public final class FolderNameCallbackAction extends SuspendLambda implements BinaryFunction<CoroutineScope, Continuation<? super Unit>, Object> {
	public final Function1<String, Unit> $callback;
	public final MutablePath<String> $nameRef;

	public FolderNameCallbackAction(Function1<? super String, Unit> $callback, MutablePath<String> $nameRef, Continuation<? super FolderNameCallbackAction> $completion) {
		super(2, (Continuation) $completion);
		this.$callback = (Function1<String, Unit>) $callback;
		this.$nameRef = $nameRef;
	}

	@Override
	public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
		// Each created instance shares the same callback and nameRef, not a copy of the name.
		FolderNameCallbackAction folderNameCallbackAction = new FolderNameCallbackAction(this.$callback, this.$nameRef, (Continuation) continuation);
		return (Continuation<Unit>) (Continuation) folderNameCallbackAction;
	}

	@Override
	public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
		return ((FolderNameCallbackAction) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		Results.throwOnFailure($result);
		// element is read when this runs, not when the action is built, so a name set later still
		// reaches the callback.
		this.$callback.invoke(this.$nameRef.element);
		return Unit.INSTANCE;
	}
}
