/*
 * Base activity that turns touches on a view into pan and zoom commands for the current player.
 * setupGestures attaches one touch listener that feeds both a tap/scroll detector and a pinch
 * detector. Their callbacks read the listener field when each event arrives, so a player assigned
 * later is picked up, and while the field is null every gesture does nothing.
 */
package app.edit;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.core.PlaybackActivity;
import player.BasePlayer;
import kotlin.jvm.internal.Intrinsics;

public abstract class GestureHost extends PlaybackActivity {

    /**
     * Player that receives the gesture commands; it may be null, and each callback checks it
     * before use.
     */
    public BasePlayer listener;

    @SuppressLint("ClickableViewAccessibility")
    public final void setupGestures(View view) {
        GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        view.setOnTouchListener(new GestureTouchListener(gestureDetector, scaleGestureDetector));
    }

    // start of inner classes

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
        public boolean onDoubleTap(MotionEvent e) {
            Intrinsics.checkNotNullParameter(e, "e");
            BasePlayer player = GestureHost.this.listener;
            if (player != null) {
                // Zooms around the double-tapped point; the event is consumed even when no player
                // is attached.
                player.adjustZoom(e.getX(), e.getY());
            }
            return true;
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Intrinsics.checkNotNullParameter(e, "e");
            // Consumed without any action, so a single tap does nothing once the detector has
            // ruled out a double tap.
            return true;
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Intrinsics.checkNotNullParameter(e1, "e1");
            Intrinsics.checkNotNullParameter(e2, "e2");
            BasePlayer player = GestureHost.this.listener;
            if (player != null) {
                // distanceX and distanceY are the movement since the previous scroll callback, not
                // since the gesture began, so each call pans by a small step.
                player.getDisplayController().scrollBy(distanceX, distanceY);
            }
            return true;
        }
    }

    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Intrinsics.checkNotNullParameter(detector, "detector");
            BasePlayer player = GestureHost.this.listener;
            if (player != null) {
                // The pinch focus is set once, when the pinch starts; returning true lets the
                // detector go on to deliver onScale events.
                player.getDisplayController().setFocus(detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScale(ScaleGestureDetector detector) {
            Intrinsics.checkNotNullParameter(detector, "detector");
            BasePlayer player = GestureHost.this.listener;
            if (player != null) {
                // Returning true makes the detector measure the next scale factor from this event,
                // so each factor is incremental; for example, 1.02 means a 2 percent spread since
                // the last call.
                player.getDisplayController().zoomBy(detector.getScaleFactor());
            }
            return true;
        }
    }
}
