/*
 * Turns a view's raw touch stream into calls on a GestureCallbacks. Each event first goes through
 * its own switch, which reports down, up and cancel, and reports moves only when pressure or size
 * changed. The event then goes to a GestureDetector for taps, long presses and scrolls, and to a
 * ScaleGestureDetector for pinches. The shared TouchStrength keeps the last reported pressure and
 * size, and isMultiTouch keeps whether the last event had more than one pointer, so only changes
 * are reported. onTouch always returns true, so the view gets no further handling of the stream.
 */
package app.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class GestureTouchListener implements View.OnTouchListener {

    public interface GestureCallbacks {

        void onScaleFocus(float x, float y);

        void onSingleTap(MotionEvent event);

        void onPointerDown(MotionEvent event);

        void onPointerMove(MotionEvent event);

        void onPointerUp(MotionEvent event);

        void onScale2(float scale);

        void onMultiTouchChanged(boolean isMultiTouch);

        void onDoubleTap(MotionEvent event);

        void onLongPress(MotionEvent event);

        void onScroll(MotionEvent e1, MotionEvent e2, float x, float y);
    }

    /**
     * Mutable pair of the last reported pressure and size; equals compares both by boxed float
     * equality, and hashCode is 31 times the bits of pressure plus the bits of size.
     */
    public static final class TouchStrength {

        public float pressure;
        public float size;

        public TouchStrength(float pressure, float size) {
            this.pressure = pressure;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TouchStrength)) {
                return false;
            }
            TouchStrength other = (TouchStrength) o;
            if (!Intrinsics.areEqual((Object) this.pressure, other.pressure)) {
                return false;
            }
            if (!Intrinsics.areEqual((Object) this.size, other.size)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = Float.floatToIntBits(this.pressure) * 31;
            return Float.floatToIntBits(this.size) + result;
        }

        @Override
        public String toString() {
            return "TouchStrength(pressure=" + this.pressure + ", size=" + this.size + ')';
        }
    }

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public final GestureCallbacks listener;
    public final TouchStrength strength;
    /**
     * True while the last event had more than one pointer; only onTouch flips it.
     */
    public boolean isMultiTouch;

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(event, "event");

        float pressure;
        // getAction keeps the pointer index bits, so secondary pointer down and up actions match
        // no case and reach only the detectors and the pointer count check.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onPointerDown(event);
                // Sets the baseline for this touch, so the first move is compared with the down
                // event and not with an earlier gesture.
                strength.pressure = event.getPressure();
                strength.size = event.getSize();
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up. The flag is reset here and the change reported, because
            // the check below sees no change when one pointer remains.
            case MotionEvent.ACTION_CANCEL:
                if (isMultiTouch) {
                    isMultiTouch = false;
                    listener.onMultiTouchChanged(false);
                }
                listener.onPointerUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                pressure = event.getPressure();
                float size = event.getSize();
                TouchStrength f = strength;
                // Position alone does not count. With a baseline of 0.40 and 0.10, a move at 0.40
                // and 0.10 is dropped, while one at 0.42 is reported and becomes the new baseline.
                boolean changed = !(pressure == f.pressure) || !(size == f.size);
                if (changed) {
                    listener.onPointerMove(event);
                    f.pressure = pressure;
                    f.size = size;
                }
                break;
        }
        // Both detectors see every event, down and up included, after the raw callback for that
        // event has run.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        // Example: when a second pointer goes down the count is 2, so true is reported once; later
        // events with two pointers report nothing.
        boolean multiTouch = event.getPointerCount() > 1;
        if (isMultiTouch != multiTouch) {
            isMultiTouch = multiTouch;
            listener.onMultiTouchChanged(isMultiTouch);
        }
        return true;
    }

    public GestureTouchListener(Context context, GestureCallbacks gestureListener) {
        Intrinsics.checkNotNullParameter(gestureListener, "gestureListener");

        this.listener = gestureListener;
        strength = new TouchStrength(0.5F, 0.5F);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                Intrinsics.checkNotNullParameter(e, "e");
                listener.onDoubleTap(e);
                return true;
            }

            public void onLongPress(MotionEvent e) {
                Intrinsics.checkNotNullParameter(e, "e");
                listener.onLongPress(e);
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Intrinsics.checkNotNullParameter(e1, "e1");
                Intrinsics.checkNotNullParameter(e2, "e2");
                listener.onScroll(e1, e2, distanceX, distanceY);
                return true;
            }

            // Confirmed single taps arrive only after the double-tap timeout passes with no second
            // tap, so a double tap never also reports a single tap.
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Intrinsics.checkNotNullParameter(e, "e");
                listener.onSingleTap(e);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // getScaleFactor is the ratio to the previous scale event, not to the start of the
            // pinch.
            public boolean onScale(ScaleGestureDetector detector) {
                Intrinsics.checkNotNullParameter(detector, "detector");
                listener.onScale2(detector.getScaleFactor());
                return true;
            }

            // Returning true lets the detector go on reporting onScale for this pinch; the focus
            // is sent once, at its start.
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Intrinsics.checkNotNullParameter(detector, "detector");
                listener.onScaleFocus(detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }
}
