/*
 * Helpers for showing alert dialogs and Material snackbars. Every dialog entry point ends in
 * showDialogSafely: the resource-id variants resolve strings first, showAlert fixes the Cancel
 * flag to true, and showDialogSafely builds a DialogRunnable with OK and Cancel labels and runs it
 * on the main looper. The snackbar helpers likewise end in showSnackbarWithCallback. The two
 * static Default methods replace chosen arguments with fallbacks selected by a bit mask before
 * delegating.
 */
package app.storage.document;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.ui.ClickDispatcher;

import kotlin.jvm.internal.Intrinsics;

public final class DialogUtils {
    /**
     * Shared singleton; the class has no other fields, so calls carry no state between them.
     */
    public static final DialogUtils INSTANCE = new DialogUtils();
    
    public final void showAlert(final Context c, final String title, final String msg, final DialogInterface.OnClickListener positiveListener) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(msg, "msg");
        // Passing true means the dialog gets a Cancel button whenever a listener is supplied.
        showDialog(c, title, msg, true, positiveListener);
    }
    
    /**
     * Resolves both resource ids through the context, then goes through showAlert, so it also
     * offers Cancel alongside a listener.
     */
    public final void showAlertRes(final Context c, final int titleRes, final int msgRes, final DialogInterface.OnClickListener positiveListener) {
        Intrinsics.checkNotNullParameter(c, "c");
        final String string = c.getString(titleRes);
        Intrinsics.checkNotNullExpressionValue(string, "c.getString(titleRes)");
        final String string2 = c.getString(msgRes);
        Intrinsics.checkNotNullExpressionValue(string2, "c.getString(msgRes)");
        showAlert(c, string, string2, positiveListener);
    }
    
    /**
     * The boolean chooses between a Cancel button and a non-cancelable dialog; it only matters
     * when onClickListener is non-null.
     */
    public final void showDialog(final Context c, final String str, final String str2, final boolean z, final DialogInterface.OnClickListener onClickListener) {
        showDialogSafely(c, str, str2, z, onClickListener, null, null);
    }
    
    /**
     * Same as showAlertRes, except that the caller chooses the Cancel flag.
     */
    public final void showDialogRes(final Context c, final int n, final int n2, final boolean b, final DialogInterface.OnClickListener dialogInterface$OnClickListener) {
        final String string = c.getString(n);
        Intrinsics.checkNotNullExpressionValue(string, "c.getString(titleRes)");
        final String string2 = c.getString(n2);
        Intrinsics.checkNotNullExpressionValue(string2, "c.getString(msgRes)");
        showDialog(c, string, string2, b, dialogInterface$OnClickListener);
    }
    
    public final void showDialogSafely(final Context c, final String s, final String s2, final boolean b, final DialogInterface.OnClickListener positiveListener, final String s3, final DialogInterface.OnClickListener neutralListener) {
        // OK and Cancel come from resources and are always non-null, so DialogRunnable's label
        // checks pass.
        final String string = c.getString(R.string.ok);
        Intrinsics.checkNotNullExpressionValue(string, "c.getString(R.string.ok)");
        final String string2 = c.getString(R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(string2, "c.getString(R.string.cancel)");
        // Cancel goes in the negative-label slot and OK in the positive-label slot, following the
        // constructor's parameter order.
        final DialogRunnable runnable = new DialogRunnable(c, s, s2, positiveListener, b, string2, string, null, null);
        // Dialogs must be shown on the main thread
        if (Intrinsics.areEqual(c.getMainLooper(), Looper.myLooper())) {
            // Already on the main thread, so the dialog is shown before this method returns.
            runnable.run();
        }
        else {
            // From any other thread the dialog is queued, and this call returns before it appears.
            new Handler(c.getMainLooper()).post(runnable);
        }
    }
    
    /**
     * No callback and no close action; an action labelled text appears only when onClickListener
     * is non-null.
     */
    public final Snackbar showSnackbar(final View view, final String s, final int n, final String text, final View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(view, "anchor");
        Intrinsics.checkNotNullParameter(s, "msg");
        Intrinsics.checkNotNullParameter(text, "actionMsg");
        return showSnackbarWithCallback(view, s, n, text, onClickListener, null, false);
    }
    
    /**
     * n is the Snackbar duration, and s labels the action only when b is false and onClickListener
     * is non-null.
     */
    public final Snackbar showSnackbarWithCallback(final View view, final String text, final int n, final String s, final View.OnClickListener onClickListener, final Snackbar.Callback callback, final boolean b) {
        Intrinsics.checkNotNullParameter(view, "anchor");
        Intrinsics.checkNotNullParameter(text, "msg");
        Intrinsics.checkNotNullParameter(s, "actionMsg");
        final Snackbar snackbar = Snackbar.make(view, text, n);
        snackbar.addCallback(callback);
        // The close action takes precedence: when b is true, the given label and listener are
        // dropped and a ClickDispatcher wrapping this snackbar handles the tap.
        if (b) {
            snackbar.setAction(view.getContext().getString(R.string.close), new ClickDispatcher(snackbar));
        }
        else if (onClickListener != null) {
            snackbar.setAction(s, onClickListener);
        }
        snackbar.show();
        // Returned already shown, so callers can keep a handle to it.
        return snackbar;
    }
    
    // Bits of n2 select defaults: 0x4 duration, 0x8 action label, 0x10 no click listener
    public static Snackbar showSnackbarDefault(DialogUtils instance, final View view, final String s, final int n, final String s2, final View.OnClickListener onClickListener, final int n2) {
        // -1 is Snackbar.LENGTH_SHORT. For example, n2 = 0x18 keeps the caller's duration, sets
        // the label to OK and drops the listener, so no action is shown.
        return instance.showSnackbar(view, s, (n2 & 0x4) != 0 ? -1 : n, (n2 & 0x8) != 0 ? "OK" : s2, (n2 & 0x10) != 0 ? null : onClickListener);
    }
    
    // Bits of n2 select defaults: 0x4 duration, 0x8 action label, 0x10 no click listener,
    // 0x20 no callback, 0x40 close action
    public static Snackbar showSnackbarWithCallbackDefault(DialogUtils instance, final View view, final String s, final int n, final String s2, final View.OnClickListener onClickListener, final Snackbar.Callback callback, final boolean b, final int n2) {
        // 0x40 forces b to false, so no close action; n2 = 0x44 gives a short snackbar without it.
        return instance.showSnackbarWithCallback(view, s, (n2 & 0x4) != 0 ? -1 : n, (n2 & 0x8) != 0 ? "OK" : s2,
                (n2 & 0x10) != 0 ? null : onClickListener, (n2 & 0x20) != 0 ? null : callback, (n2 & 0x40) != 0 ? false : b);
    }
}
