/*
 * Robolectric tests that write small animated GIFs to emulated external storage, open them in the
 * viewer pager activity and drive its on-screen controls by clicking their views. Each test builds
 * its items, passes them through openViewer, which stores the arguments in ArgsStore and launches
 * the activity from the intent that store returns. After each click the test idles the main
 * looper, or polls with waitFor when background work is involved, before it asserts. The delete
 * test creates the media provider first so contentItem can look up row ids. The save test grants a
 * home tree through the documents picker and stores it in preferences before opening a cached web
 * item.
 */
package app.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.zalvatro.omnigif.free.ViewerPagerActivityAd;
import com.android.providers.media.MediaProvider;
import com.zalvatro.storage.data.ContentItem;
import com.zalvatro.storage.data.FileItem;
import com.zalvatro.storage.view.ViewerPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.core.AppConfig;
import app.core.ArgsStore;
import com.android.documentsui.DocumentsPicker;
import com.android.externalstorage.DocumentsStandIns;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import media.MediaItem2;
import player.BasePlayer;
import player.ImagePlayer;

/** The viewer: a GIF opened in the viewer as the galleries open it; playback controls; share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {
    /**
     * Pixel size of every generated GIF frame and of the ImageReader surface given to the player,
     * so both sizes match.
     */
    private static final int W = 64;
    private static final int H = 48;
    /**
     * Background thread whose looper runs the ImageReader listener; it is started once in the
     * static block and shared by every test in the JVM.
     */
    private static final HandlerThread DISPLAY = new HandlerThread("display");

    static {
        // Started before any test runs, so DISPLAY.getLooper() has a looper to return when a
        // Handler is built on it.
        DISPLAY.start();
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The view model factory is a JVM-wide singleton holding the first test's application.
        java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private and static, so reflection needs setAccessible, and null works as
        // the target object.
        factory.setAccessible(true);
        factory.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow so permission checks in the viewer see both storage
        // permissions as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Encodes frames solid W×H frames at 100 ms each with repeat 0 (loop forever), so the
     * animation lasts frames × 100 ms; for example 5 frames give the 500 ms the first test
     * asserts.
     */
    static File writeGif(String name, int frames) {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        // The mkdirs result is ignored; it only makes sure Pictures exists before the encoder
        // opens the file.
        file.getParentFile().mkdirs();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(file.getPath());
        encoder.setDelay(100);
        encoder.setRepeat(0);
        for (int i = 0; i < frames; i++) {
            BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            // Each frame gets a different colour so none of them are identical; i=0 gives
            // (0,255,64), i=1 gives (50,215,64), i=2 gives (100,175,64).
            g.setColor(new Color(i * 50 % 256, 255 - i * 40 % 256, 64));
            g.fillRect(0, 0, W, H);
            g.dispose();
            encoder.addFrame(image);
        }
        encoder.finish();
        return file;
    }

    /**
     * Polls for up to 30 s. Between checks it idles the main looper and sleeps 20 ms, so posted
     * main-thread tasks run while background threads progress. On timeout it throws an
     * AssertionError naming what.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever the work that satisfied the condition posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the items as BaseViewBindingFragment.playItems / launchPlayer do. */
    ViewerPagerFragment openViewer(ArrayList<MediaItem2> items, int index) throws InterruptedException {
        // The starting page comes from index, and slideshow is off so the pager does not advance
        // by itself during the test.
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putBoolean("slideshow", false);
        bundle.putParcelableArrayList("items", items);
        return openViewer(bundle);
    }

    /**
     * Sends the bundle through ArgsStore and launches the activity from the intent the store
     * builds. setup() takes the activity through create, start and resume before the fragment is
     * looked up in the binding's container.
     */
    ViewerPagerFragment openViewer(Bundle bundle) throws InterruptedException {
        ArgsStore store = ArgsStore.getInstance(app);
        store.putArgs(bundle);
        Intent intent = store.pagerIntent();
        // Pins the intent to the free flavour's ad-backed viewer activity.
        assertEquals("com.zalvatro.omnigif.free.ViewerPagerActivityAd", intent.getComponent().getClassName());
        ViewerPagerActivityAd activity = Robolectric.buildActivity(ViewerPagerActivityAd.class, intent).setup().get();
        ViewerPagerFragment fragment = (ViewerPagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(activity.getBinding().viewerFragmentContainer.getId());
        assertNotNull(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void viewerShowsAnimatedGifAndControlsWork() throws Exception {
        File gif = writeGif("dance.gif", 5);
        ArrayList<MediaItem2> items = new ArrayList<>();
        items.add(new FileItem(gif, null, null));
        ViewerPagerFragment fragment = openViewer(items, 0);
        // The page's player is not available right after opening, so the test polls for it.
        waitFor("the current page's player", () -> fragment.getCurrentPlayer() != null);
        BasePlayer player = fragment.getCurrentPlayer();
        assertTrue(player instanceof ImagePlayer);
        // Robolectric gives the texture view no surface: hand the player one, as it would.
        ImageReader display = ImageReader.newInstance(W, H, PixelFormat.RGBA_8888, 2);
        display.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image != null) {
                image.close();
            }
        }, new Handler(DISPLAY.getLooper()));
        ((ImagePlayer) player).setSurface(display.getSurface());
        // The duration is only known once decoding has finished: 5 frames × 100 ms = 500.
        waitFor("the GIF to be decoded", () -> player.getDuration() > 0);
        assertEquals(500, player.getDuration());

        // Play/pause toggles.
        boolean before = player.isPlaying();
        fragment.binding.osd.btnOsdPlayPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!before, player.isPlaying());
        // A second click if needed leaves the player paused, so the step checks below are not
        // disturbed by playback.
        if (player.isPlaying()) {
            fragment.binding.osd.btnOsdPlayPause.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(false, player.isPlaying());

        // Step forward moves a frame (100 ms) on, step back returns.
        long at = player.getPosition();
        fragment.binding.osd.btnOsdStepForward.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((at + 100) % 500, player.getPosition());
        fragment.binding.osd.btnOsdStepBackward.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at, player.getPosition());
    }

    @Test
    public void shareStartsSendChooserWithTheItemsUri() throws Exception {
        File gif = writeGif("share.gif", 3);
        ArrayList<MediaItem2> items = new ArrayList<>();
        items.add(new FileItem(gif, null, null));
        ViewerPagerFragment fragment = openViewer(items, 0);
        Uri uri = fragment.getViewModel().getItem(0).getUri();
        fragment.binding.osd.btnOsdShareContent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next activity started from the fragment's activity, which the share click
        // should have started.
        Intent chooser = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertNotNull("share starts the chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A FileItem built from a File gives a file: Uri, which is the Uri that share sends.
        assertEquals(Uri.fromFile(gif), uri);
        assertEquals("image/gif", send.getType());
    }

    /**
     * Finds the MediaStore row whose display name equals the file's name, asserting one exists and
     * taking the first match. It then builds a ContentItem with that id and an Images content Uri,
     * so the item is backed by the media provider.
     */
    ContentItem contentItem(File file) {
        try (android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_display_name=?", new String[]{file.getName()}, null)) {
            assertTrue(c.moveToFirst());
            long id = c.getLong(0);
            Uri uri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            return new ContentItem(id, "Pictures", "Pictures/", file.getName(), media.FileType.GIF, uri, file.getPath(),
                    file.length(), file.lastModified(), false, null);
        }
    }

    @Test
    public void deleteRemovesTheFileAndMovesOn() throws Exception {
        // Created before the GIFs are written and queried, so the MediaStore queries in
        // contentItem and the delete request reach this provider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaProvider.providerInfo());
        File first = writeGif("first.gif", 2);
        File second = writeGif("second.gif", 2);
        ArrayList<MediaItem2> items = new ArrayList<>();
        items.add(contentItem(first));
        items.add(contentItem(second));
        ViewerPagerFragment fragment = openViewer(items, 0);
        fragment.binding.osd.btnOsdDeleteContent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The system's confirmation screen, answered "allow".
        android.app.Activity activity = fragment.requireActivity();
        // Delete goes through an IntentSender request for the system confirmation rather than
        // deleting directly.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull("delete asks the system to confirm", request);
        Intent confirmation = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // Answers the saved confirmation intent with allow and yields the result code that is
        // passed back to the activity.
        int result = MediaProvider.answer(activity, confirmation, true);
        shadowOf(activity).callOnActivityResult(request.requestCode, result, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!first.exists());
        assertTrue(second.exists());
        // The list shrinks to one item and the pager moves on to the surviving second file.
        assertEquals(1, fragment.getViewModel().items.size());
        assertEquals("second.gif", fragment.getViewModel().getItem(fragment.viewPager.getCurrentItem()).getName());
    }

    /** Grants the folder as home through the documents picker stand-in and stores it as the explorer does. */
    Uri grantHome(File home) throws Exception {
        // Succeeds whether the folder already exists or has to be created.
        assertTrue(home.isDirectory() || home.mkdirs());
        DocumentsStandIns.register();
        Intent result = DocumentsPicker.answer(app, new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), home);
        Uri tree = result.getData();
        app.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // commit writes synchronously, so the viewer opened afterwards reads the new home tree
        // Uri.
        AppConfig.prefs.edit().putString(AppConfig.KEY_APP_HOME_DIR_URI, tree.toString()).commit();
        return tree;
    }

    /** A downloaded web item in the cache, opened with its relative path as RedditStateObserver does. */
    ViewerPagerFragment openWebItem(File cached) throws Exception {
        ArrayList<MediaItem2> items = new ArrayList<>();
        items.add(new FileItem(cached, null, null));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("items", items);
        // The relative path sets the subfolder under home where a save is placed, giving
        // home/Reddit.com/pics/web.gif below.
        bundle.putString("relative_path", "Reddit.com/pics");
        return openViewer(bundle);
    }

    File cachedGif(String name) throws Exception {
        // The GIF is written under Pictures and then moved into the app cache, with
        // REPLACE_EXISTING so an earlier copy there is overwritten.
        File gif = writeGif(name, 3);
        File cached = new File(app.getCacheDir(), name);
        Files.move(gif.toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return cached;
    }

    @Test
    public void saveCopiesTheItemIntoTheHomeFolder() throws Exception {
        File home = new File(Environment.getExternalStorageDirectory(), "Pictures/Home");
        grantHome(home);
        File cached = cachedGif("web.gif");
        ViewerPagerFragment fragment = openWebItem(cached);
        assertTrue(fragment.getViewModel().hasRelativePath());
        fragment.binding.osd.btnOsdSaveContent.performClick();
        File saved = new File(home, "Reddit.com/pics/web.gif");
        // The copy finishes off the click, so the test polls until the file has the full length
        // and then compares bytes.
        waitFor("the copy in the home folder", () -> saved.isFile() && saved.length() == cached.length());
        assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(saved.toPath()));

        // With "choose save path" on, a fresh viewer asks the document picker and the copy goes to the picked document.
        AppConfig.prefs.edit().putBoolean(AppConfig.KEY_CHOOSE_SAVE_PATH, true).commit();
        File picked = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(picked.isDirectory() || picked.mkdirs());
        // A fresh viewer is opened so the save action reads the changed choose-save-path
        // preference.
        fragment = openWebItem(cached);
        fragment.binding.osd.btnOsdSaveContent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Activity activity = fragment.requireActivity();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the document picker is asked", request);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        // Delivers the picker's answer for the picked Download folder as the result of the
        // create-document request.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                DocumentsPicker.answer(activity, request.intent, picked));
        File copy = new File(picked, "web.gif");
        waitFor("the copy in the picked document", () -> copy.isFile() && copy.length() == cached.length());
        assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(copy.toPath()));
    }
}
