/*
 * Wraps a natively decoded animated image behind the handle in mNativeMovie. The static decode
 * methods call native code and reject results with zero width or height. Each accepted movie gets
 * an ARGB_8888 bitmap of its size as a drawing buffer. drawCurrentFrame has native code paint into
 * that buffer and then draws it onto a canvas. free or finalization releases the buffer and the
 * native object.
 */
package com.zalvatro.omnigif.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public class Movie {
    private static boolean mInitialized = false;

    static {
        // A load failure is caught so the class still loads; callers check initialize() before decoding.
        try {
            System.loadLibrary("hwmovie");
            mInitialized = true;
        } catch (Exception e) {
            Log.w("HWMOVIE", e.getMessage());
            mInitialized = false;
        } catch (UnsatisfiedLinkError e) {
            Log.w("HWMOVIE", e.getMessage());
            mInitialized = false;
        }
    }

    /**
     * The context is ignored; the result only reflects whether the static library load succeeded.
     */
    public static boolean initialize(Context context) {
        return mInitialized;
    }

    private static native Movie decodeByteArray(byte []data, int offset, int length);
    private static native Movie decodeFilePath(String filePath);
    public static native Movie nativeDecodeStream(InputStream is);

    // Decode territory
    public static Movie decodeByteBuffer(byte []data, int offset, int length) {
        Movie movie = decodeByteArray(data, offset, length);
        // A zero product means a zero width or height. Such a movie gets no buffer and the caller
        // gets null, just as for a failed decode.
        if (movie == null || (movie.width() * movie.height() == 0)) {
            return null;
        }

        movie.mBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        return movie;
    }

    public static Movie decodeStream(InputStream is) {
        Movie movie = nativeDecodeStream(is);
        if (movie == null || (movie.width() * movie.height() == 0)) {
            return null;
        }

        movie.mBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        return movie;
    }

    public static Movie decodeFile(String filePath) {
        Movie movie = decodeFilePath(filePath);
        if (movie == null || (movie.width() * movie.height() == 0)) {
            return null;
        }

        movie.mBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        return movie;
    }

    private long mNativeMovie;
    private Bitmap mBitmap;
    /**
     * The only constructor; it refuses a zero handle, so every Movie starts with a non-zero native
     * pointer.
     */
    private Movie(long native_movie) {
        if (native_movie == 0) {
            throw new RuntimeException("native movie creation failed");
        }
        mNativeMovie = native_movie;
    }

    public native boolean setTime(int relativeMilliseconds);

    public native int width();
    public native int height();
    public native boolean isOpaque();
    public native int duration();

    public native void drawFrame(Bitmap bitmap);
    public native boolean hasLocalColorMap();
    public void drawCurrentFrame(Canvas canvas, float x, float y, Paint paint) {
        // After free, the buffer is null and this draws nothing.
        if (mBitmap != null) {
            drawFrame(mBitmap);
            canvas.drawBitmap(mBitmap, x, y, paint);
        }
    }

    private void releaseDrawingBuffer() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    static private native void nativeDestructor(long nativeMovie);

    public void free() {
        try {
            releaseDrawingBuffer();
            // The handle is zeroed after destruction so that finalize skips the destructor for an
            // already freed movie. Any throwable here is printed, not rethrown.
            nativeDestructor(mNativeMovie);
            mNativeMovie = 0;
        } catch( Throwable e) {
            e.printStackTrace();
        }
    }

    public native int[] timeStamps();
    public int[] getFrameTimeStampsArray() {
        return timeStamps();
    }

    @Override
    protected void finalize() throws Throwable {
    	try {
	        releaseDrawingBuffer();
	        // A zero handle means free already ran, so the native object is destroyed at most once
	        // along these two paths.
	        if (mNativeMovie != 0) {
	            nativeDestructor(mNativeMovie);
	            mNativeMovie = 0;
	        }
    	} finally {
    		super.finalize();
    	}
    }
}
