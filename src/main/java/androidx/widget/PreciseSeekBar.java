package androidx.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar for fine seeking: once the finger is farther above or below the bar than the bar is
 * high, horizontal moves are scaled down by that ratio before the bar sees them (the same rule as
 * com.zalvatro.storage.widget.RangeBar).
 */
public class PreciseSeekBar extends AppCompatSeekBar {
    private float lastX;
    private float lastReportX;
    private float downY;

    public PreciseSeekBar(Context context) {
        super(context);
    }

    public PreciseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreciseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastX = event.getX();
                lastReportX = event.getX();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                float deltaY = Math.abs(event.getY() - downY);
                float newX = event.getX();
                if (deltaY > getHeight() && getHeight() > 0) {
                    newX = (event.getX() - lastX) * (getHeight() / deltaY) + lastReportX;
                }
                lastX = event.getX();
                lastReportX = newX;
                MotionEvent fakeEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), newX, event.getY(), event.getMetaState());
                boolean handled = super.onTouchEvent(fakeEvent);
                fakeEvent.recycle();
                return handled;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
}
