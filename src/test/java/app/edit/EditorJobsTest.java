/*
 * Robolectric tests that run the editor end to end on GIFs they write themselves. writeGif encodes
 * a synthetic animation, and openEditor starts the viewer, captures the intent its edit call fires
 * and builds the editor from it. The helpers then drive the settings tabs the way a user would,
 * start an export with the playback button and poll with waitFor until the export's progress
 * reaches 100 or -1. GifInfo parses the resulting bytes to check screen size, frame count and
 * delays. setUp must run before any activity is built, because it stores the home folder uri that
 * the save step writes under.
 */
package app.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.util.Size;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.externalstorage.DocumentsStandIns;
import com.dalvenor.huangwei.gifviewerfree.R;
import com.google.android.material.slider.BaseOnChangeListener;
import com.google.android.material.slider.RangeSlider;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.zalvatro.mediaeditor.PreviewActivity;
import com.zalvatro.mediaeditor.view.ClipSettingsFragment;
import com.zalvatro.mediaeditor.view.CropSettingsFragment;
import com.zalvatro.mediaeditor.view.FpsSettingsFragment;
import com.zalvatro.mediaeditor.view.ScaleSettingsFragment;
import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.omnigif.free.EditActivityAd;
import com.zalvatro.omnigif.free.NaviActivityFree;
import com.zalvatro.omnigif.free.SubscriptionActivity;
import com.zalvatro.storage.data.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.AppConfig;
import app.core.ArgsStore;
import app.ui.CaptionSettingsFragment;
import player.ImagePlayer;

