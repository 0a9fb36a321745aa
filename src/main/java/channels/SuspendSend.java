/*
 * Waiting sender that holds its element and the continuation to resume. A receiver calls
 * tryResumeReceive, which returns s2.j_2.a when continuation.a accepts z1.m_2.a and null when it
 * does not. The receiver then calls completeSend, which calls continuation.i with that same token.
 */
package channels;

import w2.t_2;

public class SuspendSend<E> extends Element2 {
    public final E element;

    public final s2.h_2<z1.m_2> continuation;

    @Override
    public String toString() {
        // Example shape: the simple class name, @, r2.a_2.n of this, then the element in
        // parentheses.
        return this.getClass().getSimpleName() + '@' + r2.a_2.n(this) + "(" + this.getElement() + ")";
    }

    public SuspendSend(E var1, s2.h_2<? super z1.m_2> var2) {
        this.element = var1;
        this.continuation = (s2.h_2<z1.m_2>) var2;
    }

    @Override
    public void completeSend() {
        this.continuation.i(s2.j_2.a);
    }

    @Override
    public E getElement() {
        return this.element;
    }

    /**
     * The sender gets the send exception of the closed token.
     */
    @Override
    public void resumeWithException(Closed<?> var1) {
        s2.h_2<z1.m_2> var2 = this.continuation;
        Throwable var3 = var1.getSendException();
        var2.resumeWith(s1.a_2.g(var3));
    }

    @Override
    public t_2 tryResumeReceive(w2.j_2.b_2 var1) {
        Object var2 = this.continuation.a(z1.m_2.a, null);
        if (null == var2) {
            return null;
        } else {
            return s2.j_2.a;
        }
    }
}
