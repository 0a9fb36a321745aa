/*
 * Starts the launcher activity and picks the about item from the drawer menu, then checks that
 * navigation lands on the about page and that its text view begins with the expected title.
 */
package com.zalvatro.omnigif.free;

import static com.zalvatro.omnigif.free.SettingsJobTest.idle;
import static com.zalvatro.omnigif.free.SettingsJobTest.shownFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.navigation.ActivityKt;

import com.dalvenor.huangwei.gifviewerfree.R;
import com.zalvatro.storage.view.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The about screen, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void drawerItemShowsTheAboutText() {
        try (ActivityController<NaviActivityFree> controller = Robolectric.buildActivity(NaviActivityFree.class).setup()) {
            idle();
            NaviActivityFree activity = controller.get();
            // performIdentifierAction runs the menu's item handler as a tap would; the following
            // idle lets the queued navigation finish.
            activity.getNavView().getMenu().performIdentifierAction(R.id.nav_about, 0);
            idle();
            assertEquals(R.id.nav_about_page, ActivityKt.findNavController(activity, R.id.navHostFragment).getCurrentDestination().getId());
            AboutFragment about = (AboutFragment) shownFragment(activity);
            TextView text = about.requireView().findViewById(R.id.about_text);
            // Only the start of the text is pinned, so the rest can change without breaking this
            // check.
            assertTrue(text.getText().toString().startsWith("GIF Viewer"));
        }
    }
}
