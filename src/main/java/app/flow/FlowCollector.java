/*
 * Receives values one at a time through emit, which takes a continuation.
 */
package app.flow;

import continuation.Continuation;

import lang.Unit;

public interface FlowCollector<T> {
	Object emit(T obj, Continuation<? super Unit> continuation);
}
