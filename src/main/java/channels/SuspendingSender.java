/*
 * Send side of a channel: send takes a continuation, offer takes none.
 */
package channels;

public interface SuspendingSender<E> {
    Object send(E element, b2.d_2<? super z1.m_2> cont);
    Object offer(E element);
}
