/*
 * Handles the OK button of a seek bar dialog: it reads the bar's current progress and passes it to
 * the dialog's listener only when it differs from the value the dialog opened with.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarConfirmListener implements DialogInterface.OnClickListener {
    public final SeekBarDialog owner;
    public final int originalProgress;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SeekBarDialog seekBarDialog = this.owner;
        int i2 = this.originalProgress;
        Intrinsics.checkNotNullParameter(seekBarDialog, "this$0");
        int progress = seekBarDialog.binding.seekBar.getProgress();
        if (progress != i2) {
            Function1 function1 = seekBarDialog.progressListener;
            if (function1 != null) {
                function1.invoke(Integer.valueOf(progress));
            } else {
                // Throws when progress changed but no listener was set on the dialog.
                Intrinsics.throwUninitializedPropertyAccessException("listener");
                throw null;
            }
        }
    }

    public SeekBarConfirmListener(SeekBarDialog seekBarDialog, int i) {
        this.owner = seekBarDialog;
        this.originalProgress = i;
    }
}
