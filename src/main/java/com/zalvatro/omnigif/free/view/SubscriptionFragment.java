/*
 * Lists the purchasable products and starts a purchase for a chosen one. The view model, created
 * lazily in this fragment's own ViewModelStore, supplies SkuDetails, purchased state and a loading
 * flag; SkuAdapter reads these on each bind and count. A LoadFooter appended through a
 * ConcatAdapter requests refreshes, and the list is also refreshed on every onResume. Purchases go
 * through SubscriptionManager's billing client with the hosting activity.
 */
package com.zalvatro.omnigif.free.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.zalvatro.omnigif.free.viewmodel.SubscriptionViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import billing.SubscriptionManager;
import app.format.InsetsListener;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import app.viewer.LoadFooter;
import app.edit.DispatchClickListener;
import app.ui.LiveDataObserver;

public final class SubscriptionFragment extends Fragment {

    private final Lazy viewModel;

    public final SkuAdapter skuAdapter;

    public final LoadFooter refreshHelper;

    public SubscriptionFragment() {
        FragmentProvider ownerProducer = new FragmentProvider(this);
        // The store comes from this fragment itself via FragmentProvider, so the view model lives
        // as long as the fragment and is not shared with the activity; the null factory producer
        // means the default factory is used, with the fragment's default creation extras.
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(SubscriptionViewModel.class),
                new ViewModelStoreProvider(ownerProducer), () -> getDefaultViewModelCreationExtras(), null);
        skuAdapter = new SkuAdapter();
        // The footer's callback asks the view model to refresh; it returns Unit to satisfy the
        // Kotlin function type.
        refreshHelper = new LoadFooter(() -> {
            getViewModel().refresh();
            return Unit.INSTANCE;
        });
    }

    public final SubscriptionViewModel getViewModel() {
        return (SubscriptionViewModel) viewModel.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView skuListView = (RecyclerView) view.findViewById(R.id.skuList);
        Rect addPadding = new Rect(0, -1, 0, 0);
        ViewCompat.setOnApplyWindowInsetsListener(skuListView, new InsetsListener(addPadding, false));
        skuListView.setLayoutManager(new LinearLayoutManager(skuListView.getContext()));
        // ConcatAdapter places the footer rows after all SKU rows.
        skuListView.setAdapter(new ConcatAdapter(skuAdapter, refreshHelper.adapter));

        // Bound to the view lifecycle owner, so the observer is dropped when the view is destroyed
        // and added again on each onViewCreated.
        getViewModel().getLoading().observe(getViewLifecycleOwner(), new LiveDataObserver(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment and its refreshHelper outlive the view, so the footer's loading state is
        // cleared when the view goes away.
        refreshHelper.setLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, including after returning from the billing screen,
        // so prices and purchased marks are reloaded.
        getViewModel().refresh();
    }

    public final class SkuViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;
        public final TextView priceView;
        public final TextView titleView;
        public final ImageView subscribedView;

        /**
         * Reassigned in every bind so it matches the row the recycled holder currently shows.
         */
        public SkuDetails skuDetails;

        public SkuViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.sku_icon);
            priceView = (TextView) view.findViewById(R.id.sku_price);
            titleView = (TextView) view.findViewById(R.id.sku_title);
            subscribedView = (ImageView) view.findViewById(R.id.sku_subscribed);
            // One listener per holder, made once at creation; it receives the holder itself, not a
            // fixed position.
            view.setOnClickListener(new DispatchClickListener(SubscriptionFragment.this, this));
        }
    }

    /**
     * Maps a product ID to its icon; for example, "omnigif_premium_yearly" gives ic_price_tag_2,
     * and any unknown ID falls back to ic_price_tag_3.
     */
    private static int getIcon(String productID) {
        switch (productID) {
            case "omnigif_pro":
                return R.drawable.gif_icon_round_blue;
            case "omnigif_premium_quarterly":
                return R.drawable.ic_price_tag_1;
            case "omnigif_premium_yearly":
                return R.drawable.ic_price_tag_2;
            default:
                return R.drawable.ic_price_tag_3;
        }
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached; the purchase
     * outcome is not handled in this method.
     */
    public final void launchPurchase(SkuDetails skuDetails) {
        SubscriptionManager subscriptionManager = SubscriptionManager.InstanceHolder.getInstance(requireContext());
        subscriptionManager.getBillingClient().launchBillingFlow(
                requireActivity(),
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        );
    }

    public final class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> {

        @Override
        public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_layout, parent, false /* attachToRoot */);
            return new SkuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SkuViewHolder holder, int position) {
            // Indexes straight into the view model's list, the same list getItemCount measures, so
            // position stays in range only while both see the same list.
            SkuDetails skuDetails = (SkuDetails) getViewModel().getSkuDetails().get(position);
            holder.skuDetails = skuDetails;

            // The description is preferred; the title is used when the description is empty or
            // only whitespace.
            String title = skuDetails.getDescription();
            if (StringsKt.isBlank(title)) {
                title = skuDetails.getTitle();
            }
            holder.titleView.setText(title);
            holder.priceView.setText(skuDetails.getPrice());

            holder.iconView.setImageResource(getIcon(skuDetails.getSku()));
            // Set both ways because holders are recycled and could otherwise keep a previous row's
            // checkmark.
            holder.subscribedView.setVisibility(
                    getViewModel().hasPurchasedSku(skuDetails.getSku()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // No copy is kept, so the count always reflects the view model's current list.
            return getViewModel().getSkuDetails().size();
        }
    }
}
