/*
 * Draws a bitmap onto a canvas, either stretched to fill it or, in mode 1, scaled uniformly to fit
 * and centered. Mode 1 caches the last content and canvas sizes in inherited fields and rebuilds
 * its matrix only when one of them changes, so same-sized frames reuse it. Every interactive
 * operation here does nothing, and the controller reports no rotation, mirror or flip.
 */
package player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.jetbrains.annotations.NotNull;

public final class ImageFitController extends PlaybackController {
    public int mode;
    public Matrix matrix;

    @Override
    public void drawFrame(@NotNull Bitmap bitmap, @NotNull Canvas canvas, @NotNull Paint paint) {
        if (mode == 1) {
            float contentWidth = bitmap.getWidth();
            float contentHeight = bitmap.getHeight();
            float viewWidth = canvas.getWidth();
            float viewHeight = canvas.getHeight();
            // Non-positive sizes skip the update and draw with the previous matrix. Before the
            // first valid frame that matrix is the identity.
            if (contentWidth > 0 && contentHeight > 0 && viewWidth > 0 && viewHeight > 0) {
                //如果图片尺寸与上次比较有变化
                if (rotationDegrees != contentWidth || pivotX != contentHeight
                        || translationX != viewWidth || translationY != viewHeight) {
                    rotationDegrees = contentWidth;
                    pivotX = contentHeight;
                    translationX = viewWidth;
                    translationY = viewHeight;
                    minZoom = viewWidth / contentWidth;
                    maxZoom = viewHeight / contentHeight;
                    // The smaller ratio wins. Example: 400x200 content on a 200x200 canvas gives
                    // ratios 0.5 and 1. The content is wider, so the scale is 0.5, the drawn size
                    // is 200x100, and it is moved down by (200 - 100) / 2 = 50.
                    if (contentWidth / contentHeight >= viewWidth / viewHeight) {
                        scaleY = minZoom;
                        pivotY = 1f;
                        speed = minZoom * contentHeight / viewHeight;
                    } else {
                        scaleY = maxZoom;
                        pivotY = maxZoom * contentWidth / viewWidth;
                        speed = 1f;
                    }
                    // Scales first, then translates in canvas space, so the centering offsets
                    // apply to the scaled size.
                    matrix.reset();
                    matrix.setScale(scaleY, scaleY);
                    matrix.postTranslate((viewWidth - contentWidth * scaleY) / 2f, (viewHeight - contentHeight * scaleY) / 2f);
                }
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        } else {
            // Other modes map the whole bitmap onto the whole canvas and ignore the aspect ratio.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        }
    }

    @Override
    public boolean isRotated() {
        return false;
    }

    @Override
    public boolean isMirrored() {
        return false;
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    @Override
    public void setRotation(float degrees) {
    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public void zoomBy(float factor) {
    }

    @Override
    public void setPosition(float width, float height) {
    }

    @NotNull
    @Override
    public RectF getBounds() {
        return new RectF();
    }

    @Override
    public void scrollBy(float x, float y) {
    }

    @Override
    public void zoomTo(final float scale) {
    }

    @Override
    public void setTransform(float scale, float x, float y) {
    }

    @Override
    public void setFocus(float x, float y) {
    }

    @Override
    public void setMirrored(boolean mirrored) {
    }

    @Override
    public void setFlipped(boolean flipped) {
    }

    public ImageFitController(int mode) {
        this.mode = mode;
        matrix = new Matrix();
    }
}
