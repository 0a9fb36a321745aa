/*
 * One-shot RecyclerView touch interceptor that lets events pass until a finger lifts. On that
 * ACTION_UP it detaches itself and returns true, so the lifted touch is intercepted rather than
 * passed on to the list's children.
 */
package com.zalvatro.storage.view;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class TouchDismissListener implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv,
                                         @NonNull MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // remove this listener on finger up, then consume the touch event
            rv.removeOnItemTouchListener(this);
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
