// Stand-in for BurstLinker, bilibili's native GIF encoder (not served): the frames are encoded by
// the Java GIF encoder com.squareup:gifencoder, with BurstLinker's quantizer and dither choices.
package com.bilibili.burstlinker;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ColorQuantizer;
import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.NearestColorDitherer;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Encodes each Bitmap given to connect as one GIF frame through com.squareup.gifencoder, between
 * init opening the file and release finishing it; threadNum is ignored, so all work runs on the
 * caller's thread.
 */
public class BurstLinker {
    public static final int UNIFORM_QUANTIZER = 0;
    public static final int MEDIAN_CUT_QUANTIZER = 1;
    public static final int KMEANS_QUANTIZER = 2;
    public static final int RANDOM_QUANTIZER = 3;
    public static final int OCTREE_QUANTIZER = 4;
    public static final int NEU_QUANT_QUANTIZER = 5;

    public static final int NO_DITHER = 0;
    public static final int M2_DITHER = 1;
    public static final int BAYER_DITHER = 2;
    public static final int FLOYD_STEINBERG_DITHER = 3;

    private OutputStream out;
    private GifEncoder encoder;

    /** Opens the output file; the animation loops forever. */
    public void init(int width, int height, String path, int threadNum) throws GifEncodeException {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            encoder = new GifEncoder(out, width, height, 0);
        } catch (IOException e) {
            throw new GifEncodeException("Cannot open " + path, e);
        }
    }

    /** Adds one frame shown for delayMs. */
    public void connect(Bitmap bitmap, int quantizerType, int ditherType, int delayMs) throws GifEncodeException {
        if (encoder == null) {
            throw new GifEncodeException("BurstLinker is not initialized");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // M2 and Bayer dithering become Floyd–Steinberg, and random, octree and NeuQuant
        // quantizers become median cut, though BurstLinker implements each.
        ImageOptions options = new ImageOptions()
                .setColorQuantizer(quantizer(quantizerType))
                .setDitherer(ditherType == NO_DITHER ? NearestColorDitherer.INSTANCE : FloydSteinbergDitherer.INSTANCE)
                .setDelay(delayMs, TimeUnit.MILLISECONDS);
        try {
            encoder.addImage(pixels, width, options);
        } catch (IOException e) {
            throw new GifEncodeException("Cannot write frame", e);
        }
    }

    /** Finishes the file. */
    public void release() {
        if (encoder == null) {
            return;
        }
        try {
            encoder.finishEncoding();
            out.close();
        } catch (IOException ignored) {
        }
        encoder = null;
    }

    private static ColorQuantizer quantizer(int type) {
        switch (type) {
            case UNIFORM_QUANTIZER:
                return UniformQuantizer.INSTANCE;
            case KMEANS_QUANTIZER:
                return KMeansQuantizer.INSTANCE;
            default:
                return MedianCutQuantizer.INSTANCE;
        }
    }
}
