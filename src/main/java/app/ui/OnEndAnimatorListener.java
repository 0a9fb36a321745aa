/*
 * Runs a stored callback when an animation ends; start, repeat and cancel keep the empty handlers
 * inherited from EmptyAnimatorListener.
 */
package app.ui;

import android.animation.Animator;

import androidx.annotation.NonNull;

public final class OnEndAnimatorListener extends BaseRecyclerFragment.EmptyAnimatorListener {

    public final kotlin.jvm.functions.Function0<kotlin.Unit> callback;

    public OnEndAnimatorListener(final kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        callback.invoke();
    }

}
