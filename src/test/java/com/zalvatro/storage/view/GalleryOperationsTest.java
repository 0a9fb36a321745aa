/*
 * Runs the galleries' selection actions from start to end: favourites, cut and paste, setting a
 * wallpaper, the trash can, and the private gallery with and without credential protection. setUp
 * registers the media provider and the external-storage document provider, and lists the latter as
 * a documents provider with the package manager. It then writes three files and starts
 * NaviActivityFree, so every test begins on the same files. A typical step selects named cells and
 * clicks an action-mode item through act. It then confirms the app's bottom sheet, answers the
 * system's MediaStore confirmation through answerSystemConfirmation, and waits for the view model
 * to reload. The waiting and name-reading helpers come from GalleryJobsTest.
 */
package com.zalvatro.storage.view;

import static com.zalvatro.storage.view.GalleryJobsTest.idle;
import static com.zalvatro.storage.view.GalleryJobsTest.itemNames;
import static com.zalvatro.storage.view.GalleryJobsTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.ActivityKt;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.providers.media.MediaProvider;
import com.android.server.wallpaper.ShadowWallpaperManager;
import com.dalvenor.huangwei.gifviewerfree.R;
import com.zalvatro.omnigif.free.NaviActivityFree;
import com.zalvatro.storage.WallpaperPreviewActivity;
import com.zalvatro.storage.viewmodel.GalleryViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import app.core.AppConfig;

