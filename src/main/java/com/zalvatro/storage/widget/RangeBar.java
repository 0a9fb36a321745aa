/*
 * Softens horizontal thumb dragging on a Material range slider when the finger drifts far above or
 * below the bar. Each move or up event is rebuilt with an adjusted X and passed to the slider, so
 * the slider only sees the reported positions. Between events, lastX holds the raw finger X and
 * lastReportX holds the X last reported.
 */
package com.zalvatro.storage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.google.android.material.slider.RangeSlider;

public class RangeBar extends RangeSlider {
    private float lastX=0;
    private float lastReportX=0;
    private float downY=0;
    public RangeBar(@NonNull Context context) {
        this(context, null, 0);
    }

    public RangeBar(@NonNull Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(@NonNull Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // ACTION_DOWN records the reference points that later move events are measured
                // against. The down event itself reaches the slider unchanged through the final
                // return.
                downY = event.getY();
                lastX = event.getX();
            } break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                float deltaY = Math.abs(event.getY()-downY);
                float newX = event.getX();
                // Scale down horizontal movement once the finger is farther away vertically than the bar is high
                if (deltaY>getHeight()) {
                    // Example: with a bar height of 40 and the finger 200 px off vertically, the
                    // scale is 0.2. A raw 10 px step then moves the reported X by 2 px from the
                    // last reported position.
                    final float scale = getHeight() / deltaY;
                    newX = (event.getX() - lastX) * scale
                            + lastReportX;
                }
                lastX = event.getX();
                lastReportX = newX;
                MotionEvent fakeEvent = MotionEvent.obtain(event.getDownTime(),
                                                           event.getEventTime(),
                                                           event.getAction(),
                                                           newX,
                                                           event.getY(),
                                                           event.getMetaState());
                boolean handled = super.onTouchEvent(fakeEvent);
                // The copy came from the event pool and is not needed after the slider has
                // consumed it, so it is returned here.
                fakeEvent.recycle();
                return handled;
            }
            default:
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
