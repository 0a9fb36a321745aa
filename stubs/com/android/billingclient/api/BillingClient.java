// Stand-in for Google Play Billing's BillingClient (Play cannot run here): it connects at once,
// answers unpaid (no purchases), lists the subscriptions of its own small catalogue, and ends
// every purchase flow without payment.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The products this stand-in sells: product id, type, title, description, price, micros, period. */
    private static final String[][] CATALOGUE = {
            {"omnigif_premium_quarterly", SkuType.SUBS, "Premium (3 months)",
                    "Premium features, renewed every 3 months", "$1.99", "1990000", "P3M"},
            {"omnigif_premium_yearly", SkuType.SUBS, "Premium (1 year)",
                    "Premium features, renewed every year", "$5.99", "5990000", "P1Y"},
    };

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return connected;
    }

    /** Nothing has ever been paid here, so the list of purchases is always empty. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!connected) {
            responseListener.onQueryPurchasesResponse(disconnected(), Collections.<Purchase>emptyList());
            return;
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                new ArrayList<Purchase>());
    }

    /** Answers the requested ids of the given type that the catalogue holds, in the order asked. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String id : params.getSkusList()) {
            for (String[] product : CATALOGUE) {
                if (product[0].equals(id) && product[1].equals(params.getSkuType())) {
                    details.add(toSkuDetails(product));
                }
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * The flow starts, but no payment can be made here: the purchases listener is told, on the
     * main thread, that it ended without a purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        final BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED,
                "Billing stand-in: no payment is possible here, the flow ended unpaid");
        mainHandler.post(() -> listener.onPurchasesUpdated(result, null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** No purchase of this stand-in exists, so there is nothing to acknowledge. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED,
                "Billing stand-in: unknown purchase token " + params.getPurchaseToken()));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing stand-in: not connected");
    }

    private static SkuDetails toSkuDetails(String[] product) {
        try {
            org.json.JSONObject json = new org.json.JSONObject()
                    .put("productId", product[0])
                    .put("type", product[1])
                    .put("title", product[2])
                    .put("description", product[3])
                    .put("price", product[4])
                    .put("price_amount_micros", Long.parseLong(product[5]))
                    .put("price_currency_code", "USD")
                    .put("subscriptionPeriod", product[6]);
            return new SkuDetails(json.toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
