/*
 * SuspendSend that also holds a handler for an element that was never delivered. When the
 * superclass p returns true, callUndeliveredHandler passes the element and the handler to
 * w2.o_2.a. A non-null result goes to r2.a_2.p along with the continuation's context.
 */
package channels;

import w2.b0_2;

public final class UndeliveredSend<E> extends SuspendSend<E> {
    public final i2.l_2<E, z1.m_2> onUndeliveredElement;

    @Override
    public void callUndeliveredHandler() {
        final i2.l_2<E, z1.m_2> handler = this.onUndeliveredElement;
        final Object de = this.element;
        final b2.f_2 ctx = this.continuation.getContext();

        final b0_2 br = w2.o_2.a(handler, (E) de, null);

        if (br != null) {
            r2.a_2.p(ctx, br);
        }
    }

    public UndeliveredSend(E var1, s2.h_2<? super z1.m_2> var2, i2.l_2<? super E, z1.m_2> var3) {
        super(var1, var2);
        this.onUndeliveredElement = (i2.l_2<E, z1.m_2>) var3;
    }

    @Override
    public boolean p() {
        if (!super.p()) {
            return false;
        }
        this.callUndeliveredHandler();
        return true;
    }
}
