/*
 * Adapts a decoded Movie to PictureDecoder. DECODER reads a content URI into a Movie, and a frame
 * is produced by positioning the movie with seekTo and then calling drawFrame, which paints into
 * one reused bitmap. Frame timing comes from the movie's timestamps: setRange narrows the list the
 * index-based methods use, and reset restores the full list and duration.
 */
package app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import kotlin.collections.EmptyList;

import com.zalvatro.omnigif.graphics.Movie;

import player.PictureDecoder;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class GifMovieFrames extends PictureDecoder {

    /**
     * Returns null when the stream cannot be decoded. The stream is closed in both cases and
     * errors from close are ignored, while an exception from openInputStream reaches the caller.
     */
    public static final PictureDecoder.DecoderFactory DECODER = new PictureDecoder.DecoderFactory() {
        @Override
        public PictureDecoder create(
                Context context,
                Uri uri
        ) throws FileNotFoundException {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            Movie movie;
            try {
                movie = Movie.nativeDecodeStream(stream);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (movie != null) {
                // One ARGB bitmap sized to the movie is allocated here and reused by every
                // drawFrame call, so callers get the same Bitmap object each time.
                Bitmap bitmap = Bitmap.createBitmap(
                        movie.width(),
                        movie.height(),
                        Bitmap.Config.ARGB_8888
                );
                int duration = movie.duration();
                int[] times = movie.timeStamps();
                Intrinsics.checkNotNullExpressionValue(times, "movie.timeStamps()");
                List<Integer> timeList;
                // The timestamps become an immutable empty or one-element list for zero or one
                // frame, and otherwise a boxed ArrayList in the same order.
                switch (times.length) {
                    case 0:
                        timeList = EmptyList.INSTANCE;
                        break;
                    case 1:
                        timeList = CollectionsKt.listOf(times[0]);
                        break;
                    default:
                        timeList = new ArrayList<>(times.length);
                        for (int time : times) {
                            timeList.add(time);
                        }
                        break;
                }
                Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
                return new GifMovieFrames(movie, timeList, duration, bitmap);
            }
            return null;
        }
    };


    public final Movie movie;
    public final List<Integer> frameTimes;
    public final int duration;
    public final Bitmap bitmap;

    /**
     * These two fields describe the active range. They start as the full duration and list and
     * change only in setRange and reset.
     */
    public int currentDuration;
    public List<Integer> frameTimeList;

    public GifMovieFrames(
            Movie movie,
            List<Integer> timeList,
            int duration,
            Bitmap bitmap
    ) {
        this.movie = movie;
        this.frameTimes = timeList;
        this.duration = duration;
        this.bitmap = bitmap;
        currentDuration = duration;
        frameTimeList = timeList;
    }

    @Override
    public void reset() {
        frameTimeList = frameTimes;
        currentDuration = duration;
    }

    @Override
    public Size getSize() {
        return new Size(movie.width(), movie.height());
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public Bitmap drawFrame(boolean next) {
        movie.drawFrame(bitmap);
        return bitmap;
    }

    /**
     * For the last frame of the active list the duration wraps to the list's start. With times
     * [0,100,200,300] and duration 400, frame 3 lasts 400 + 0 - 300 = 100 ms; each other frame
     * lasts until the next timestamp.
     */
    @Override
    public int getFrameDuration(int index) {
        if (index == getFrameCount() - 1) {
            return currentDuration + frameTimeList.get(0) - frameTimeList.get(index);
        }
        return frameTimeList.get(index + 1) - frameTimeList.get(index);
    }

    @Override
    public int getTimeStamp(int index) {
        return frameTimeList.get(index);
    }

    @Override
    public ArrayList<Integer> getTimeStamps() {
        return new ArrayList<>(frameTimes);
    }

    @Override
    public boolean isAnimated() {
        return movie.hasLocalColorMap();
    }

    @Override
    public int getFrameCount() {
        return frameTimeList.size();
    }

    /**
     * from and to may come in either order. minIndex is the frame just before the first timestamp
     * above the lower bound, or the last frame if none is. It is -1 if the first timestamp is
     * already above that bound, and then nothing changes.
     */
    @Override
    public void setRange(int from, int to) {
        int minValue = Math.min(from, to);
        int maxValue = Math.max(from, to);
        int minIndex = frameTimes.size() - 1;
        for (int i = 0, t; i < frameTimes.size(); i++) {
            t = frameTimes.get(i);
            if (t > minValue) {
                minIndex = i - 1;
                break;
            }
        }
        // maxIndex is the index of the last timestamp below the upper bound, found by walking
        // backwards. It stays -1 when there is none, and the range is then left unchanged.
        int maxIndex = -1;
        for (
                ListIterator<Integer> iterator = frameTimes.listIterator(frameTimes.size());
                iterator.hasPrevious();
        ) {
            int i = iterator.previous();
            if (i < maxValue) {
                maxIndex = iterator.nextIndex();
                break;
            }
        }
        if (minIndex >= 0 && maxIndex >= 0) {
            // endIndex is raised to minIndex + 1 when needed, so the sub-list always holds at
            // least one frame.
            int endIndex = maxIndex + 1;
            if (endIndex <= minIndex) {
                endIndex = minIndex + 1;
            }
            // For example, with times [0,100,200,300], duration 400 and setRange(250,150),
            // minIndex is 1 and maxIndex is 2, so frameTimeList becomes [100,200] and
            // currentDuration becomes 300 - 100 = 200.
            frameTimeList = frameTimes.subList(minIndex, endIndex);
            int nextTime;
            if (maxIndex == frameTimes.size() - 1) {
                nextTime = duration;
            } else {
                nextTime = frameTimes.get(maxIndex + 1);
            }
            // The range ends at the timestamp after maxIndex, or at the total duration when
            // maxIndex is the last frame.
            currentDuration = nextTime - frameTimes.get(minIndex);
        }
    }

    @Override
    public void seekTo(int timeMs) {
        movie.setTime(timeMs);
    }
}
