/*
 * A Java wrapper over a native GIF encoder from the gifnative library. The constructor creates the
 * native encoder and keeps its handle. addFrame feeds bitmaps along with a running frame index and
 * a timestamp in seconds, and finish takes the handle. Calls go in the order construct, addFrame
 * any number of times, then finish(handle).
 */
package com.zalvatro.nativelib;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

final public class Gifski {
    public long handle;
    /**
     * The start time in seconds of the next frame to be added.
     */
    public float timeStamp;
    public int frameCount;
    public final native long create(String filename, int width, int height, int maxColors,
            boolean repeat);
    public final native int addFrame(long handle, Object bitmap, int width, int height, int frameIndex,
            float timeStamp);
    public final native int finish(long handle);

    // Bits set in flags replace the matching arguments with their defaults.
    public Gifski(@NonNull String path, int maxSize, boolean repeat, int width, int height, int flags) {
        // For example, flags 6 (2 and 4) forces maxSize 100 and repeat false, while bit 1 is
        // ignored.
        if (0 != (flags & 2)) {
            maxSize = 100;
        }
        if (0 != (flags & 4)) {
            repeat = false;
        }
        if (0 != (flags & 8)) {
            width = 0;
        }
        if (0 != (flags & 0x10)) {
            height = 0;
        }
        handle = create(path, width, height, maxSize, repeat);
    }

    public final int addFrame(@NonNull Bitmap bitmap, int frameDelay) {
        int ret = addFrame(handle, bitmap, bitmap.getWidth(), bitmap.getHeight(),
                frameCount, timeStamp);
        // The counters advance only on a 0 return, so a failed frame leaves the index and time
        // unchanged. Three 40 ms frames take timeStamp from 0 to 0.12.
        if (0 == ret) {
            frameCount++;
            timeStamp += (float) frameDelay / 1000f;
        }
        Log.d("GifSki", java.lang.String.format("Add frame ret = %d now numFrames = %d, "
                + "timeStamp = %f", new Object[] { ret, frameCount, timeStamp }));
        return ret;
    }

    static {
        // Loaded in the static initializer, so it is loaded before the first native create call.
        System.loadLibrary("gifnative");
    }
}
