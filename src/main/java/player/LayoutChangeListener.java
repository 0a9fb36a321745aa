/*
 * Refits the controller when the view's bounds change, reusing the content size stored in
 * rotationDegrees and pivotX. Nothing happens until a positive content size has been set.
 */
package player;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final DisplayController controller;

    public LayoutChangeListener(DisplayController controller) {
        this.controller = controller;
    }

    @Override
    //窗口尺寸变化，重新调整显示大小
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout passes that keep the same bounds are ignored.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            if (controller.rotationDegrees > 0 && controller.pivotX > 0) {
                controller.setPosition(controller.rotationDegrees, controller.pivotX);
            }
        }
    }
}
