/*
 * Handles clicks in the merge dialogs, with action telling which dialog it belongs to. For action
 * 0, a checked item other than the first opens a width and height dialog prefilled from the first
 * GIF. The first item clears outputSize and starts the merge. Action 1 aborts gifsicle, and any
 * other value, such as 2 from Back, reopens the output size dialog.
 */
package app.ui

import android.content.DialogInterface
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.zalvatro.mediaeditor.view.MergeFragment
import com.dalvenor.huangwei.gifviewerfree.R

@Suppress("PrivatePropertyName")
class MergeDialogClickListener(private val fragment: MergeFragment, private val action: Int) : DialogInterface.OnClickListener {
    companion object {
        private val INITIAL_INDEX = 0
        private val RESULT_INDEX = 1
    }

    override fun onClick(dialogInterface: DialogInterface?, itemIndex: Int) {
        when (action) {
            INITIAL_INDEX -> {
                // The checked item is read from the list, not from itemIndex.
                if ((dialogInterface as AlertDialog).listView.checkedItemPosition != 0) {
                    val view = AlertDialog.Builder(fragment.requireContext())
                            .setTitle(fragment.getString(R.string.gif_merge_output_size))
                            .setView(R.layout.merge_settings_output_size)
                            .setNegativeButton(R.string.cancel, null)
                            .setNeutralButton(R.string.back, MergeDialogClickListener(fragment, 2))
                            .setPositiveButton(R.string.ok, null)
                            .create()
                    // The dialog must be shown before its content views can be found.
                    view.show()

                    val widthEditText = view.findViewById<EditText>(R.id.merge_output_width)!!
                    val heightEditText = view.findViewById<EditText>(R.id.merge_output_height)!!

                    // Needs at least one GIF; an empty list throws IndexOutOfBoundsException.
                    widthEditText.setText(fragment.gifs[0].width.toString())
                    heightEditText.setText(fragment.gifs[0].height.toString())
                    // Setting the listener on the button directly keeps the dialog from closing on
                    // its own when OK is pressed.
                    view.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setOnClickListener(DialogConfirmListener(widthEditText, fragment, heightEditText, view))
                } else {
                    fragment.outputSize = null
                    fragment.startMerge()
                }
            }
            RESULT_INDEX -> {
                // Does nothing when no gifsicle instance exists.
                fragment.viewModel.gifsicle?.abort()
            }
            else -> {
                fragment.showOutputSizeDialog()
            }
        }
    }
}
