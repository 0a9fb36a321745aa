/*
 * Drawer navigation activity that supplies the destination ids BaseNavigationActivity asks for and
 * picks the start destination from the stored last-run version code. It also wires the about menu
 * item to a DrawerMenuItemListener. The NavController is looked up from navHostFragment the first
 * time navController$delegate is read, which DrawerMenuItemListener does on click.
 */
package app.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.navigation.ActivityKt;

import com.zalvatro.omnigif.OmniApp;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.core.AppConfig;
import app.core.BaseNavigationActivity;
import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

import kotlin.jvm.internal.Intrinsics;

import kotlin.LazyKt;
import kotlin.jvm.internal.Lambda;

import java.util.Set;

public class NavDrawerActivity extends BaseNavigationActivity {
    public final int actionSettingsId = R.id.nav_action_settings;
    public final int fileExplorerId = R.id.nav_file_explorer;
    public final int internetId = R.id.nav_internet;
    /**
     * Kotlin's lazy runs the NaviActivity lambda once, on the first getValue, and returns the same
     * controller afterwards, so findNavController is not called while the activity is being
     * constructed.
     */
    public final Lazy navController$delegate = LazyKt.lazy(new NaviActivity(this));
    public final int trashCanId = R.id.nav_trash_can;
    public final int photoGalleryId = R.id.nav_photo_gallery;
    public final int mediaGalleryId = R.id.nav_media_gallery;
    public final int settingsId = R.id.nav_settings;

    /**
     * Each hook returns one of the fields above: getMenuDestinationId gives the settings action,
     * getNavigateItemId the settings destination and getRedditLoginItemId the trash can.
     */
    @Override // app.core.BaseNavigationActivity
    public int getMenuDestinationId() {
        return this.actionSettingsId;
    }

    @Override // app.core.BaseNavigationActivity
    public int getFileExploreId() {
        return this.fileExplorerId;
    }

    @Override // app.core.BaseNavigationActivity
    public int getWebSourceId() {
        return this.internetId;
    }

    @Override // app.core.BaseNavigationActivity
    public int getMediaGalleryId() {
        return this.mediaGalleryId;
    }

    @Override // app.core.BaseNavigationActivity
    public int getPhotoGalleryId() {
        return this.photoGalleryId;
    }

    @Override // app.core.BaseNavigationActivity
    public int getNavigateItemId() {
        return this.settingsId;
    }

    @Override // app.core.BaseNavigationActivity
    public int getRedditLoginItemId() {
        return this.trashCanId;
    }

    @Override // app.core.BaseNavigationActivity
    public Set<Integer> getTopLevelDestinationIds() {
        return kotlin.collections.SetsKt.setOf(new Integer[]{
                R.id.nav_internet,
                R.id.nav_file_explorer,
                R.id.nav_media_gallery,
                R.id.nav_photo_gallery,
                R.id.nav_favorite_gallery,
                R.id.nav_trash_can,
                R.id.nav_private_gallery,
                R.id.nav_merge_gifs,
                R.id.nav_edit_frames,
                R.id.nav_settings
        });
    }

    @Override // app.core.BaseNavigationActivity
    public int getStartDestinationId() {
        SharedPreferences sharedPreferences = AppConfig.prefs;
        // AppConfig.prefs and keyLastVersionCode must be initialised before this runs, or an
        // UninitializedPropertyAccessException is thrown.
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            throw null;
        }
        String versionKey = AppConfig.keyLastVersionCode;
        if (versionKey == null) {
            Intrinsics.throwUninitializedPropertyAccessException("KEY_LAST_VERSION_CODE");
            throw null;
        }
        // A missing key reads as 0, so a first launch counts as an update from below 409000 unless
        // the current version code is itself 0.
        int lastVersionCode = sharedPreferences.getInt(
                versionKey,
                0
        );
        int versionCode = OmniApp.versionCode;
        SharedPreferences sharedPreferences2 = AppConfig.prefs;
        if (sharedPreferences2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            throw null;
        }
        // The current version code is stored before the check below. apply updates the in-memory
        // preferences at once, so only the first call after an update can return the file
        // explorer.
        SharedPreferences.Editor edit = sharedPreferences2.edit();
        String versionKey2 = AppConfig.keyLastVersionCode;
        if (versionKey2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("KEY_LAST_VERSION_CODE");
            throw null;
        }
        edit.putInt(
                versionKey2,
                versionCode
        ).apply();
        // After an update from a version before 409000, start in the file explorer
        if (OmniApp.versionCode == lastVersionCode || lastVersionCode >= 409000) {
            // For example, last 408000 and current 409100 skip this return and start in the file
            // explorer, while last 409000 or an unchanged code keep the base class's start
            // destination.
            return super.getStartDestinationId();
        }
        return this.fileExplorerId;
    }

    @Override // app.core.BaseNavigationActivity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MenuItem aboutItem = getNavView().getMenu().findItem(R.id.nav_about);
        aboutItem.setOnMenuItemClickListener(new DrawerMenuItemListener(this));
        // A null tint list shows the drawer icons in their own colours instead of tinted.
        getNavView().setItemIconTintList(null);
    }

    final class NaviActivity extends Lambda implements Function0 {
        final NavDrawerActivity this$0;

        NaviActivity(
                NavDrawerActivity this$0
        ) {
            super(0);
            this.this$0 = this$0;
        }

        @Override
        public Object invoke() {
            return ActivityKt.findNavController(
                    this.this$0,
                    R.id.navHostFragment
            );
        }
    }
}
