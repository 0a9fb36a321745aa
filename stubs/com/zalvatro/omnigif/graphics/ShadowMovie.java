// Stand-in for the native GIF decoder behind com.zalvatro.omnigif.graphics.Movie (the JNI library
// "hwmovie", not available here): a Robolectric shadow of Movie's native methods that decodes the
// GIF with the Java codec of com.madgag:animated-gif-lib and draws its frames into the Bitmap.
// Listed in src/test/resources/robolectric.properties (shadows=..., instrumentedPackages=...).
package com.zalvatro.omnigif.graphics;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.GifDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decodes the whole GIF at once into one ARGB array per frame, keeps them in a static map under a
 * counter-based handle, and builds a Movie around that handle by reflection. Width, height, timing
 * and drawing are then read from that map until nativeDestructor removes the entry.
 */
@Implements(value = Movie.class, isInAndroidSdk = false)
public class ShadowMovie {
    /** A frame delay of 0 is shown for 100 ms, as GIF viewers commonly do. */
    private static final int DEFAULT_DELAY_MS = 100;

    /** Decoded movies by the handle that stands for the native movie. */
    private static final Map<Long, Decoded> MOVIES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    @RealObject
    private Movie realMovie;

    static final class Decoded {
        int width;
        int height;
        int[][] frames;
        int[] timeStamps;
        int duration;
        boolean opaque;
        boolean localColorMap;
        int current;
    }

    /** GifDecoder that remembers whether any frame came with a local color table. */
    private static final class RecordingGifDecoder extends GifDecoder {
        boolean localColorMap;

        @Override
        protected void readImage() {
            super.readImage();
            localColorMap |= lctFlag;
        }
    }

    @Implementation
    protected static Movie nativeDecodeStream(InputStream is) {
        if (is == null) {
            return null;
        }
        RecordingGifDecoder decoder = new RecordingGifDecoder();
        int status = decoder.read(is);
        int count = decoder.getFrameCount();
        if (status != GifDecoder.STATUS_OK || count <= 0) {
            return null;
        }
        Decoded d = new Decoded();
        d.width = decoder.getFrameSize().width;
        d.height = decoder.getFrameSize().height;
        d.frames = new int[count][];
        d.timeStamps = new int[count];
        d.opaque = true;
        int time = 0;
        for (int i = 0; i < count; i++) {
            BufferedImage image = decoder.getFrame(i);
            int[] argb = new int[d.width * d.height];
            image.getRGB(0, 0, Math.min(d.width, image.getWidth()), Math.min(d.height, image.getHeight()),
                    argb, 0, d.width);
            for (int p : argb) {
                if ((p >>> 24) != 0xFF) {
                    d.opaque = false;
                    break;
                }
            }
            d.frames[i] = argb;
            d.timeStamps[i] = time;
            int delay = decoder.getDelay(i);
            time += delay > 0 ? delay : DEFAULT_DELAY_MS;
        }
        d.duration = count > 1 ? time : 0;
        d.localColorMap = decoder.localColorMap;
        long handle = NEXT_HANDLE.getAndIncrement();
        MOVIES.put(handle, d);
        try {
            Constructor<Movie> constructor = Movie.class.getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(handle);
        } catch (ReflectiveOperationException e) {
            MOVIES.remove(handle);
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        return nativeDecodeStream(new ByteArrayInputStream(data, offset, length));
    }

    @Implementation
    protected static Movie decodeFilePath(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return nativeDecodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static void nativeDestructor(long nativeMovie) {
        MOVIES.remove(nativeMovie);
    }

    private Decoded decoded() {
        try {
            Field field = Movie.class.getDeclaredField("mNativeMovie");
            field.setAccessible(true);
            Decoded d = MOVIES.get(field.getLong(realMovie));
            if (d == null) {
                throw new IllegalStateException("Movie already freed");
            }
            return d;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Selects the frame shown at the time; true when that is another frame than before. */
    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        Decoded d = decoded();
        // Time wraps modulo the duration. For example, delays of 0 and 50 give timestamps 0 and
        // 100 and a duration of 150, so setTime(260) maps to 110 and selects frame 1.
        int time = d.duration > 0 ? Math.max(0, relativeMilliseconds) % d.duration : 0;
        int frame = 0;
        for (int i = 0; i < d.timeStamps.length; i++) {
            if (d.timeStamps[i] <= time) {
                frame = i;
            }
        }
        boolean changed = frame != d.current;
        d.current = frame;
        return changed;
    }

    @Implementation
    protected int width() {
        return decoded().width;
    }

    @Implementation
    protected int height() {
        return decoded().height;
    }

    @Implementation
    protected boolean isOpaque() {
        return decoded().opaque;
    }

    @Implementation
    protected int duration() {
        return decoded().duration;
    }

    @Implementation
    protected void drawFrame(Bitmap bitmap) {
        Decoded d = decoded();
        int w = Math.min(d.width, bitmap.getWidth());
        int h = Math.min(d.height, bitmap.getHeight());
        bitmap.setPixels(d.frames[d.current], 0, d.width, 0, 0, w, h);
    }

    @Implementation
    protected boolean hasLocalColorMap() {
        return decoded().localColorMap;
    }

    @Implementation
    protected int[] timeStamps() {
        return decoded().timeStamps.clone();
    }
}
