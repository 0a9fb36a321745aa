package com.zalvatro.omnigif.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.navigation.ActivityKt;

import com.dalvenor.huangwei.gifviewerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.AppConfig;

/** The program's start: the application from the manifest, then the launcher on its start destination. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String startDestination() {
        try (ActivityController<NaviActivityFree> c = Robolectric.buildActivity(NaviActivityFree.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            int id = ActivityKt.findNavController(c.get(), R.id.navHostFragment).getCurrentDestination().getId();
            return c.get().getResources().getResourceEntryName(id);
        }
    }

    @Test
    public void firstStartOpensFileExplorerAndLaterStartsFollowTheSavedScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OmniAppFree);
        // A fresh install has no last version code: the file explorer comes first.
        assertEquals("nav_file_explorer", startDestination());
        assertEquals(408100, AppConfig.prefs.getInt(AppConfig.keyLastVersionCode, 0));

        // Same version again: the saved top-level screen is used.
        AppConfig.prefs.edit().putString(AppConfig.KEY_NAVI_START_DST, "WebSourceFragment").commit();
        assertEquals("nav_internet", startDestination());

        // An update from a version before 409000 starts in the file explorer again.
        AppConfig.prefs.edit().putInt(AppConfig.keyLastVersionCode, 408000).commit();
        assertEquals("nav_file_explorer", startDestination());
    }
}
