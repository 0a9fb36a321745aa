/*
 * Ignores clicks that come within 500 ms of the last accepted click and otherwise clicks normally.
 */
package com.zalvatro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

@SuppressLint("AppCompatCustomView")
public final class SlowButton  extends AppCompatButton {
    public long lastClickTime;

    public SlowButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean performClick() {
        long now = System.currentTimeMillis();
        long deltaTime = now-this.lastClickTime;
        // Only accepted clicks update lastClickTime. A click at 1000 ms is accepted, one at 1300
        // ms is ignored and one at 1600 ms is accepted again.
        if (deltaTime < 500L) {
            Log.d("SlowButton",
                    "Do NOT perform excessive click, last click was "+deltaTime+" ms ago.");
            // Returning true reports the click as handled even though no listener runs.
            return true;
        } else {
            this.lastClickTime = now;
            return super.performClick();
        }
    }
}
