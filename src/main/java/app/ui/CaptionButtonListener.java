/*
 * Sends one view click to a caption action of CaptionSettingsFragment, chosen by the index fixed
 * at construction. Indices 0 and 1 open color pickers, 2 to 4 choose a size setting, 5 clears the
 * caption, and any other index opens the watermark editor.
 */
package app.ui;

import android.view.View;

// Routes clicks of the caption settings buttons by index.
public final class CaptionButtonListener implements View.OnClickListener {

    public final int index;

    public final CaptionSettingsFragment owner;

    public CaptionButtonListener(CaptionSettingsFragment owner, int index) {
        this.index = index;
        switch (index) {
            default:
                this.owner = owner;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                CaptionSettingsFragment.pickFontColor(owner, view);
                return;
            case 1:
                CaptionSettingsFragment.pickOutlineColor(owner, view);
                return;
            // Cases 2 to 4 share one handler, which tells the size buttons apart by the clicked
            // view's id.
            case 2:
                CaptionSettingsFragment.onSizeButtonClicked(owner, view);
                return;
            case 3:
                CaptionSettingsFragment.onSizeButtonClicked(owner, view);
                return;
            case 4:
                CaptionSettingsFragment.onSizeButtonClicked(owner, view);
                return;
            case 5:
                CaptionSettingsFragment.clearCaptionText(owner, view);
                return;
            default:
                owner.onClickChangeWatermark(view);
        }
    }

}
