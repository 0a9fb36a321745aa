/*
 * Handles the checkboxes of the encode settings screen; the index given at construction decides
 * which view-model flag a toggle writes. Indexes 0 and 1 also clear another checkbox when checked
 * and then refresh control visibility. Indexes 2 and 3, and any other index, only store their
 * flag.
 */
package app.ui;

import android.widget.CompoundButton;

import com.zalvatro.mediaeditor.view.EncodeSettingsFragment;

public final class EncodeCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Any index above 3 falls to the default branch and writes enabledByDefault.
     */
    public final int $SwitchIndex;

    public final EncodeSettingsFragment fragment;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch(this.$SwitchIndex) {
            case 0: {
                EncodeSettingsFragment encodeFragment = fragment;
                int flags = EncodeSettingsFragment.ZERO;
                encodeFragment.getEditViewModel().reverseOrder = isChecked;
                // Unchecking the other box here runs that box's own change listener if one is set
                // and its state actually changes; the visibility refresh follows in either case.
                if (isChecked) {
                    encodeFragment.binding.checkboxReverseOrder.setChecked(false);
                }
                encodeFragment.updateControlVisibility();
                return;
            }
            case 1: {
                EncodeSettingsFragment encodeFragment = fragment;
                int flags = EncodeSettingsFragment.ZERO;
                encodeFragment.getEditViewModel().reverse = isChecked;
                if (isChecked) {
                    encodeFragment.binding.checkboxPingpong.setChecked(false);
                }
                encodeFragment.updateControlVisibility();
                return;
            }
            case 2: {
                BaseViewBindingFragment editFragment = fragment;
                int flags = EncodeSettingsFragment.ZERO;
                editFragment.getEditViewModel().sortFrames = isChecked;
                return;
            }
            case 3: {
                BaseViewBindingFragment editFragment = fragment;
                int flags = EncodeSettingsFragment.ZERO;
                editFragment.getEditViewModel().keepAspect = isChecked;
                return;
            }
            default: {
                BaseViewBindingFragment editFragment = fragment;
                int flags = EncodeSettingsFragment.ZERO;
                editFragment.getEditViewModel().enabledByDefault = isChecked;
                return;
            }
        }
    }

    public EncodeCheckListener(EncodeSettingsFragment encodeSettingsFragment, int index) {
        super();
        $SwitchIndex = index;
        fragment = encodeSettingsFragment;
    }
}
