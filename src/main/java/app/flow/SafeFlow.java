/*
 * Wraps a block that takes a collector and a continuation. The constructor only stores it, widened
 * to exact generic types through a raw cast, and never runs it.
 */
package app.flow;

import continuation.Continuation;

import app.function.BinaryFunction;

import lang.Unit;

public final class SafeFlow<T> implements Flow {

	public final BinaryFunction<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;

	public SafeFlow(BinaryFunction<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
		this.block = (BinaryFunction<FlowCollector<? super T>, Continuation<? super Unit>, Object>) (BinaryFunction) block;
	}
}
