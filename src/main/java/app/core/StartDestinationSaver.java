/*
 * Listens to the NavController set up in BaseNavigationActivity and writes the current top-level
 * screen's name to the preference that getStartDestinationId reads, so the names here must match
 * those strings.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

public final class StartDestinationSaver implements NavController.OnDestinationChangedListener {
   public final BaseNavigationActivity activity;

   public StartDestinationSaver(BaseNavigationActivity activity) {
      this.activity = activity;
   }

   // Remembers the top-level destination so the next launch starts there.
   @Override
   public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
      int id = destination.getId();
      String dstClass;
      if (id == activity.getWebSourceId()) {
         dstClass = "WebSourceFragment";
      } else if (id == activity.getFileExploreId()) {
         dstClass = "FileExploreFragment";
      } else if (id == activity.getMediaGalleryId()) {
         dstClass = "MediaGalleryFragment";
      } else if (id == activity.getPhotoGalleryId()) {
         dstClass = "PhotoGalleryFragment";
      } else {
         // Any other destination leaves the saved start screen unchanged.
         return;
      }

      // apply writes asynchronously and does not report failure.
      AppConfig.prefs.edit().putString(AppConfig.KEY_NAVI_START_DST, dstClass).apply();
   }
}
