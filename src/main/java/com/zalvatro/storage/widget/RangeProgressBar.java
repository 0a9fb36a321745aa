/*
 * Adds a small dot that marks a progress value on top of a range slider that also has RangeBar's
 * touch damping. setProgress stores the value and schedules a redraw, and onDraw converts that
 * value to a position along the track.
 */
package com.zalvatro.storage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import java.util.Iterator;
import java.util.List;

public final class RangeProgressBar extends RangeBar {
    public static final Companion Companion=new Companion();
    private float value=0;
    /**
     * Flag 1 turns on anti-aliasing. The color set in the constructor is opaque white.
     */
    private final Paint paint=new Paint(1);
    private static final String TAG="RangeBar";
    public RangeProgressBar(@NonNull Context context) {
        this(context, null, 0);
    }

    public RangeProgressBar(@NonNull Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeProgressBar(@NonNull Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint.setColor(-1);
    }

    private final boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == 1;
    }

    private final float normalizeValue(float n) {
        // Maps a value to its 0..1 fraction of the slider range, mirrored for right-to-left
        // layouts so that the dot follows the track direction.
        float v = (n-getValueFrom()) / (getValueTo()-getValueFrom());
        return this.isRtl() ? 1 - v : v;
    }

    @Override
    public void onDraw( Canvas canvas) {
        // Draw nothing while any thumb value lies outside the value range
        List<Float> values=getValues();
        Iterator<Float> i=values.iterator();
        while(i.hasNext()) {
            float v = i.next();
            if ((v<getValueFrom())||(v>getValueTo())) {
                return;
            }
        }
        super.onDraw(canvas);
        float w = getThumbRadius() / 2;
        float p = getTrackSidePadding();
        // Example: a range of 0..100, progress 25, track width 400 and side padding 20 give x =
        // 0.25*400+20 = 120, or 320 in right-to-left.
        canvas.drawCircle((normalizeValue(value)*getTrackWidth())+p,
                (getBottom()-getTop())/2, w, this.paint);
    }

    public final void setProgress(float v) {
        // Out-of-range values are logged and dropped, so the stored progress keeps its previous
        // value.
        if ((v<getValueFrom()) || (v>getValueTo())) {
            Log.e("RangeBar",
                    "Ignore setting progress "+v+" is out of value range ["+getValueFrom()+", "+getValueTo()+
                            ']');
            return;
        }
        this.value = v;
        // The redraw is queued through post rather than done in place, so it runs from the view's
        // message queue after this call returns.
        post(() -> invalidate());
    }

    public static final class Companion {
        private Companion() {}
    }
}
