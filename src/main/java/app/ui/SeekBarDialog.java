/*
 * Builds an alert dialog holding a seek bar and a label that shows the value as milliseconds,
 * meaning progress times a step factor. It inflates the layout, wires a label listener and an OK
 * listener, and exposes the binding and dialog. Callers must set progressListener before OK
 * reports a changed value.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBindings;

import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Arrays;
import java.util.Locale;

import app.databinding.SeekBarRowBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarDialog {
    public final SeekBarRowBinding binding;
    public final AlertDialog dialog;
    public Function1<? super Integer, Unit> progressListener;

    /**
     * Arguments after the context are title, initial progress, step factor and maximum; defaults
     * are an empty title, progress 0, step 1 and maximum 100.
     */
    public SeekBarDialog(Context context, String str, int i, int i2, int i3, int i4) {
        // Each set bit of the mask replaces an omitted argument with its default value.
        if ((i4 & 2) != 0) {
            str = "";
        }
        if ((i4 & 4) != 0) {
            i = 0;
        }
        if ((i4 & 8) != 0) {
            i2 = 1;
        }
        if ((i4 & 0x10) != 0) {
            i3 = 100;
        }
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_seekbar_setting, null, false);
        int i5 = R.id.progress;
        // i5 is set before each lookup so the exception below names the missing view.
        TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.progress);
        if (textView != null) {
            i5 = R.id.seekBar;
            SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(inflate, R.id.seekBar);
            if (seekBar != null) {
                LinearLayout linearLayout = (LinearLayout) inflate;
                this.binding = new SeekBarRowBinding(linearLayout, textView, seekBar);
                SeekBar.OnSeekBarChangeListener seekBarLabelListener = new SeekBarLabelListener(this, i2);
                // The maximum comes first, so a progress above the default 100 is not cut to it.
                seekBar.setMax(i3);
                seekBar.setProgress(i);
                seekBar.setOnSeekBarChangeListener(seekBarLabelListener);
                // Initial label, e.g. progress 5 with step 20 shows "100 ms".
                String format = String.format(Locale.ROOT, "%d ms", Arrays.copyOf(new Object[]{Integer.valueOf(i * i2)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
                textView.setText(format);
                AlertDialog create = new AlertDialog.Builder(context).setTitle(str).setView(linearLayout)
                        .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new SeekBarConfirmListener(this, i))
                        .create();
                Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
                this.dialog = create;
                return;
            }
        }
        // Reached only when a required child view is absent from the layout.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Missing required view with ID: ");
        stringBuilder.append(inflate.getResources().getResourceName(i5));
        throw new NullPointerException(stringBuilder.toString());
    }
}
