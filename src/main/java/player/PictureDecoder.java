/*
 * Turns a content URI into a decoder: an animated Movie when the platform can parse the stream,
 * otherwise a single still bitmap corrected for EXIF rotation. decode first asks movieFactory and
 * falls back to the bitmap path only when the factory returns null. The base class supplies
 * still-image defaults that animated subclasses override: one frame at timestamp 0, zero duration,
 * and no-op range, seek and reset. Each decoding step reopens the URI, because each stream is
 * closed after one pass.
 */
package player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.net.Uri;
import android.util.Log;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public abstract class PictureDecoder {

    /**
     * Read by decode at call time, so assigning another factory changes what is tried first for
     * every later URI.
     */
    public static DecoderFactory movieFactory = new DecoderFactory() {
        @Override
        public PictureDecoder create(Context context, Uri uri) throws FileNotFoundException {
            InputStream movieStream = context.getContentResolver().openInputStream(uri);
            Movie movie;
            try {
                movie = Movie.decodeStream(movieStream);
            } finally {
                if (movieStream != null) {
                    try {
                        movieStream.close();
                    } catch (java.io.IOException ignored) {
                    }
                }
            }
            MovieDecoder movieDecoder;
            if (movie != null) {
                Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                int duration = movie.duration();
                ArrayList<Integer> timeStamps = new ArrayList<>();
                int time = 0;
                // Largest multiple of 10 not above the duration, so a 35 ms movie is probed at 0,
                // 10, 20 and 30.
                int lastTime = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, duration, 10);
                // Probe the movie every 10 ms and keep the times that can be shown
                if (lastTime >= 0) {
                    while (true) {
                        int nextTime = time + 10;
                        // Only times the Movie accepts are recorded; drawing each one leaves the
                        // bitmap holding the last accepted frame.
                        if (movie.setTime(time)) {
                            movie.draw(new Canvas(bitmap), 0.0F, 0.0F);
                            timeStamps.add(Integer.valueOf(time));
                        }
                        if (time == lastTime) {
                            break;
                        }
                        time = nextTime;
                    }
                }
                movieDecoder = new MovieDecoder(movie, timeStamps, duration, bitmap);
            } else {
                movieDecoder = null;
            }
            return movieDecoder;
        }
    };

    /**
     * Bridge for a default argument: when bit 1 of defaultsMask is set, useTimestamp is replaced
     * by false; marker is not read.
     */
    public static Bitmap drawFrame$default(PictureDecoder pictureDecoder, boolean useTimestamp, int defaultsMask, Object marker) {
        return pictureDecoder.drawFrame((defaultsMask & 1) != 0 ? false : useTimestamp);
    }

    public static final PictureDecoder decode(Context context, Uri uri) throws java.io.IOException {
        PictureDecoder decoder;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        if ((decoder = movieFactory.create(context, uri)) != null) {
            return decoder;
        }
        Object bitsPerSample = ExifInterface.BITS_PER_SAMPLE_RGB;
        ExifInterface exif;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            exif = new ExifInterface(stream);
        }
        // The EXIF orientation defaults to 1 when absent; only codes 3, 6 and 8 map to a rotation,
        // and any other value leaves the image as it is.
        int orientation = exif.getAttributeInt("Orientation", 1);
        float rotation;
        if (orientation == 3) {
            rotation = 180.0F;
        } else if (orientation == 6) {
            rotation = 90.0F;
        } else if (orientation == 8) {
            rotation = 270.0F;
        } else {
            rotation = 0.0F;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions, which are later passed to BitmapContent as they are
        // before sampling and rotation.
        options.inJustDecodeBounds = true;
        try (InputStream boundsStream = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(boundsStream, null, options);
        }
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bitmap = null;
        int sampleSize;
        // Retry with a coarser sample size while decoding runs out of memory
        do {
            try (InputStream decodeStream = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
            } catch (OutOfMemoryError e) {}
            // The sample size doubles after each attempt, so decoding is tried at 1, 2, 4 and so
            // on up to 1024 before giving up; a null result without an error is retried the same
            // way.
            sampleSize = options.inSampleSize *= 2;
        } while (bitmap == null && sampleSize <= 1024);
        if (bitmap != null && rotation != 0.0F) {
            Log.d("PictureRenderer", "Item rotation is " + rotation + " degree, rotate it");
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The rotated copy is filtered and replaces the original, whose memory is released at
            // once.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }
        // Null when no sample size produced a bitmap.
        return bitmap != null ? new BitmapContent(bitmap, outWidth, outHeight, null) : null;
    }

    public abstract Bitmap drawFrame(boolean useTimestamp);

    /**
     * Stills ignore ranges; MovieDecoder overrides this to narrow its frame list.
     */
    public void setRange(int fromMs, int toMs) {
    }

    public int getTimeStamp(int index) {
        return 0;
    }

    public boolean isAnimated() {
        return false;
    }

    public abstract Size getSize();

    public int getFrameCount() {
        return 1;
    }

    public Size getDisplaySize() {
        return getSize();
    }

    public int getDuration() {
        return 0;
    }

    public void seekTo(int timeMs) {
    }

    public int getFrameDuration(int index) {
        return 0;
    }

    public ArrayList<Integer> getTimeStamps() {
        return CollectionsKt.arrayListOf(new Integer[]{0});
    }

    public void reset() {
    }

    /**
     * Implementations return null for content they cannot handle, which decode takes as the cue to
     * try the still-image path.
     */
    public interface DecoderFactory {
        PictureDecoder create(Context context, Uri uri) throws FileNotFoundException;
    }
}
