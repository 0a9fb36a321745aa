/*
 * Wires the buttons of the blocked-folder alert dialog to their own click listeners once the
 * dialog appears. It is built with the dialog, the settings fragment, the selected path and a
 * mutable path holder, and onShow hands these on: the positive button starts removal of the path,
 * while the negative and neutral buttons both receive the same holder.
 */
package app.viewer;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.edit.DispatchClickListener;
import app.ui.DialogConfirmListener;
import com.zalvatro.storage.view.SettingsBlockedFoldersFragment;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

public final class BlockedPathDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog alert;
    public final SettingsBlockedFoldersFragment fragment;
    /**
     * Shared mutable holder; the negative and neutral listeners get this same instance, so a value
     * one of them stores is seen by the other.
     */
    public final Ref.ObjectRef modifiedPath;
    public final String selectedPath;

    public BlockedPathDialogShowListener(AlertDialog alertDialog, SettingsBlockedFoldersFragment settingsBlockedFoldersFragment, String str, Ref.ObjectRef mutablePath) {
        this.alert = alertDialog;
        this.fragment = settingsBlockedFoldersFragment;
        this.selectedPath = str;
        this.modifiedPath = mutablePath;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alert = this.alert;
        SettingsBlockedFoldersFragment fragment = this.fragment;
        String selectedPath = this.selectedPath;
        Ref.ObjectRef modifiedPath = this.modifiedPath;
        int INSTANCE = SettingsBlockedFoldersFragment.defaultIndex;
        Intrinsics.checkNotNullParameter(alert, "$alert");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(selectedPath, "$selectedPath");
        Intrinsics.checkNotNullParameter(modifiedPath, "$modifiedPath");
        // The buttons only exist after the dialog is shown, so this must run in onShow. Replacing
        // a button's click listener also stops the dialog from closing by itself on a press, so
        // the listener must dismiss it, as RemoveBlockedPathClickListener does.
        alert.getButton(-1).setOnClickListener(new RemoveBlockedPathClickListener(fragment, selectedPath, alert));
        alert.getButton(-2).setOnClickListener(new DispatchClickListener(modifiedPath, alert));
        alert.getButton(-3).setOnClickListener(new DialogConfirmListener(modifiedPath, selectedPath, fragment, alert));
    }
}