/**
 * The editor from the program's start: a real animated GIF is opened in the editor the way
 * the viewer's edit control opens it, cropped, scaled, resampled, captioned and exported; a still
 * frame is exported as JPEG; an export is cancelled midway; changing the watermark asks for the
 * premium subscription.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
    /**
     * Both the encoded GIF and the ImageReader use this size, and the expected output sizes follow
     * from it: a 120 x 80 crop scaled to 50 % gives 60 x 40.
     */
    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;
    /**
     * Each encoded frame lasts this long, so 12 frames give a totalDuration of 1200 ms. A frame's
     * start time is its index times 100.
     */
    private static final int FRAME_DELAY = 100;

    /** Takes the frames the player posts, as the display would. */
    private static final HandlerThread DISPLAY_THREAD = new HandlerThread("display");

    static {
        // Started once for the whole class, so its looper exists before any openEditor hands it to
        // a Handler. It is never quit.
        DISPLAY_THREAD.start();
    }

    private Application app;
    private File home;

    @Before
    public void setUp() {
        // Sends the log output of the code under test to standard output.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        // Grants both storage permissions, so code that checks them finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DocumentsStandIns.register();
        // The tree uri stored below names primary:OmniGIF, the same folder as home. That is why
        // the save check looks under home/_encoded.
        home = new File(Environment.getExternalStorageDirectory(), "OmniGIF");
        home.mkdirs();
        // commit writes synchronously, so the value is in place before any activity reads it.
        AppConfig.prefs.edit().putString(AppConfig.KEY_APP_HOME_DIR_URI,
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:OmniGIF").toString()).commit();
    }

    // ------------------------------------------------------------------ input and output files

    /** An animated GIF: frame i is a solid color with a white square moving right. */
    static File writeGif(String name, int frames) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The screen is WIDTH x HEIGHT, and the last argument is passed as the loop count.
            GifEncoder encoder = new GifEncoder(out, WIDTH, HEIGHT, 0);
            for (int i = 0; i < frames; i++) {
                int[] rgb = new int[WIDTH * HEIGHT];
                // Red is i*40 mod 256, green is 255 minus (i*20 mod 256), and blue is fixed at
                // 0x40. For i = 5 this gives (200, 155, 64).
                int color = (i * 40 % 256) << 16 | (255 - i * 20 % 256) << 8 | 0x40;
                Arrays.fill(rgb, color);
                for (int y = 40; y < 80; y++) {
                    for (int x = 0; x < 30; x++) {
                        // The white 30-pixel square sits in rows 40 to 79 and starts at column
                        // i*10. The modulo wraps it around: for i = 15 it covers columns 150 to
                        // 159 and 0 to 19.
                        rgb[y * WIDTH + (i * 10 + x) % WIDTH] = 0xFFFFFF;
                    }
                }
                // The delay is given in milliseconds, but GIF stores hundredths of a second, so
                // 100 ms is written as 10.
                encoder.addImage(rgb, WIDTH, new ImageOptions().setDelay(FRAME_DELAY, TimeUnit.MILLISECONDS));
            }
            encoder.finishEncoding();
        }
        return file;
    }

    /** Reads a GIF's screen size, its frame count and the frame delays (ms). */
    static final class GifInfo {
        int width;
        int height;
        final List<Integer> delays = new ArrayList<>();
        int frames;

        static GifInfo read(File file) throws IOException {
            byte[] b;
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // in.read returns -1 at the end of the stream, which ends the copy.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                b = out.toByteArray();
            }
            GifInfo info = new GifInfo();
            // Only the four bytes shared by the GIF87a and GIF89a signatures are checked.
            assertEquals("GIF8", new String(b, 0, 4, "US-ASCII"));
            // The logical screen width is stored little-endian in bytes 6 and 7. For example, 160
            // is stored as A0 00.
            info.width = (b[6] & 0xff) | (b[7] & 0xff) << 8;
            info.height = (b[8] & 0xff) | (b[9] & 0xff) << 8;
            // 13 is the 6-byte header plus the 7-byte logical screen descriptor, whose packed byte
            // is b[10].
            int p = 13;
            if ((b[10] & 0x80) != 0) {
                // If bit 7 is set, a global color table follows, 3 * 2^(n+1) bytes long, where n
                // is the low three bits. For n = 7 that is 3 << 8 = 768 bytes.
                p += 3 << ((b[10] & 7) + 1);
            }
            while (p < b.length) {
                // Each block begins with an introducer: 0x3b is the trailer, 0x21 an extension and
                // 0x2c an image descriptor.
                int block = b[p++] & 0xff;
                if (block == 0x3b) {
                    break;
                } else if (block == 0x21) {
                    int label = b[p++] & 0xff;
                    if (label == 0xf9) {
                        // In a graphic control extension, p points at the block size byte 4, p+1
                        // holds the packed flags and p+2..p+3 the delay in hundredths. A stored 10
                        // is recorded as 100 ms.
                        info.delays.add(((b[p + 2] & 0xff) | (b[p + 3] & 0xff) << 8) * 10);
                    }
                    // Skips the extension's data sub-blocks and their zero terminator, whether the
                    // extension is a graphic control block or any other kind.
                    p = skipSubBlocks(b, p);
                } else if (block == 0x2c) {
                    // After 0x2c come four 2-byte fields (left, top, width, height), so the packed
                    // byte sits at offset 8 and p += 9 steps past all nine bytes.
                    int packed = b[p + 8] & 0xff;
                    p += 9;
                    if ((packed & 0x80) != 0) {
                        // A local color table is sized by the same formula as the global one.
                        p += 3 << ((packed & 7) + 1);
                    }
                    // Steps over the LZW minimum code size byte that precedes the image data
                    // sub-blocks.
                    p++;
                    p = skipSubBlocks(b, p);
                    // Frames are counted by image descriptors, so frames can differ from
                    // delays.size() when an image has no graphic control extension.
                    info.frames++;
                } else {
                    // Any other introducer means parsing lost its place, and the IOException fails
                    // the test.
                    throw new IOException("Bad GIF block " + block + " at " + (p - 1));
                }
            }
            return info;
        }

        /**
         * Each sub-block is a length byte followed by that many bytes. The returned index lies
         * just past the zero-length terminator. There is no bounds check, so a truncated file ends
         * in an ArrayIndexOutOfBoundsException.
         */
        static int skipSubBlocks(byte[] b, int p) {
            while (true) {
                int size = b[p++] & 0xff;
                if (size == 0) {
                    return p;
                }
                p += size;
            }
        }
    }

    // ------------------------------------------------------------------ running the program

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The 60-second limit is measured in wall-clock time, because the work being waited on
        // runs on other threads.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            // Each pass runs the tasks queued on the main looper, then sleeps so that background
            // threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle after the condition holds lets callbacks posted by the finished work run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the launcher, opens the GIF in the editor with the call the viewer's edit control makes
     * (ViewerActionListener action 0).
     */
    EditActivityAd openEditor(File gif) throws InterruptedException {
        NaviActivityFree viewer = Robolectric.buildActivity(NaviActivityFree.class).setup().get();
        ArgsStore.getInstance(viewer).openEditActivity(viewer, new FileItem(gif, null, null));
        // Robolectric only records the started intent. The editor is then built from that recorded
        // intent.
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertNotNull("the edit control starts the editor", intent);
        // The expected class name comes from a string resource rather than a class literal.
        assertEquals(app.getString(R.string.edit_activity_class), intent.getComponent().getClassName());
        EditActivityAd editor = Robolectric.buildActivity(EditActivityAd.class, intent).setup().get();
        // Robolectric draws no window, so the texture view never gets a surface: the player is
        // handed one to draw on, as the texture view would hand it once laid out.
        ImageReader display = ImageReader.newInstance(WIDTH, HEIGHT, PixelFormat.RGBA_8888, 2);
        // The listener runs on DISPLAY_THREAD and closes every image it acquires. This returns the
        // reader's two buffers for reuse, even while the main looper sits between idles.
        display.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image != null) {
                image.close();
            }
        }, new Handler(DISPLAY_THREAD.getLooper()));
        ((ImagePlayer) editor.listener).setSurface(display.getSurface());
        EditViewModel model = editor.getViewModel();
        // The caller's first assertions read these values, so the wait lasts until the first frame
        // has set both.
        waitFor("the first frame", () -> model.previewSize.getWidth() > 0 && model.totalDuration > 0);
        return editor;
    }

    static void openTab(EditActivity editor, int containerId) {
        // Idling lets the tab's fragment transaction commit, so findFragmentById afterwards finds
        // the fragment.
        editor.toggleTab(containerId, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a slider as the user does: the values, then each change listener told fromUser. */
    @SuppressWarnings("unchecked")
    static void slide(RangeSlider slider, Float... values) throws Exception {
        // setValues on its own does not mark the change as made by the user. The private
        // changeListeners list is therefore read by reflection, and each listener is called with
        // fromUser true and the first value.
        slider.setValues(values);
        Field field = Class.forName("com.google.android.material.slider.BaseSlider").getDeclaredField("changeListeners");
        field.setAccessible(true);
        // The loop walks a copy, so a listener that adds or removes listeners cannot disturb it.
        for (Object listener : new ArrayList<>((List<Object>) field.get(slider))) {
            ((BaseOnChangeListener<RangeSlider>) listener).onValueChange(slider, values[0], true);
        }
    }

    static void seek(SeekBar bar, int progress) throws Exception {
        bar.setProgress(progress);
        // setProgress from code reports fromUser false, so the listener held in the private field
        // is called again with true.
        Field field = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        field.setAccessible(true);
        ((SeekBar.OnSeekBarChangeListener) field.get(bar)).onProgressChanged(bar, progress, true);
    }

    Intent export(EditActivity editor) throws InterruptedException {
        EditViewModel model = editor.getViewModel();
        editor.getBinding().playbackButton.performClick();
        // frameSource is set after the export starts, so a quick export may leave a finished job.
        waitFor("the export to end", () -> (model.frameSource == null || !model.frameSource.isActive())
                && model.progressLiveData.getValue() != null
                && (model.progressLiveData.getValue().getFirst() == 100 || model.progressLiveData.getValue().getFirst() == -1));
        // Returns null when the export failed, since no preview is then started.
        return startedPreview(editor);
    }

    /** The preview the editor started for its result, if any. */
    static Intent startedPreview(Activity editor) {
        Intent preview = null;
        // The queue is drained completely and the last PreviewActivity intent is kept. Any later
        // call therefore sees only newly started activities.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(editor).getNextStartedActivityForResult()) != null; ) {
            if (PreviewActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                preview = started.intent;
            }
        }
        return preview;
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void exportCroppedScaledResampledCaptionedGif() throws Exception {
        File gif = writeGif("walk.gif", 12);
        EditActivityAd editor = openEditor(gif);
        EditViewModel model = editor.getViewModel();
        assertEquals(new Size(WIDTH, HEIGHT), model.previewSize);
        assertEquals(12 * FRAME_DELAY, model.totalDuration);

        // Crop to 120 x 80.
        openTab(editor, R.id.fragmentCropSettings);
        CropSettingsFragment crop = (CropSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentCropSettings);
        // Left/right 20..140 and top/bottom 20..100 give the 120 x 80 crop Rect(20, 20, 140, 100).
        slide(crop.binding.rangebarCropLeftRight, 20f, 140f);
        slide(crop.binding.rangebarCropTopBottom, 20f, 100f);
        assertEquals(new android.graphics.Rect(20, 20, 140, 100), model.cropRect);

        // Scale to 50 %.
        openTab(editor, R.id.fragmentScaleSettings);
        ScaleSettingsFragment scale = (ScaleSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentScaleSettings);
        slide(scale.binding.rangeBar, 50f);
        assertEquals(0.5f, model.zoomScale, 0.001f);
        // The crop of 120 x 80 times 0.5 gives 60 x 40.
        assertEquals(new Size(60, 40), model.getOutputSize(true));

        // Take a frame every 200 ms instead of every frame.
        openTab(editor, R.id.fragmentFpsSettings);
        FpsSettingsFragment fps = (FpsSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentFpsSettings);
        // Normalizing is switched off before the interval is picked. The seek bar position is the
        // index of 200 in the fragment's intervals list.
        fps.binding.normalizeSwitch.setChecked(false);
        seek(fps.binding.trebleSeekBar, fps.intervals.indexOf(200));
        assertEquals(200, model.sampleInterval);
        assertEquals(200, model.outputFrameDuration);

        // Caption.
        openTab(editor, R.id.fragmentCaptionSettings);
        CaptionSettingsFragment caption = (CaptionSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentCaptionSettings);
        ((TextView) caption.requireView().findViewById(R.id.edittextCaptionInput)).setText("Hello GIF");
        assertEquals("Hello GIF", model.getCaptionText());

        Intent preview = export(editor);
        assertNotNull("the result opens the preview", preview);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview's data uri carries the output file's path.
        File output = new File(preview.getData().getPath());
        assertTrue(output.getName().endsWith(".gif"));
        GifInfo info = GifInfo.read(output);
        assertEquals(60, info.width);
        assertEquals(40, info.height);
        // 1200 ms sampled every 200 ms gives 6 frames, each lasting 200 ms.
        assertEquals(6, info.frames);
        for (int delay : info.delays) {
            assertEquals(200, delay);
        }

        // The preview keeps it: saved into the home folder.
        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        previewActivity.binding.rightButton.performClick();
        // The save ends by finishing the preview activity, so the test polls isFinishing.
        waitFor("the save", previewActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(previewActivity).getResultCode());
        File saved = new File(new File(home, "_encoded"), output.getName());
        assertTrue(saved + " exists", saved.exists());
        assertEquals(6, GifInfo.read(saved).frames);
    }

    @Test
    public void exportStillFrameAsJpeg() throws Exception {
        // The watermark set in the preferences is drawn on what is exported.
        AppConfig.prefs.edit().putString(AppConfig.KEY_WATERMARK_TEXT, "WATERMARK").commit();
        File gif = writeGif("still.gif", 12);
        EditActivityAd editor = openEditor(gif);
        EditViewModel model = editor.getViewModel();
        assertEquals("WATERMARK", model.getWaterMarkText());

        // Stop the clip and pick the frame at 500 ms.
        openTab(editor, R.id.fragmentClipSettings);
        ClipSettingsFragment clip = (ClipSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentClipSettings);
        // The trim end button stops the clip and sets muted. Seeking to 500 then sets both start
        // and end to 500, which selects one still frame, exported as JPEG.
        clip.binding.trimEndButton.performClick();
        assertTrue(model.muted);
        seek(clip.binding.preciseSeekBar, 500);
        assertEquals(500, model.startTime);
        assertEquals(500, model.endTime);

        Intent preview = export(editor);
        assertNotNull(preview);
        File output = new File(preview.getData().getPath());
        assertTrue(output.getName().endsWith(".jpg"));
        Bitmap still = BitmapFactory.decodeFile(output.getPath());
        assertNotNull(still);
        // No crop or scale was applied, so the still keeps the full 160 x 120 size.
        assertEquals(WIDTH, still.getWidth());
        assertEquals(HEIGHT, still.getHeight());
        // Frame 5's background is (200, 155, 64); the translucent white watermark in the bottom
        // right corner lightens it.
        int lighter = 0;
        for (int y = HEIGHT - 20; y < HEIGHT; y++) {
            for (int x = WIDTH / 2; x < WIDTH; x++) {
                // The green channel is tested: the frame 5 background has green 155, and only
                // watermark pixels rise above 180. The region holds 80 x 20 = 1600 pixels, of
                // which more than 10 must be lighter.
                if (((still.getPixel(x, y) >> 8) & 0xff) > 180) {
                    lighter++;
                }
            }
        }
        assertTrue("watermark pixels: " + lighter, lighter > 10);
    }

    /** Takes the range bar's values as the clip, as the user's trim button does. */
    static void clip(EditActivity editor, float start, float end) throws Exception {
        openTab(editor, R.id.fragmentClipSettings);
        ClipSettingsFragment clip = (ClipSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentClipSettings);
        // After the range bar is set, the trim start button takes its two values as the clip. The
        // checks below cast them to long.
        slide(clip.binding.rangeProgress, start, end);
        clip.binding.trimStartButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((long) start, editor.getViewModel().startTime);
        assertEquals((long) end, editor.getViewModel().endTime);
    }

    @Test
    public void clipsEndingOrStartingInsideTheLastFrame() throws Exception {
        // Frames start every 100 ms, the last one at 1100 ms. A clip ending inside it keeps it.
        File gif = writeGif("tail.gif", 12);
        EditActivityAd editor = openEditor(gif);
        // Frames start at 0, 100, …, 1100, so 1150 falls inside the last frame.
        clip(editor, 0f, 1150f);
        // Stopping picks a still frame; playing again takes the range bar's clip back.
        ClipSettingsFragment tab = (ClipSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentClipSettings);
        tab.binding.trimEndButton.performClick();
        // The first click stops playback on a still frame, and the second plays again, bringing
        // back the clip end of 1150.
        tab.binding.trimEndButton.performClick();
        assertEquals(1150, editor.getViewModel().endTime);
        openTab(editor, R.id.fragmentScaleSettings);
        ScaleSettingsFragment scale = (ScaleSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentScaleSettings);
        slide(scale.binding.rangeBar, 50f);
        Intent preview = export(editor);
        assertNotNull("the result opens the preview: " + editor.getViewModel().progressLiveData.getValue(), preview);
        GifInfo all = GifInfo.read(new File(preview.getData().getPath()));
        assertEquals(WIDTH / 2, all.width);
        // All 12 frames are kept, including the one the clip ends inside.
        assertEquals(12, all.frames);

        // A clip starting inside the last frame holds that frame alone, for its 100 ms.
        editor = openEditor(gif);
        // Re-opening builds a fresh editor on the same file. The 1150..1200 clip starts inside
        // frame 11.
        clip(editor, 1150f, 1200f);
        preview = export(editor);
        assertNotNull("the result opens the preview", preview);
        GifInfo last = GifInfo.read(new File(preview.getData().getPath()));
        int shown = 0;
        for (int delay : last.delays) {
            shown += delay;
        }
        // The delays list is used as the failure message, so a mismatch shows each frame's delay.
        assertEquals(last.delays.toString(), FRAME_DELAY, shown);
    }

    @Test
    public void cancelExportMidway() throws Exception {
        // 120 frames of 100 ms make a 12-second animation, long enough for the dialog to appear
        // before the export ends.
        File gif = writeGif("long.gif", 120);
        EditActivityAd editor = openEditor(gif);
        EditViewModel model = editor.getViewModel();
        // A caption makes the export encode the frames again.
        model.setCaptionText("Cancel me");
        editor.getBinding().playbackButton.performClick();
        waitFor("the progress dialog", () -> editor.dialog != null && editor.dialog.isShowing());
        // The third element of the progress value is the output path, read while the export is
        // still running.
        String path = model.progressLiveData.getValue().getThird();
        editor.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the cancelled export to end", () -> (model.frameSource == null || !model.frameSource.isActive())
                && model.progressLiveData.getValue().getFirst() == -1);
        assertEquals(app.getString(R.string.output_task_canceled), model.progressLiveData.getValue().getSecond());
        // After cancelling, the partly written output file must be deleted.
        assertFalse(path + " is gone", new File(path).exists());
        // A cancelled export must start no preview.
        assertNull(startedPreview(editor));
    }

    @Test
    public void changingTheWatermarkNeedsPremium() throws Exception {
        File gif = writeGif("mark.gif", 4);
        EditActivityAd editor = openEditor(gif);
        openTab(editor, R.id.fragmentCaptionSettings);
        CaptionSettingsFragment caption = (CaptionSettingsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentCaptionSettings);
        caption.requireView().findViewById(R.id.btnCaptionWatermark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        TextView title = dialog.findViewById(R.id.alertTitle);
        assertEquals(app.getString(R.string.premium_subscription_title), title.getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        // The subscription screen is built from the captured intent, which checks that it starts
        // up without throwing.
        Robolectric.buildActivity(SubscriptionActivity.class, next).setup();
    }
}
