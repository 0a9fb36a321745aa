/*
 * Turns system window insets plus per-side dp offsets into view padding or margins. The
 * constructor's argument order picks the mode: (Rect, Boolean) sets padding and (Boolean, Rect)
 * sets margins. A negative side in the Rect leaves that side of the view as it is. After applying,
 * it returns the insets consumed or unchanged, depending on consumeInsets.
 */
package app.format

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

// Applies system window insets plus the given dp offsets as padding (mode 0) or as margins (mode 1).
class InsetsListener : OnApplyWindowInsetsListener
{
    // 0 means padding; any other value takes the margin branch, and only 1 is ever set.
    private val mode: Int
    // Sides are in dp and are converted to pixels on each call.
    private val insets:Rect
    private val consumeInsets:Boolean

    public constructor(insets: Rect, consumeInsets:Boolean):super()
    {
    	mode = 0
    	this.insets = insets
        this.consumeInsets = consumeInsets
    }
    public constructor(consumeInsets:Boolean, insets: Rect):super()
    {
    	mode = 1
    	this.insets = insets
        this.consumeInsets = consumeInsets
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat
    {
    	when (mode)
    	{
    		0 ->
    		{
	            // densityDpi / 160 converts dp to pixels; at densityDpi 480 with an 8 dp offset
	            // and a 24 px inset, this gives 24 + 3 × 8 = 48 px.
	            val left = if (this.insets.left >= 0) (insets.systemWindowInsetLeft + v.context.resources.displayMetrics.densityDpi / 160f * this.insets.left).toInt() else v.paddingLeft
	            val top = if (this.insets.top >= 0) (insets.systemWindowInsetTop + v.context.resources.displayMetrics.densityDpi / 160f * this.insets.top).toInt() else v.paddingTop
	            val right = if (this.insets.right >= 0) (insets.systemWindowInsetRight + v.context.resources.displayMetrics.densityDpi / 160f * this.insets.right).toInt() else v.paddingRight
	            val bottom = if (this.insets.bottom >= 0) (insets.systemWindowInsetBottom + v.context.resources.displayMetrics.densityDpi / 160f * this.insets.bottom).toInt() else v.paddingBottom

	            v.setPadding(left, top, right, bottom)
	            // Consuming returns a copy with the system window insets used up, so views handled
	            // after this one do not apply them again.
	            return if (consumeInsets) insets.consumeSystemWindowInsets() else insets
    		}
    		else ->
    		{
    			// The cast throws if the view's layout params are not MarginLayoutParams, so
    			// margin mode needs a parent that provides them.
    			val params = v.layoutParams as ViewGroup.MarginLayoutParams
		        // Only sides with a non-negative offset are written; the others keep their current
		        // margin.
		        if (this.insets.left >= 0) params.leftMargin = insets.systemWindowInsetLeft + (v.context.resources.displayMetrics.densityDpi / 160f * this.insets.left).toInt()
		        if (this.insets.top >= 0) params.topMargin = insets.systemWindowInsetTop + (v.context.resources.displayMetrics.densityDpi / 160f * this.insets.top).toInt()
		        if (this.insets.right >= 0) params.rightMargin = insets.systemWindowInsetRight + (v.context.resources.displayMetrics.densityDpi / 160f * this.insets.right).toInt()
		        if (this.insets.bottom >= 0) params.bottomMargin = insets.systemWindowInsetBottom + (v.context.resources.displayMetrics.densityDpi / 160f * this.insets.bottom).toInt()

		        return if (consumeInsets) insets.consumeSystemWindowInsets() else insets
    		}
    	}
    }
}
