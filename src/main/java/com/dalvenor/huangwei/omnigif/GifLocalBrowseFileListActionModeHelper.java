/*
 * Drives the multi-select contextual action bar for a ListView of File entries. It rejects
 * directories as selections, updates the subtitle and the edit item's visibility as the checked
 * count changes, and forwards edit or delete actions to GifLocalBrowseContextOperationHelper. The
 * action mode and its on flag are kept in fields inherited from GifActionModeHelper. Any action
 * click finishes the mode.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GifLocalBrowseFileListActionModeHelper extends GifActionModeHelper implements
        AbsListView.MultiChoiceModeListener {
    private static final String TAG = "GifFileListdMultiChoiceMode";

    private ListView mListView;
    private GifLocalBrowseContextOperationHelper mContextOpHelper;

    // Slightly need to show different menu option based on the number of
    // selected items.
    private MenuItem itemEdit;

    public GifLocalBrowseFileListActionModeHelper(
            ListView fileList, GifLocalBrowseContextOperationHelper opHelper) {
        mListView = fileList;
        mContextOpHelper = opHelper;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "Action mode created.");

        // Stores the mode and the on flag in the inherited fields; onDestroyActionMode clears the
        // flag.
        mActionMode = mode;
        mIsActionModeOn = true;

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_local_browse_file_list_context, menu);
        itemEdit = menu.findItem(R.id.menu_list_item_context_edit);

        mode.setTitle(R.string.context_mode_title);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "Action mode destroyed.");
        mIsActionModeOn = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "Action mode prepared.");
        mIsActionModeOn = true;
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
            long id, boolean checked) {
        // A directory that gets checked is unchecked at once, so only plain files remain
        // selectable.
        if (checked && ((File) mListView.getItemAtPosition(position)).isDirectory()) {
            // Don't allow selecting directory.
            mListView.setItemChecked(position, false);
        } else {
            int count = mListView.getCheckedItemCount();
            // Three checked items show the multiple-form subtitle with 3 and hide edit. A count of
            // 0 clears the subtitle but leaves edit's visibility as it was.
            switch (count) {
            case 0:
                mode.setSubtitle(null);
                break;
            case 1:
                mode.setSubtitle(R.string.context_mode_selected_single);
                itemEdit.setVisible(true);
                break;
            default:
                CharSequence subTitle = mListView.getContext().getString(
                                R.string.context_mode_selected_multiple, count);
                mode.setSubtitle(subTitle);
                itemEdit.setVisible(false);
                break;
            }
        }
        // TODO: Need to tell main, probably wants to enable the delete button
        // and favorite button.
    }

    /**
     * The checked-state array can hold positions mapped to false, so only the positions whose
     * value is true are collected. They are taken in the array's key order.
     */
    private ArrayList<File> getSelectedGifFiles(SparseBooleanArray checkedState) {
        ArrayList<File> files = new ArrayList<File>();
        for (int i = 0; i < checkedState.size(); i++) {
            int position = checkedState.keyAt(i);
            if (checkedState.get(position)) {
                File file = (File) mListView.getItemAtPosition(position);
                files.add(file);
            }
        }
        return files;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();

        // The selected elements are assumed to always be of File type.
        SparseBooleanArray checkedState = mListView.getCheckedItemPositions();
        ArrayList<File> selectedGifFiles = getSelectedGifFiles(checkedState);

        if (itemId == R.id.menu_list_item_context_edit) {
            // Edit uses the first selected file; the edit item is shown only when exactly one item
            // is checked.
            mContextOpHelper.updateGifFileName(selectedGifFiles.get(0));
        } else if (itemId == R.id.menu_list_item_context_delete) {
            mContextOpHelper.deleteGifFiles(selectedGifFiles);
        }

        // Finishes the mode after any click, including ids that match neither branch.
        mode.finish();
        return true;
    }
}
