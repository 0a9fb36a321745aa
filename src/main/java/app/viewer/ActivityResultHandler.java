/*
 * Handles three kinds of activity results for a BaseFragment, chosen by kind. Kind 0 takes a Uri
 * and, when it is non-null, keeps its permission through persistUriPermission. Kind 1 also takes a
 * Uri and turns it into a tree DocumentFile. It saves that file's Uri string in AppConfig.prefs as
 * the home directory, then persists the permission. Any other kind takes an ActivityResult and
 * reports RESULT_OK as true to the fragment's pendingCallback, which it then clears.
 */
package app.viewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.documentfile.providerX.DocumentFile;

import app.core.AppConfig;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityResultHandler implements ActivityResultCallback {

    /**
     * Selects the branch in onActivityResult and so the type o must have: a Uri for 0 and 1, an
     * ActivityResult otherwise, or the cast throws.
     */
    public final int kind;
    public final BaseFragment owner;

    public final void onActivityResult(Object o) {
        BaseFragment var10000;
        switch (this.kind) {
            default:
                var10000 = this.owner;
                final ActivityResult var4 = (ActivityResult) o;
                final int var7 = BaseFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(var10000, "this$0");

                BaseFragment.ActionCallback var6 = var10000.pendingCallback;
                if (var6 != null) {
                    boolean var5 = false;
                    // Any result code other than RESULT_OK, a cancel included, reports false.
                    if (var4.getResultCode() == Activity.RESULT_OK)
                        var5 = true;
                    var6.onResult(var5);
                }

                // Cleared whether or not a callback was set, so each callback hears at most one
                // result.
                var10000.pendingCallback = null;
                return;
            case 1:
                var10000 = this.owner;
                final Uri var2 = (Uri) o;
                int var3 = BaseFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(var10000, "this$0");
                if (null != var2) {
                    // A null DocumentFile makes checkNotNull throw before anything is saved.
                    final DocumentFile var8 = DocumentFile.fromTreeUri(var10000.requireContext(), var2);
                    Intrinsics.checkNotNull(var8);
                    final String var9 = var8.getUri().toString();
                    Intrinsics.checkNotNullExpressionValue(var9, "fromTreeUri(requireConte\u2026(), uri)!!.uri.toString()");
                    final SharedPreferences var12 = AppConfig.prefs;
                    // AppConfig.prefs and KEY_APP_HOME_DIR_URI must both be set before this runs;
                    // if either is missing, the code throws instead of writing.
                    if (null == var12) {
                        Intrinsics.throwUninitializedPropertyAccessException("pref");
                        throw null;
                    }
                    final SharedPreferences.Editor var10 = var12.edit();
                    String var11 = AppConfig.KEY_APP_HOME_DIR_URI;
                    if (null == var11) {
                        Intrinsics.throwUninitializedPropertyAccessException("KEY_APP_HOME_DIR_URI");
                        throw null;
                    }

                    // apply writes asynchronously, so the permission is persisted without waiting
                    // for the disk write.
                    var10.putString(var11, var9).apply();

                    Log.d("BaseFragment", Intrinsics.stringPlus("Home directory set to newly granted uri: ", var2));
                    var10000.persistUriPermission(var2);
                }
                return;

            case 0:
                var10000 = this.owner;
                final Uri var1 = (Uri) o;
                final int var0 = BaseFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(var10000, "this$0");
                if (null != var1) {
                    var10000.persistUriPermission(var1);
                }
                return;
        }
    }

    public ActivityResultHandler(BaseFragment var1, int var2) {
        this.kind = var2;
        this.owner = var1;
    }
}
