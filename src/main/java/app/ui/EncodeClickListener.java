/*
 * Routes clicks on the encode settings screen by the index given at construction. Indexes 0 and 1
 * both pass the clicked view to onEngineSelected, so which button was pressed is known only from
 * that view. Any other index copies the force-encode checkbox state into the view model and
 * refreshes visibility.
 */
package app.ui;

import android.view.View;

import com.zalvatro.mediaeditor.view.EncodeSettingsFragment;
import com.zalvatro.mediaeditor.viewmodel.EditViewModel;

public final class EncodeClickListener implements View.OnClickListener {
    public final int $SwitchIndex;

    public final EncodeSettingsFragment fragment;

    @Override
    public final void onClick(View view) {
        switch(this.$SwitchIndex) {
            case 0: {
                EncodeSettingsFragment.onEngineSelected(fragment, view);
                return;
            }
            case 1: {
                EncodeSettingsFragment.onEngineSelected(fragment, view);
                return;
            }
            default: {
                EncodeSettingsFragment encodeFragment = fragment;
                int flags = EncodeSettingsFragment.ZERO;
                EditViewModel editViewModel = encodeFragment.getEditViewModel();
                // The state is read from the checkbox at click time, because a click listener
                // receives no checked flag.
                editViewModel.forceReencode = encodeFragment.binding.checkboxForceEncode.isChecked();
                encodeFragment.updateControlVisibility();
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
