/*
 * Starts a drag-to-reorder of a row in the merge list as soon as a finger touches it, through the
 * adapter's touch helper. It returns false, so the touch is not consumed and the row still gets
 * its normal touch handling.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvatro.mediaeditor.view.MergeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DragTouchListener implements View.OnTouchListener {
    public final MergeFragment.GifListAdapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final MergeFragment fragment;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MergeFragment mergeFragment = this.fragment;
        MergeFragment.GifListAdapter gifListAdapter = this.adapter;
        RecyclerView.ViewHolder viewHolder = this.holder;
        Intrinsics.checkNotNullParameter(mergeFragment, "this$0");
        Intrinsics.checkNotNullParameter(gifListAdapter, "this$1");
        Intrinsics.checkNotNullParameter(viewHolder, "$holder");
        // Action 0 is ACTION_DOWN; a drag only begins when the fragment's gif list is not empty.
        if (mergeFragment.gifs.size() > 0 && motionEvent.getActionMasked() == 0) {
            gifListAdapter.touchHelper.startDrag(viewHolder);
        }
        return false;
    }

    public DragTouchListener(MergeFragment mergeFragment, MergeFragment.GifListAdapter gifListAdapter, RecyclerView.ViewHolder viewHolder) {
        this.fragment = mergeFragment;
        this.adapter = gifListAdapter;
        this.holder = viewHolder;
    }
}
