/*
 * Two-argument callable returning R, usable where a Kotlin function type is expected.
 */
package app.function;

public interface BinaryFunction<P1, P2, R> extends kotlin.Function<R> {
    R invoke(P1 param1, P2 param2);
}
