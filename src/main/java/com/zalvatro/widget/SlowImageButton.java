/*
 * Ignores image button clicks that come within 500 ms of the last accepted one and otherwise
 * clicks normally.
 */
package com.zalvatro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageButton;

@SuppressLint("AppCompatCustomView")
public final class SlowImageButton  extends AppCompatImageButton {
    public long lastClickTime;

    public SlowImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean performClick() {
        long now = System.currentTimeMillis();
        long deltaTime = now-this.lastClickTime;
        // Rejected clicks leave lastClickTime unchanged, so rapid tapping does not extend the
        // window. A tap 600 ms after the last accepted one goes through.
        if (deltaTime<500L) {
            Log.d("SlowImageButton",
                    "Do NOT perform excessive click, last click was "+deltaTime+" ms ago.");
            // Returning true reports the click as handled even though no listener runs.
            return true;
        } else {
            this.lastClickTime = now;
            return super.performClick();
        }
    }
}
