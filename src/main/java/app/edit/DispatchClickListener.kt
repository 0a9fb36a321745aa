/*
 * Packs several click handlers into one View.OnClickListener. Each public constructor stores a
 * fixed kind code with its two arguments, and onClick casts the arguments back according to that
 * code. The kinds switch an editor tab, handle a tap on a subscription SKU, pass an adapter
 * position to a callback, move a dialog's path up one folder, and remove a view from a pager
 * layout. The casts in onClick hold only because each kind code is set by exactly one constructor.
 */
package app.edit

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.subscription.CancelListener
import app.viewer.ItemViewHolder
import com.zalvatro.omnigif.free.view.SubscriptionFragment
import com.zalvatro.storage.view.ViewerPagerFragment
import com.zalvatro.storage.widget.BottomSheetAlert
import com.dalvenor.huangwei.gifviewerfree.R
import com.zalvatro.omnigif.free.view.SubscriptionFragment.SkuViewHolder
import kotlin.jvm.internal.Ref

/**
 * The fields first and second are typed Any, so their real types come only from whichever public
 * constructor chose the kind.
 */
class DispatchClickListener private constructor(private val kind: Int, private val first: Any,private val second: Any) : View.OnClickListener {
    constructor(first: SubscriptionFragment, second: SkuViewHolder) : this(1, first, second)
    /**
     * No branch in onClick matches kind 6, so this pair is handled by the else branch.
     */
    constructor(first: ViewerPagerFragment, second: View) : this(6, first, second)
    constructor(first: EditActivity, second: Int): this(0, first, second)
    constructor(first: (Int) -> Unit, second: RecyclerView.ViewHolder) : this(4, first, second)
    constructor(first: (Int)->Unit, second: ItemViewHolder):this(3, first, second)
    constructor(first: (RecyclerView.ViewHolder, Int) -> Unit, second: RecyclerView.ViewHolder): this(2, first, second)
    constructor(first: Ref.ObjectRef<String>, second: AlertDialog) : this(5, first, second)
    override fun onClick(view: View) {
        when (kind) {
            0 -> (first as EditActivity).toggleTab(second as Int, true)
            1 -> {
                with((first as SubscriptionFragment)) {
                    val skuDetails = (second as SkuViewHolder).skuDetails
                    // The fixed SKU id opens a store details page instead of a purchase. Otherwise
                    // an SKU that is already owned only gets a message about cancelling. Any other
                    // existing purchase gets a message with a CancelListener. Only an account with
                    // no purchases reaches launchPurchase.
                    if (skuDetails.sku == "omnigif_pro")
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.gifviewer")
                                setPackage("com.android.vending")
                            })
                        } catch (anfe: Exception) {}
                    else if (viewModel.hasPurchasedSku(skuDetails.sku))
                        BottomSheetAlert.showMessage(
                            requireContext(),
                            getString(R.string.subscription_cancel_in_googleplay)
                        )
                    else if (viewModel.hasPurchases())
                        BottomSheetAlert.showMessage(
                            requireContext(),
                            getString(R.string.subscription_have_other_existing_one),
                            CancelListener(this,skuDetails)
                        )
                    else launchPurchase(skuDetails)
                }
            }
            // The position is read at click time, so it is current, and it can be
            // RecyclerView.NO_POSITION (-1) if the item was removed.
            2 -> (first as ((RecyclerView.ViewHolder, Int) -> Unit))(second as RecyclerView.ViewHolder, (second as RecyclerView.ViewHolder).bindingAdapterPosition)
            3 -> (first as (Int) -> Unit).invoke((second as ItemViewHolder).bindingAdapterPosition)
            4 -> (first as (Int) -> Unit).invoke((second as RecyclerView.ViewHolder).bindingAdapterPosition)
            5 -> {
                // The ObjectRef is shared with its creator, so the parent path written here is
                // seen outside this listener as well.
                val path = first as Ref.ObjectRef<String>
                val dialog = second as AlertDialog
                // Drops the last segment in place, so "/sdcard/Pictures" becomes "/sdcard". Then
                // "/sdcard" becomes "", which the check below turns into "/". Clicking again at
                // "/" gives "" and then "/" again.
                path.element = (path.element as String).substringBeforeLast("/")
                // An empty parent means the root folder
                if ((path.element as String).isEmpty()) path.element = "/"
                // The dialog shows the updated path right away.
                dialog.setMessage(path.element as CharSequence)
            }
            else -> (first as ViewerPagerFragment).binding.layout.removeView(second as View)
        }
    }
}
