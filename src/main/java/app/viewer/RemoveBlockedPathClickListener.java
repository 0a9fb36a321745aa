/*
 * Handles the positive button of the blocked-folder dialog. It opens a second alert titled with
 * the remove-blocked-path text, with the selected path as its message, and sends the answer to a
 * DialogClickListener holding the fragment and path. It then dismisses the first dialog.
 */
package app.viewer;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.storage.document.DialogClickListener;
import app.storage.document.DialogUtils;
import com.zalvatro.storage.view.SettingsBlockedFoldersFragment;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.jvm.internal.Intrinsics;

public final class RemoveBlockedPathClickListener implements View.OnClickListener {
    public final AlertDialog alert;
    public final SettingsBlockedFoldersFragment fragment;
    public final String selectedPath;

    public RemoveBlockedPathClickListener(SettingsBlockedFoldersFragment settingsBlockedFoldersFragment, String str, AlertDialog alertDialog) {
        this.fragment = settingsBlockedFoldersFragment;
        this.selectedPath = str;
        this.alert = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsBlockedFoldersFragment fragment = this.fragment;
        String selectedPath = this.selectedPath;
        AlertDialog alert = this.alert;
        int INSTANCE = SettingsBlockedFoldersFragment.defaultIndex;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(selectedPath, "$selectedPath");
        Intrinsics.checkNotNullParameter(alert, "$alert");
        DialogUtils dialogUtils = DialogUtils.INSTANCE;
        Context requireContext = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        String string = fragment.getString(R.string.remove_blocked_path);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.remove_blocked_path)");
        // The path serves both as the alert's message and as the argument to the listener that
        // receives the user's answer.
        dialogUtils.showAlert(requireContext, string, selectedPath, new DialogClickListener(fragment, selectedPath));
        // An explicit dismiss is needed because this button's default listener was replaced in
        // onShow, so the press no longer closes the dialog. Dismissing after showAlert leaves only
        // the new alert on screen.
        alert.dismiss();
    }
}
