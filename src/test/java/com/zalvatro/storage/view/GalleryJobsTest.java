/*
 * Checks the media and photo galleries of NaviActivityFree against real files written under the
 * external storage folder. Each test writes a GIF, PNG and JPEG images and a zero-filled .mp4,
 * each with a chosen modification time. It then starts the activity, navigates to a gallery
 * destination and blocks until the gallery's view model ends its background load before reading
 * groups and items from that model. setUp must run before every test: it creates the media
 * provider, grants storage permissions and empties the storage folder. GalleryOperationsTest
 * reuses the static helpers: clear, the file writers, idle, waitLoaded and itemNames.
 */
package com.zalvatro.storage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.ActivityKt;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.dalvenor.huangwei.gifviewerfree.R;
import com.zalvatro.omnigif.free.NaviActivityFree;
import com.zalvatro.storage.data.BlockedFolder;
import com.zalvatro.storage.viewmodel.GalleryViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import app.core.AppConfig;
import app.core.ArgsStore;
import app.format.FormatUtils;
import media.MediaItem2;

/**
 * The galleries from the program's start: the media and photo galleries list the files the MediaStore
 * stand-in finds under the external storage folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. IMG_3 is written two days after
     * T0 so that it falls in a different date group from IMG_1 and IMG_2.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Base modification time for the written files. Offsets from it set their order: dog.png at T0
     * + 1000 is one second newer than cat.gif at T0.
     */
    private static final long T0 = 1_700_000_000_000L;

    /**
     * Reset by setUp before each test; all file paths in the tests are relative to it.
     */
    private File root;
    /**
     * Set by start(), so start() must run before open() or current().
     */
    private NaviActivityFree activity;

    @Before
    public void setUp() {
        // Creates MediaProvider with its own provider info, so the gallery's MediaStore queries in
        // this test have a provider to answer them.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaProvider.providerInfo());
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // The external storage folder can outlive a test in this JVM: start each test empty.
        clear(root);
    }

    /**
     * Deletes everything below dir but keeps dir itself. A directory is emptied by recursion
     * before its own delete, because File.delete fails on a non-empty directory. listFiles returns
     * null for a missing or unreadable folder, and that case is treated as having no children.
     */
    static void clear(File dir) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                clear(child);
            }
            child.delete();
        }
    }

    // ------------------------------------------------------------------ files

    static void writeImage(File file, Bitmap.CompressFormat format, int color, long time) throws IOException {
        // Creates the missing parent folders, e.g. Pictures/Funny for dog.png; without them
        // FileOutputStream would throw.
        file.getParentFile().mkdirs();
        // An 8x8 bitmap filled with one ARGB color, so a pixel read back later can be compared
        // with color.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 90 only affects JPEG; PNG output is lossless and ignores it.
            bitmap.compress(format, 90, out);
        }
        // Set after the stream has closed, because writing the file would otherwise change the
        // time. The sorting and the date groups the tests expect come from these times.
        file.setLastModified(time);
    }

    /** A 1x1 GIF. */
    static void writeGif(File file, long time) throws IOException {
        file.getParentFile().mkdirs();
        byte[] gif = {
                'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
                2, 2, 0x44, 1, 0, 0x3b};
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(gif);
        }
        file.setLastModified(time);
    }

    /** Not a playable video: MediaStore lists it by its name, as it lists any .mp4. */
    static void writeVideo(File file, long time) throws IOException {
        // Same steps as the image writers: parents first, then content, then the time.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        file.setLastModified(time);
    }

    /**
     * Writes seven files. Four are outside DCIM/Camera, spread over three folders (Pictures/Funny,
     * Download, Movies), for the media gallery. Three are camera photos: IMG_1 and IMG_2 are one
     * minute (60,000 ms) apart and expected to share a date group, and IMG_3 is two days later.
     */
    void writeLibrary() throws IOException {
        writeGif(new File(root, "Pictures/Funny/cat.gif"), T0);
        writeImage(new File(root, "Pictures/Funny/dog.png"), Bitmap.CompressFormat.PNG, 0xff00ff00, T0 + 1000);
        writeImage(new File(root, "Download/zebra.jpg"), Bitmap.CompressFormat.JPEG, 0xffff0000, T0 + 2000);
        writeVideo(new File(root, "Movies/clip.mp4"), T0 + 3000);
        writeImage(new File(root, "DCIM/Camera/IMG_1.jpg"), Bitmap.CompressFormat.JPEG, 0xff0000ff, T0);
        writeImage(new File(root, "DCIM/Camera/IMG_2.jpg"), Bitmap.CompressFormat.JPEG, 0xff00ffff, T0 + 60_000);
        writeImage(new File(root, "DCIM/Camera/IMG_3.jpg"), Bitmap.CompressFormat.JPEG, 0xffffff00, T0 + 2 * DAY);
    }

    // ------------------------------------------------------------------ program

    void start() {
        // setup() takes the activity through create, start and resume; idling then lets posted
        // work, such as the first navigation, finish.
        activity = Robolectric.buildActivity(NaviActivityFree.class).setup().get();
        idle();
    }

    static void idle() {
        // Runs every task currently queued on the main looper, where LiveData posts and fragment
        // transactions land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the destination shows a ContentGalleryFragment; any other fragment type fails the
     * cast in current(). It then blocks until that fragment's first load ends.
     */
    ContentGalleryFragment open(int destination) {
        ActivityKt.findNavController(activity, R.id.navHostFragment).navigate(destination);
        idle();
        ContentGalleryFragment fragment = current();
        waitLoaded(fragment.getGalleryViewModel());
        return fragment;
    }

    ContentGalleryFragment current() {
        // The primary navigation fragment of the host's child manager is the destination on
        // screen.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        Fragment fragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return (ContentGalleryFragment) fragment;
    }

    /** Runs the main looper until the view model's background load has ended. */
    static void waitLoaded(GalleryViewModel model) {
        // A 20-second deadline; once it passes, the assertEquals below fails instead of the loop
        // running forever.
        long end = System.currentTimeMillis() + 20_000;
        do {
            idle();
            // Boolean.FALSE.equals treats null, meaning no load has begun, the same as still
            // loading, so the loop waits until a load has both started and ended.
            if (Boolean.FALSE.equals(model.isLoading.getValue())) {
                break;
            }
            try {
                // The load runs on another thread, so real time has to pass; idling the looper
                // alone would not move it forward.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        assertEquals(Boolean.FALSE, model.isLoading.getValue());
        // Idles once more so that results posted when the load ended reach the views.
        idle();
    }

    /** Room refuses the main thread. */
    static List<String> blockedFolders() throws Exception {
        // Runs the DAO query on a new single-thread executor and blocks on get(). The paths come
        // back in the DAO's order, and a failure inside the query surfaces as an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> {
            List<String> paths = new ArrayList<>();
            for (BlockedFolder folder : AppConfig.database.blockedFolderDao().getBlockedFolders()) {
                paths.add(folder.getPath());
            }
            return paths;
        }).get();
    }

    /**
     * Group names in the model's current order. In the media gallery they are folder paths and in
     * the photo gallery they are dates, as the assertions show.
     */
    static List<String> groupNames(GalleryViewModel model) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < model.getItemCount(); i++) {
            names.add(model.getItemPath(i));
        }
        return names;
    }

    /**
     * Names of all items across all groups, collected into a set so that order and duplicates do
     * not matter.
     */
    static Set<String> itemNames(GalleryViewModel model) {
        Set<String> names = new HashSet<>();
        for (int g = 0; g < model.getItemCount(); g++) {
            for (int i = 0; i < model.repository.getGroupItemCount(g); i++) {
                names.add(model.repository.getItem(g, i).getName());
            }
        }
        return names;
    }

    // ------------------------------------------------------------------ galleries

    @Test
    public void mediaGalleryGroupsByFolderSortsAndLeavesOutBlockedFoldersAndTypes() throws Exception {
        writeLibrary();
        start();
        ContentGalleryFragment fragment = open(R.id.nav_media_gallery);
        GalleryViewModel model = fragment.getGalleryViewModel();

        // Camera files belong to the photo gallery; the rest is grouped by folder.
        assertEquals(Set.of("cat.gif", "dog.png", "zebra.jpg", "clip.mp4"), itemNames(model));
        // Three folder groups: Pictures/Funny, Download and Movies.
        assertEquals(3, model.getItemCount());
        assertTrue(groupNames(model).contains("[InternalStorage]/Pictures/Funny"));
        RecyclerView list = fragment.getBinding().recyclerView;
        // The adapter has one header row per group and one row per item: 3 + 4 = 7.
        assertEquals(3 + 4, list.getAdapter().getItemCount());

        // Sort by name, descending, then ascending: the folders swap ends.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_name_descend);
        waitLoaded(model);
        List<String> descending = groupNames(model);
        // Sorting descending puts Pictures/Funny first; sorting ascending puts Download first and
        // Pictures/Funny last, at index 2 of the three groups.
        assertEquals("[InternalStorage]/Pictures/Funny", descending.get(0));
        shadowOf(activity).clickMenuItem(R.id.menu_sort_name_ascend);
        waitLoaded(model);
        List<String> ascending = groupNames(model);
        assertEquals("[InternalStorage]/Download", ascending.get(0));
        assertEquals(descending.get(0), ascending.get(2));

        // Block a folder: select its header, "Block" in the action mode, confirm. Its files are
        // left out.
        assertEquals("[InternalStorage]/Download", groupNames(model).get(0));
        // Key 0L selects the first row, which after the ascending sort is the Download header; the
        // selection starts the action mode.
        fragment.getSelectionTracker().select(0L);
        idle();
        assertNotNull(fragment.actionMode);
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(R.id.action_block));
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer stores the block, and the reload that follows drops zebra.jpg.
        waitLoaded(model);
        assertFalse(itemNames(model).contains("zebra.jpg"));
        // The block is stored as the folder's absolute path, not as the displayed
        // [InternalStorage] name.
        assertEquals(new File(root, "Download").getAbsolutePath(), blockedFolders().get(0));

        // A file type switched off in settings is left out.
        AppConfig.prefs.edit().putStringSet(AppConfig.KEY_BROWSE_FILE_TYPES, Set.of("png", "jpg", "mp4")).commit();
        model.reload();
        waitLoaded(model);
        assertEquals(Set.of("dog.png", "clip.mp4"), itemNames(model));

        // With sub-folders blocked too, a sibling folder whose name only begins with the blocked
        // one's name stays.
        writeImage(new File(root, "Downloads/yak.jpg"), Bitmap.CompressFormat.JPEG, 0xff808080, T0 + 4000);
        AppConfig.prefs.edit().putBoolean(AppConfig.KEY_BLOCK_SUB_DIR, true).commit();
        model.reload();
        waitLoaded(model);
        assertEquals(Set.of("dog.png", "clip.mp4", "yak.jpg"), itemNames(model));
    }

    @Test
    public void tappingAnItemHandsItAndItsNeighboursToTheViewer() throws Exception {
        writeLibrary();
        start();
        ContentGalleryFragment fragment = open(R.id.nav_media_gallery);
        RecyclerView list = fragment.getBinding().recyclerView;
        // The list has no size until it is measured and laid out by hand, and without that no view
        // holders exist to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 0 is the first folder's header, 1 its first item.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        assertNotNull(holder);
        MediaItem2 tapped = ((ContentGalleryFragment.ItemViewHolder) holder).bindingItem;
        holder.itemView.performClick();
        idle();

        // The click puts the viewer's arguments in ArgsStore, not in the intent. items holds all
        // four media-gallery items, and index points at the one that was tapped.
        Bundle args = ArgsStore.getInstance(activity).args;
        ArrayList<MediaItem2> items = args.getParcelableArrayList("items");
        assertEquals(4, items.size());
        assertEquals(tapped.getUri(), items.get(args.getInt("index")).getUri());
        // The viewer is started for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.zalvatro.omnigif.free.ViewerPagerActivityAd", started.getComponent().getClassName());
    }

    @Test
    public void photoGalleryShowsCameraPhotosByDate() throws Exception {
        writeLibrary();
        start();
        ContentGalleryFragment fragment = open(R.id.nav_photo_gallery);
        GalleryViewModel model = fragment.getGalleryViewModel();
        // Only the DCIM/Camera photos are listed.
        assertEquals(Set.of("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg"), itemNames(model));
        // Newest day first.
        assertEquals(List.of(FormatUtils.formatDashDate(T0 + 2 * DAY), FormatUtils.formatDashDate(T0)), groupNames(model));
        // Group 1 is T0's day and holds IMG_1 and IMG_2.
        assertEquals(2, model.repository.getGroupItemCount(1));
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyState() {
        // No files are written; clear in setUp left root empty.
        start();
        ContentGalleryFragment fragment = open(R.id.nav_media_gallery);
        assertEquals(0, fragment.getGalleryViewModel().getItemCount());
        TextView empty = fragment.requireView().findViewById(R.id.noContentMessage);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
