/*
 * Fits content into a TextureView and applies the user's zoom, pan, rotation, mirror and flip
 * through abstract hooks. Subclasses implement those hooks either on their own matrix fields or on
 * the view's properties. setPosition derives per-axis fit factors from the content and view sizes.
 * The subclasses' setScale multiplies those factors by the user scale and the flip signs, then
 * calls keepInBounds so the content either covers the view or is centered. A layout listener added
 * in the constructor reruns setPosition when the view bounds change, and ZoomAnimation drives
 * zoomTo frame by frame.
 */
package player;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.TextureView;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.ArraysKt;

/**
 * This class keeps aspect of the current content, detects change and update the display in time.
 * <p>
 * The aspect of the content include size, rotation and flip.
 */
public abstract class DisplayController extends PlaybackController {

    public final TextureView view;
    public boolean firstLayout;
    public float flipX;
    public float flipY;

    // Moves the pivot to the given view point without shifting the displayed content
    @Override
    public void setFocus(float x, float y) {
        // The tapped view point is mapped back through the inverse transform into content
        // coordinates, and that point becomes the new pivot.
        Matrix matrixBefore = new Matrix();
        getMatrix().invert(matrixBefore);
        float[] pivotArray = ArraysKt.toFloatArray(new Float[]{x, y});
        matrixBefore.mapPoints(pivotArray);
        PointF pivot = new PointF(pivotArray[0], pivotArray[1]);
        Matrix matrat1 = getMatrix();
        Matrix matrat2 = getMatrixAt(pivot.x, pivot.y);
        // Mapping the origin through the current transform and through the same transform about
        // the new pivot gives the shift that the pivot change alone would cause. Translating by
        // the difference cancels that shift before setPivot is applied.
        float[] p1 = ArraysKt.toFloatArray(new Float[]{0f, 0f});
        float[] p2 = ArraysKt.toFloatArray(new Float[]{0f, 0f});
        matrat1.mapPoints(p1);
        matrat2.mapPoints(p2);
        PointF translation = new PointF(p1[0] - p2[0], p1[1] - p2[1]);
        translate(translation.x, translation.y);
        setPivot(pivot.x, pivot.y);
    }

    @Override
    public void setFlipped(boolean flipped) {
        // flipY is a sign that is multiplied into the vertical scale. Reapplying the current user
        // scale (scaleX) pushes the new sign into the transform.
        flipY = flipped ? -1f : 1f;
        setScale(scaleX);
    }

    @NotNull
    @Override
    public RectF getBounds() {
        // Maps the view-sized rectangle through the current transform, which shows where the
        // displayed content lands on screen. After setPosition, translationX and translationY hold
        // the view size.
        RectF bounds = new RectF(0, 0, translationX, translationY);
        getMatrix().mapRect(bounds);
        return bounds;
    }

    @Override
    public void setMirrored(boolean mirrored) {
        // Same as setFlipped, but for the horizontal sign.
        flipX = mirrored ? -1f : 1f;
        setScale(scaleX);
    }

