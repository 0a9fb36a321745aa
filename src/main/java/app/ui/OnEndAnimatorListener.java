package app.ui;

import android.animation.Animator;

import androidx.annotation.NonNull;

/**
 * Runs the callback each time the attached animation ends and ignores every other event.
 */
public final class OnEndAnimatorListener extends BaseRecyclerFragment.EmptyAnimatorListener {

    public final i2.a_2<z1.m_2> callback;

    public OnEndAnimatorListener(final i2.a_2<z1.m_2> callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        callback.invoke();
    }

}
