/*
 * Click handler for the storage-permission warning dialog shown by ActivityResultHandler2; kind 0
 * requests the permissions again, and any other kind opens this app's system settings page.
 */
package app.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 after a plain denial and 1 after a permanent one, as chosen in ActivityResultHandler2.
     */
    public final int kind;
    public final BaseViewBindingFragment fragment;

    public PermissionDialogListener(BaseViewBindingFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                // Ask for the storage permissions again
                fragment.requestStoragePermissions();
                return;
            default:
                // Permissions were permanently denied: open the app's system settings page
                fragment.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .setData(Uri.fromParts("package", fragment.requireActivity().getPackageName(), null)));
                return;
        }
    }
}
