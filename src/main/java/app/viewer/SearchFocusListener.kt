/*
 * Reacts to focus changes on the owner's search view: gaining focus forces the soft keyboard open,
 * and losing it hands the view back to the owner.
 */
package app.viewer

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class SearchFocusListener(val owner: SearchController) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            owner.searchView.let {
                val imm =
                    it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
        } else {
            owner.searchView.let {
                owner.onSearchFocusLost(it)
            }
        }
    }

}
