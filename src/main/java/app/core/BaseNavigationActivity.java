/*
 * Hosts a drawer-based navigation screen whose first destination is remembered across launches.
 * onCreate applies the saved color theme before super.onCreate and lays content under the system
 * bars. It then inflates the layout, rebuilds the navigation graph with the saved start
 * destination, and wires the toolbar, drawer and menu items to one NavController.
 * StartDestinationSaver writes the preference that getStartDestinationId reads, and DrawerTask
 * runs delayed drawer work posted from onCreate and updateGestureExclusion. Subclasses supply
 * every destination, action and menu item id through the abstract getters.
 */
package app.core;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.ActivityKt;
import androidx.navigation.NavAction;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavControllerKt;
import androidx.navigation.ui.NavigationViewKt;

import com.google.android.material.navigation.NavigationView;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Set;

import app.format.InsetsListener;

/**
 * Subclasses map the four top-level screens, the menu destination and two drawer items to their
 * own ids; onCreate looks each one up, so each must exist in the graph or menu.
 */
public abstract class BaseNavigationActivity extends BaseActivity {
   /**
    * Static, so it lasts for the process: the drawer peek happens for the first activity created,
    * not on later recreations.
    */
   public static boolean isFirstLaunch = true;
   public DrawerLayout drawerLayout;
   public NavigationView navView;
   public AppBarConfiguration appBarConfiguration;

   public abstract int getFileExploreId();

   public abstract int getMediaGalleryId();

   public abstract int getPhotoGalleryId();

   public abstract int getWebSourceId();

   public int getStartDestinationId() {
      String startDst = AppConfig.prefs.getString(AppConfig.KEY_NAVI_START_DST, "WebSourceFragment");
      // Maps the saved name to a subclass id; for example "PhotoGalleryFragment" gives
      // getPhotoGalleryId(), while the default or any unrecognised name falls through to
      // getWebSourceId().
      return startDst.equals("MediaGalleryFragment") ? this.getMediaGalleryId() : (startDst.equals("FileExploreFragment") ? this.getFileExploreId() : (startDst.equals("PhotoGalleryFragment") ? this.getPhotoGalleryId() : this.getWebSourceId()));
   }

   public abstract int getRedditLoginItemId();

   public abstract int getNavigateItemId();

   public abstract Set<Integer> getTopLevelDestinationIds();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // "0" selects light mode, "1" dark mode, anything else follows the system.
      String theme = AppConfig.prefs.getString(AppConfig.KEY_COLOR_THEME, "0");
      // Values follow AppCompatDelegate: 1 is MODE_NIGHT_NO, 2 is MODE_NIGHT_YES and -1 is
      // MODE_NIGHT_FOLLOW_SYSTEM, which also covers a null preference.
      int nightMode = -1;
      if (theme != null) {
         int mode;
         switch (theme.hashCode()) {
            // 48 and 49 are the hash codes of "0" and "1"; equals confirms the match, and a
            // different string with the same hash ends at -1.
            case 48:
               if (theme.equals("0")) {
                  mode = 1;
                  break;
               }
            default:
               mode = -1;
               break;
            case 49:
               if (theme.equals("1")) {
                  mode = 2;
               } else {
                  mode = -1;
               }
         }

         nightMode = mode;
      }

      // Set before super.onCreate so the delegate builds this activity with the chosen mode.
      AppCompatDelegate.setDefaultNightMode(nightMode);
      super.onCreate(savedInstanceState);
      int sdkInt = Build.VERSION.SDK_INT;
      Window window = this.getWindow();
      if (sdkInt >= 30) {
         window.setDecorFitsSystemWindows(false);
      } else {
         // Like the API 30 call, these let content draw behind the system bars, and the insets
         // listeners below supply the spacing.
         window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
               | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }

      this.setContentView(R.layout.activity_navigation);
      // Kept in fields because DrawerTask, the listeners and the key handling reach them through
      // the getters.
      drawerLayout = (DrawerLayout)this.findViewById(R.id.drawerLayout);
      navView = (NavigationView)this.findViewById(R.id.navView);
      Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
      this.setSupportActionBar(toolbar);

      // Let the toolbar and the navigation header make room for the system bars.
      Rect toolbarMargin = new Rect(0, 0, 0, -1);
      if ((2 & 4) != 0) {
         toolbarMargin = new Rect(2, -1, 2, 16);
      }
      ViewCompat.setOnApplyWindowInsetsListener(toolbar, new InsetsListener(false, toolbarMargin));
      View header = this.getNavView().getChildAt(0);
      Rect headerPadding = new Rect(0, -1, -1, 0);
      if ((2 & 4) != 0) {
         headerPadding = new Rect(0, -1, 0, 0);
      }
      ViewCompat.setOnApplyWindowInsetsListener(header, new InsetsListener(headerPadding, false));

