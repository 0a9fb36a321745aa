/*
 * A collector for any element type whose emit never returns and never records the value.
 */
package app.flow;

import continuation.Continuation;

import lang.Unit;

public final class NoOpCollector implements FlowCollector<Object> {
	@Override
	public Object emit(Object obj, Continuation<? super Unit> continuation) {
		// always fails with a NullPointerException
		throw null;
	}
}
