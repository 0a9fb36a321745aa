/*
 * Receives the results of the two launchers that BaseViewBindingFragment registers, and the int
 * given at construction chooses how the result is read. Kind 0 takes the permission map from a
 * multiple-permission request, shows a warning dialog for the first denied entry and then always
 * notifies the fragment. Any other kind takes an activity result and marks the fragment as back
 * from settings when the result code is 999.
 */
package app.viewer;

import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalvenor.huangwei.gifviewerfree.R;

import app.storage.document.DialogUtils;

import java.util.Map;
import java.util.Set;

public final class ActivityResultHandler2 implements ActivityResultCallback {
    /**
     * Chosen by the creator: 0 for the permission result, any other value for the activity result.
     */
    public final int kind;
    public final BaseViewBindingFragment fragment;

    public ActivityResultHandler2(BaseViewBindingFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (kind) {
            case 0: {
                Map results = (Map) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(results, "results");
                // The break below ends this loop at the first denied permission, so at most one
                // dialog appears even when both storage permissions are refused.
                for (Map.Entry entry : (Set<Map.Entry>) results.entrySet()) {
                    if ((Boolean) entry.getValue()) {
                        continue;
                    }
                    Log.e("NaviFragment", kotlin.jvm.internal.Intrinsics.stringPlus("Permission denied for request ", entry.getKey()));
                    DialogUtils dialogUtils;
                    FragmentActivity activity;
                    PermissionDialogListener listener;
                    // When no rationale should be shown for either permission after a denial, the
                    // denial is treated as permanent, and the dialog's listener (kind 1) opens the
                    // system settings page instead of asking again (kind 0).
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(),
                            "android.permission.READ_EXTERNAL_STORAGE")
                            && !ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(),
                            "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        Log.w("BaseFragment", "User has permanently denied storage access request");
                        dialogUtils = DialogUtils.INSTANCE;
                        activity = fragment.requireActivity();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                        listener = new PermissionDialogListener(fragment, 1);
                    } else {
                        Log.w("BaseFragment", "User has just denied storage access request");
                        dialogUtils = DialogUtils.INSTANCE;
                        activity = fragment.requireActivity();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                        listener = new PermissionDialogListener(fragment, 0);
                    }
                    dialogUtils.showDialogRes(activity, R.string.warning, R.string.need_grant_permission, false, listener);
                    break;
                }
                // Reached whether or not anything was denied, so subclasses can recheck their
                // state after every permission response.
                fragment.onPermissionsConditionChanged();
                return;
            }
            default: {
                ActivityResult result = (ActivityResult) obj;
                if (result.getResultCode() == 999) {
                    fragment.returnedFromSettings = true;
                }
                return;
            }
        }
    }
}
