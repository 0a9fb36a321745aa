/*
 * Holds the shared view state of a played item (translation, pivot, scale, zoom with its limits,
 * rotation and speed) plus enabled, visible and interactive flags. Subclasses implement the
 * geometry operations and bounds on top of this state. Position changes are reported through
 * frameChangeListener with a position and a byUser flag.
 */
package player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

public abstract class PlaybackController {
    public boolean enabled;
    public boolean visible;
    public boolean interactive;
    public OnFrameChangeListener frameChangeListener;
    public float translationX;
    public float translationY;
    public float pivotX;
    public float pivotY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float speed = 1.0f;
    public float zoom = 1.0f;
    /**
     * Both zoom limits start at 1, equal to the starting zoom.
     */
    public float minZoom = 1.0f;
    public float maxZoom = 1.0f;
    public float rotationDegrees = 1.0f;

    public PlaybackController() {
    }

    public abstract RectF getBounds();

    public abstract float getRotation();

    public abstract boolean isRotated();

    public abstract void setFlipped(boolean flipped);

    public abstract void setMirrored(boolean mirrored);

    public abstract void scrollBy(float x, float y);

    public abstract void setPosition(float x, float y);

    public abstract void zoomBy(float factor);

    public abstract void zoomTo(float scale);

    public abstract void setTransform(float x, float y, float scale);

    public abstract void setRotation(float degrees);

    public abstract boolean isMirrored();

    public abstract boolean isFlipped();

    public abstract void setFocus(float x, float y);

    /**
     * Hook for subclasses; the base version does nothing.
     */
    public void onReset() {
    }

    /**
     * The base version only rejects a null paint and draws nothing, so subclasses that render must
     * override it.
     */
    public void drawFrame(Bitmap bitmap, Canvas canvas, Paint paint) {
        Intrinsics.checkNotNullParameter(paint, "paint");
    }

    public interface OnFrameChangeListener {
        void onChange(float position, boolean byUser);
    }
}
