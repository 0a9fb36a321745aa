/*
 * Single-row RecyclerView footer that shows either a load button or a spinning indicator,
 * depending on the loading flag. The footer view is inflated in the first onCreateViewHolder, and
 * its button and indicator are kept in fields. setLoading records the flag and redraws only once
 * that view exists, and the inflation step calls updateLoadingState itself, so a flag set earlier
 * is still applied.
 */
package app.viewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenor.huangwei.gifviewerfree.R;

import app.ui.ClickDispatcher;

public final class LoadFooter {
    public final FooterAdapter adapter = new FooterAdapter();
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onLoadMore;
    public View footerView;
    public ImageView loadIndicator;
    /**
     * Last requested state, kept even while no view exists so that it can be applied at inflation.
     */
    public boolean loading;
    public ImageButton loadButton;
    public ViewPropertyAnimator animator;

    public LoadFooter(kotlin.jvm.functions.Function0<kotlin.Unit> onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        if (footerView == null) {
            return;
        }
        updateLoadingState();
    }

    /**
     * Requires the button and indicator fields, which are set only in onCreateViewHolder; calling
     * this earlier throws the uninitialized property exception.
     */
    public final void updateLoadingState() {
        if (loading) {
            ImageButton button = loadButton;
            if (button == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loadButton");
                throw null;
            }
            button.setVisibility(View.INVISIBLE);
            ImageView indicator = loadIndicator;
            if (indicator == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loadIndicator");
                throw null;
            }
            indicator.setVisibility(View.VISIBLE);
            ImageView spinningIndicator = loadIndicator;
            if (spinningIndicator == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loadIndicator");
                throw null;
            }
            // Effectively endless spin while loading
            ViewPropertyAnimator spin = spinningIndicator.animate().rotationBy(360000.0F)
                    .setInterpolator(new LinearInterpolator()).setDuration(1000000L);
            // The spin above turns 360000 degrees in 1,000,000 ms at linear speed: one turn per
            // second for 1000 turns, about 16.7 minutes. It is kept so the other branch can cancel
            // it.
            animator = spin;
            if (spin != null) {
                spin.start();
            }
        } else {
            // Cancelled first, so the rotation stops before the indicator is hidden and the button
            // is shown again.
            ViewPropertyAnimator spin = animator;
            if (spin != null) {
                spin.cancel();
            }
            animator = null;
            ImageView indicator = loadIndicator;
            if (indicator == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loadIndicator");
                throw null;
            }
            indicator.clearAnimation();
            ImageView hiddenIndicator = loadIndicator;
            if (hiddenIndicator == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loadIndicator");
                throw null;
            }
            hiddenIndicator.setVisibility(View.INVISIBLE);
            ImageButton button = loadButton;
            if (button == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loadButton");
                throw null;
            }
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always reports exactly one item; the row's content is driven by LoadFooter's fields, not by
     * binding.
     */
    public final class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
            View view = footerView;
            // Inflates only on the first call; later calls reuse the same footer view for the new
            // holder.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View inflated = inflater.inflate(R.layout.refresh_list_footer, parent, false);
                View indicatorView = inflated.findViewById(R.id.listFooterLoading);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(indicatorView, "it.findViewById(R.id.listFooterLoading)");
                loadIndicator = (ImageView) indicatorView;
                View buttonView = inflated.findViewById(R.id.listFooterBtnLoad);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(buttonView, "it.findViewById(R.id.listFooterBtnLoad)");
                ImageButton imageButton = (ImageButton) buttonView;
                loadButton = imageButton;
                imageButton.setOnClickListener(new ClickDispatcher(LoadFooter.this));
                footerView = inflated;
                // Applies any loading flag set before inflation, since setLoading returned early
                // while footerView was null.
                updateLoadingState();
                view = footerView;
                kotlin.jvm.internal.Intrinsics.checkNotNull(view);
            }
            return new FooterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        }

        public final class FooterViewHolder extends RecyclerView.ViewHolder {
            public final View view;

            public FooterViewHolder(View view) {
                super(view);
                this.view = view;
            }
        }
    }
}
