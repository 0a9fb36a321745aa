/*
 * Holds overlay content whose children start hidden and are shown or hidden together with a fade,
 * then hidden again after 5 seconds without a touch. toggleContent flips the shared contentVisible
 * flag. Showing starts the timer through scheduleAutoHide, any touch while shown restarts it, and
 * hiding or detaching cancels it. The registered listener is told of every change.
 */
package com.zalvatro.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.transition.Fade;
import androidx.transition.TransitionManager;

public final class AutoHideContentLayout  extends FrameLayout {
    public boolean contentVisible;
    public ContentVisibilityChangedListener contentVisibilityChangedListener;
    /**
     * The same Runnable instance is used for every post and every removal, which is what lets a
     * pending hide be cancelled.
     */
    public final Runnable hideCallback=() -> setChildViewVisibility(View.GONE);
    public AutoHideContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final void setChildViewVisibility(int visibility) {
        contentVisible = visibility == View.VISIBLE;
        // Starts a fade transition so the visibility changes below animate rather than switching
        // at once.
        TransitionManager.beginDelayedTransition(this, new Fade());
        int childCount = getChildCount();
        if (childCount > 0) {
            int index = 0;
            // Visits every child index from 0 to childCount-1 and gives all children the same
            // visibility.
            while(true) {
                int up = index+1;
                getChildAt(index).setVisibility(visibility);
                if (up>=childCount) {
                    break;
                }
                index = up;
            }
        }

        ContentVisibilityChangedListener listener = this.contentVisibilityChangedListener;
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }

    }

    public final void hideContent() {
        setChildViewVisibility(View.GONE);
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideCallback);
        }
    }

    public final void scheduleAutoHide() {
        // getHandler returns null while the view is not attached, and in that case no timer is
        // posted.
        Handler handler = getHandler();
        if (handler != null) {
            // Removing first keeps at most one hide pending, so each call restarts the full 5000
            // ms delay.
            handler.removeCallbacks(hideCallback);
        }

        handler = this.getHandler();
        if (handler != null) {
            handler.postDelayed(hideCallback, 5000L);
        }
    }

    public final void toggleContent() {
        if (this.contentVisible) {
            this.setChildViewVisibility(View.GONE);
            Handler handler = this.getHandler();
            if (handler != null) {
                handler.removeCallbacks(hideCallback);
            }
        } else {
            this.setChildViewVisibility(View.VISIBLE);
            this.scheduleAutoHide();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While content is shown, every touch resets the hide timer, including touches that
        // children consume.
        if (this.contentVisible) {
            this.scheduleAutoHide();
        }

        return super.dispatchTouchEvent(ev);
    }

    public final ContentVisibilityChangedListener getContentVisibilityChangedListener() {
        return this.contentVisibilityChangedListener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Handler handler = getHandler();
        if (handler != null) {
            // Drops a pending hide so that it does not run after the view has left the window.
            handler.removeCallbacks(hideCallback);
        }

    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // New children start hidden to match contentVisible, which starts out false.
        child.setVisibility(View.GONE);
    }

    public final void setContentVisibilityChangedListener(ContentVisibilityChangedListener listener) {
        this.contentVisibilityChangedListener = listener;
    }

    public interface ContentVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }
}
