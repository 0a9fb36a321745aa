/*
 * Touch listener that passes each MotionEvent first to a tap/scroll detector and then to a pinch
 * detector, so one view can pan, zoom on double tap and zoom on pinch.
 */
package app.edit;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class GestureTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleGestureDetector;

    public GestureTouchListener(GestureDetector gestureDetector, ScaleGestureDetector scaleGestureDetector) {
        this.gestureDetector = gestureDetector;
        this.scaleGestureDetector = scaleGestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        GestureDetector gestureDetector = this.gestureDetector;
        ScaleGestureDetector scaleGestureDetector = this.scaleGestureDetector;
        Intrinsics.checkNotNullParameter(gestureDetector, "$gestureDetector");
        Intrinsics.checkNotNullParameter(scaleGestureDetector, "$scaleGestureDetector");
        // Both detectors receive every event, including ACTION_DOWN; returning true for the down
        // event is what keeps the rest of the gesture coming to this view.
        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
        // Every event is consumed after both detectors have seen it
        return true;
    }
}
