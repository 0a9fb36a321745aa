package app.subscription

import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.SkuDetails
import com.zalvatro.omnigif.free.view.SubscriptionFragment

/**
 * Positive button of the "another subscription exists" message: opens Google Play's subscription
 * page for the subscription already held (the one that is not skuDetails), so the user can cancel
 * it there before switching. Failures to start that activity are ignored.
 */
class CancelListener(
    private val fragment: SubscriptionFragment,
    private val skuDetails: SkuDetails
) : () -> Unit {
    override fun invoke() {
        val existing = fragment.viewModel.purchasedSkus.firstOrNull { it != skuDetails.sku }
        val packageName = fragment.requireContext().packageName
        try {
            fragment.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(
                    "https://play.google.com/store/account/subscriptions?package=$packageName" +
                            (existing?.let { "&sku=$it" } ?: "")
                )
                setPackage("com.android.vending")
            })
        } catch (anfe: Exception) {
        }
    }
}
