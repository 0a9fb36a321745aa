/*
 * Keeps an in-memory list of verified subscription purchases in step with the billing client. The
 * connection opens when getInstance first builds the instance. A successful setup queries
 * subscriptions, and both that query and purchase-flow updates go through processPurchases, which
 * verifies, acknowledges and rebuilds the list that hasActivePurchases reads. Failed setups and
 * disconnects are retried on the main looper with a delay that doubles up to fifteen minutes and
 * resets after a good connection.
 */
package billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import java.io.IOException
import kotlin.math.min

class SubscriptionManager private constructor(context: Context) :
    PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {
    /**
     * Cleared at the start of each processPurchases and updateSubscriptions call, then refilled
     * only with verified PURCHASED entries.
     */
    private val purchases = ArrayList<Purchase>()
    /**
     * Built with this object as the purchases-updated listener; pending purchases are enabled, and
     * processPurchases skips them until their state becomes PURCHASED.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build()
    private var retryDelayMs = 1000L
    private var lastConnectTime = System.currentTimeMillis()

    init {
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        // A good setup resets the backoff and asks for current subscriptions; the answer comes
        // back through onQueryPurchasesResponse.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            retryDelayMs = 1000L
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this)
            Log.d(TAG, "Request to update subscription state")
        } else {
            scheduleReconnect()
        }
    }

    override fun onBillingServiceDisconnected() {
        scheduleReconnect()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Only an OK result with a non-null list changes the cache; cancellations and errors are
        // logged and leave the previous list as it was.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    processPurchases(purchases)
                    Log.d(TAG, "Purchases state updated")
                } else {
                    Log.d(TAG, "Null Purchase List Returned from OK response!")
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Log.e(
                    TAG,
                    "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys."
                )
            }
            else -> {
                // Handle any other error codes.
                Log.d(
                    TAG,
                    "BillingResult [${billingResult.responseCode}]: ${billingResult.debugMessage}"
                )
            }
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        // A failed query leaves the cache untouched, so hasActivePurchases keeps the last
        // successful result.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                processPurchases(purchases)
            }
            else -> {
                Log.e(TAG, "Problem getting subscriptions: ${billingResult.debugMessage}")
            }
        }
        Log.d(TAG, "Refreshing purchases finished.")
    }

    fun scheduleReconnect() {
        // The task is posted with the current delay before doubling, so retries wait 1 s, 2 s, 4 s
        // and so on; after 512 s the next doubling gives 1,024,000 ms, which the cap trims to
        // 900,000 ms.
        mainHandler.postDelayed(Retry(this), retryDelayMs)
        retryDelayMs = min(retryDelayMs * 2, 15L * 60 * 1000)
    }

    fun hasActivePurchases() = purchases.isNotEmpty()

    suspend fun updateSubscriptions(): ArrayList<Purchase> {
        val result = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
        val purchases = ArrayList<Purchase>()
        // The cache is cleared before the result is checked, so a non-OK response leaves both the
        // returned list and hasActivePurchases empty.
        this.purchases.clear()
        if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) return purchases
        // Only PURCHASED entries that pass verifyPurchase are kept, in both the returned list and
        // the cache; this path sends no acknowledgement.
        for (purchase in result.purchasesList) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (verifyPurchase(purchase)) {
                    purchases += purchase
                    this.purchases += purchase
                }
            }
        }
        return purchases
    }

    fun processPurchases(purchases: List<Purchase>) {
        this.purchases.clear()
        val signatureCorrect = { purchase: Purchase ->
            verifyPurchase(purchase).also { verified ->
                if (!verified) Log.e(TAG, "Signature verification failed.")
            }
        }
        for (purchase in purchases) {
            // Any state other than PURCHASED, such as pending, is logged and left out of the
            // cache.
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    // Unverified purchases are neither acknowledged nor cached.
                    if (!signatureCorrect(purchase)) continue

                    // The purchase joins the cache at once, without waiting for
                    // AcknowledgeCallback, which only logs the outcome.
                    if (!purchase.isAcknowledged) {
                        val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                        billingClient.acknowledgePurchase(params.build(), AcknowledgeCallback(purchase))
                    }
                    this.purchases += purchase
                }
                else -> Log.d(TAG, "Process state = ${purchase.purchaseState}, ignore. ")
            }
        }
    }

    /**
     * Returns details for the requested subscription ids, or an empty list when the response is
     * not OK or carries no details; failure codes are only logged.
     */
    suspend fun updateSkuDetails(idList: List<String>): List<SkuDetails> {
        val params = SkuDetailsParams.newBuilder().run {
            setType(BillingClient.SkuType.SUBS).setSkusList(idList)
            // Log.d runs first and let then builds the params, so the run block yields the built
            // SkuDetailsParams.
            Log.d(TAG, "Request to update sku details").let { build() }
        }

        val (billingResult, skuDetailsList) = billingClient.querySkuDetails(params)
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        var result = mutableListOf<SkuDetails>()
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.i(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
                if (skuDetailsList.isNullOrEmpty()) {
                    Log.e(
                        TAG,
                        "onSkuDetailsResponse: Found null or empty SkuDetails. " +
                                "Check to see if the SKUs you requested are correctly published " +
                                "in the Google Play Console."
                    )
                } else {
                    for (skuDetails in skuDetailsList) {
                        result += skuDetails
                        Log.d(TAG, "SKU: ${skuDetails.originalJson}")
                    }
                }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR ->
                Log.e(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            BillingClient.BillingResponseCode.USER_CANCELED ->
                Log.i(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            // These response codes are not expected.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED ->
                Log.wtf(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            else -> {
                Log.wtf(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            }
        }
        return result
    }

    /**
     * True only when the original JSON, the signature and BillingSecurity.publicKey are all
     * non-empty and the signature check passes; an IOException while building the key yields
     * false.
     */
    fun verifyPurchase(purchase: Purchase): Boolean {
        val signedData = purchase.originalJson
        val signature = purchase.signature
        val base64PublicKey = BillingSecurity.publicKey
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
            try {
                val generatedKey = BillingSecurity.generatePublicKey(base64PublicKey)
                return BillingSecurity.verifySignature(generatedKey, signedData, signature)
            } catch (e: IOException) {
                Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.message)
                return false
            }
        }
        Log.w("IABUtil/Security", "Purchase verification failed: missing data.")
        return false
    }

    companion object InstanceHolder {
        private const val TAG = "SubscriptionManager"

        /**
         * Volatile so a thread reading a non-null instance outside the lock sees a fully built
         * object.
         */
        @Volatile
        private var instance: SubscriptionManager? = null

        /**
         * Shared by every Retry, so reconnect attempts start on the main looper.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        fun getInstance(context: Context): SubscriptionManager {
            // The second null check inside the lock stops two racing callers from building two
            // clients; only the first caller's context is used.
            return instance ?: synchronized(this) {
                instance ?: SubscriptionManager(context).also { instance = it }
            }
        }

        private class Retry(private val manager: SubscriptionManager) : Runnable {
            override fun run() {
                // Uses the manager as state listener, so the result loops back into
                // onBillingSetupFinished, and another failure schedules the next retry.
                manager.billingClient.startConnection(manager)
            }
        }

        private class AcknowledgeCallback(private val purchase: Purchase) :
            AcknowledgePurchaseResponseListener {
            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Purchase confirmed.")
                } else {
                    Log.d(TAG, "Failed to confirm: ${billingResult.debugMessage}")
                }
            }
        }
    }

}
