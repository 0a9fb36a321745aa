/*
 * Coroutine body that runs a caller's action and then posts false to the owner's isLoading flag,
 * ending the busy state that launchTask set before launching it. launchTask builds it with a null
 * continuation, and create makes a fresh instance per start that carries the same action and
 * owner. Both invoke and invokeSuspend run the action before clearing the flag, so observers see
 * loading end only after the action has returned.
 */
package com.zalvatro.storage.viewmodel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.ResultKt;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.ItemBrowseViewModel$doInBackground$1", f = "ItemBrowseViewModel.kt", l = {}, m = "invokeSuspend")
public final class BackgroundTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0<Unit> action;
    public final ItemBrowseViewModel owner;

    @Override
    public Object invoke(Object value, Object completion) {
        Continuation continuation = (Continuation) completion;
        Function0<Unit> action = this.action;
        ItemBrowseViewModel owner = this.owner;
        new BackgroundTask(action, owner, continuation);
        Unit unit = Unit.INSTANCE;
        ResultKt.throwOnFailure(unit);
        action.invoke();
        owner.isLoading.postValue(Boolean.FALSE);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure result, so the action is not run in
        // that case.
        ResultKt.throwOnFailure(result);
        action.invoke();
        // postValue hands the value to the main thread, because this body runs on the IO
        // dispatcher that launchTask uses.
        owner.isLoading.postValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }

    public BackgroundTask(Function0<Unit> action, ItemBrowseViewModel owner, Continuation<? super BackgroundTask> continuation) {
        // Arity 2 matches the two-argument Function2 form through which the coroutine machinery
        // starts the body.
        super(2, (Continuation) continuation);
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Each start gets its own instance bound to the given completion, sharing the action and
        // owner of this one.
        return (Continuation<Unit>) (Continuation) new BackgroundTask(action, owner, (Continuation) completion);
    }

}
