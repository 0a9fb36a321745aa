/*
 * Shows the local GIFs in a sticky-header grid that switches between an all-folders view and a
 * single-folder view by swapping the data source inside one shared adapter. initWithViewRoot must
 * run before initAfterLoadingLocalData, because the latter builds the adapter with the item layout
 * chosen in the former and attaches it to the grid. Item clicks either open a folder or launch the
 * viewer with that folder's file paths and a start index, and back returns to all folders at the
 * saved scroll position. Edit, favorite and delete go through the shared operation helper, whose
 * completion callbacks refresh the grid.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvenor.huangwei.omnigif.adapter.GifDataSourceAllFolders;
import com.dalvenor.huangwei.omnigif.adapter.GifDataSourceSingleFolder;
import com.dalvenor.huangwei.omnigif.adapter.GifFoldersGridViewAdapter;
import com.dalvenor.huangwei.omnigif.adapter.IGifContentsDisplayDataSource;
import com.dalvenor.huangwei.omnigif.data.GifContentFolder;
import com.dalvenor.huangwei.omnigif.data.GifContentItem;
import com.dalvenor.huangwei.omnigif.data.GifLocalData;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;

public class GifLocalBrowseContentGridSubFragment extends
        GifLocalBrowseSubFragment implements AdapterView.OnItemClickListener,
        GifLocalBrowseContextOperationHelper.GifLocalBrowseContextOperationListener {
    StickyGridHeadersGridView mGridView;
    private TextView mTextNoLocalGifContent;
    private GifLocalData mGifLocalData;
    private GifFoldersGridViewAdapter mGifGridViewAdapter;

    private int mGifGridItemLayoutRes;

    private GifDataSourceAllFolders mAllFoldersDataSource;
    /**
     * Mode flag by identity: the grid is in all-folders mode exactly when this refers to the same
     * object as mAllFoldersDataSource.
     */
    private IGifContentsDisplayDataSource mCurrentDataSource;

    /**
     * Scroll state saved by showSingleFolderGridView and replayed by showAllFoldersGridView: the
     * adapter index of the first visible cell and that cell's top offset in pixels.
     */
    private int mFirstItemIndexOfAllFolderModeBeforeEnterSingleFolderMode;
    private int mFirstItemViewTopOfAllFolderModeBeforeEnterSingleFolderMode;

    public GifLocalBrowseContentGridSubFragment(Fragment parent,
            GifLocalBrowseContextOperationHelper op) {
        super(parent, op);
        mGifLocalData = GifLocalData.instance();
    }

    @Override
    public void onResume() {
        // Only hides the empty message here; showing it for an empty library is left to show().
        if (mGifLocalData.getTotalItemCount() > 0) {
            showNoLocalGifContentMessage(false);
        }
    }

    @Override
    public int getOptionsMenuIconRes() {
        return R.drawable.ic_grid;
    }

    @Override
    public int getOptionsMenuTitleRes() {
        return R.string.browse_mode_grid;
    }

    private GifActionModeHelper mContentGridActionModeHelper;

    @Override
    public void finishActionMode() {
        if (mContentGridActionModeHelper != null
                && mContentGridActionModeHelper.isActionModeOn()) {
            mContentGridActionModeHelper.finishActionMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The null check covers a configuration change that arrives before
        // initAfterLoadingLocalData has built the data source.
        if (mAllFoldersDataSource != null) {
            mAllFoldersDataSource
                    .resetTruncatedFolderDisplayLimit(getCurrentFolderHeaderLimit());
        }
        // The column count resource can differ per configuration, so both the truncation limit and
        // the column count are recomputed.
        mGridView.setNumColumns(getResources().getInteger(
                R.integer.num_of_columns));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initWithViewRoot(ViewGroup layout) {
        mGridView = (StickyGridHeadersGridView) layout
                .findViewById(R.id.gridview_gifs);
        mTextNoLocalGifContent = (TextView) layout
                .findViewById(R.id.gridview_no_gif_msg);

        mGridView.setNumColumns(getResources().getInteger(
                R.integer.num_of_columns));
        mGridView.setOnItemClickListener(this);
        mGridView.setAreHeadersSticky(false);

        // Modal multi-choice selection and its listener need API 11; older devices fall back to a
        // long-press context menu registered on the grid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            mContentGridActionModeHelper = new GifLocalBrowseContentGridActionModeHelper(
                    mGridView, mGifContextOperationHelper);
            mGridView.setMultiChoiceModeListener(mContentGridActionModeHelper);
            // The activatable item layout lets checked cells look selected while the action mode
            // is active.
            mGifGridItemLayoutRes = R.layout.gif_grid_item_activable;
        } else {
            mGifGridItemLayoutRes = R.layout.gif_grid_item;
            registerForContextMenu(mGridView);
        }
    }

    @Override
    public void initAfterLoadingLocalData() {
        mAllFoldersDataSource = new GifDataSourceAllFolders(mGifLocalData);
        mAllFoldersDataSource
                .resetTruncatedFolderDisplayLimit(getCurrentFolderHeaderLimit());

        // Starting in all-folders mode; onBackPressed and onItemClick tell the mode apart by
        // comparing against this reference.
        mCurrentDataSource = mAllFoldersDataSource;

        mGifGridViewAdapter = new GifFoldersGridViewAdapter(getActivity(),
                mAllFoldersDataSource, mOnGifGridItemFavoriteFlagClickedListener,
                mGifGridItemLayoutRes, R.layout.gif_grid_header);
        mGridView.setAdapter(mGifGridViewAdapter);
    }

    @Override
    public void show() {
        GifApp.setNavigationMode(1);
        mGridView.setVisibility(View.VISIBLE);
        if (mGifLocalData.getTotalItemCount() == 0) {
            showNoLocalGifContentMessage(true);
        } else {
            showNoLocalGifContentMessage(false);
        }
    }

    @Override
    public void hide() {
        mGridView.setVisibility(View.INVISIBLE);
        showNoLocalGifContentMessage(false);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume back while inside a single folder; false lets the parent handle
        // it.
        if (mCurrentDataSource != mAllFoldersDataSource) {
            showAllFoldersGridView();
            return true;
        }
        return false;
    }

    // Restores the all-folders view and scrolls back to where the user was
    // before entering a single folder.
    private void showAllFoldersGridView() {
        mCurrentDataSource = mAllFoldersDataSource;
        mGifGridViewAdapter.changeDataSource(mCurrentDataSource);
        // Re-attaching the adapter resets the grid before the saved position is applied.
        mGridView.setAdapter(mGifGridViewAdapter);
        mGridView
                .setSelection(mFirstItemIndexOfAllFolderModeBeforeEnterSingleFolderMode);
        // setSelection puts the saved cell at the top, then scrolling by the negated offset
        // restores its partial position: a saved top of -40 scrolls by 40 pixels, leaving the cell
        // 40 pixels above the edge again.
        mGridView
                .smoothScrollBy(
                        -mFirstItemViewTopOfAllFolderModeBeforeEnterSingleFolderMode,
                        0);

    }

    private void showSingleFolderGridView(String buketID) {
        // getChildAt(0) returns null when no cell is laid out, so this must only be called while
        // the grid shows items, as it is from an item click.
        mFirstItemIndexOfAllFolderModeBeforeEnterSingleFolderMode = mGridView
                .getFirstVisiblePosition();
        mFirstItemViewTopOfAllFolderModeBeforeEnterSingleFolderMode = mGridView
                .getChildAt(0).getTop();
        GifContentFolder gifFolderContent = mGifLocalData
                .getGifFolder(buketID);
        mCurrentDataSource = new GifDataSourceSingleFolder(gifFolderContent);
        mGifGridViewAdapter.changeDataSource(mCurrentDataSource);
        mGridView.setAdapter(mGifGridViewAdapter);
    }

    /**
     * Truncation limit passed to the all-folders source, in items: for example 3 columns times 2
     * folder header rows gives 6.
     */
    private int getCurrentFolderHeaderLimit() {
        return getResources().getInteger(R.integer.num_of_columns)
                * GifApp.getFolderHeaderRows();
    }

    private View.OnClickListener mOnGifGridItemFavoriteFlagClickedListener = new View.OnClickListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The clicked view sits inside a grid cell, so its parent's position identifies
                // the item; toggling the checked state starts or updates the modal action mode.
                int position = mGridView.getPositionForView((View) v.getParent());
                if (mGridView.isItemChecked(position)) {
                    mGridView.setItemChecked(position, false);
                } else {
                    mGridView.setItemChecked(position, true);
                }
            } else {
                // Below API 11 there is no multi-choice mode, so the same tap opens the context
                // menu for the cell instead.
                getActivity().openContextMenu((View) v.getParent());
            }
        }
    }; // end of onClickListener

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater mi = getActivity().getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        mi.inflate(R.menu.menu_local_browse_content_grid_context, menu);

        // The item is read from the grid at the long-pressed position; the menu header shows just
        // the file name from its path.
        GifContentItem targetGifItem = (GifContentItem) mGridView
                .getItemAtPosition(info.position);
        String targetGifName = new File(targetGifItem.getFilePath()).getName();

        // Only one star action stays visible: a non-favorite hides star_off, a favorite hides
        // star_on.
        if (!targetGifItem.isFavorite()) {
            menu.findItem(R.id.menu_list_item_context_star_off).setVisible(
                    false);
        } else {
            menu.findItem(R.id.menu_list_item_context_star_on).setVisible(
                    false);
        }
        menu.setHeaderTitle(targetGifName);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        GifContentItem targetGifItem = (GifContentItem) mGridView
                .getItemAtPosition(info.position);
        int itemId = item.getItemId();
        if (itemId == R.id.menu_list_item_context_edit) {
            mGifContextOperationHelper.updateGifFileName(targetGifItem);
            return true;
        } else if (itemId == R.id.menu_list_item_context_star_on) {
            mGifContextOperationHelper.updateGifItemFavoriteFlag(targetGifItem, true);
            // Redraws the visible cells so the favorite marker changes at once; edit and delete
            // instead refresh through their completion callbacks.
            mGridView.invalidateViews();
            return true;
        } else if (itemId == R.id.menu_list_item_context_star_off) {
            mGifContextOperationHelper.updateGifItemFavoriteFlag(targetGifItem, false);
            mGridView.invalidateViews();
            return true;
        } else if (itemId == R.id.menu_list_item_context_delete) {
            mGifContextOperationHelper.deleteGifItem(targetGifItem);
            return true;
        } else
            return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // Negative positions are logged and dropped rather than used as an index.
        if (position < 0) {
            Log.w("GifGrid",
                    "Ignore item click with position = "
                            + position
                            + ", which is a stupid bug of StickyHeadersGridView");
        } else if (mCurrentDataSource != mAllFoldersDataSource) {
            // In single-folder mode the grid position is passed directly as the viewer's start
            // index, which holds only while the cells follow the order of the folder's
            // getFilePaths.
            GifContentItem targetGifItem = mCurrentDataSource
                    .getItemWithAnchorFlagForFolderHeaderDisplay(position);
            String[] allGifsInFolder = mGifLocalData.getGifFolder(
                    targetGifItem.getBuketID()).getFilePaths();
            GifApp.instance().startGifViewerActivity(getActivity(),
                    allGifsInFolder, position);
        } else { // we are in AllFolderGridView
            GifContentItem targetGifItem = mCurrentDataSource
                    .getItemWithAnchorFlagForFolderHeaderDisplay(position);
            // An anchor item stands for its whole folder, so clicking it switches into that
            // folder's grid.
            if (targetGifItem.isFolderHeaderAnchor()) {
                showSingleFolderGridView(targetGifItem.getBuketID());
            } else {
                // In all-folders mode the grid position does not match the index within the
                // folder, so the clicked path is looked up in the folder's path array; if it is
                // not found the viewer starts at index 0.
                int clickedGifIndex = 0;
                String[] allGifsInFolder = mGifLocalData.getGifFolder(
                        targetGifItem.getBuketID()).getFilePaths();
                for (int i = 0; i < allGifsInFolder.length; i++) {
                    if (allGifsInFolder[i]
                            .equals(targetGifItem.getFilePath())) {
                        clickedGifIndex = i;
                        break;
                    }
                }
                GifApp.instance().startGifViewerActivity(getActivity(),
                        allGifsInFolder, clickedGifIndex);
            }
        }
    }

    private void showNoLocalGifContentMessage(boolean show) {
        if (show) {
            mTextNoLocalGifContent.setVisibility(View.VISIBLE);
        } else {
            mTextNoLocalGifContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLocalGifDeleteComplete() {
        mGifGridViewAdapter.notifyDataSetChanged();
        // An empty adapter after a delete means either no GIFs are left at all, which shows the
        // empty message, or the open folder is now empty, which returns to all folders.
        if (mGifGridViewAdapter.getCount() == 0) {
            if (mCurrentDataSource == mAllFoldersDataSource) {
                showNoLocalGifContentMessage(true);
            } else {
                showAllFoldersGridView();
            }
        }
    }

    @Override
    public void onLocalGifFileRenameComplelte(boolean success, String newName) {
        // A failed rename leaves the grid untouched.
        if (success) {
            mGifGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocalGifFavoriteFlagUpdateComplete() {
        // nothing to handle here
    }

}
