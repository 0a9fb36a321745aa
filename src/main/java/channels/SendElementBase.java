/*
 * Abstract send node whose getOfferResult is u2.b_2.b and which has no undelivered handler unless
 * overridden.
 */
package channels;

public abstract class SendElementBase<E> extends w2.j_2 implements Sendable<E> {

    public abstract void resumeSendClosed(Closed<?> var1);

    @Override
    public Object getOfferResult() {
        return u2.b_2.b;
    }

    public i2.l_2<Throwable, z1.m_2> undeliveredElement(E var1) {
        return null;
    }
}
