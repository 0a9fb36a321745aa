/*
 * Writes zoom, pan, pivot and rotation straight into the TextureView's own properties, so the view
 * framework performs the drawing transform. getMatrix rebuilds an equivalent Matrix from those
 * view properties for the bounds, focus and keepInBounds math in DisplayController.
 */
package player;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.TextureView;

import org.jetbrains.annotations.NotNull;

public final class ViewDisplayController extends DisplayController {
    @Override
    public float getRotation() {
        // Reads the rotation back from the view, so setRotation's unchanged-angle check sees what
        // applyRotation set.
        return view.getRotation();
    }

    @Override
    public void setPivot(float x, float y) {
        view.setPivotX(x);
        view.setPivotY(y);
    }

    @Override
    public void applyRotation(float rotation) {
        view.setRotation(rotation);
    }

    @NotNull
    @Override
    public Matrix getMatrix() {
        PointF pivot = new PointF(view.getPivotX(), view.getPivotY());
        PointF scale = new PointF(view.getScaleX(), view.getScaleY());
        PointF translation = new PointF(view.getTranslationX(), view.getTranslationY());
        float rotation = view.getRotation();
        Matrix matrix = new Matrix();
        //旋转后宽高互换，缩放值也随之交换
        float sx = rotation % 180 == 0 ? scale.x : scale.y;
        float sy = rotation % 180 == 0 ? scale.y : scale.x;
        matrix.setRotate(rotation, pivot.x, pivot.y);
        matrix.postScale(sx, sy, pivot.x, pivot.y);
        matrix.postTranslate(translation.x, translation.y);
        return matrix;
    }

    @NotNull
    @Override
    public Matrix getMatrixAt(float x, float y) {
        // Same transform as getMatrix but about the given pivot, without touching the view. setFocus
        // uses it to predict the shift.
        PointF pivot = new PointF(x, y);
        PointF scale = new PointF(view.getScaleX(), view.getScaleY());
        PointF translation = new PointF(view.getTranslationX(), view.getTranslationY());
        float rotation = view.getRotation();
        Matrix matrix = new Matrix();
        float sx = rotation % 180 == 0 ? scale.x : scale.y;
        float sy = rotation % 180 == 0 ? scale.y : scale.x;
        matrix.setRotate(rotation, pivot.x, pivot.y);
        matrix.postScale(sx, sy, pivot.x, pivot.y);
        matrix.postTranslate(translation.x, translation.y);
        return matrix;
    }

    @Override
    public void setScale(float scale) {
        // Uses the same formula as MatrixDisplayController.setScale, but writes to the view's
        // scale. scaleX keeps the user scale for zoomBy and zoomTo.
        view.setScaleX(pivotY * scale * flipX);
        view.setScaleY(speed * scale * flipY);
        scaleX = scale;
        keepInBounds();
        notifyScaleChanged();
    }

    @Override
    public void translate(float x, float y) {
        // Translation accumulates on the view. Callers that need bounds run keepInBounds.
        view.setTranslationX(view.getTranslationX() + x);
        view.setTranslationY(view.getTranslationY() + y);
        notifyScaleChanged();
    }

    public ViewDisplayController(@NotNull TextureView view) {
        super(view);
    }
}
