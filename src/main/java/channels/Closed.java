/*
 * Marks a closed channel and can stand where either a waiting sender or a waiting receiver is
 * expected. Both resume attempts return s2.j_2.a at once, and the completion hooks do nothing.
 * getOfferResult and getElement return the token itself, so callers get it back as their result.
 */
package channels;

import w2.t_2;

public final class Closed<E> extends Element2 implements Sendable<E> {
    public final Throwable cause;

    @Override
    public t_2 tryResumeSend(E var1, w2.j_2.b_2 var2) {
        return s2.j_2.a;
    }

    @Override
    public Object getOfferResult() {
        return this;
    }

    @Override
    public void completeResumeSend(E var1) {
    }

    @Override
    public void resumeWithException(Closed<?> var1) {
    }

    @Override
    public t_2 tryResumeReceive(w2.j_2.b_2 var1) {
        return s2.j_2.a;
    }

    @Override
    public void completeSend() {
    }

    @Override
    public Object getElement() {
        return this;
    }

    public Closed(Throwable cause) {
        this.cause = cause;
    }

    /**
     * Without a cause, a new u2.i_2 is built on each call; with one, the cause itself is returned.
     * getReceiveException works the same way with u2.j_2.
     */
    public final Throwable getSendException() {
        Throwable var1 = this.cause;
        if (null == var1) {
            return new u2.i_2("Channel was closed");
        } else {
            return var1;
        }
    }

    public final Throwable getReceiveException() {
        Throwable var1 = this.cause;
        if (null == var1) {
            return new u2.j_2("Channel was closed");
        } else {
            return var1;
        }
    }

    @Override
    public String toString() {
        StringBuilder var1 = android.support.v4.media.e_2.a("Closed@");
        var1.append(r2.a_2.n(this));
        var1.append('[');
        var1.append(this.cause);
        var1.append(']');
        return var1.toString();
    }
}
