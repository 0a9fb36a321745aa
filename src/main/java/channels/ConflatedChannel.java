/*
 * Channel buffer that keeps at most one element in value, guarded by lock. When nothing is stored,
 * m first hands an element to a waiting receiver taken from n(). Otherwise it stores the element
 * over any earlier one, and v takes the stored element and empties the slot. Dropping an element,
 * by replacement or by t, yields the result of w2.o_2.a on it when this.b is set, and that result
 * is thrown to the caller.
 */
package channels;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import w2.b0_2;
import w2.t_2;

public class ConflatedChannel<E> extends u2.a_2<E> {

    public final ReentrantLock lock = new ReentrantLock();

    /**
     * Holds u2.b_2.a when empty; the constructor, v and t put it back.
     */
    public Object value;

    /**
     * Must be called with lock held; returns null when the slot was empty or this.b is null.
     */
    public final b0_2 replaceValue(Object var1) {
        Object var2 = this.value;
        t_2 var4 = u2.b_2.a;
        b0_2 var3 = null;
        if (var2 != var4) {
            i2.l_2<E, z1.m_2> var5 = this.b;
            if (null != var5) {
                var3 = w2.o_2.a(var5, var2, null);
            }
        }
        this.value = var1;
        return var3;
    }

    public ConflatedChannel(i2.l_2<? super E, z1.m_2> var1) {
        super(var1);
        this.value = u2.b_2.a;
    }

    @Override
    public String h() {
        StringBuilder var1 = android.support.v4.media.e_2.a("(value=");
        var1.append(this.value);
        var1.append(')');
        return var1.toString();
    }

    @Override
    public final boolean k() {
        return false;
    }

    @Override
    public final boolean r() {
        Lock var1 = this.lock;
        var1.lock();
        try {
            return this.value == u2.b_2.a;
        } finally {
            var1.unlock();
        }
    }

    @Override
    public final boolean l() {
        return false;
    }

    @Override
    public final boolean q() {
        return false;
    }

    @Override
    public Object m(E var1) {
        Lock var3 = this.lock;
        var3.lock();

        Sendable<E> var5 = null;
        try {
            Closed var2 = this.i();
            if (null != var2) {
                return var2;
            }

            Object var4 = this.value;
            t_2 var6 = u2.b_2.a;
            // A waiting receiver is looked for only when nothing is stored; a receiver whose
            // tryResumeSend returns null is skipped.
            if (var4 == var6) {
                while ((var5 = this.n()) != null) {
                    if (var5 instanceof Closed) {
                        return var5;
                    }

                    if (var5.tryResumeSend(var1, (w2.j_2.b_2) null) != null) {
                        break;
                    }
                }
            }

            if (var5 == null) {
                // Example: with A stored, m(B) skips the search, replaces A with B and returns
                // u2.b_2.b, unless dropping A yielded a throwable.
                var4 = this.replaceValue(var1);
                if (null == var4) {
                    return u2.b_2.b;
                }

                throw (b0_2) var4;
            }
        } finally {
            var3.unlock();
        }

        // the receiver is resumed outside of the lock
        var5.completeResumeSend(var1);
        return var5.getOfferResult();
    }

    @Override
    public boolean p(SendElementBase<? super E> var1) {
        Lock var2 = this.lock;
        var2.lock();

        boolean var3;
        try {
            var3 = super.p(var1);
        } finally {
            var2.unlock();
        }

        return var3;
    }

    @Override
    public void t(boolean var1) {
        Lock var3 = this.lock;
        var3.lock();

        b0_2 var2;
        try {
            // The stored element is dropped under the lock, super.t runs after unlocking, and only
            // then is any throwable from the drop thrown.
            var2 = this.replaceValue(u2.b_2.a);
        } finally {
            var3.unlock();
        }
        super.t(var1);
        if (null != var2) {
            throw var2;
        }
    }

    @Override
    public Object v() {
        Lock var2 = this.lock;
        var2.lock();

        Object var1;
        try {
            var1 = this.value;
            t_2 var3 = u2.b_2.a;
            // For an empty slot, returns the close token from i() if there is one, otherwise
            // u2.b_2.d.
            if (var1 == var3) {
                Closed<?> var6 = this.i();
                if (null == var6) {
                    return u2.b_2.d;
                }

                return var6;
            }

            this.value = var3;
        } finally {
            var2.unlock();
        }

        return var1;
    }
}
