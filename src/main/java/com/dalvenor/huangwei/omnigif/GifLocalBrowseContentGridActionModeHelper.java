/*
 * Drives the contextual action bar for multi-selection in the local GIF grid. Each check change
 * updates the subtitle with the selection count. It also shows the edit entry only for exactly one
 * item, and shows the star-on or star-off entries based on how many checked items are favorites. A
 * menu click collects the checked items from the grid and passes them to the context operation
 * helper, then closes the mode.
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
import android.widget.GridView;

import com.dalvenor.huangwei.omnigif.data.GifContentItem;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GifLocalBrowseContentGridActionModeHelper extends GifActionModeHelper
		implements AbsListView.MultiChoiceModeListener {	
	private static final String TAG = "GifContentGridMultiChoiceMode";
	private GifLocalBrowseContextOperationHelper	mContextOpHelper;
	private GridView			mGridView;
	private MenuItem			itemEdit;
	private MenuItem			itemStarOffItem;
	private MenuItem			itemStarOffOn;
	
	public GifLocalBrowseContentGridActionModeHelper(GridView gridView, GifLocalBrowseContextOperationHelper helper) {
		mGridView = gridView;
		mContextOpHelper = helper;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Log.d(TAG, "Action mode created.");
		// Stored for the base class's finishActionMode; the menu items are looked up here because
		// onItemCheckedStateChanged toggles their visibility later.
		mActionMode = mode;
		mIsActionModeOn = true;
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.menu_local_browse_content_grid_context, menu);
		itemEdit = menu.findItem(R.id.menu_list_item_context_edit);
		itemStarOffOn =	menu.findItem(R.id.menu_list_item_context_star_on);
		itemStarOffItem = menu.findItem(R.id.menu_list_item_context_star_off);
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
		int selectCount = 0;
		Log.d(TAG, "Action mode onItemCheckedStateChanged, position = " + position + ", id =" + id);
		selectCount = mGridView.getCheckedItemCount();
		switch(selectCount) {
		// With nothing checked, the subtitle is cleared and the menu visibility is left as it was.
		case 0:
			mode.setSubtitle(null);
			return;
			
		case 1:
			mode.setSubtitle("One item selected");
			itemEdit.setVisible(true);
			break;
			
		default:
			mode.setSubtitle("" + selectCount + " items selected");
			// Renaming targets a single file, so edit is hidden once two or more items are
			// checked.
			itemEdit.setVisible(false);
			break;
		}
		
		SparseBooleanArray sparseBooleanArray = mGridView.getCheckedItemPositions();
		Log.i(TAG, "checked count = " + mGridView.getCheckedItemCount());
		int stared_count = 0;
		for (int i = 0; i < sparseBooleanArray.size(); i++) {
			int key = sparseBooleanArray.keyAt(i);
			// The sparse array can keep entries for positions that were unchecked (value false),
			// so each entry is tested rather than counted.
			if (sparseBooleanArray.get(key)) {
				GifContentItem gci = (GifContentItem) mGridView.getItemAtPosition(key);
	            stared_count += (gci.isFavorite() ? 1 : 0);
	            
				Log.d(TAG, "Check item " + gci.getFilePath() + " at " + key + ", stared = " + gci.isFavorite()); 
			}
		}
		
		// Example: with 3 checked and 3 favorites, only star-off shows; with 0 favorites, only
		// star-on shows; with 1 of 3, both show.
		if(stared_count == selectCount) {
			// if selected contents are stared 
			itemStarOffOn.setVisible(false);
			itemStarOffItem.setVisible(true);
		}
		else if(stared_count == 0){
			// if selected contents are not stared 
			itemStarOffOn.setVisible(true);
			itemStarOffItem.setVisible(false);
		}
		else {
			// if selected contents have stared and non-stared 
			itemStarOffOn.setVisible(true);
			itemStarOffItem.setVisible(true);			
		}
	}

	/**
	 * Returns checked positions in ascending order, because SparseBooleanArray keeps its keys
	 * sorted. The list is built first because the array size is only known after filtering out
	 * false entries.
	 */
	private int[] getSelectedItemPosistions(SparseBooleanArray sparseBooleanArray) {
		ArrayList<Integer> selectedItemPos = new ArrayList<Integer>();
		for(int i = 0; i < sparseBooleanArray.size(); i++) {
			int key = sparseBooleanArray.keyAt(i);
			if(sparseBooleanArray.get(key)) {
				selectedItemPos.add(key);
			}
		}
		
		int[] posResult = new int[selectedItemPos.size()];
		for(int i = 0; i < posResult.length; i++) {
			posResult[i] = selectedItemPos.get(i);
		}	
		return posResult;
	}
	
	/**
	 * Returns the adapter items at the checked positions, in ascending position order; it is empty
	 * if none are checked.
	 */
	private ArrayList getSelectedItems(SparseBooleanArray sparseBooleanArray) {
		ArrayList<GifContentItem> selectedItems = new ArrayList<GifContentItem>();
		for(int i = 0; i < sparseBooleanArray.size(); i++) {
			int key = sparseBooleanArray.keyAt(i);
			if(sparseBooleanArray.get(key)) {
				selectedItems.add((GifContentItem)mGridView.getItemAtPosition(key));
			}
		}
		
		return selectedItems;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Log.d(TAG, "Action mode onActionItemClicked.");
		ArrayList selectedGeItems = getSelectedItems(mGridView.getCheckedItemPositions());
		int id = item.getItemId();
		if (id == R.id.menu_list_item_context_edit) {
			// Edit is visible only when exactly one item is checked, so the first element is the
			// sole selection.
			mContextOpHelper.updateGifFileName((GifContentItem)selectedGeItems.get(0));
		}
		else if (id == R.id.menu_list_item_context_star_on) {
			mContextOpHelper.updateGifItemsFavoriteFlag(selectedGeItems, true);		
		}
		else if (id == R.id.menu_list_item_context_star_off) {
			mContextOpHelper.updateGifItemsFavoriteFlag(selectedGeItems, false);		
		}
		else if (id == R.id.menu_list_item_context_delete) {
			mContextOpHelper.deleteGifItems(selectedGeItems);
		}
	
		// The mode is finished for any clicked id, including ids not matched above.
		mode.finish(); // Action picked, so close the CAB
		return true;
	}
}
