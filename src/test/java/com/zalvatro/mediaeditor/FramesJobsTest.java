/*
 * Robolectric tests of the GIF merge and frame-edit screens. Each test writes solid-colour GIFs,
 * hosts the fragment in a plain AppCompatActivity and answers its document-open request with file
 * Uris. It then drives the fragment through menu items, action items and dialog buttons. Finally
 * it waits for the started preview activity and decodes the GIF named in that intent to check
 * frame count, order, delays and colours. Colours are compared with near because GIF colour
 * quantisation can shift channel values, and await idles the main looper while background work
 * finishes.
 */
package com.zalvatro.mediaeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.navigation.ActivityKt;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenor.huangwei.gifviewerfree.R;
import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.madgag.gif.fmsware.GifDecoder;
import com.zalvatro.mediaeditor.view.MergeFragment;
import com.zalvatro.omnigif.free.NaviActivityFree;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesJobsTest {
    /**
     * Writes one solid frame per colour, all with the same delay and looping forever; for example
     * two colours at 100 ms give a two-frame, 200 ms animation.
     */
    static File gif(File f, int w, int h, int[] colors, int delay) {
        AnimatedGifEncoder e = new AnimatedGifEncoder();
        e.start(f.getAbsolutePath());
        e.setRepeat(0);
        e.setDelay(delay);
        for (int c : colors) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c);
            e.addFrame(img);
        }
        e.finish();
        return f;
    }

    /**
     * True when each of red, green and blue differs by less than 24; alpha and higher bits are
     * ignored. For example 0xff0000 against 0xf00a00 differs by 15, 10 and 0, so the result is
     * true.
     */
    static boolean near(int c1, int c2) {
        return Math.abs(((c1 >> 16) & 255) - ((c2 >> 16) & 255)) < 24 && Math.abs(((c1 >> 8) & 255) - ((c2 >> 8) & 255)) < 24 && Math.abs((c1 & 255) - (c2 & 255)) < 24;
    }

    interface Cond { boolean ok(); }

    /**
     * Up to 300 rounds of idle plus a 20 ms sleep, about 6 s. A final idle and assertTrue fail the
     * test if the condition never held.
     */
    static void await(Cond c) throws Exception {
        for (int i = 0; i < 300 && !c.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.ok());
    }

    @Test
    public void mergeThreeGifs() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        // Frame counts are 2, 3 and 1, so the merged output should have 6 frames.
        File a = gif(new File(dir, "a.gif"), 40, 30, new int[]{0xff0000, 0x00ff00}, 100);
        File b = gif(new File(dir, "b.gif"), 40, 30, new int[]{0x0000ff, 0xffff00, 0x00ffff}, 100);
        File c = gif(new File(dir, "c.gif"), 40, 30, new int[]{0xff00ff}, 100);

        androidx.appcompat.app.AppCompatActivity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        MergeFragment f = new MergeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // the add action starts the document picker; answer it with three documents
        assertTrue(f.onOptionsItemSelected(new RoboMenuItem(R.id.action_add)));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        // Three Uris in ClipData, the way a multi-select picker returns its results; the data Uri
        // is left empty.
        ClipData clip = ClipData.newRawUri("a", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        clip.addItem(new ClipData.Item(Uri.fromFile(c)));
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The picked documents are loaded asynchronously, so the test waits until all three are
        // listed.
        await(() -> f.gifs.size() == 3);
        System.out.println("merge list: " + f.gifs);

        // reorder: move c (index 2) to the top
        RecyclerView rv = f.getBinding().projectRecycler;
        // Measuring and laying out gives the recycler a size, so view holders exist for positions
        // 0 to 2 when looked up.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the drag callback's onMove directly instead of simulating a touch drag.
        MergeFragment.ItemTouchCallback cb = new MergeFragment.ItemTouchCallback(f.new FragmentHolder());
        cb.onMove(rv, rv.findViewHolderForAdapterPosition(2), rv.findViewHolderForAdapterPosition(0));
        assertTrue(f.gifs.get(0).uri.getPath().endsWith("c.gif"));

        // back out of the output size dialog: nothing changes
        f.getBinding().fabAddProject.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, f.gifs.size());
        // After cancel, no preview activity was requested.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // merge at the combined size
        f.getBinding().fabAddProject.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final ShadowActivity.IntentForResult[] preview = new ShadowActivity.IntentForResult[1];
        // The array keeps the first request found, so later checks do not pop another one from the
        // queue; a lambda can only capture an effectively final variable.
        await(() -> preview[0] != null || (preview[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        String out = preview[0].intent.getData().getPath();
        System.out.println("merged: " + out + " -> " + preview[0].intent.getComponent());
        assertTrue(new File(out).length() > 0);
        GifDecoder d = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, d.read(new java.io.FileInputStream(out)));
        assertEquals(6, d.getFrameCount());
        // c was moved to the top, so its magenta frame comes first, followed by a's two frames and
        // b's three.
        int[] expect = {0xff00ff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff};
        for (int i = 0; i < 6; i++) assertTrue("frame " + i, near(expect[i], d.getFrame(i).getRGB(5, 5)));
    }

    static android.view.ActionMode stubMode(android.content.Context ctx) {
        return new android.view.ActionMode() {
            public void setTitle(CharSequence t) {}
            public void setTitle(int r) {}
            public void setSubtitle(CharSequence t) {}
            public void setSubtitle(int r) {}
            public void setCustomView(android.view.View v) {}
            public void invalidate() {}
            public void finish() {}
            public android.view.Menu getMenu() { return null; }
            public CharSequence getTitle() { return null; }
            public CharSequence getSubtitle() { return null; }
            public android.view.View getCustomView() { return null; }
            public android.view.MenuInflater getMenuInflater() { return new android.view.MenuInflater(ctx); }
        };
    }

    /**
     * Replaces the selection with the given keys, then fires the action item. The test uses the
     * frame positions as keys.
     */
    static void act(app.ui.FrameEditFragment f, int itemId, long... keys) {
        f.getSelectionTracker().clearSelection();
        for (long k : keys) f.getSelectionTracker().select(k);
        f.onActionItemClicked(stubMode(f.requireContext()), new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editFrames() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File src = new File(dir, "five.gif");
        AnimatedGifEncoder e = new AnimatedGifEncoder();
        e.start(src.getAbsolutePath());
        e.setRepeat(0);
        int[] colors = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff};
        int[] delays = {100, 200, 100, 300, 100};
        // The frames get different delays (100, 200, 100, 300, 100), so the output check can tell
        // which frames survived and which delay was edited.
        for (int i = 0; i < 5; i++) {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) img.setRGB(x, y, colors[i]);
            e.setDelay(delays[i]);
            e.addFrame(img);
        }
        e.finish();

        androidx.appcompat.app.AppCompatActivity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        com.zalvatro.omnigif.free.view.FrameEditFragmentFree f = new com.zalvatro.omnigif.free.view.FrameEditFragmentFree();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(f.onOptionsItemSelected(new RoboMenuItem(R.id.action_add)));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // Waits until all five frames are present and loading reports false.
        await(() -> f.getModel().frames.size() == 5 && Boolean.FALSE.equals(f.getModel().loadingLiveData.getValue()));
        System.out.println("frames: " + f.getModel().frames);
        assertEquals(5, f.adapter.getItemCount());

        // an action with no frame selected changes nothing
        f.getSelectionTracker().clearSelection();
        // Fired with an empty selection; no frame is marked deleted.
        f.onActionItemClicked(stubMode(activity), new RoboMenuItem(R.id.action_delete));
        assertFalse(f.getModel().hasDeletedFrames());

        // Frames 0 and 1 are only marked deleted and stay in the list, which is why restore can
        // bring one back.
        act(f, R.id.action_delete, 0L, 1L);
        assertTrue(f.getModel().frames.get(0).deleted && f.getModel().frames.get(1).deleted);

        act(f, R.id.action_duration, 2L);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(25);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(250, f.getModel().frames.get(2).frameDelay);

        act(f, R.id.action_caption, 3L);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("Hi");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hi", f.getModel().frames.get(3).overlayText);

        // Restoring frame 1 leaves only frame 0 deleted.
        act(f, R.id.action_restore, 1L);
        assertFalse(f.getModel().frames.get(1).deleted);
        System.out.println("edited: " + f.getModel().frames);

        // Builds the output GIF; the result is observed through the started preview activity.
        f.onContentReady();
        final ShadowActivity.IntentForResult[] preview = new ShadowActivity.IntentForResult[1];
        await(() -> preview[0] != null || (preview[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        String out = preview[0].intent.getData().getPath();
        System.out.println("built: " + out + " -> " + preview[0].intent.getComponent());
        GifDecoder d = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, d.read(new java.io.FileInputStream(out)));
        // Five frames minus the deleted frame 0 leaves four. Their delays are 200, the edited 250,
        // 300 and 100.
        assertEquals(4, d.getFrameCount());
        int[] expectDelay = {200, 250, 300, 100};
        int[] expectColor = {0x00ff00, 0x0000ff, 0xffff00, 0x00ffff};
        for (int i = 0; i < 4; i++) {
            assertEquals("delay " + i, expectDelay[i], d.getDelay(i));
            assertTrue("frame " + i, near(expectColor[i], d.getFrame(i).getRGB(3, 3)));
        }
        // the caption is drawn near the bottom of the captioned frame only
        int changed = 0, changedElsewhere = 0;
        // Scans the lower half (rows 120 to 239) of output frame 2, the captioned yellow frame,
        // and of output frame 1, the uncaptioned blue one.
        for (int x = 0; x < 320; x++) for (int y = 120; y < 240; y++) {
            if (!near(0xffff00, d.getFrame(2).getRGB(x, y))) changed++;
            if (!near(0x0000ff, d.getFrame(1).getRGB(x, y))) changedElsewhere++;
        }
        System.out.println("caption pixels: " + changed + ", on an uncaptioned frame: " + changedElsewhere);
        assertTrue(changed > 20);
        assertEquals(0, changedElsewhere);
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null if there
     * is none.
     */
    static android.widget.EditText findEditText(android.view.View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.EditText t = findEditText(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
