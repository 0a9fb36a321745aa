// Stand-in for SwipeBackLayout (com.gw.swipeback, not served): a layout wrapped around an
// activity's content that lets the content be dragged away from one edge and reports when the
// drag passed the swipe-back factor, so the activity can close.
package com.gw.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Lets ViewDragHelper drag the content that attachToActivity moved in along the axis of
 * directionMode, dims the area behind it by maskAlpha times one minus the drag fraction, and on
 * release settles it fully off-screen when that fraction reached swipeBackFactor, else back to
 * zero, telling the listener which; nothing here finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int FROM_LEFT = 1;
    public static final int FROM_RIGHT = 1 << 1;
    public static final int FROM_TOP = 1 << 2;
    public static final int FROM_BOTTOM = 1 << 3;

    public interface OnSwipeBackListener {
        void onViewPositionChanged(View mView, float swipeBackFraction, float swipeBackFactor);

        void onViewSwipeFinished(View mView, boolean isEnd);
    }

    private final ViewDragHelper dragHelper;
    private View content;
    private int directionMode = FROM_LEFT;
    private boolean swipeFromEdge;
    private int edgeSize;
    private int maskAlpha = 125;
    private float swipeBackFactor = 0.5f;
    private float swipeBackFraction;
    private OnSwipeBackListener listener;
    private float downX;
    private float downY;

    /**
     * Only this constructor exists here, so the layout cannot be inflated from XML or read its
     * settings from XML attributes as the library's layout can.
     */
    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    /** Moves the activity's content into this layout, which takes its place in the decor view. */
    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decorView.getChildAt(0);
        decorView.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decorView.addView(this);
    }

    public void setDirectionMode(int direction) {
        directionMode = direction;
    }

    public void setSwipeFromEdge(boolean fromEdge) {
        swipeFromEdge = fromEdge;
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setMaskAlpha(int alpha) {
        maskAlpha = Math.max(0, Math.min(255, alpha));
    }

    public void setSwipeBackFactor(float factor) {
        swipeBackFactor = Math.max(0f, Math.min(1f, factor));
    }

    public void setSwipeBackListener(OnSwipeBackListener l) {
        listener = l;
    }

    private boolean inEdge(float x, float y) {
        switch (directionMode) {
            case FROM_LEFT: return x < edgeSize;
            case FROM_RIGHT: return x > getWidth() - edgeSize;
            case FROM_TOP: return y < edgeSize;
            default: return y > getHeight() - edgeSize;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        if (swipeFromEdge && !inEdge(downX, downY)) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int alpha = (int) (maskAlpha * (1 - swipeBackFraction));
        canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        super.dispatchDraw(canvas);
    }

    private boolean horizontal() {
        return directionMode == FROM_LEFT || directionMode == FROM_RIGHT;
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (directionMode == FROM_LEFT) return Math.max(0, Math.min(left, getWidth()));
            if (directionMode == FROM_RIGHT) return Math.min(0, Math.max(left, -getWidth()));
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (directionMode == FROM_TOP) return Math.max(0, Math.min(top, getHeight()));
            if (directionMode == FROM_BOTTOM) return Math.min(0, Math.max(top, -getHeight()));
            return 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return horizontal() ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return horizontal() ? 0 : getHeight();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            swipeBackFraction = horizontal()
                    ? Math.abs(left) / (float) Math.max(1, getWidth())
                    : Math.abs(top) / (float) Math.max(1, getHeight());
            invalidate();
            if (listener != null) {
                listener.onViewPositionChanged(changedView, swipeBackFraction, swipeBackFactor);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean finish = swipeBackFraction >= swipeBackFactor;
            int left = 0;
            int top = 0;
            if (finish) {
                if (directionMode == FROM_LEFT) left = getWidth();
                else if (directionMode == FROM_RIGHT) left = -getWidth();
                else if (directionMode == FROM_TOP) top = getHeight();
                else top = -getHeight();
            }
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
            if (listener != null) {
                listener.onViewSwipeFinished(releasedChild, finish);
            }
        }
    }
}
