package app.ui;

import android.widget.CompoundButton;

import com.zalvatro.mediaeditor.view.EncodeSettingsFragment;

/**
 * Index 0 to 3 set reverse mode, shuffle mode, reversed and keep aspect. Any other index sets
 * smooth scale.
 */
public final class EncodeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int $SwitchIndex;

    public final EncodeSettingsFragment fragment;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch(this.$SwitchIndex) {
            case 0: {
                EncodeSettingsFragment encodeFragment = fragment;
                int flags = EncodeSettingsFragment.DEFAULT_FLAGS;
                encodeFragment.getEditViewModel().reverseMode = isChecked;
                // Reverse and shuffle modes exclude each other: checking one clears the other box
                // before the refresh.
                if (isChecked) {
                    encodeFragment.binding.shuffleModeCheckBox.setChecked(false);
                }
                encodeFragment.refreshSettings();
                return;
            }
            case 1: {
                EncodeSettingsFragment encodeFragment = fragment;
                int flags = EncodeSettingsFragment.DEFAULT_FLAGS;
                encodeFragment.getEditViewModel().shuffleMode = isChecked;
                if (isChecked) {
                    encodeFragment.binding.reverseModeCheckBox.setChecked(false);
                }
                encodeFragment.refreshSettings();
                return;
            }
            case 2: {
                BaseEditFragment editFragment = fragment;
                int flags = EncodeSettingsFragment.DEFAULT_FLAGS;
                // The reversed, keep aspect and smooth scale flags are stored without calling
                // refreshSettings.
                editFragment.getEditViewModel().reversed = isChecked;
                return;
            }
            case 3: {
                BaseEditFragment editFragment = fragment;
                int flags = EncodeSettingsFragment.DEFAULT_FLAGS;
                editFragment.getEditViewModel().keepAspect = isChecked;
                return;
            }
            default: {
                BaseEditFragment editFragment = fragment;
                int flags = EncodeSettingsFragment.DEFAULT_FLAGS;
                editFragment.getEditViewModel().smoothScale = isChecked;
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
