/*
 * Shows a short message in a bottom sheet with a positive and a negative button, built through
 * chained setters that each return the dialog. Clicking either button dismisses the sheet, and
 * only the positive one first runs the stored listener. The companion helpers cover two uses:
 * confirming an operation for an ActionMode, which finishes the mode on any dismissal, and showing
 * a message whose OK runs an optional operation.
 */
package com.zalvatro.storage.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dalvenor.huangwei.gifviewerfree.R

@SuppressLint("InflateParams")
class BottomSheetAlert(context: Context) : BottomSheetDialog(context), View.OnClickListener {

    companion object {
        /**
         * Any dismissal, including the one after the operation runs, finishes the mode.
         */
        fun showForActionMode(
            context: Context,
            mode: ActionMode, message: String, operation: () -> Unit
        ) {
            BottomSheetAlert(context)
                .setMessage(message)
                .setPositiveButton(listener = DialogInterface.OnClickListener { _, _ -> operation() })
                .setDismissListener {
                    mode.finish()
                }
                .show()
        }

        fun showMessage(
            context: Context, message:String, operation: (() -> Unit)? = null
        ) {
            // A null operation gives a null listener, which hides the negative button and leaves
            // OK only closing the sheet.
            val onClick: ((DialogInterface, Int) -> Unit)? =
                operation?.let { op -> { _: DialogInterface, _: Int -> op() } }
            BottomSheetAlert(context)
                .setMessage(message)
                .setPositiveButton(
                    listener = onClick?.let { click -> DialogInterface.OnClickListener { di, i -> click(di, i) } }
                )
                .show()
        }
    }

    /**
     * Inflated without a parent, which the class-level lint suppression covers; setContentView in
     * init attaches it.
     */
    private var view: View = LayoutInflater.from(context).inflate(
        R.layout.bottom_sheet_alert_dialog_view, null
    )

    private val positiveButton: TextView
    private val negativeButton: TextView
    private var positiveButtonClickListener: DialogInterface.OnClickListener? = null

    init {
        setContentView(view)

        // The !! makes construction fail if the layout lacks either button id.
        positiveButton = view.findViewById<TextView>(R.id.bottom_sheet_alert_positive_btn)!!
        positiveButton.setOnClickListener(this)
        negativeButton = view.findViewById<TextView>(R.id.bottom_sheet_alert_negative_btn)!!
        negativeButton.setOnClickListener(this)
    }

    @SuppressLint("VisibleForTests")
    override fun onClick(view: View) {
        if (view.id == R.id.bottom_sheet_alert_positive_btn) {
            if (positiveButtonClickListener != null) {
                // The listener is passed this dialog and 0 as its which argument.
                positiveButtonClickListener!!.onClick(this, 0)
            }
        }
        // Dismissing after the listener means the positive action runs before any dismiss
        // listener, so the operation comes before showForActionMode finishes the mode.
        dismiss()
    }

    @Suppress("unused")
    fun setDismissListener(listener: DialogInterface.OnDismissListener? = null): BottomSheetAlert {
        setOnDismissListener(listener)
        return this
    }

    fun setMessage(msg: String): BottomSheetAlert {
        view.findViewById<TextView>(R.id.bottom_sheet_alert_message)!!.text = msg
        return this
    }

    fun setPositiveButton(
        text: String = context.getString(R.string.ok),
        listener: DialogInterface.OnClickListener? = null
    ): BottomSheetAlert {
        positiveButton.text = text
        this.positiveButtonClickListener = listener
        // Hiding is one-way: setting a listener later does not show the negative button again.
        if (positiveButtonClickListener == null) {
            negativeButton.visibility = View.GONE
        }
        return this
    }
}
