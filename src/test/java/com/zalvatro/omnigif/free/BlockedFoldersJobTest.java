/*
 * Seeds one blocked folder through AppConfig, then drives the settings summary, the blocked
 * folders list and its per-path dialogs. Each edit goes through a path dialog and then a
 * confirmation dialog. After each change the test checks both the list adapter and the stored
 * folders, read back off the main thread. Going back to settings checks that the summary count and
 * the sub-folder option follow the now-empty list.
 */
package com.zalvatro.omnigif.free;

import static com.zalvatro.omnigif.free.SettingsJobTest.idle;
import static com.zalvatro.omnigif.free.SettingsJobTest.openSettings;
import static com.zalvatro.omnigif.free.SettingsJobTest.shownFragment;
import static com.zalvatro.omnigif.free.SettingsJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.ActivityKt;
import androidx.preference.Preference;

import com.dalvenor.huangwei.gifviewerfree.R;
import com.zalvatro.storage.view.SettingsBlockedFoldersFragment;
import com.zalvatro.storage.view.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;

/** The blocked folders, reached from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BlockedFoldersJobTest {

    /** Room refuses the main thread: database work runs on its own thread, as the program does. */
    private static <T> T offMain(java.util.concurrent.Callable<T> work) throws Exception {
        // FutureTask lets a plain thread carry a result back; get blocks until the work ends and
        // rethrows its failure wrapped in an ExecutionException.
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
        new Thread(task).start();
        return task.get();
    }

    /**
     * Copies the adapter's rows in order, so an empty adapter gives an empty list.
     */
    private static List<String> shownPaths(SettingsBlockedFoldersFragment fragment) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < fragment.listAdapter.getCount(); i++) paths.add(fragment.listAdapter.getItem(i));
        return paths;
    }

    private static AlertDialog openPathDialog(SettingsBlockedFoldersFragment fragment, int position) {
        ListView list = fragment.getListView();
        // getChildAt counts only the views the list has laid out, so the position must be one
        // currently on screen; the clicked row's dialog is then the latest one shown.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addEditAndRemoveAPath() throws Exception {
        // A folder blocked from a gallery (what AddBlockedPathsAction stores).
        offMain(() -> { AppConfig.addBlockedFolder("/storage/emulated/0/Pictures/memes/old"); return null; });

        try (ActivityController<NaviActivityFree> controller = Robolectric.buildActivity(NaviActivityFree.class).setup()) {
            idle();
            NaviActivityFree activity = controller.get();
            SettingsFragment settings = openSettings(activity);
            Preference blocked = settings.findPreference(AppConfig.KEY_BLOCKED_PATH);
            // The expected summary is the same format string filled with a count of one.
            String one = settings.getString(R.string.pref_blocked_path_desc, 1);
            // The summary may be set after background work, so it is polled rather than asserted
            // at once.
            waitFor(() -> one.contentEquals(blocked.getSummary()));
            assertTrue(settings.findPreference(AppConfig.KEY_BLOCK_SUB_DIR).isEnabled());

            // The summary's click opens the blocked folders list.
            blocked.performClick();
            idle();
            assertEquals(R.id.nav_blocked_folders, ActivityKt.findNavController(activity, R.id.navHostFragment).getCurrentDestination().getId());
            SettingsBlockedFoldersFragment folders = (SettingsBlockedFoldersFragment) shownFragment(activity);
            waitFor(() -> folders.listAdapter.getCount() == 1);
            assertEquals("/storage/emulated/0/Pictures/memes/old", folders.listAdapter.getItem(0));

            // Edit: "Block parent folder" moves up one level, "Done" asks to save, OK saves.
            AlertDialog pathDialog = openPathDialog(folders, 0);
            pathDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            // Done closes the path dialog and opens a confirmation dialog, which becomes the
            // latest dialog from here on.
            pathDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            assertFalse(pathDialog.isShowing());
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After one step up, /storage/emulated/0/Pictures/memes/old becomes
            // /storage/emulated/0/Pictures/memes, still a single row.
            waitFor(() -> folders.listAdapter.getCount() == 1
                    && "/storage/emulated/0/Pictures/memes".equals(folders.listAdapter.getItem(0)));
            // The stored list is checked as well as the adapter, so the confirmation must have
            // written the new path through AppConfig.
            assertEquals(List.of("/storage/emulated/0/Pictures/memes"), offMain(AppConfig::getBlockedFolders));

            // Remove: the positive button asks, OK removes.
            pathDialog = openPathDialog(folders, 0);
            pathDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> folders.listAdapter.getCount() == 0);
            assertEquals(List.of(), shownPaths(folders));
            assertTrue(offMain(AppConfig::getBlockedFolders).isEmpty());

            // Back in settings the summary follows.
            activity.getOnBackPressedDispatcher().onBackPressed();
            // Idling lets the back navigation finish before shownFragment reads the current
            // destination.
            idle();
            SettingsFragment back = (SettingsFragment) shownFragment(activity);
            Preference summary = back.findPreference(AppConfig.KEY_BLOCKED_PATH);
            String none = back.getString(R.string.pref_blocked_path_desc, 0);
            waitFor(() -> none.contentEquals(summary.getSummary()));
            // With no folders left, the sub-folder option is disabled, where it was enabled with
            // one folder.
            assertFalse(back.findPreference(AppConfig.KEY_BLOCK_SUB_DIR).isEnabled());
        }
    }
}
