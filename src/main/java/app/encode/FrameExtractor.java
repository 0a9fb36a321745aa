/*
 * Holds the frame decoder, plus the frame indexes and selected-frame list that EditTaskCoroutine
 * fills in, and feeds decoded bitmaps to a callback. extractFrames draws the single frame at
 * startTime when the start and end times are equal. Otherwise it walks every frame of the decoder
 * and passes on those spaced at least one interval apart.
 */
package app.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

import kotlin.Unit;
import player.PictureDecoder;

public final class FrameExtractor extends BitmapProvider {
    public final PictureDecoder frameSource;
    public int frameCount;
    public int startFrame;
    public int endFrame;
    public ArrayList<Integer> selectedFrames;

    @Override
    public void extractFrames(Function1<? super Bitmap, Unit> frameCallback) {
        int delta;
        if (startTime == endTime) {
            frameSource.seekTo((int) startTime);
            frameCallback.invoke(frameSource.drawFrame(true));
            return;
        }

        // lastScreen is the time of the last kept slot; -1 means nothing has been kept yet, so
        // frame 0 is always passed on.
        int lastScreen = -1;

        int frameIndex = 0;
        for (int frameCount = frameSource.getFrameCount(); frameIndex < frameCount; frameIndex++) {
            int frameStartTimeMs = frameSource.getTimeStamp(frameIndex);
            // Frames closer than the interval to the last extracted time are skipped
            if (lastScreen >= 0 && (delta = frameStartTimeMs - lastScreen) < interval) {
                Log.d("FrameExtract", "Skip frame @" + frameStartTimeMs + ", lastExtractedTime=" + lastScreen + ", delta=" + delta + ", interval=" + interval + ".");
            } else {
                if (lastScreen < 0) {
                    lastScreen = frameStartTimeMs;
                } else {
                    // Moves the slot forward by one interval rather than to the frame's time. With
                    // interval 100 and timestamps 0, 70, 150 and 210, the frames at 0, 150 and 210
                    // are kept: after 150 the slot is 100, and 210 is 110 past it.
                    lastScreen += interval;
                }
                frameSource.seekTo(frameStartTimeMs);
                frameCallback.invoke(frameSource.drawFrame(true));
            }
        }
    }

    public FrameExtractor(Context context, PictureDecoder image, long startTime, long endTime, int interval) {
        super(context, startTime, endTime, interval);

        this.frameSource = image;
        this.endFrame = image.getFrameCount() - 1;
        this.frameCount = image.getFrameCount();
        this.selectedFrames = new ArrayList<>();
    }
}
