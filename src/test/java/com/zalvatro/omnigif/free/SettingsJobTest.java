/*
 * Drives the settings screen of the launcher activity under Robolectric. The tests check four
 * things: the theme list recreates the activity in night mode, the file type choices change what
 * the media gallery lists, the shortcut speed dialog refuses bad input, and drawer navigation
 * keeps working after settings. Its static helpers are also used by the other screen tests in this
 * package. The main looper is idled by hand, so each action is followed by idle or waitFor before
 * its effects are checked, and the activity controller is kept in a field so tearDown can close
 * it.
 */
package com.zalvatro.omnigif.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.navigation.ActivityKt;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import com.dalvenor.huangwei.gifviewerfree.R;
import com.android.providers.media.MediaProvider;
import com.zalvatro.storage.view.ContentGalleryFragment;
import com.zalvatro.storage.viewmodel.GalleryViewModel;
import com.zalvatro.storage.view.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import app.core.AppConfig;

/** The settings screen, opened from the drawer of the running program. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private ActivityController<NaviActivityFree> controller;

    /**
     * Runs the tasks queued on the main looper up to now, so clicks and navigation take effect
     * before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work also runs on Dispatchers.IO). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idling plus a 20 ms sleep, about four seconds at least, give
        // background work time to post its result; a final idle and assert fail the test if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The NavHostFragment's child manager marks the current destination's fragment as primary
     * navigation fragment, so this returns whatever screen is shown; callers cast it to the type
     * they expect.
     */
    static Fragment shownFragment(NaviActivityFree activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Fails at once if the drawer menu does not handle the settings item, then checks the
     * destination before casting.
     */
    static SettingsFragment openSettings(NaviActivityFree activity) {
        assertTrue(activity.getNavView().getMenu().performIdentifierAction(R.id.nav_settings, 0));
        idle();
        assertEquals(R.id.nav_settings, ActivityKt.findNavController(activity, R.id.navHostFragment).getCurrentDestination().getId());
        return (SettingsFragment) shownFragment(activity);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.close();
        // The default night mode is process-wide and the theme test sets it to yes, so it is reset
        // here to keep it from reaching later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void switchingTheThemeBringsTheActivityBackInIt() {
        controller = Robolectric.buildActivity(NaviActivityFree.class).setup();
        idle();
        NaviActivityFree before = controller.get();
        SettingsFragment settings = openSettings(before);
        ListPreference theme = settings.findPreference(AppConfig.KEY_COLOR_THEME);
        assertEquals("0", theme.getValue());

        // The user picks "Dark" in the theme list.
        theme.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick at position 1 picks the second entry; the next assertions expect that
        // to store 1 and switch night mode on.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();

        assertEquals("1", AppConfig.prefs.getString(AppConfig.KEY_COLOR_THEME, null));
        // After the theme change the controller hands back the recreated activity, so a different
        // instance shows that recreation happened.
        NaviActivityFree after = controller.get();
        assertNotSame(before, after);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                after.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // The recreated activity keeps showing Settings.
        assertEquals(R.id.nav_settings, ActivityKt.findNavController(after, R.id.navHostFragment).getCurrentDestination().getId());
    }

    @Test
    public void afterSettingsTheOtherDrawerItemsShowTheirScreens() {
        // A MediaProvider is registered so the media gallery has a MediaStore to query.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaProvider.providerInfo());
        controller = Robolectric.buildActivity(NaviActivityFree.class).setup();
        idle();
        NaviActivityFree activity = controller.get();
        androidx.navigation.NavController nav = ActivityKt.findNavController(activity, R.id.navHostFragment);
        // The first destination is kept to check where back leads at the end.
        int start = nav.getCurrentDestination().getId();
        mediaGalleryItems(activity);
        openSettings(activity);
        mediaGalleryItems(activity);
        assertEquals(R.id.nav_media_gallery, nav.getCurrentDestination().getId());
        openSettings(activity);
        assertTrue(activity.getNavView().getMenu().performIdentifierAction(R.id.nav_photo_gallery, 0));
        idle();
        assertEquals(R.id.nav_photo_gallery, nav.getCurrentDestination().getId());
        // Back from Settings leads to the start screen, as from the other drawer screens.
        openSettings(activity);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(start, nav.getCurrentDestination().getId());
    }

    /** The media gallery's items, opened from the drawer, after its background load. */
    static Set<String> mediaGalleryItems(NaviActivityFree activity) {
        assertTrue(activity.getNavView().getMenu().performIdentifierAction(R.id.nav_media_gallery, 0));
        idle();
        GalleryViewModel model = ((ContentGalleryFragment) shownFragment(activity)).getGalleryViewModel();
        long end = System.currentTimeMillis() + 20_000;
        // isLoading must be exactly FALSE: both null and TRUE keep the loop waiting, and the 20
        // second deadline keeps a stuck load from hanging the test.
        while (!Boolean.FALSE.equals(model.isLoading.getValue()) && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The method declares no checked exceptions, so an interrupt is rethrown as an
                // AssertionError.
                throw new AssertionError(e);
            }
        }
        idle();
        Set<String> names = new HashSet<>();
        // Items sit in groups, so each group index is walked up to its own item count; the Set
        // drops order and duplicate names.
        for (int g = 0; g < model.getItemCount(); g++) {
            for (int i = 0; i < model.repository.getGroupItemCount(g); i++) {
                names.add(model.repository.getItem(g, i).getName());
            }
        }
        return names;
    }

    static void writeFile(File file, byte[] content) throws IOException {
        // Parent folders are created first so the stream can open a file in a new folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    @Test
    public void switchingOffAFileTypeLeavesItOutOfTheMediaGallery() throws IOException {
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaProvider.providerInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        writeFile(new File(root, "Pictures/Funny/cat.gif"), new byte[]{
                'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b});
        // The video file is 64 zero bytes, yet the expected set below lists it by name.
        writeFile(new File(root, "Movies/clip.mp4"), new byte[64]);

        controller = Robolectric.buildActivity(NaviActivityFree.class).setup();
        idle();
        NaviActivityFree activity = controller.get();
        assertEquals(Set.of("cat.gif", "clip.mp4"), mediaGalleryItems(activity));

        SettingsFragment settings = openSettings(activity);
        MultiSelectListPreference types = settings.findPreference(AppConfig.KEY_BROWSE_FILE_TYPES);
        // The summary joins the enabled types in upper case with slashes.
        assertEquals("GIF/PNG/JPG/WEBP/MP4/WEBM/MKV", types.getSummary().toString());

        // The file-types dialog: uncheck MP4 (the fifth type) and press OK.
        types.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Zero-based position 4 in the seven-entry list is the fifth type, MP4; clicking it
        // toggles its check off before OK saves.
        list.performItemClick(list.getChildAt(4), 4, list.getItemIdAtPosition(4));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Set<String> stored = AppConfig.prefs.getStringSet(AppConfig.KEY_BROWSE_FILE_TYPES, null);
        assertNotNull(stored);
        // Stored values are lower case, while the summary shows them in upper case.
        assertFalse(stored.contains("mp4"));
        assertTrue(stored.contains("gif"));
        assertEquals("GIF/PNG/JPG/WEBP/WEBM/MKV", types.getSummary().toString());

        // The media gallery follows.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back leaves settings; mediaGalleryItems then opens the gallery again and waits for a
        // fresh load, which the test expects to no longer list clip.mp4.
        assertEquals(Set.of("cat.gif"), mediaGalleryItems(activity));
    }

    @Test
    public void shortcutSpeedsRefuseTextAndOutOfRangeValues() {
        controller = Robolectric.buildActivity(NaviActivityFree.class).setup();
        idle();
        SettingsFragment settings = openSettings(controller.get());
        Preference speeds = settings.findPreference(AppConfig.keyShortcutSpeedValues);
        assertEquals("0.25/0.5/2.0/4.0", speeds.getSummary().toString());

        speeds.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input fields are found by walking its view tree; the test relies on there
        // being four of them, in the order of the speeds shown.
        EditText[] fields = editTexts(dialog);
        assertEquals(4, fields.length);
        String refused = settings.getString(R.string.valid_speed_value_range);

        fields[0].setText("abc");
        // The positive button validates rather than always closing: a non-number sets the field's
        // error and the dialog stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(refused, String.valueOf(fields[0].getError()));
        assertTrue(dialog.isShowing());

        fields[0].setText("0.75");
        // 0.75 is accepted in the first field but 9 in the second is refused, and nothing is saved
        // while any field fails.
        fields[1].setText("9");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(refused, String.valueOf(fields[1].getError()));
        assertTrue(dialog.isShowing());
        // The fallback equals the expected text, so this passes whether the key holds the default
        // or was never written.
        assertEquals("0.25/0.5/2.0/4.0", AppConfig.prefs.getString(AppConfig.keyShortcutSpeedValues, "0.25/0.5/2.0/4.0"));

        fields[1].setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // With fields 0.75, 3, 2.0 and 4.0 the saved text is 0.75/2.0/3.0/4.0: the values come out
        // ascending and 3 is written as 3.0.
        assertEquals("0.75/2.0/3.0/4.0", AppConfig.prefs.getString(AppConfig.keyShortcutSpeedValues, null));
        assertEquals("0.75/2.0/3.0/4.0", speeds.getSummary().toString());
    }

    static EditText[] editTexts(AlertDialog dialog) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        // Starts at the dialog window's decor view so fields inside custom layouts are found too.
        collect(dialog.getWindow().getDecorView(), found);
        return found.toArray(new EditText[0]);
    }

    private static void collect(android.view.View view, java.util.List<EditText> found) {
        // An EditText is taken without looking inside it; other view groups are searched
        // depth-first, which keeps the fields in layout order.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), found);
        }
    }
}