      NavController controller = ActivityKt.findNavController(this, R.id.navHostFragment);
      NavGraph graph = controller.getGraph();
      // The graph is set again after changing its start destination, before the action bar is
      // wired. On a fresh start it is a new copy (setting the same graph again would not navigate),
      // so the first screen is the saved one; a recreated activity keeps its graph and the screens
      // the host restored.
      if (savedInstanceState == null) graph = controller.getNavInflater().inflate(R.xml.nav_graph);
      graph.setStartDestination(this.getStartDestinationId());
      // The settings action pops up to that start destination, as the drawer's own items do.
      NavAction settings = graph.getAction(this.getMenuDestinationId());
      NavOptions options = settings.getNavOptions();
      // Keeps the action's single-top, restore-state and save-state flags but points popUpTo at
      // the start destination just chosen, non-inclusive, so that screen stays beneath the
      // settings screen.
      settings.setNavOptions(new NavOptions.Builder().setLaunchSingleTop(options.shouldLaunchSingleTop()).setRestoreState(options.shouldRestoreState())
            .setPopUpTo(graph.getStartDestinationId(), false, options.shouldPopUpToSaveState()).build());
      controller.setGraph(graph);
      Set<Integer> topLevelIds = this.getTopLevelDestinationIds();
      DrawerLayout layout = this.getDrawerLayout();
      BaseNavigationActivity$NavigateUpFallback fallback = BaseNavigationActivity$NavigateUpFallback.INSTANCE;
      // Top-level ids show the drawer icon instead of an up arrow; when up navigation fails the
      // fallback returns false, letting onSupportNavigateUp try super.
      AppBarConfiguration configuration = (new AppBarConfiguration.Builder(topLevelIds)).setOpenableLayout(layout).setFallbackOnNavigateUpListener(new NavigateUpListener(fallback)).build();
      appBarConfiguration = configuration;
      androidx.navigation.ui.ActivityKt.setupActionBarWithNavController(this, controller, configuration);
      NavigationViewKt.setupWithNavController(this.getNavView(), controller);
      // The login item is shown only when ArgsStore reports it visible.
      this.getNavView().getMenu().findItem(this.getRedditLoginItemId()).setVisible(ArgsStore.getInstance(this).isMenuItemVisible());
      this.getNavView().getMenu().findItem(this.getNavigateItemId()).setOnMenuItemClickListener(new NavigationItemClickListener(controller, this));
      // Each later top-level destination is written back to the preference read by
      // getStartDestinationId.
      controller.addOnDestinationChangedListener(new StartDestinationSaver(this));
      // Show the drawer briefly on the first launch.
      if (isFirstLaunch) {
         // 8388611 is Gravity.START, the drawer edge used throughout this class.
         this.getDrawerLayout().openDrawer(8388611);
         // DrawerTask with action 1 closes the drawer again after one second.
         this.getDrawerLayout().postDelayed(new DrawerTask(this, 1), 1000L);
         isFirstLaunch = false;
      }

      if (sdkInt >= 29) {
         // 0 is View.VISIBLE; the helper is shown only from API 29, where system gesture exclusion
         // exists.
         this.findViewById(R.id.system_gesture_exclusion_helper).setVisibility(0);
      }

   }

   public final DrawerLayout getDrawerLayout() {
      return this.drawerLayout;
   }

   public final NavigationView getNavView() {
      return this.navView;
   }

   /**
    * Delayed 200 ms so the drag indicator is laid out before DrawerTask reads its bounds; rerun on
    * resume and configuration change because the indicator can move.
    */
   public final void updateGestureExclusion() {
      if (Build.VERSION.SDK_INT >= 29) {
         this.getDrawerLayout().postDelayed(new DrawerTask(this, 0), 200L);
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      this.updateGestureExclusion();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.updateGestureExclusion();
   }

   @Override
   public boolean onSupportNavigateUp() {
      NavController controller = ActivityKt.findNavController(this, R.id.navHostFragment);
      // navigateUp opens the drawer on a top-level screen or pops the back stack; only when it
      // returns false does the superclass handling run.
      return NavControllerKt.navigateUp(controller, this.appBarConfiguration) || super.onSupportNavigateUp();
   }

   // A released back key closes an open drawer first.
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP; other events, and back while the
      // drawer is closed, go to super.
      if (event.getKeyCode() == 4 && event.getAction() == 1 && this.getDrawerLayout().isDrawerOpen(8388611)) {
         this.getDrawerLayout().closeDrawer(8388611);
         return true;
      } else {
         return super.dispatchKeyEvent(event);
      }
   }

   /**
    * Used both as an action id in the graph and as the navigate target of the navigate menu item.
    */
   public abstract int getMenuDestinationId();
}
