/*
 * Handles the drawer's navigate item: it navigates to the activity's menu destination id, then
 * closes the drawer at Gravity.START (8388611) and returns true to consume the click.
 */
package app.core;

import android.view.MenuItem;

import androidx.navigation.NavController;

public final class NavigationItemClickListener implements MenuItem.OnMenuItemClickListener {
   public final NavController navController;
   public final BaseNavigationActivity activity;

   public NavigationItemClickListener(NavController navController, BaseNavigationActivity activity) {
      this.navController = navController;
      this.activity = activity;
   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      navController.navigate(activity.getMenuDestinationId());
      activity.getDrawerLayout().closeDrawer(8388611);
      return true;
   }
}
