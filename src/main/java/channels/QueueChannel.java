/*
 * Channel buffer whose behaviour depends on kind. Kind 0 answers false to k and l, and when
 * super.m returns u2.b_2.c it adds the element as a u2.c_2.a_2 node itself. Any other kind answers
 * true to k and l and leaves m to the superclass. u receives what was pending at close, either
 * nothing, one Element2 or an ArrayList of them, and fails each one with the Closed token. Kind 0
 * instead passes buffered elements to w2.o_2.a and throws the result at the end.
 */
package channels;

import java.util.ArrayList;

import r0.m0_2;
import w2.b0_2;
import w2.t_2;

public class QueueChannel<E> extends u2.a_2<E> {

    /**
     * Fixed at construction; 0 selects the buffering paths in m and u, and every other value
     * selects the default ones.
     */
    public final int kind;

    @Override
    public final boolean k() {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final boolean l() {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final boolean q() {
        return true;
    }

    @Override
    public final boolean r() {
        return true;
    }

    @Override
    public Object m(E var1) {
        switch (this.kind) {
            default:
                return super.m(var1);
            case 0:
                Object var3;
                while (true) {
                    // u2.b_2.b ends the call at once, u2.b_2.c means the element must be buffered
                    // here, and any other result leaves the loop and must be a Closed.
                    var3 = super.m(var1);
                    t_2 var2 = u2.b_2.b;
                    if (var3 == var2) {
                        return var2;
                    }
                    if (var3 != u2.b_2.c) {
                        break;
                    }

                    // buffer the element in the queue unless a receiver shows up
                    w2.j_2 var5 = this.c;

                    u2.c_2.a_2 var4 = new u2.c_2.a_2<>(var1);
                    while (true) {
                        w2.j_2 var6 = var5.m();
                        // A Sendable at that node stops the attempt; otherwise h is retried until
                        // it accepts the new node.
                        if (var6 instanceof Sendable) {
                            var3 = var6;
                            break;
                        }

                        if (var6.h(var4, var5)) {
                            var3 = null;
                            break;
                        }
                    }

                    if (var3 == null) {
                        return u2.b_2.b;
                    }

                    // A Sendable that is not Closed sends the loop back to super.m to try again.
                    if (var3 instanceof Closed) {
                        return var3;
                    }
                }

                // A result other than u2.b_2.b, u2.b_2.c or a Closed throws IllegalStateException.
                if (!(var3 instanceof Closed)) {
                    String var12 = m0_2.l("Invalid offerInternal result ", var3);
                    throw new IllegalStateException(var12.toString());
                }
                return (Closed) var3;
        }
    }

    @Override
    public void u(Object r, Closed<?> receiver) {
        b0_2 var3;
        Object rvar1 = r;
        switch (this.kind) {
            default:
                if (rvar1 == null) {
                    //empty branch
                } else if (!(rvar1 instanceof ArrayList)) {
                    ((Element2) rvar1).resumeWithException(receiver);
                } else {
                    ArrayList var7 = (ArrayList) rvar1;

                    // The list is walked from the last index down to 0. Example: size 3 visits 2,
                    // 1 and 0, while an empty list gives -1 and skips the loop.
                    int var10 = var7.size() - 1;
                    if (var10 >= 0) {
                        while (true) {
                            int var9 = var10 - 1;
                            Element2 var11 = (Element2) var7.get(var10);
                            var11.resumeWithException(receiver);
                            if (var9 < 0) {
                                break;
                            }

                            var10 = var9;
                        }
                    }
                }

                return;
            case 0:
                var3 = null;
                if (rvar1 == null) {
                } else {
                    if (!(rvar1 instanceof ArrayList)) {
                        Element2 var6 = (Element2) rvar1;
                        // Buffered elements are not resumed; only other nodes are failed with the
                        // Closed token.
                        if (var6 instanceof u2.c_2.a_2) {
                            final i2.l_2 var8 = this.b;
                            if (null != var8) {
                                Object var9 = ((u2.c_2.a_2) var6).g;
                                var3 = w2.o_2.a(var8, var9, null);
                            }
                        } else {
                            var6.resumeWithException(receiver);
                        }
                    } else {
                        ArrayList var10 = (ArrayList) rvar1;
                        int var15 = var10.size() - 1;
                        if (var15 >= 0) {
                            while (true) {
                                int var14 = var15 - 1;
                                Element2 var11 = (Element2) var10.get(var15);

                                if (var11 instanceof u2.c_2.a_2) {
                                    final i2.l_2 var12 = this.b;
                                    if (null == var12) {
                                        var3 = null;
                                    } else {
                                        Object var13 = ((u2.c_2.a_2) var11).g;
                                        // The var3 from the previous buffered element is passed in
                                        // and replaced by the new result.
                                        var3 = w2.o_2.a(var12, var13, var3);
                                    }
                                } else {
                                    var11.resumeWithException(receiver);
                                }

                                if (var14 < 0) {
                                    break;
                                }

                                var15 = var14;
                            }
                        }
                    }
                }

                // Thrown only after every pending node has been visited.
                if (var3 != null) {
                    throw var3;
                }

                return;
        }
    }

    public QueueChannel(i2.l_2<? super E, z1.m_2> onUndeliveredElement, int kind) {
        super(onUndeliveredElement);
        this.kind = kind;
    }
}
