/*
 * Keeps zoom, pan and pivot in its own PointF fields and applies them while drawing. It crops the
 * source bitmap and places it in a sub-rectangle of the canvas instead of transforming the view.
 * Only rotation and the flip signs reach the TextureView: applyRotation rotates it, and onReset
 * sets its scale to the flip signs, with an aspect correction while rotated. setPosition adds the
 * view aspect ratios and a centered view pivot to the shared fit.
 */
package player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.TextureView;

import org.jetbrains.annotations.NotNull;

import kotlin.math.MathKt;

public final class MatrixDisplayController extends DisplayController {
    public float rotation;
    public PointF pivot;
    public PointF scale;
    public PointF translation;
    public float aspectRatio;
    public float inverseAspectRatio;

    @Override
    public void onReset() {
        // While rotated, the view is stretched so its swapped sides fit the original box. A
        // 1000x500 view gets an x scale of 0.5 and a y scale of 2, times the flip signs.
        if (rotation == 0) {
            view.setScaleX(flipX);
            view.setScaleY(flipY);
        } else {
            view.setScaleX(flipX * inverseAspectRatio);
            view.setScaleY(flipY * aspectRatio);
        }
    }

    @Override
    public void drawFrame(@NotNull Bitmap bitmap, @NotNull Canvas canvas, @NotNull Paint paint) {
        // Maps the view rectangle through the inverse transform to get the visible region in fit
        // space. Dividing by minZoom and maxZoom then turns it into bitmap pixels, which are
        // rounded and clamped to the content size.
        Matrix inverse = new Matrix();
        Matrix matrix = getMatrix();
        matrix.invert(inverse);
        RectF cropBounds = new RectF(0, 0, translationX, translationY);
        inverse.mapRect(cropBounds);

        cropBounds.left = Math.max(0, MathKt.roundToInt((cropBounds.left) / minZoom));
        cropBounds.top = Math.max(0, MathKt.roundToInt((cropBounds.top) / maxZoom));
        cropBounds.right = Math.min(rotationDegrees, MathKt.roundToInt((cropBounds.right) / minZoom));
        cropBounds.bottom = Math.min(pivotX, MathKt.roundToInt((cropBounds.bottom) / maxZoom));

        Rect existBounds = new Rect();
        cropBounds.roundOut(existBounds);

        // The destination starts as the whole canvas and is narrowed on each axis where the
        // content does not fill the view.
        RectF preferentialBounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        float absScaleX = Math.abs(scale.x);
        float absScaleY = Math.abs(scale.y);

        if (rotation == 0) {
            // Example: with no rotation and an absolute scale.x of 0.5 on a 1000-wide view, the
            // target width is 500, so each side moves in by 250.
            if (absScaleX <= 1) {
                shrinkHorizontal(preferentialBounds, absScaleX * translationX, translationX, 1f);
            }
            if (absScaleY <= 1) {
                shrinkVertical(preferentialBounds, absScaleY * translationY, translationY, 1f);
            }
        } else {
            // When rotated, the check and the reference length use the swapped axis. The inset is
            // also divided by the aspect correction that onReset puts on the view.
            if (absScaleX <= inverseAspectRatio) {
                shrinkHorizontal(preferentialBounds, absScaleX * translationX, translationY, inverseAspectRatio);
            }
            if (absScaleY <= aspectRatio) {
                shrinkVertical(preferentialBounds, absScaleY * translationY, translationX, aspectRatio);
            }
        }

        canvas.drawBitmap(bitmap, existBounds, preferentialBounds, paint);
    }

    @Override
    public void setPivot(float x, float y) {
        pivot.set(x, y);
    }

    @Override
    public void setPosition(float width, float height) {
        super.setPosition(width, height);

        // onReset and drawFrame read these ratios while the content is rotated.
        aspectRatio = translationX / translationY;
        inverseAspectRatio = translationY / translationX;

        // A centered view pivot makes the rotation in applyRotation turn about the middle.
        view.setPivotX(translationX / 2);
        view.setPivotY(translationY / 2);
    }

    @Override
    public float getRotation() {
        // A nonzero value here makes isRotated true and makes setPosition apply the rotated fit.
        return rotation;
    }

    @NotNull
    @Override
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        //旋转后宽高互换，缩放值也随之交换
        float sx = rotation == 0 ? scale.x : scale.y;
        float sy = rotation == 0 ? scale.y : scale.x;
        matrix.setRotate(rotation, pivot.x, pivot.y);
        matrix.postScale(sx, sy, pivot.x, pivot.y);
        matrix.postTranslate(translation.x, translation.y);
        return matrix;
    }

    @NotNull
    @Override
    public Matrix getMatrixAt(float x, float y) {
        // Same transform as getMatrix but about the given pivot. setFocus uses it to measure how far
        // the picture would shift.
        PointF pivot = new PointF(x, y);
        Matrix matrix = new Matrix();
        float sx = rotation == 0 ? scale.x : scale.y;
        float sy = rotation == 0 ? scale.y : scale.x;
        matrix.setRotate(rotation, pivot.x, pivot.y);
        matrix.postScale(sx, sy, pivot.x, pivot.y);
        matrix.postTranslate(translation.x, translation.y);
        return matrix;
    }

    @Override
    public void applyRotation(float rotation) {
        // The view is rotated directly, and the angle is kept so that getMatrix and drawFrame can
        // see it.
        view.setRotation(rotation);
        this.rotation = rotation;
    }

    @Override
    public void setScale(float scale) {
        // Each axis scale is the fit factor times the user scale times the flip sign. For example,
        // a factor of 0.316 with scale 2 and flip -1 gives -0.632.
        final float sX = pivotY * scale * flipX;
        final float sY = speed * scale * flipY;
        this.scale.set(sX, sY);
        scaleX = scale;
        // Runs keepInBounds before the log and the notification so both see the corrected
        // translation.
        keepInBounds();

        Log.d(DisplayController.class.getSimpleName(),
                "setScaleChecked, current x=" + translation.x + ", y=" + translation.y
                        + ", scaleX=" + this.scale.x + ", scaleY=" + this.scale.y);

        notifyScaleChanged();
    }

    @Override
    public void translate(float x, float y) {
        // Translation accumulates here. Bounds are enforced by keepInBounds in callers such as
        // scrollBy and setScale, not in this method.
        translation.set(translation.x + x, translation.y + y);
        Log.d(DisplayController.class.getSimpleName(),
                "setTranslationChecked, current x=" + translation.x + ", y=" + translation.y
                        + ", scaleX=" + scale.x + ", scaleY=" + scale.y);
        notifyScaleChanged();
    }

    public MatrixDisplayController(@NotNull TextureView view) {
        super(view);

        // All three start at zero. setPosition and setScale fill in the pivot and the scale.
        pivot = new PointF(0, 0);
        scale = new PointF(0, 0);
        translation = new PointF(0, 0);
        aspectRatio = 1;
        inverseAspectRatio = 1;
    }

    /**
     * Moves both sides in by half the gap between the current and target lengths, divided by
     * ratio. drawFrame calls it only when the scale is at or below the threshold, which keeps the
     * gap non-negative.
     */
    public final void shrinkHorizontal(RectF rectF, float targetWidth, float currentWidth, float ratio) {
        float delta = ((currentWidth - targetWidth) / 2) / ratio;
        rectF.left += delta;
        rectF.right -= delta;
    }

    public final void shrinkVertical(RectF rectF, float targetHeight, float currentHeight, float ratio) {
        float delta = ((currentHeight - targetHeight) / 2) / ratio;
        rectF.top += delta;
        rectF.bottom -= delta;
    }
}