/**
 * Item operations, the private gallery, the trash can and favourites from the
 * program's start, on files the MediaStore stand-in finds under the external storage folder. The
 * system's confirmations of MediaStore requests are answered by MediaProvider.answer and handed
 * back as the activity result, as the system's screen would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryOperationsTest {
    /**
     * Base modification time; the three files in setUp are written one second apart.
     */
    private static final long T0 = 1_700_000_000_000L;

    private File root;
    private NaviActivityFree activity;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaProvider.providerInfo());
        // This provider answers the document tree URIs that setHomeFolder builds.
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(ExternalStorageProvider.providerInfo());
        // DocumentsContract.isDocumentUri asks the package manager which providers are documents
        // providers.
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = ExternalStorageProvider.providerInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // Empties whatever an earlier test in this JVM left behind before the three files are
        // written.
        GalleryJobsTest.clear(root);
        GalleryJobsTest.writeGif(new File(root, "Pictures/Funny/cat.gif"), T0);
        GalleryJobsTest.writeImage(new File(root, "Pictures/Funny/dog.png"), Bitmap.CompressFormat.PNG, 0xff00ff00, T0 + 1000);
        GalleryJobsTest.writeImage(new File(root, "Download/zebra.jpg"), Bitmap.CompressFormat.JPEG, 0xffff0000, T0 + 2000);
        // The activity starts only after the files exist, so its first scan can find them.
        activity = Robolectric.buildActivity(NaviActivityFree.class).setup().get();
        idle();
    }

    /**
     * Unlike GalleryJobsTest.open, this waits only if a load has begun. isLoading stays null on a
     * gallery that has not loaded, as the locked private gallery shows, and waitLoaded would then
     * time out.
     */
    ContentGalleryFragment open(int destination) {
        ActivityKt.findNavController(activity, R.id.navHostFragment).navigate(destination);
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        Fragment fragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
        ContentGalleryFragment gallery = (ContentGalleryFragment) fragment;
        if (gallery.getGalleryViewModel().isLoading.getValue() != null) {
            waitLoaded(gallery.getGalleryViewModel());
        }
        return gallery;
    }

    /** The screen shown after the user taps the drawer item. */
    Fragment fromDrawer(int item) {
        // performIdentifierAction returns whether the item was handled, so an id that is not in
        // the drawer menu fails here.
        assertTrue(activity.getNavView().getMenu().performIdentifierAction(item, 0));
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        // Returned as a plain Fragment because callers cast it either to ContentGalleryFragment or
        // to PrivateGalleryFragment.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Adapter position of the item cell named name. */
    static long positionOf(ContentGalleryFragment fragment, String name) {
        // Walks the adapter positions, skips group headers and returns the first item cell with a
        // matching name; with duplicate names only the first is found. The value is a long because
        // act passes it as the selection key.
        GalleryViewModel model = fragment.getGalleryViewModel();
        for (int pos = 0; pos < fragment.getViewAdapter().getItemCount(); pos++) {
            ContentGalleryFragment.GroupItemViewInfo info = fragment.viewInfoAt(pos);
            if (info.getType() == ContentGalleryFragment.ItemKind.ITEM
                    && model.getItem(info.getGroupIndex(), info.getItemIndexOfGroup()).getName().equals(name)) {
                return pos;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /** Selects the named items and clicks the action mode's item actionId. */
    static void act(ContentGalleryFragment fragment, int actionId, String... names) {
        // Every name must be shown, or positionOf throws before anything is clicked.
        for (String name : names) {
            fragment.getSelectionTracker().select(positionOf(fragment, name));
        }
        idle();
        // The action mode exists only once at least one cell is selected.
        assertNotNull(fragment.actionMode);
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(actionId));
        idle();
    }

    /** Taps the positive button of the bottom sheet shown last. */
    static void confirmBottomSheet() {
        // Relies on the sheet being the latest dialog; its positive button is looked up by id in
        // the sheet's own layout.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View positive = sheet.findViewById(R.id.bottom_sheet_alert_positive_btn);
        positive.performClick();
        idle();
    }

    /** The user's answer on the system's confirmation screen of the last MediaStore request. */
    void answerSystemConfirmation(boolean allow) {
        // The app starts MediaStore write, trash and delete requests through an IntentSender, and
        // Robolectric records each with its request code.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        PendingIntent pendingIntent = ((RoboIntentSender) request.intentSender).getPendingIntent();
        // The intent saved in the PendingIntent is the confirmation request that
        // MediaProvider.answer acts on.
        Intent confirmation = shadowOf(pendingIntent).getSavedIntent();
        int result = MediaProvider.answer(activity, confirmation, allow);
        // The result code from answer is handed back under the original request code, so the app's
        // result handling runs as it would after a real answer.
        shadowOf(activity).callOnActivityResult(request.requestCode, result, null);
        idle();
    }

    Uri uriOf(String name) {
        // Looks up the MediaStore id of the file by its display name in the Files collection; if
        // names repeat, the first row wins.
        try (android.database.Cursor c = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "media_type"}, "_display_name=?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            // A video row maps to the Video collection and any other row to Images; zebra.jpg, for
            // example, gives an Images URI that ends in its id.
            Uri collection = c.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(collection, String.valueOf(c.getLong(0)));
        }
    }

    // ------------------------------------------------------------------ operations and favourites

    @Test
    public void favouritesAddTwoSeeThemRemoveOne() {
        ContentGalleryFragment gallery = open(R.id.nav_media_gallery);
        // Adding favourites needs the bottom sheet and then the system confirmation, both before
        // the reload.
        act(gallery, R.id.action_add_favorite, "cat.gif", "dog.png");
        confirmBottomSheet();
        answerSystemConfirmation(true);
        waitLoaded(gallery.getGalleryViewModel());

        ContentGalleryFragment favourites = open(R.id.nav_favorite_gallery);
        GalleryViewModel model = favourites.getGalleryViewModel();
        assertEquals(Set.of("cat.gif", "dog.png"), itemNames(model));
        // Both items were marked, so whichever item sorts first shows as a favourite.
        assertTrue(model.getItem(0, 0).isFavorite());

        act(favourites, R.id.action_remove_favorite, "cat.gif");
        confirmBottomSheet();
        answerSystemConfirmation(true);
        waitLoaded(model);
        assertEquals(Set.of("dog.png"), itemNames(model));
    }

    @Test
    public void cutItemsArePastedIntoTheOpenedFolder() {
        ContentGalleryFragment gallery = open(R.id.nav_media_gallery);
        GalleryViewModel model = gallery.getGalleryViewModel();
        // Cutting asks only the system confirmation, with no bottom sheet, and afterwards shows
        // the paste toolbar.
        act(gallery, R.id.action_cut, "zebra.jpg");
        answerSystemConfirmation(true);
        assertEquals(View.VISIBLE, gallery.getBinding().pasteToolbar.getVisibility());

        // Open the folder of cat.gif and paste there.
        int groupOfCat = gallery.viewInfoAt((int) positionOf(gallery, "cat.gif")).getGroupIndex();
        // Finds the header row of cat.gif's group. The loop ends only once header is set, so it
        // needs such a header to exist.
        long header = -1;
        for (int pos = 0; header < 0; pos++) {
            ContentGalleryFragment.GroupItemViewInfo info = gallery.viewInfoAt(pos);
            if (info.getType() == ContentGalleryFragment.ItemKind.GROUP && info.getGroupIndex() == groupOfCat) {
                header = pos;
            }
        }
        RecyclerView list = gallery.getBinding().recyclerView;
        // A 4000-pixel-tall layout so that the header is on screen and has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition((int) header).itemView.performClick();
        idle();
        // Clicking a header opens that folder alone instead of showing all groups.
        assertFalse(model.isShowingAll());
        gallery.getBinding().pasteToolbar.getMenu().performIdentifierAction(R.id.menu_paste, 0);
        waitLoaded(model);
        // The file was moved, not copied: it exists in the new folder and is gone from the old
        // one.
        assertTrue(new File(root, "Pictures/Funny/zebra.jpg").exists());
        assertFalse(new File(root, "Download/zebra.jpg").exists());
        assertEquals(Set.of("cat.gif", "dog.png", "zebra.jpg"), new java.util.HashSet<>(namesInFocusedGroup(model)));
    }

    /**
     * Names of group 0's items as counted by getRowItemCount(0). With one folder opened, that is
     * the opened folder, as the assertion above it expects.
     */
    static java.util.List<String> namesInFocusedGroup(GalleryViewModel model) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < model.getRowItemCount(0); i++) {
            names.add(model.getItem(0, i).getName());
        }
        return names;
    }

    @Test
    @Config(shadows = ShadowWallpaperManager.class)
    public void setAsWallpaper() throws Exception {
        ContentGalleryFragment gallery = open(R.id.nav_media_gallery);
        act(gallery, R.id.action_wallpaper, "dog.png");
        // The wallpaper action first asks in a platform AlertDialog; accepting starts
        // WallpaperPreviewActivity with the item.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperPreviewActivity.class.getName(), preview.getComponent().getClassName());

        // Robolectric only records started activities, so the preview is built by hand from the
        // recorded intent.
        WallpaperPreviewActivity screen = Robolectric.buildActivity(WallpaperPreviewActivity.class, preview).setup().get();
        screen.findViewById(R.id.btnSetWallpaper).performClick();
        // Waits up to 20 seconds for a shown dialog whose owner is not the gallery's activity,
        // which is the preview's result dialog; the wallpaper is set off the main thread.
        long end = System.currentTimeMillis() + 20_000;
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().getOwnerActivity() == activity) {
            idle();
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result dialog");
            }
        }
        Bitmap set = ShadowWallpaperManager.getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        // The pixel matches the color that dog.png was filled with in setUp.
        assertEquals(0xff00ff00, set.getPixel(0, 0));
    }

    // ------------------------------------------------------------------ trash can

    @Test
    public void trashCanRestoresAndDeletesForGood() {
        // Another app (or the system gallery) moves zebra.jpg to the trash.
        Intent trash = shadowOf(MediaStore.createTrashRequest(activity.getContentResolver(),
                Collections.singletonList(uriOf("zebra.jpg")), true)).getSavedIntent();
        // answer applies the trash request straight away, so the file leaves Download before the
        // galleries are opened.
        MediaProvider.answer(activity, trash, true);
        assertFalse(new File(root, "Download/zebra.jpg").exists());

        ContentGalleryFragment media = open(R.id.nav_media_gallery);
        // Trashed items are left out of the media gallery.
        assertFalse(itemNames(media.getGalleryViewModel()).contains("zebra.jpg"));

        ContentGalleryFragment trashCan = open(R.id.nav_trash_can);
        GalleryViewModel model = trashCan.getGalleryViewModel();
        assertEquals(Set.of("zebra.jpg"), itemNames(model));

        act(trashCan, R.id.action_restore, "zebra.jpg");
        // Restoring needs only the system confirmation, with no bottom sheet.
        answerSystemConfirmation(true);
        waitLoaded(model);
        assertTrue(itemNames(model).isEmpty());
        assertTrue(new File(root, "Download/zebra.jpg").exists());

        // zebra.jpg is back in Download, so uriOf finds it again and it is trashed a second time.
        trash = shadowOf(MediaStore.createTrashRequest(activity.getContentResolver(),
                Collections.singletonList(uriOf("zebra.jpg")), true)).getSavedIntent();
        MediaProvider.answer(activity, trash, true);
        // The trash happened outside the app, so the trash can's model is reloaded by hand.
        model.reload();
        waitLoaded(model);
        act(trashCan, R.id.action_delete, "zebra.jpg");
        answerSystemConfirmation(true);
        waitLoaded(model);
        assertTrue(itemNames(model).isEmpty());
        // Deleting for good removes the file itself, which leaves Download empty.
        assertEquals(0, new File(root, "Download").listFiles().length);
    }

    // ------------------------------------------------------------------ private gallery

    void setHomeFolder(String name) {
        // Creates the folder under root and stores a tree URI for it as the app's home folder. The
        // document id primary:name names that folder on the primary volume of
        // ExternalStorageProvider.
        File home = new File(root, name);
        home.mkdirs();
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + name);
        String uri = androidx.documentfile.providerX.DocumentFile.fromTreeUri(activity, tree).getUri().toString();
        AppConfig.prefs.edit().putString(AppConfig.KEY_APP_HOME_DIR_URI, uri).commit();
    }

    /**
     * Moving to private takes two bottom sheets. The first starts the copy; the second, shown
     * after the copy's load ends, asks to delete the originals, and the system then confirms that
     * deletion.
     */
    void moveToPrivate(String name) {
        ContentGalleryFragment media = open(R.id.nav_media_gallery);
        act(media, R.id.action_move_private, name);
        confirmBottomSheet();
        waitLoaded(media.getGalleryViewModel());
        // "Delete the originals of the items copied to private?"
        confirmBottomSheet();
        answerSystemConfirmation(true);
        waitLoaded(media.getGalleryViewModel());
        assertFalse(itemNames(media.getGalleryViewModel()).contains(name));
    }

    @Test
    public void privateGalleryShowsMovedItemAndRestoresIt() {
        setHomeFolder("OmniGif");
        // Content protection off in settings: the private gallery opens directly.
        AppConfig.prefs.edit().putBoolean(AppConfig.KEY_CONTENT_PROTECTION, false).commit();
        moveToPrivate("cat.gif");
        // The original is gone once its deletion has been confirmed.
        assertFalse(new File(root, "Pictures/Funny/cat.gif").exists());

        ContentGalleryFragment privateGallery = open(R.id.nav_private_gallery);
        GalleryViewModel model = privateGallery.getGalleryViewModel();
        assertEquals(Set.of("cat.gif"), itemNames(model));

        // Unlocking needs only the bottom sheet; no MediaStore confirmation is answered.
        act(privateGallery, R.id.action_unlock_private, "cat.gif");
        confirmBottomSheet();
        waitLoaded(model);
        assertTrue(itemNames(model).isEmpty());
        // Restored under the home folder, in the folders it came from (MediaConstants keeps the
        // storage root of the first test of this JVM, so the path is looked up, not spelled out).
        File restored = find(new File(root, "OmniGif"), "cat.gif");
        assertNotNull(restored);
        assertTrue(restored.getParent().endsWith("Pictures/Funny"));
        assertTrue(itemNames(open(R.id.nav_media_gallery).getGalleryViewModel()).contains("cat.gif"));
    }

    /**
     * Depth-first search below dir for the first file or folder called name; returns null when
     * nothing matches.
     */
    static File find(File dir, String name) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.getName().equals(name)) {
                return child;
            }
            File found = child.isDirectory() ? find(child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void protectedPrivateGalleryOpensOnlyAfterTheCredentialCheck() {
        setHomeFolder("OmniGif");
        moveToPrivate("dog.png");
        // Protection on (the default) on a device with a lock screen.
        AppConfig.prefs.edit().putBoolean(AppConfig.KEY_CONTENT_PROTECTION, true).commit();
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);

        // Reached through the drawer rather than open(), since a locked gallery never starts a
        // load to wait for.
        ContentGalleryFragment privateGallery = (ContentGalleryFragment) fromDrawer(R.id.nav_private_gallery);
        GalleryViewModel model = privateGallery.getGalleryViewModel();
        // Locked: nothing is loaded, the list is hidden.
        assertEquals(null, model.isLoading.getValue());
        assertEquals(View.INVISIBLE, privateGallery.getBinding().recyclerView.getVisibility());

        // A check that ends in an error keeps the gallery locked: still no load and a hidden list.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancelled");
        idle();
        assertEquals(null, model.isLoading.getValue());
        assertEquals(View.INVISIBLE, privateGallery.getBinding().recyclerView.getVisibility());

        // "Verify" on the snackbar asks again; this time the check succeeds.
        ((PrivateGalleryFragment) privateGallery).authenticate();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        waitLoaded(model);
        assertEquals(View.VISIBLE, privateGallery.getBinding().recyclerView.getVisibility());
        assertEquals(Set.of("dog.png"), itemNames(model));

        // Leave through the drawer and come back through it: the check is asked again.
        fromDrawer(R.id.nav_media_gallery);
        PrivateGalleryFragment again = (PrivateGalleryFragment) fromDrawer(R.id.nav_private_gallery);
        // Coming back through the drawer builds a new fragment, and it starts locked again until
        // the next successful check.
        assertTrue(again != privateGallery);
        assertEquals(View.INVISIBLE, again.getBinding().recyclerView.getVisibility());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        waitLoaded(model);
        assertEquals(View.VISIBLE, again.getBinding().recyclerView.getVisibility());
    }

}
