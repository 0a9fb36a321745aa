/*
 * Reacts to display-frame changes by storing the float argument in the view model and fitting the
 * caption overlay to the frame's current bounds, then resetting the player.
 */
package app.edit;

import android.graphics.Rect;
import android.graphics.RectF;

import com.zalvatro.mediaeditor.view.CropCaptionReferenceView;

import player.BasePlayer;
import player.DisplayController;

public final class ZoomListener implements DisplayController.OnFrameChangeListener {
    public final EditActivity activity;
    public final BasePlayer controller;

    public ZoomListener(EditActivity activity, BasePlayer controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public void onChange(float f, boolean user) {
        activity.getViewModel().playbackSpeed = f;
        CropCaptionReferenceView captionView = activity.getBinding().cropReference;
        RectF bounds = controller.getDisplayController().getBounds();
        // Bounds are truncated toward zero, so 10.7 becomes 10; for a 1080 by 720 frame the
        // caption text size is 720 / 20 = 36.
        Rect cropRect = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        Rect rect = new Rect(cropRect);
        captionView.cropRect = rect;
        // Caption text scales with the smaller side of the displayed frame
        captionView.captionPaint.setTextSize(Math.min(rect.width(), rect.height()) / 20.0F);
        captionView.invalidate();
        this.controller.onReset();
    }
}
