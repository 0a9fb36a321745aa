/*
 * Sender node that a receiver can try to resume, then complete with an element.
 */
package channels;

import w2.t_2;

public interface Sendable<E> {
    t_2 tryResumeSend(E element, w2.j_2.b_2 token);

    void completeResumeSend(E element);

    Object getOfferResult();
}
