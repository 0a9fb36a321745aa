package app.encode;

import android.content.Context;
import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A source of the frames to export: the frames between startTime and endTime (ms), taken no
 * closer than interval ms apart, are handed one by one to a callback.
 */
public abstract class BitmapProvider {
    public final Context context;
    public final long startTime;
    public final long endTime;
    public final int interval;

    public BitmapProvider(Context context, long startTime, long endTime, int interval) {
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.interval = interval;
    }

    public abstract void extractFrames(Function1<? super Bitmap, Unit> frameCallback);

    /** Hands every frame of the range to the callback, in order. */
    @SuppressWarnings("unchecked")
    public final void forEachFrame(Function1 frameCallback) {
        extractFrames((Function1<? super Bitmap, Unit>) frameCallback);
    }
}