    @Override
    //显示区域尺寸变化时，重置当前的缩放比例，以匹配显示区域
    public void setPosition(float width, float height) {
        // The content width and height are kept in rotationDegrees and pivotX for later refits. A
        // non-positive size stops here after logging.
        rotationDegrees = width;
        pivotX = height;
        if (rotationDegrees <= 0 || pivotX <= 0) {
            Log.e(DisplayController.class.getSimpleName(), "Reset with invalid content size = [" + rotationDegrees + ", " + pivotX + ']');
            return;
        }

        // The view size comes from the TextureView. Before the first layout both values are zero,
        // so fitting is skipped and LayoutChangeListener retries once the bounds change.
        translationX = view.getWidth();
        translationY = view.getHeight();

        if (translationX <= 0 || translationY <= 0) {
            Log.w(DisplayController.class.getSimpleName(), "Calling resetWithContentSize() while TextureView hasn't been layout");
            return;
        }

        float scale = 1f;
        // Runs only on the first layout. It may rotate by 90 degrees, takes the start scale from
        // zoom and sets the flip signs. Later calls reset the user scale to 1. setRotation
        // re-enters this method, and the nested call stops at its own setRotation because the
        // rotation already matches.
        if (firstLayout) {
            // Example: a 1080x1920 view with 1920x1080 content matches, because the view is taller
            // while the content is wider.
            if (interactive && (translationY > translationX && rotationDegrees > pivotX
                    || translationY < translationX && rotationDegrees < pivotX)) {
                //内容方向与显示区域方向不一致时，旋转90度
                setRotation(90f);
            }

            //记录视频当前的缩放值，供后续调整使用
            scale = zoom;

            //保证缩放操作在恰当的方向
            flipY = enabled ? -1f : 1f;
            flipX = visible ? -1f : 1f;

            firstLayout = false;
        }

        // These are the width and height ratios of view to content, and the smaller one becomes
        // the uniform fit scale. Example: 1920x1080 content in a 1080x1920 view gives 0.5625 and
        // about 1.778.
        minZoom = translationX / rotationDegrees;
        maxZoom = translationY / pivotX;
        setPivot(translationX / 2f, translationY / 2f);

        float viewWidth = translationX;
        float viewHeight = translationY;
        float scaleWidth = rotationDegrees;
        float scaleHeight = pivotX;

        // Relatively wider content is limited by width. The horizontal factor pivotY is 1, and the
        // vertical factor speed is the fitted height over the view height. In the example, 1.778
        // >= 0.5625, so the fitted height is 1080 * 0.5625 = 607.5 and speed is 607.5 / 1920,
        // about 0.316.
        if (scaleWidth / scaleHeight >= viewWidth / viewHeight) {
            scaleY = minZoom;
            float fitHeight = scaleHeight * minZoom;
            pivotY = 1f;
            speed = fitHeight / viewHeight;
            viewHeight = fitHeight;
        } else {
            scaleY = maxZoom;
            float fitWidth = scaleWidth * maxZoom;
            pivotY = fitWidth / viewWidth;
            speed = 1f;
            viewWidth = fitWidth;
        }
        //旋转后按交换后的宽高比重新适配显示区域
        boolean inDynamic = getRotation() != 0f;
        // When rotated, the visible box swaps axes. All three factors are therefore multiplied by
        // one more ratio that fits the swapped aspect into the view.
        if (inDynamic) {
            float widthScale = pivotX / rotationDegrees;
            float screenScale = translationX / translationY;
            if (widthScale >= screenScale) {
                widthScale = translationX / viewHeight;
            } else {
                widthScale = translationY / viewWidth;
            }

            pivotY *= widthScale;
            speed *= widthScale;
            scaleY *= widthScale;
        }

        // Writes the factors into the transform through the subclass. The start scale is zoom on
        // the first layout and 1 on every later call.
        setScale(scale);
    }

    @Override
    public void setRotation(float degrees) {
        // Returning on an unchanged angle ends the recursion with setPosition, which may itself
        // call setRotation(90).
        if (getRotation() == degrees) {
            return;
        }
        applyRotation(degrees);
        // Refits with the stored content size so the fit factors match the new orientation.
        setPosition(rotationDegrees, pivotX);
    }

    @Override
    public void zoomBy(float factor) {
        // Multiplies the factor by scaleX, the user scale last written by setScale.
        zoomTo(factor * scaleX);
    }

    @Override
    public void zoomTo(float scale) {
        final float maxScale = 1000f;
        final float minScale = 0.001f;

        // Clamps the scale to the range 0.001 to 1000, so 5000 becomes 1000. An unchanged result
        // skips setScale, and then no listener notification fires.
        float limitedScale = scale;
        if (scale < minScale) {
            limitedScale = minScale;
        } else if (scale > maxScale) {
            limitedScale = maxScale;
        }
        if (limitedScale == scaleX) {
            return;
        }
        setScale(limitedScale);
    }

