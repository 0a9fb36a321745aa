/*
 * GifEncoder2 backed by the native Gifski writer, which opens outputPath when constructed.
 * addFrame applies the delay fixed at construction, addFrameWithDelay takes a delay per call, and
 * complete finishes the file through the encoder's handle.
 */
package app.encode;

import android.graphics.Bitmap;

import com.zalvatro.nativelib.Gifski;

public final class GifskiEncoder
implements GifEncoder2 {
    public final int delay;
    public final Gifski encoder;

    @Override
    public void addFrame(Bitmap frame) {
        this.encoder.addFrame(frame, this.delay);
    }

    @Override
    public void addFrameWithDelay(Bitmap frame, int delay) {
        this.encoder.addFrame(frame, delay);
    }

    @Override
    public void complete() {
        Gifski gifski = this.encoder;
        gifski.finish(gifski.handle);
    }

    public GifskiEncoder(String outputPath, int quality, boolean repeat, int delay) {
        this.delay = delay;
        this.encoder = new Gifski(outputPath, quality, repeat, 0, 0, 24);
    }
}
