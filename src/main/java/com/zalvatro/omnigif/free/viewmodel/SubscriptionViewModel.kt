/*
 * Fetches subscription products and the user's current purchases from SubscriptionManager on a
 * background coroutine. It exposes the results as plain lists, with a LiveData loading flag.
 * refresh() rebuilds skuDetails from the two product IDs plus one locally built entry, then
 * rebuilds purchasedSkus from the returned purchases. hasPurchases and hasPurchasedSku only read
 * that list. Because the lists are filled off the main thread, callers should wait for loading to
 * turn false before reading them.
 */
package com.zalvatro.omnigif.free.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import billing.SubscriptionManager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dalvenor.huangwei.gifviewerfree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubscriptionViewModel(
    private val app: Application
) :
    AndroidViewModel(app) {
    val loading = MutableLiveData<Boolean>()
    val skuDetails: ArrayList<SkuDetails> = ArrayList()
    private val billingClient = SubscriptionManager.getInstance(app)
    val purchasedSkus: ArrayList<String> = ArrayList()

    fun refresh() {
        CoroutineScope(Dispatchers.IO).launch {
            // postValue is used because this runs on an IO thread, where LiveData.setValue would
            // throw.
            loading.postValue(true)
            val sku = listOf("omnigif_premium_quarterly", "omnigif_premium_yearly")
            val skulList = billingClient.updateSkuDetails(sku)
            // Clearing first keeps repeated refresh calls from stacking duplicate entries.
            skuDetails.clear()
            skuDetails.addAll(
                skulList
            )

            // Placeholder entry that advertises the separate PRO app
            skuDetails.add(
                SkuDetails(
                    "{\"productId\":\"omnigif_pro\",\"type\":\"subs\",\"price\":\"$$$$$\",\"price_amount_micros\":9999999,\"price_currency_code\":\"USD\",\"title\":\"OmniGIF PRO\",\"description\":\"${app.getString(
                        R.string.promotion_pro_app
                    )}\",\"subscriptionPeriod\":\"P1Y\",\"skuDetailsToken\":\"n/a\"}"
                )
            )

            val purchases: ArrayList<Purchase> = billingClient.updateSubscriptions()
            purchasedSkus.clear()
            // A purchase can carry several SKUs, and each one is added.
            for (purchase in purchases) {
                val skus = purchase.skus
                for (s in skus) {
                    purchasedSkus.add(s)
                }
            }

            loading.postValue(false)
        }
    }

    fun hasPurchases(): Boolean {
        return !purchasedSkus.isEmpty()
    }

    fun hasPurchasedSku(sku: String): Boolean {
        // This is true if any entry matches exactly, so ["omnigif_premium_yearly"] queried with
        // "omnigif_premium_quarterly" gives false.
        return !purchasedSkus.filter { it == sku }.isEmpty()
    }
}
