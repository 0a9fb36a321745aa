/*
 * Builds and shows an AlertDialog from values captured at construction, packaged as a Runnable so
 * a caller can run it directly or post it to a message queue. The constructor stores every
 * argument in final fields. run copies them to locals, null-checks five of them, then picks a
 * layout depending on whether a positive listener was given. With a listener, the Cancel button,
 * cancelability and an optional neutral button follow from showNegative and the neutral label and
 * listener pair.
 */
package app.storage.document;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalvenor.huangwei.gifviewerfree.R;

import app.ui.DialogClickListener2;

import kotlin.jvm.internal.Intrinsics;

public final class DialogRunnable implements Runnable
{
	public final Context context;
	public final String title;
	public final String message;
	public final DialogInterface.OnClickListener positiveListener;
	public final boolean showNegative;
	public final String negativeLabel;
	public final String positiveLabel;
	public final String neutralLabel;
	public final DialogInterface.OnClickListener neutralListener;

	@Override
	public final void run() {
		Context c = this.context;
		String title = this.title;
		String msg = this.message;
		DialogInterface.OnClickListener okListener = this.positiveListener;
		boolean showNegative = this.showNegative;
		String negativeBtnLabel = this.negativeLabel;
		String positiveBtnLabel = this.positiveLabel;
		String neutralBtnLabel = this.neutralLabel;
		DialogInterface.OnClickListener neutralListener = this.neutralListener;
        // These Kotlin-style checks throw if any of the five is null, so both button labels are
        // required even when okListener is null and neither label is shown.
        Intrinsics.checkNotNullParameter(c, "$c");
        Intrinsics.checkNotNullParameter(title, "$title");
        Intrinsics.checkNotNullParameter(msg, "$msg");
        Intrinsics.checkNotNullParameter(negativeBtnLabel, "$negativeBtnLabel");
        Intrinsics.checkNotNullParameter(positiveBtnLabel, "$positiveBtnLabel");
        final AlertDialog.Builder b = new AlertDialog.Builder(c).setTitle(title).setMessage(msg);
        if (okListener == null) {
            // No action given: a plain informational dialog with a close button
            b.setPositiveButton(R.string.close, DialogClickListener2.DISMISS_LISTENER);
        }
        else {
            // Without a negative button the dialog cannot be dismissed by back press or an outside
            // touch, so the user must press a button.
            if (showNegative) {
                // A null listener still lets the button close the dialog.
                b.setNegativeButton(negativeBtnLabel, null);
            }
            else {
                b.setCancelable(false);
            }
            b.setPositiveButton(positiveBtnLabel, okListener);
            // Both label and listener must be non-null; if either is null, the dialog has at most
            // two buttons.
            if (neutralBtnLabel != null && neutralListener != null) {
                b.setNeutralButton(neutralBtnLabel, neutralListener);
            }
        }
        // DialogUtils.showDialogSafely calls run on the main thread, either directly or through a
        // Handler post.
        b.create().show();
	}

	public DialogRunnable(final Context context, final String title, final String message, final DialogInterface.OnClickListener positiveListener, final boolean showNegative, final String negativeLabel, final String positiveLabel, final String neutralLabel, final DialogInterface.OnClickListener neutralListener) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.positiveListener = positiveListener;
		this.showNegative = showNegative;
		this.negativeLabel = negativeLabel;
		this.positiveLabel = positiveLabel;
		this.neutralLabel = neutralLabel;
		this.neutralListener = neutralListener;
	}
}
