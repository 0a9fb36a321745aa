/*
 * Wraps a BurstLinker encoder that writes a GIF to the given path, using the canvas size, one
 * fixed x and y offset for every frame, and a default frame delay.
 */
package app.encode;

import android.graphics.Bitmap;
import android.util.Size;

import com.bilibili.burstlinker.BurstLinker;
import com.bilibili.burstlinker.GifEncodeException;

import kotlin.jvm.internal.Intrinsics;

public final class GifEncoder implements GifEncoder2 {
    public final BurstLinker burstLinker;
    public final int offsetX;
    public final int offsetY;
    public final int frameDelay;

    public GifEncoder(String outputPath, Size size, int x, int y, int frameDelay) {
        Intrinsics.checkNotNullParameter(outputPath, "outputPath");
        this.offsetX = x;
        this.offsetY = y;
        this.frameDelay = frameDelay;
        burstLinker = new BurstLinker();
        // The encoder uses one thread per available processor.
        burstLinker.init(size.getWidth(), size.getHeight(), outputPath, Runtime.getRuntime().availableProcessors());
    }

    @Override
    public void addFrame(Bitmap frameBmp) throws GifEncodeException {
        // Every frame is placed at the same offset; addFrameWithDelay differs only in taking its
        // own delay.
        burstLinker.connect(frameBmp, offsetX, offsetY , frameDelay);
    }

    @Override
    public void addFrameWithDelay(Bitmap frameBmp, int delay) throws GifEncodeException {
        burstLinker.connect(frameBmp, offsetX, offsetY , delay);
    }

    @Override
    public void complete() {
        // complete releases the native encoder and is meant to be the last call on this object.
        burstLinker.release();
    }
}
