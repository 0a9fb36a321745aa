/*
 * When the dialog appears, asks for focus on the EditText and, only if focus was granted, asks the
 * input method manager for the soft keyboard with SHOW_IMPLICIT. Both branches of the type switch
 * do the same thing, so type has no effect on behaviour.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class ShowKeyboardListener(
    val view: EditText,
    val activity: Context,
    val type: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        when (type) {
            0 -> {
                // If requestFocus returns false, no keyboard is requested.
                if (view.requestFocus()) {
                    val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                }
            }

            else -> {
                if (view.requestFocus()) {
                    val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }
}