    @Override
    public void setTransform(float display, float x, float y) {
        // Animates from the current scale to the target over 400 ms. The constructor focuses on (x,
        // y) first, so the zoom is centered there.
        view.startAnimation(new ZoomAnimation(this, scaleX, display, x, y));
    }

    public abstract Matrix getMatrix();

    public abstract Matrix getMatrixAt(float x, float y);

    public abstract void applyRotation(float degree);

    public abstract void setScale(float scale);

    public abstract void setPivot(float x, float y);

    public abstract void translate(float x, float y);

    /**
     * Finds the content's screen rectangle and a correction for each axis. If the content is
     * larger than the view, a gap on either side is closed by moving that edge to the view edge;
     * otherwise the content is centered. Example: width 500 in a 1000-wide view with left at 100
     * gives 100 - 250 = -150, so the content moves right by 150.
     */
    public final void keepInBounds() {
        RectF bounds = new RectF(0, 0, translationX, translationY);
        getMatrix().mapRect(bounds);
        float deviationX = 0f;
        float deviationY = 0f;

        float boundsWidth = bounds.right - bounds.left;
        float boundsHeight = bounds.bottom - bounds.top;
        if (boundsWidth > translationX) {
            if (bounds.left > 0) {
                deviationX = bounds.left;
            } else if (bounds.right < translationX) {
                deviationX = bounds.right - translationX;
            }
        } else {
            deviationX = bounds.left - (translationX - boundsWidth) / 2f;
        }

        if (boundsHeight > translationY) {
            if (bounds.top > 0) {
                deviationY = bounds.top;
            } else if (bounds.bottom < translationY) {
                deviationY = bounds.bottom - translationY;
            }
        } else {
            deviationY = bounds.top - (translationY - boundsHeight) / 2f;
        }

        translate(-deviationX, -deviationY);
    }

    public final void notifyScaleChanged() {
        if (frameChangeListener != null) {
            // Reports the overall scale, which is the fit scale times the user scale, and whether
            // the user has zoomed past 1. The listener is optional.
            frameChangeListener.onChange(scaleY * scaleX, scaleX > 1f);
        }
    }

    public DisplayController(@NotNull TextureView view) {

        this.view = view;
        // Flip signs start at 1 and firstLayout starts true, so the first successful setPosition
        // applies the initial rotation, zoom and flags.
        flipX = 1f;
        flipY = 1f;
        firstLayout = true;

        view.addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    @Override
    public boolean isMirrored() {
        // The mirror and flip states are the signs set by setMirrored and setFlipped.
        return flipX == -1f;
    }

    @Override
    public boolean isFlipped() {
        return flipY == -1f;
    }

    @Override
    public boolean isRotated() {
        return getRotation() != 0;
    }

    @Override
    public void scrollBy(float x, float y) {
        // Scroll distances are negated into a translation. keepInBounds then pulls the content
        // back if it would leave a gap.
        translate(-x, -y);
        keepInBounds();
    }

    /**
     * Interpolates linearly from current to display over 400 ms. Going from 1 to 3, an
     * interpolatedTime of 0.5 calls zoomTo(2).
     */
    public static final class ZoomAnimation extends Animation {
        public final DisplayController controller;
        public final float display;
        public final float current;

        @Override
        public void applyTransformation(float interpolatedTime, @NotNull Transformation transformation) {
            float scale = current + (display - current) * interpolatedTime;
            controller.zoomTo(scale);
        }

        public ZoomAnimation(DisplayController controller, float current, float display, float x, float y) {
            this.controller = controller;
            this.current = current;
            this.display = display;

            setDuration(400L);
            controller.setFocus(x, y);
        }
    }
}
