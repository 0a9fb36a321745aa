/*
 * Builds a single-line text prompt whose OK button hands the typed text to the caller's listener.
 * The constructor fills an EditText with the initial text, wires OK to a kind 0
 * DialogClickListener and shows the keyboard when the dialog appears. The dialog is only created,
 * so the caller must call show on the dialog field.
 */
package app.storage.document;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dalvenor.huangwei.gifviewerfree.R;

import app.ui.ShowKeyboardListener;

import kotlin.jvm.internal.Intrinsics;

public final class TextInputDialog {
    public final AlertDialog dialog;
    public final OnTextSubmittedListener callback;

    public TextInputDialog(Context context, String title, String initialText, OnTextSubmittedListener callback) {
        Intrinsics.checkNotNullParameter(initialText, "initialText");
        this.callback = callback;
        EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        editText.setImeOptions(268435462);
        editText.setText(initialText);
        editText.setSingleLine();
        // Cancel has no listener, so it only dismisses the dialog without calling back.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setView(editText).setPositiveButton(R.string.ok, new DialogClickListener(editText, this)).setNegativeButton(R.string.cancel, null).create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "builder.create()");
        this.dialog = alertDialog;
        alertDialog.setOnShowListener(new ShowKeyboardListener(editText, context, 1));
    }

    public static interface OnTextSubmittedListener {
        public void onTextSubmitted(String text);
    }
}
