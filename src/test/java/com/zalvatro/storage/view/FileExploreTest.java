/*
 * Runs the free build's file explorer on real files in the external storage folder, with folder
 * access granted through a documents picker answer. setUp clears that folder and writes a small
 * Home tree: two GIFs, a text file, Album with one GIF inside, and an empty folder. It then builds
 * the main activity and, if the start screen is not the explorer, navigates to it. Helpers drive
 * the UI as a user would: tap lays out the list and clicks a row, action selects rows and fires an
 * action mode item, and grant answers the tree request. Each helper ends with waitLoaded, so the
 * view model's background work is done before the checks. Tests then compare the listing taken
 * from childItems with what exists on disk.
 */
package com.zalvatro.storage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.ActivityKt;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.documentsui.DocumentsPicker;
import com.android.externalstorage.DocumentsStandIns;
import com.android.providers.media.MediaProvider;
import com.dalvenor.huangwei.gifviewerfree.R;
import com.zalvatro.omnigif.free.NaviActivityFree;
import com.zalvatro.storage.viewmodel.FileExploreViewModel;
import com.zalvatro.storage.viewmodel.GalleryViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.MediaItem2;

/**
 * The file explorer on the app's home folder, from the program's start on a fresh
 * install: the explorer asks for a folder, the documents picker stand-in grants one on real files,
 * and each operation is checked on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExploreTest {
    /**
     * Bytes written as the content of each .gif file; a copy must have the same length.
     */
    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 0x44, 1, 0, 0x3b};

    /**
     * The Pictures/Home folder under external storage that the tests grant and list.
     */
    private File home;
    private FragmentActivity activity;
    private FileExploreFragment fragment;
    /**
     * Kept from right after start, before setUp may navigate away, for firstStateAsksForAFolder.
     */
    private Fragment startShown;

    @Before
    public void setUp() throws IOException {
        DocumentsStandIns.register();
        // The external storage folder can outlive a test in this JVM: start each test empty.
        GalleryJobsTest.clear(Environment.getExternalStorageDirectory());
        home = new File(Environment.getExternalStorageDirectory(), "Pictures/Home");
        write(new File(home, "cat.gif"), GIF);
        write(new File(home, "dog.gif"), GIF);
        write(new File(home, "notes.txt"), "notes".getBytes());
        write(new File(home, "Album/inner.gif"), GIF);
        // mkdirs returns false if Empty already exists, so this also proves the clear above left
        // nothing behind.
        assertTrue(new File(home, "Empty").mkdirs());
        activity = Robolectric.buildActivity(NaviActivityFree.class).setup().get();
        // Lets start-up navigation settle before the shown fragment is read.
        idle();
        startShown = shown();
        if (!(startShown instanceof FileExploreFragment)) {
            // firstStateAsksForAFolder checks that the start shows the explorer
            ActivityKt.findNavController(activity, R.id.navHostFragment).navigate(R.id.nav_file_explorer);
            idle();
        }
        fragment = (FileExploreFragment) shown();
        // Tests begin with the first load finished and the view model idle.
        waitLoaded();
    }

    Fragment shown() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void write(File file, byte[] bytes) throws IOException {
        // Creates missing parent folders, such as Album for inner.gif; its result is not checked,
        // so a missing folder shows up as the write failing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the view model's background task has ended. */
    void waitLoaded() {
        FileExploreViewModel model = fragment.getViewModel();
        long end = System.currentTimeMillis() + 20_000;
        do {
            idle();
            // Only Boolean.TRUE keeps the loop going, so a null isLoading counts as done; the loop
            // checks every 10 ms for up to 20 seconds.
            if (!Boolean.TRUE.equals(model.isLoading.getValue())) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // Fails the test if loading has not ended by the deadline.
        assertFalse(Boolean.TRUE.equals(model.isLoading.getValue()));
        // A final idle delivers anything the end of loading posted to the main thread.
        idle();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (MediaItem2 item : fragment.getViewModel().childItems) {
            names.add(item.getName());
        }
        return names;
    }

    int position(String name) {
        // The index is used directly as adapter position and selection key, so childItems order
        // must match the adapter's rows.
        int position = names().indexOf(name);
        assertTrue(name + " is listed in " + names(), position >= 0);
        return position;
    }

    /** A tap on the row, as the user gives it. */
    void tap(String name) {
        RecyclerView list = fragment.getBinding().recyclerView;
        // A 1920-pixel-high layout gives bound holders for the few rows of these folders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position(name));
        assertNotNull(holder);
        holder.itemView.performClick();
        // Tapping a folder opens it and starts a load; the wait makes names() show the new
        // folder's content.
        waitLoaded();
    }

    /** Selects the named rows and runs the action mode's item, as the user's long press and tap do. */
    void action(int actionId, String... names) {
        for (String name : names) {
            // Selection keys are row positions as long values.
            fragment.getSelectionTracker().select((long) position(name));
        }
        idle();
        // The first selection must have started the action mode, otherwise fragment.actionMode is
        // null and the call below cannot run.
        assertNotNull("selection starts the action mode", fragment.actionMode);
        // Calls the action mode callback directly with the item from its own menu, as a tap on
        // that item would.
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(actionId));
        idle();
    }

    void option(int menuId) {
        // RoboMenuItem carries only the id, which is all onOptionsItemSelected is given here.
        fragment.onOptionsItemSelected(new RoboMenuItem(menuId));
        waitLoaded();
    }

    /** Grants the folder through the documents picker stand-in, as the user picks it. */
    void grant(File folder) throws IOException {
        // Takes the request the explorer sent through startActivityForResult, removing it from the
        // queue.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the tree picker is asked", request);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // DocumentsPicker.answer builds the result for folder, which is delivered as RESULT_OK
        // just as a picker's reply would be.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, DocumentsPicker.answer(activity, request.intent, folder));
        waitLoaded();
    }

    void openHome() throws IOException {
        // With no access yet, clicking the header path starts the tree request that grant answers.
        fragment.currentPath.performClick();
        grant(home);
        // After the grant, the root lists only the granted folder, by its name.
        assertEquals(Arrays.asList("Home"), names());
        tap("Home");
        assertEquals(Arrays.asList("Album", "Empty", "cat.gif", "dog.gif", "notes.txt"), names());
    }

    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("an alert is shown: " + dialog, dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStateAsksForAFolder() {
        assertTrue("the start shows the explorer: " + startShown, startShown instanceof FileExploreFragment);
        // Without a granted folder, the header shows the request-access text, the help view is
        // visible and the list is empty.
        assertEquals(activity.getString(R.string.file_explorer_header_request_access), fragment.currentPath.getText().toString());
        assertEquals(View.VISIBLE, fragment.safHelp.getVisibility());
        assertEquals(0, fragment.getViewAdapter().getItemCount());
        assertFalse(fragment.getViewModel().canNavigateUp());
    }

    @Test
    public void grantedFolderIsListedAndSorted() throws IOException {
        fragment.currentPath.performClick();
        grant(home);
        assertEquals(activity.getString(R.string.file_explorer_header_normal_title), fragment.currentPath.getText().toString());
        assertEquals(View.GONE, fragment.safHelp.getVisibility());
        tap("Home");
        assertTrue(fragment.getViewModel().canNavigateUp());
        assertEquals("[primary]/Pictures/Home", fragment.currentPath.getText().toString());
        // folders first, then files, each by name
        assertEquals(Arrays.asList("Album", "Empty", "cat.gif", "dog.gif", "notes.txt"), names());
        // With sort mode 2 the names come in reverse order, folders still ahead of files: Empty
        // before Album, then notes.txt, dog.gif, cat.gif.
        fragment.setSortMode(2);
        waitLoaded();
        assertEquals(Arrays.asList("Empty", "Album", "notes.txt", "dog.gif", "cat.gif"), names());
        // Going back from Home returns to the root, which holds only Home.
        fragment.handleBack();
        waitLoaded();
        assertEquals(Arrays.asList("Home"), names());
    }

    @Test
    public void addToMediaLibraryScansTheFilesPath() throws IOException {
        // The media provider is created and read permission granted before the scan, so the
        // gallery opened later can query it.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaProvider.providerInfo());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openHome();
        action(R.id.action_add_library, "cat.gif");
        // The scan is only recorded here: exactly one path, the file's absolute path under
        // /storage/emulated/0.
        assertEquals(java.util.Set.of("/storage/emulated/0/Pictures/Home/cat.gif"), ShadowMediaScannerConnection.getSavedPaths());
        // Switches to the gallery through the drawer menu; true means the item was handled.
        assertTrue(((NaviActivityFree) activity).getNavView().getMenu().performIdentifierAction(R.id.nav_media_gallery, 0));
        idle();
        GalleryViewModel gallery = ((ContentGalleryFragment) shown()).getGalleryViewModel();
        GalleryJobsTest.waitLoaded(gallery);
        assertTrue(GalleryJobsTest.itemNames(gallery).contains("cat.gif"));
    }

    @Test
    public void renameFile() throws IOException {
        openHome();
        action(R.id.action_edit, "cat.gif");
        AlertDialog dialog = latestAlert();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        assertNotNull(input);
        // The rename dialog opens on the current name.
        assertEquals("cat.gif", input.getText().toString());
        input.setText("kitten.gif");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        assertTrue(new File(home, "kitten.gif").isFile());
        assertFalse(new File(home, "cat.gif").exists());
        assertTrue(names().contains("kitten.gif"));
    }

    @Test
    public void newFolderTakesAFreeName() throws IOException {
        openHome();
        option(R.id.menu_new_folder);
        // The first new folder gets the plain name NewFolder.
        assertTrue(new File(home, "NewFolder").isDirectory());
        option(R.id.menu_new_folder);
        // the name is taken, so the code numbers the new one
        assertTrue(new File(home, "NewFolder[1]").isDirectory());
        assertTrue(names().containsAll(Arrays.asList("NewFolder", "NewFolder[1]")));
    }

    @Test
    public void copyIntoFolderAndCutPaste() throws IOException {
        openHome();
        action(R.id.action_copy, "cat.gif");
        // The paste toolbar appears after copy and must stay available while the user opens Album.
        assertEquals(View.VISIBLE, fragment.getBinding().pasteToolbar.getVisibility());
        tap("Album");
        fragment.getBinding().pasteToolbar.getMenu().performIdentifierAction(R.id.menu_paste, 0);
        waitLoaded();
        assertTrue(new File(home, "Album/cat.gif").isFile());
        // Equal length shows the copy holds the whole content.
        assertEquals(GIF.length, new File(home, "Album/cat.gif").length());
        // Copying leaves the source in place.
        assertTrue(new File(home, "cat.gif").isFile());
        assertNull("no operation failed", fragment.getViewModel().errorMessage.getValue());
        // Album now lists the copy next to inner.gif, by name.
        assertEquals(Arrays.asList("cat.gif", "inner.gif"), names());

        // Back to Home, so that dog.gif can be selected there.
        fragment.handleBack();
        waitLoaded();
        action(R.id.action_cut, "dog.gif");
        tap("Album");
        fragment.getBinding().pasteToolbar.getMenu().performIdentifierAction(R.id.menu_paste, 0);
        waitLoaded();
        assertTrue(new File(home, "Album/dog.gif").isFile());
        // A cut is completed by paste, which removes the source.
        assertFalse(new File(home, "dog.gif").exists());
        assertNull("no operation failed", fragment.getViewModel().errorMessage.getValue());
        assertEquals(Arrays.asList("cat.gif", "dog.gif", "inner.gif"), names());
    }

    @Test
    public void deleteFile() throws IOException {
        openHome();
        action(R.id.action_delete, "notes.txt");
        // Deletion is confirmed through a BottomSheetAlert, not an AlertDialog, so latestAlert
        // would fail here.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof com.zalvatro.storage.widget.BottomSheetAlert);
        sheet.findViewById(R.id.bottom_sheet_alert_positive_btn).performClick();
        waitLoaded();
        assertFalse(new File(home, "notes.txt").exists());
        assertFalse(names().contains("notes.txt"));
    }

    @Test
    public void cleanEmptyFolders() throws IOException {
        openHome();
        option(R.id.menu_clear_empty);
        // The confirmation alert is shown only once the main looper has run.
        idle();
        AlertDialog dialog = latestAlert();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        // Only Empty is removed; Album holds inner.gif and stays.
        assertFalse(new File(home, "Empty").exists());
        assertTrue(new File(home, "Album").isDirectory());
        assertEquals(Arrays.asList("Album", "cat.gif", "dog.gif", "notes.txt"), names());
    }

    @Test
    public void selectAllAndRange() throws IOException {
        openHome();
        // In [Album, Empty, cat.gif, dog.gif, notes.txt], Empty is at 1 and dog.gif at 3.
        fragment.getSelectionTracker().select((long) position("Empty"));
        fragment.getSelectionTracker().select((long) position("dog.gif"));
        idle();
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(R.id.action_select_range));
        idle();
        // from the first selected row to the last one
        assertEquals(3, fragment.getSelectionTracker().getSelection().size());
        assertTrue(fragment.getSelectionTracker().isSelected((long) position("cat.gif")));
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(R.id.action_select_all));
        idle();
        // Select all covers all 5 rows, and the title shows the count as "x 5".
        assertEquals(5, fragment.getSelectionTracker().getSelection().size());
        assertEquals("x 5", fragment.actionMode.getTitle().toString());
    }

    @Test
    public void setHomeAndReleaseFolder() throws IOException {
        fragment.currentPath.performClick();
        grant(home);
        // Home is chosen at the root as the app's home folder, then confirmed in an alert.
        action(R.id.action_home, "Home");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        // The stored home value must equal the URI of the root's first child, which is Home.
        String homeUri = fragment.getViewModel().getChild(0).getUri().toString();
        assertEquals(homeUri, app.core.AppConfig.prefs.getString(app.core.AppConfig.KEY_APP_HOME_DIR_URI, null));
        action(R.id.action_release_access, "Home");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        // Releasing access drops the persisted permission, and the explorer goes back to its
        // request-access state.
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().isEmpty());
        assertEquals(0, fragment.getViewAdapter().getItemCount());
        assertEquals(activity.getString(R.string.file_explorer_header_request_access), fragment.currentPath.getText().toString());
        // the files themselves stay
        assertTrue(new File(home, "cat.gif").isFile());
    }
}
