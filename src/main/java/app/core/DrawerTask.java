/*
 * Runs one of two delayed drawer jobs for BaseNavigationActivity, chosen by the action code given
 * at construction: action 0 is posted by updateGestureExclusion, action 1 by the first-launch
 * drawer peek.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

import com.dalvenor.huangwei.gifviewerfree.R;

public final class DrawerTask implements Runnable {
   // 0 updates the gesture exclusion rect of the drawer, any other value closes the drawer.
   public final int action;
   public final BaseNavigationActivity activity;

   public DrawerTask(BaseNavigationActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch (this.action) {
         case 0: {
            View indicator = activity.findViewById(R.id.drawer_drag_indicator);
            // The rect spans from the left edge to the indicator's right, between its top and
            // bottom, so edge swipes there reach the drawer instead of the system gesture.
            activity.getDrawerLayout().setSystemGestureExclusionRects(kotlin.collections.CollectionsKt.listOf(new Rect(0, indicator.getTop(), indicator.getRight(), indicator.getBottom())));
            return;
         }
         default:
            activity.getDrawerLayout().closeDrawer(8388611);
            return;
      }
   }
}
