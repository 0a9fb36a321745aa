/*
 * Implements one dialog click callback whose behavior depends on a kind code fixed at
 * construction: kind 0 only writes the clicked item index to the debug log under the NaviFragment
 * tag, and any other kind dismisses the dialog. Two shared instances cover both kinds, so callers
 * can reuse them instead of allocating new listeners.
 */
package app.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.zalvatro.mediaeditor.view.MergeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public static final DialogClickListener2 SIZE_MODE_LISTENER = new DialogClickListener2(0);
    public static final DialogClickListener2 DISMISS_LISTENER = new DialogClickListener2(1);
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                int i2 = MergeFragment.INITIAL_INDEX;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Select output size mode which = [");
                stringBuilder.append(i);
                stringBuilder.append("]");
                Log.d("NaviFragment", stringBuilder.toString());
                return;
            default:
                // A null dialog fails this check before dismiss is reached.
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                dialogInterface.dismiss();
                return;
        }
    }

    public DialogClickListener2(int i) {
        this.kind = i;
    }
}
