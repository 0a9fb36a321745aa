package app.edit;

import android.view.View;

/** A tab button of the editor: opens its sheet, or closes it when it is the open one. */
public final class TabClickListener implements View.OnClickListener {
    public final EditActivity activity;
    public final int tabId;

    public TabClickListener(EditActivity activity, int tabId) {
        this.activity = activity;
        this.tabId = tabId;
    }

    @Override
    public void onClick(View view) {
        activity.toggleTab(tabId, activity.currentTab != tabId);
    }
}
