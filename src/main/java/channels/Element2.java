/*
 * Abstract node that a receiver can resume, complete or fail with a Closed token;
 * callUndeliveredHandler does nothing unless overridden.
 */
package channels;

import w2.t_2;

public abstract class Element2 extends w2.j_2 {
    public abstract t_2 tryResumeReceive(w2.j_2.b_2 token);

    public abstract void completeSend();

    public abstract Object getElement();

    public abstract void resumeWithException(Closed<?> closed);

    public void callUndeliveredHandler() {
        // Do nothing by default
    }
}
