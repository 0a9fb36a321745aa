/*
 * Callback that sets a switch preference from a Boolean result in inverted form: true unchecks the
 * switch and removes its click listener, false checks it.
 */
package app.viewer;

import androidx.preference.SwitchPreferenceCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SwitchCheckedCallback extends Lambda implements Function1 {
    public final SwitchPreferenceCompat compat;

    public SwitchCheckedCallback(SwitchPreferenceCompat switchPreferenceCompat) {
        super(1);
        this.compat = switchPreferenceCompat;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            this.compat.setChecked(false);
            // Only the true branch drops the click listener; after false, the listener stays in
            // place.
            this.compat.setOnPreferenceClickListener(null);
        } else {
            this.compat.setChecked(true);
        }
        return Unit.INSTANCE;
    }
}
