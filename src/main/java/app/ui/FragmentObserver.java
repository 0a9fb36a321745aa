/*
 * Observes live data for the frame editor, with mode picking which stream one instance handles.
 * Mode 0 shows or hides a progress indicator with a cancel action, and mode 1 replaces the
 * adapter's frames and recomputes grid cell size from the media aspect ratio. Mode 2 refreshes the
 * list and the floating button's visibility, and any other mode shows the emitted error text in a
 * snackbar.
 */
package app.ui;

import android.util.Log;
import android.util.Size;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.ArrayList;

import app.edit.ActionClickListener;
import app.viewer.SnackbarBaseFragment;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentObserver implements Observer {
    public final int mode;
    public final FrameEditFragment owner;

    @Override
    public final void onChanged(Object obj) {
        switch (this.mode) {
            case 0:
                Boolean processing = (Boolean) obj;
                FrameEditFragment frameEditFragment = this.owner;
                int i = FrameEditFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(frameEditFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(processing, "processing");
                frameEditFragment.showProgress(processing, R.string.processing, frameEditFragment.getString(R.string.cancel), new ActionClickListener(frameEditFragment));
                return;
            case 1:
                ArrayList frames = (ArrayList) obj;
                FrameEditFragment frameEditFragment2 = this.owner;
                int i2 = FrameEditFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(frameEditFragment2, "this$0");
                // 0 is VISIBLE and 8 is GONE, so the empty view shows only when there are no
                // frames.
                frameEditFragment2.getBinding().emptyView.setVisibility(frames.isEmpty() ? 0 : 8);
                FrameEditFragment.FrameAdapter frameAdapter = frameEditFragment2.adapter;
                frameAdapter.frames = frames;
                Size mediaSize = frameEditFragment2.getModel().sourceSize;
                // Usable width is the recycler width minus its left and right padding.
                int paddingRight = (frameEditFragment2.getBinding().projectRecycler.getWidth() - frameEditFragment2.getBinding().projectRecycler.getPaddingLeft()) - frameEditFragment2.getBinding().projectRecycler.getPaddingRight();
                Size b;
                // Before layout the width is 0, and a source side of 0 would divide by zero, so
                // both cases give a 0 by 0 item.
                if (paddingRight <= 0 || mediaSize.getWidth() <= 0 || mediaSize.getHeight() <= 0) {
                    b = new Size(0, 0);
                } else {
                    int columnWidth = paddingRight / frameEditFragment2.getGridColumns();
                    // Height keeps the source aspect ratio: with usable width 1000 and 4 columns,
                    // a 320 by 240 source gives a 250 by 187 cell after integer division.
                    int itemHeight = mediaSize.getHeight() * columnWidth / mediaSize.getWidth();
                    Log.d("XXX", "calculateItemViewSize: parentW = " + paddingRight + " w=" + columnWidth + " h=" + itemHeight + " ");
                    b = new Size(columnWidth, itemHeight);
                }
                frameAdapter.itemSize = b;
                frameEditFragment2.adapter.notifyDataSetChanged();
                return;
            case 2:
                ArrayList frames2 = (ArrayList) obj;
                FrameEditFragment frameEditFragment3 = this.owner;
                int i3 = FrameEditFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(frameEditFragment3, "this$0");
                frameEditFragment3.adapter.notifyDataSetChanged();
                // The button is shown or hidden by whether the model reports a pending update.
                frameEditFragment3.animateFabVisibility(frameEditFragment3.getModel().needsUpdate());
                return;
            default:
                String err = (String) obj;
                BaseRecyclerFragment baseRecyclerFragment = this.owner;
                int i4 = FrameEditFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(baseRecyclerFragment, "this$0");
                FrameLayout frameLayout = baseRecyclerFragment.getBinding().rootView;
                Intrinsics.checkNotNullExpressionValue(frameLayout, "binding.root");
                Intrinsics.checkNotNullExpressionValue(err, "err");
                SnackbarBaseFragment.showSnackbarWithDefaults(baseRecyclerFragment, frameLayout, err, 0, null, null, null, true, 60, null);
                return;
        }
    }

    public FragmentObserver(FrameEditFragment frameEditFragment, int i) {
        this.mode = i;
        this.owner = frameEditFragment;
    }
}
