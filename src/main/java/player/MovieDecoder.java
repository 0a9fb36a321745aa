/*
 * Wraps an android.graphics.Movie as a decoder whose frames are the probe times recorded by the
 * factory that builds it. Frame queries read the current timestamp list, which starts as the full
 * list and is narrowed by setRange to a sublist view of it, while segmentDuration tracks the
 * length of that window; reset restores both. Callers pick a time with seekTo, then drawFrame
 * renders that moment into the single shared bitmap.
 */
package player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.Intrinsics;

public final class MovieDecoder extends PictureDecoder {

    /**
     * Reused for every drawFrame call, so each frame overwrites the previous one.
     */
    public final Bitmap bitmap;
    public final Movie movie;

    public final ArrayList<Integer> originTimeStamps;
    public int segmentDuration;
    public final int totalDuration;

    public List<Integer> timeStamps;

    public MovieDecoder(Movie movie2, ArrayList<Integer> timeStamps2, int duration, Bitmap bitmap2) {
        this.movie = movie2;
        this.originTimeStamps = timeStamps2;
        this.totalDuration = duration;
        this.bitmap = bitmap2;
        this.segmentDuration = duration;
        this.timeStamps = timeStamps2;
    }

    @Override
    public void reset() {
        this.timeStamps = this.originTimeStamps;
        this.segmentDuration = this.totalDuration;
    }

    @Override
    public Size getSize() {
        return new Size(this.movie.width(), this.movie.height());
    }

    @Override
    public int getDuration() {
        return this.totalDuration;
    }

    @Override
    public Bitmap drawFrame(boolean useTimestamp) {
        this.movie.draw(new Canvas(this.bitmap), 0.0f, 0.0f);
        return this.bitmap;
    }

    @Override
    public int getFrameDuration(int index) {
        // The last frame runs to the end of the segment: with stamps [0,10,20] and segmentDuration
        // 30, index 2 lasts 30+0-20 = 10 ms.
        if (index == getFrameCount() - 1) {
            return (this.segmentDuration + this.timeStamps.get(0).intValue()) - this.timeStamps.get(index).intValue();
        }
        return this.timeStamps.get(index + 1).intValue() - this.timeStamps.get(index).intValue();
    }

    @Override
    public int getTimeStamp(int index) {
        return this.timeStamps.get(index).intValue();
    }

    @Override
    public ArrayList<Integer> getTimeStamps() {
        // Returns a copy of the full list regardless of any range, so changes to the result leave
        // the decoder unaffected.
        return new ArrayList<>(this.originTimeStamps);
    }

    @Override
    public int getFrameCount() {
        return this.timeStamps.size();
    }

    @Override
    public void setRange(int fromMs, int toMs) {
        int fromMs2 = Math.min(fromMs, toMs);
        int toMs2 = Math.max(fromMs, toMs);
        // Start one frame before the first timestamp that lies after the range start
        Iterator<Integer> forward = this.originTimeStamps.iterator();
        int firstLaterIndex = 0;
        while (true) {
            if (!forward.hasNext()) {
                firstLaterIndex = this.originTimeStamps.size();
                break;
            }
            if (forward.next().intValue() > fromMs2) {
                break;
            }
            firstLaterIndex++;
        }
        // fromIndex is the last stamp not after the range start; with stamps [0,10,20,30,40] and
        // range 15..35 it is 1.
        int fromIndex = (-1) + firstLaterIndex;
        ArrayList arrayList = this.originTimeStamps;
        ListIterator iter = arrayList.listIterator(arrayList.size());
        while (true) {
            if (iter.hasPrevious()) {
                if (((Number) iter.previous()).intValue() < toMs2) {
                    break;
                }
            } else {
                iter = null;
                break;
            }
        }
        ListIterator iter2 = iter;
        // After previous(), nextIndex gives the index of the last stamp before the range end, 3 in
        // the same example, or -1 if there is none.
        int toIndex = iter2 != null ? iter2.nextIndex() : -1;
        // The window keeps at least the start stamp; in the example it is [10,20,30].
        List<Integer> subList = this.originTimeStamps.subList(fromIndex, toIndex <= fromIndex ? fromIndex + 1 : toIndex + 1);
        Intrinsics.checkNotNullExpressionValue(subList, "originTimeStamps.subList\u2026ndex else startIndex + 1)");
        this.timeStamps = subList;
        // The window ends at the stamp after toIndex, or at totalDuration when toIndex is the last
        // stamp; in the example 40-10 = 30.
        this.segmentDuration = (toIndex == this.originTimeStamps.size() + -1 ? this.totalDuration : this.originTimeStamps.get(toIndex + 1).intValue()) - this.originTimeStamps.get(fromIndex).intValue();
    }

    @Override
    public void seekTo(int timeMs) {
        this.movie.setTime(timeMs);
    }
}
