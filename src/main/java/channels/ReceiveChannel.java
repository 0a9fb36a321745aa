/*
 * Receive side of a channel: receive with a continuation, cancel, or iterate.
 */
package channels;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel<E> {
    Object receiveCatching(b2.d_2<? super u2.g_2<? extends E>> cont);
    void cancel(CancellationException cancellation);
    u2.f_2<E> iterator();
}
