/*
 * Observes merge screen live data, with kind choosing the stream. Kind 0 appends newly picked
 * items to the fragment's list, refreshes the adapter, and shows the floating button and hides the
 * empty view only once two or more items exist. Other kinds show or hide progress with a cancel
 * action built from the fragment.
 */
package app.ui;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvatro.mediaeditor.view.MergeFragment;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MergeObserver implements Observer {
    public final int kind;
    public final MergeFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                List it = (List) obj;
                MergeFragment mergeFragment = this.fragment;
                int i = MergeFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(mergeFragment, "this$0");
                // Items are appended rather than replaced, so each emission adds to the list
                // already shown.
                mergeFragment.gifs.addAll(it);
                RecyclerView.Adapter adapter = mergeFragment.listAdapter;
                // The adapter must be set before data arrives, or this throws.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
                    throw null;
                }
                // Both checks mean two or more items: a single item keeps the button hidden and
                // the empty view visible (8 is GONE, 0 is VISIBLE).
                mergeFragment.animateFabVisibility(mergeFragment.gifs.size() > 1);
                boolean z = mergeFragment.gifs.size() >= 2;
                mergeFragment.getBinding().emptyView.setVisibility(z ? 8 : 0);
                return;
            default:
                Boolean result = (Boolean) obj;
                MergeFragment mergeFragment2 = this.fragment;
                int i2 = MergeFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(mergeFragment2, "this$0");
                Intrinsics.checkNotNullExpressionValue(result, "processing");
                mergeFragment2.showProgress(result, R.string.processing, mergeFragment2.getString(R.string.cancel), new MergeDialogClickListener(mergeFragment2, 1));
                return;
        }
    }

    public MergeObserver(MergeFragment mergeFragment, int i) {
        this.kind = i;
        this.fragment = mergeFragment;
    }
}
