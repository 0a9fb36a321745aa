/*
 * Contract for writing a GIF frame by frame, using either a default delay or a per-frame delay;
 * complete must be called to finish the file.
 */
package app.encode;

import android.graphics.Bitmap;

import com.bilibili.burstlinker.GifEncodeException;

public interface GifEncoder2 {
    public void addFrame(Bitmap frame) throws GifEncodeException;

    public void addFrameWithDelay(Bitmap frame, int delay) throws GifEncodeException;

    public void complete();
}
