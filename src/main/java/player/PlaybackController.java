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
    public float minZoom = 1.0f;
    public float maxZoom = 1.0f;
    public float rotationDegrees = 1.0f;

    public PlaybackController() {
    }

    public abstract RectF getBounds();

    public abstract float getProgress();

    public abstract boolean isAnimating();

    public abstract void setFlipped(boolean flipped);

    public abstract void setMirrored(boolean mirrored);

    public abstract void setPivot(float x, float y);

    public abstract void setPosition(float x, float y);

    public abstract void setRotation(float degrees);

    public abstract void setSpeed(float speed);

    public abstract void setTransform(float x, float y, float scale);

    public abstract void setZoomLevel(float zoom);

    public abstract boolean isMirrored();

    public abstract boolean isFlipped();

    public abstract void pan(float x, float y);

    public void onReset() {
    }

    public void drawFrame(Bitmap bitmap, Canvas canvas, Paint paint) {
        Intrinsics.checkNotNullParameter(paint, "paint");
    }

    public interface OnFrameChangeListener {
        void onChange(float position, boolean byUser);
    }
}
