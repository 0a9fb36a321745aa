package app.viewer

import android.content.Context
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.SearchView

/**
 * Holds the search action of a menu: its SearchView, the hint, whether expanding should open the
 * view with focus, and what to do when the action collapses. The listeners read it back.
 */
class SearchController(val menuItem: MenuItem) {
    lateinit var searchView: SearchView
    var hint: String = ""
    @JvmField
    var iconified: Boolean = true
    @JvmField
    var onCollapse: (() -> Unit)? = null

    fun hideKeyboard(view: SearchView) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun onSearchFocusLost(view: SearchView) {
        hideKeyboard(view)
    }

    fun collapse(view: SearchView) {
        hideKeyboard(view)
        menuItem.collapseActionView()
    }
}
