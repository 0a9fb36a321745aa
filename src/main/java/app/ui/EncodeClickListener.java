package app.ui;

import android.view.View;

import com.zalvatro.mediaeditor.view.EncodeSettingsFragment;
import com.zalvatro.mediaeditor.viewmodel.EditViewModel;

/**
 * Index 0 and 1 both forward to onOptionClicked. Any other index copies the save checkbox into the
 * view model.
 */
public final class EncodeClickListener implements View.OnClickListener {
    public final int $SwitchIndex;

    public final EncodeSettingsFragment fragment;

    @Override
    public final void onClick(View view) {
        switch(this.$SwitchIndex) {
            case 0: {
                EncodeSettingsFragment.onOptionClicked(fragment, view);
                return;
            }
            case 1: {
                EncodeSettingsFragment.onOptionClicked(fragment, view);
                return;
            }
            default: {
                EncodeSettingsFragment encodeFragment = fragment;
                int flags = EncodeSettingsFragment.DEFAULT_FLAGS;
                EditViewModel editViewModel = encodeFragment.getEditViewModel();
                editViewModel.saveEnabled = encodeFragment.binding.saveCheckBox.isChecked();
                // The refresh runs after the model changes so the settings view shows the new
                // value.
                encodeFragment.refreshSettings();
                return;
            }
        }
    }

    public EncodeClickListener(EncodeSettingsFragment encodeSettingsFragment, int index) {
        super();
        $SwitchIndex = index;
        fragment = encodeSettingsFragment;
    }
}
