/*
 * Keeps the dialog's label in step with the seek bar, showing progress times a fixed multiplier as
 * milliseconds.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final int multiplier;
    public final SeekBarDialog owner;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        // Only user drags update the label; changes made by code pass false and leave it as is.
        if (z) {
            TextView textView = this.owner.binding.label;
            // For example progress 12 with multiplier 10 shows "120 ms".
            String format = String.format(Locale.ROOT, "%d ms", Arrays.copyOf(new Object[]{Integer.valueOf(i * this.multiplier)}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
            textView.setText(format);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    public SeekBarLabelListener(SeekBarDialog seekBarDialog, int i) {
        this.owner = seekBarDialog;
        this.multiplier = i;
    }
}
