/*
 * Click handler for one drawer menu item, shared by two activities. kind selects the owner's type,
 * and a click navigates that owner's NavController, closes the drawer at its start edge and
 * reports the click as handled.
 */
package app.main;

import android.view.MenuItem;

import androidx.navigation.NavController;

import com.zalvatro.omnigif.free.NaviActivityFree;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.jvm.internal.Intrinsics;

public final class DrawerMenuItemListener implements MenuItem.OnMenuItemClickListener {
    /**
     * 0 when built for a NavDrawerActivity and 1 for a NaviActivityFree; onMenuItemClick casts
     * owner by this value, so each constructor sets it to match its owner type.
     */
    public final int kind;
    public final Object owner;

    public DrawerMenuItemListener(NaviActivityFree owner) {
        this.kind = 1;
        this.owner = owner;
    }

    public DrawerMenuItemListener(NavDrawerActivity owner) {
        this.kind = 0;
        this.owner = owner;
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.kind) {
            case 0: {
                NavDrawerActivity activity = (NavDrawerActivity) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ((NavController) activity.navController$delegate.getValue()).navigate(R.id.nav_action_about);
                // 8388611 is GravityCompat.START
                activity.getDrawerLayout().closeDrawer(8388611);
                return true;
            }
            // Any kind other than 0 is treated as NaviActivityFree and goes to the subscription
            // destination, while kind 0 goes to the about destination.
            default: {
                NaviActivityFree activity = (NaviActivityFree) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ((NavController) activity.navController$delegate.getValue()).navigate(R.id.nav_action_subscription);
                activity.getDrawerLayout().closeDrawer(8388611);
                return true;
            }
        }
    }
}
