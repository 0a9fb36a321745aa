// Stand-in for the native library "gifnative" behind com.zalvatro.nativelib.Gifski (not built here): a Robolectric shadow that encodes with com.madgag:animated-gif-lib.
package com.zalvatro.nativelib;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * create() opens the output GIF, addFrame() takes a Bitmap with its presentation time in
 * seconds, finish() writes the trailer. As with gifski, a frame lasts until the next frame's
 * time; the last one lasts until the Gifski object's timeStamp (the end of the last frame).
 * A width and height of 0 keep each frame's own size. Returns 0 on success.
 */
@Implements(value = Gifski.class, isInAndroidSdk = false)
public class ShadowGifski {
    @RealObject
    private Gifski realGifski;

    private AnimatedGifEncoder encoder;
    private int width;
    private int height;
    private BufferedImage pendingFrame;
    private float pendingTimeStamp;

    @Implementation
    protected long create(String filename, int width, int height, int maxColors, boolean repeat) {
        AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
        // 0 repeats forever, -1 plays once.
        gifEncoder.setRepeat(repeat ? 0 : -1);
        if (!gifEncoder.start(filename)) {
            return 0L;
        }
        this.encoder = gifEncoder;
        this.width = width;
        this.height = height;
        return 1L;
    }

    @Implementation
    protected int addFrame(long handle, Object bitmap, int width, int height, int frameIndex, float timeStamp) {
        if (handle == 0L || encoder == null) {
            return 1;
        }
        Bitmap frame = (Bitmap) bitmap;
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        if (this.width > 0 && this.height > 0 && (this.width != width || this.height != height)) {
            BufferedImage scaled = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = scaled.createGraphics();
            graphics.drawImage(image, 0, 0, this.width, this.height, null);
            graphics.dispose();
            image = scaled;
        }
        if (pendingFrame != null && !writePending(timeStamp)) {
            return 1;
        }
        pendingFrame = image;
        pendingTimeStamp = timeStamp;
        return 0;
    }

    @Implementation
    protected int finish(long handle) {
        if (handle == 0L || encoder == null) {
            return 1;
        }
        boolean written = pendingFrame == null || writePending(realGifski.timeStamp);
        boolean finished = encoder.finish();
        encoder = null;
        return written && finished ? 0 : 1;
    }

    private boolean writePending(float endTimeStamp) {
        encoder.setDelay(Math.round((endTimeStamp - pendingTimeStamp) * 1000f));
        boolean added = encoder.addFrame(pendingFrame);
        pendingFrame = null;
        return added;
    }
}
