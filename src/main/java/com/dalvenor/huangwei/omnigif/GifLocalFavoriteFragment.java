/*
 * Shows the user's favorite local GIFs in a grid, with a message when there are none. The grid is
 * bound when the layout is inflated. The adapter and the selection mechanism, either a modal
 * action mode or a context menu depending on API level, are attached only once local data has
 * finished loading. The adapter reads favorites straight from mGifLocalData on every call. Rename,
 * favorite and delete requests go to the inherited context-operation helper. Its completion
 * callbacks arrive here because this fragment registers as its listener, and they refresh the
 * adapter.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvenor.huangwei.omnigif.data.GifContentItem;
import com.dalvenor.huangwei.omnigif.view.GifGridItemView;

import java.io.File;

public class GifLocalFavoriteFragment extends GifLocalBaseFragment 
	implements AdapterView.OnItemClickListener,
	GifLocalBrowseContextOperationHelper.GifLocalBrowseContextOperationListener {

	GridView mGridView;
	/**
	 * Chosen in onFinishLoadingGifLocalData and read by getView only when it inflates a new item
	 * view.
	 */
	int mGifGridItemLayoutRes;
	private GifActionModeHelper mActionModeHelper;
	private TextView mNoFavoriteMessage;;
	
	@Override
	protected int getRootLayoutResource() {
		return R.layout.fragment_localgif_favorite;
	}

	@Override
	protected void onRootLayoutInflated() {
		// Registers for delete, rename and favorite completion callbacks from the helper.
		mGifContextOperationHelper.setGifLocalBrowseContextOperationListener(this);
        mNoFavoriteMessage = (TextView) mViewRoot.findViewById(R.id.favorite_gifs_no_favorite_message);
        mGridView = (GridView) mViewRoot.findViewById(R.id.favorite_gifs_gridview);
        mGridView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onStartLoadingGifLocalData() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onFinishLoadingGifLocalData() {
        // The adapter is attached only after data loading, since it reads mGifLocalData directly.
        mGridView.setAdapter(mFavoriteGifAdapter);
        // Honeycomb and later get modal multi-choice with an action mode and the activatable item
        // layout; older devices get the plain layout and a long-press context menu.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			mActionModeHelper = new GifLocalBrowseContentGridActionModeHelper(mGridView, mGifContextOperationHelper);
			mGridView.setMultiChoiceModeListener(mActionModeHelper);
			mGifGridItemLayoutRes = R.layout.gif_grid_item_activable;
		} else {
			mGifGridItemLayoutRes = R.layout.gif_grid_item;
			registerForContextMenu(mGridView);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The helper exists only on Honeycomb and later, and the action mode is finished only
			// if it is running.
			if (mActionModeHelper != null && mActionModeHelper.isActionModeOn()) {
				mActionModeHelper.finishActionMode();
			}
		}
	}
	
    private BaseAdapter mFavoriteGifAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Recycled item views keep their layout params and favorite-flag listener, so those
        	// are set only when a new view is inflated.
        	GifGridItemView gifGridItem = (GifGridItemView) convertView;
        	if (gifGridItem == null) {
        		gifGridItem = (GifGridItemView) getActivity().getLayoutInflater().inflate(mGifGridItemLayoutRes, null);
        		// Every cell gets the fixed height from the dimension resource, converted to int
        		// by truncation, while filling the column width.
        		float contentGridHeight = getActivity().getResources().getDimension(R.dimen.local_gif_grid_item_height);
        		gifGridItem.setLayoutParams(
        				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)contentGridHeight));
            	gifGridItem.setOnFavoriteFlagOnClickListenter(mOnGifGridItemFavoriteFlagClickedListener);
        	}
        	// Content is rebound on every call because a recycled view may hold another item.
        	gifGridItem.setItemContentWithoutAnchor(getItem(position));
            return gifGridItem;
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getID();
        }

        @Override
        public GifContentItem getItem(int position) {
            return mGifLocalData.getLocalFavoriteGifItem(position);
        }

        @Override
        public int getCount() {
        	// Each time the grid asks for the count, the empty message is toggled: a count of 0
        	// shows it over an empty grid, any positive count hides it.
        	int favidx = mGifLocalData.getNumOfLocalFavoriteGifs();  
        	
        	setNoFavoriteGifMessageVisible(favidx == 0);
            return favidx;
        }
    };
    
    final void setNoFavoriteGifMessageVisible(boolean visible) {
    	mNoFavoriteMessage.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		inflater.inflate(R.menu.menu_local_browse_content_grid_context, menu);
    	GifContentItem gifContentItem = (GifContentItem) mGridView.getItemAtPosition(info.position);
    	// The header uses only the file name, so a path such as /sdcard/gifs/cat.gif shows as
    	// cat.gif.
    	String fileName = new File(gifContentItem.getFilePath()).getName();
    	// Exactly one of the two star items stays visible, offering the opposite of the item's
    	// current flag: a non-favorite sees only "star on".
    	if (!gifContentItem.isFavorite()) {
    		menu.findItem(R.id.menu_list_item_context_star_off).setVisible(false);
    	} else {
    		menu.findItem(R.id.menu_list_item_context_star_on).setVisible(false);
    	}
        menu.setHeaderTitle(fileName);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	GifContentItem gifContentItem = (GifContentItem) mGridView.getItemAtPosition(info.position);
    	int menuItemId = item.getItemId();
    	if (menuItemId == R.id.menu_list_item_context_edit) {
    		mGifContextOperationHelper.updateGifFileName(gifContentItem);
    		return true;
    	} else if (menuItemId == R.id.menu_list_item_context_star_on) {
    		mGifContextOperationHelper.updateGifItemFavoriteFlag(gifContentItem, true);
    		// Redraws the visible cells so their favorite flags reflect the change.
    		mGridView.invalidateViews();
    		return true;
    	} else if (menuItemId == R.id.menu_list_item_context_star_off) {
    		mGifContextOperationHelper.updateGifItemFavoriteFlag(gifContentItem, false);
    		mGridView.invalidateViews();
    		return true;
    	} else if (menuItemId == R.id.menu_list_item_context_delete) {
    		// The grid refreshes later, when the helper calls onLocalGifDeleteComplete.
    		mGifContextOperationHelper.deleteGifItem(gifContentItem);
    		return true;
    	}
		// Ids not handled here fall through to the superclass.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        // start a activity to view the GIF
		String[] gifFilePaths = mGifLocalData.getLocalFavoriteGifsFilePaths();
        GifApp.instance().startGifViewerActivity(getActivity(), gifFilePaths, position);
	}
	
	@Override
	public void onLocalGifDeleteComplete() {
		// notifyDataSetChanged re-runs getCount, which also updates the empty message.
		mFavoriteGifAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLocalGifFileRenameComplelte(boolean rename, String oldFilePath) {
		// Do nothing
	}
	
	@Override
	public void onLocalGifFavoriteFlagUpdateComplete() {
		// An item whose flag was cleared drops out of the favorites list, so the grid must be
		// rebuilt, not just redrawn.
		mFavoriteGifAdapter.notifyDataSetChanged();
	}
	
    /**
     * The flag is a child of the item view, so its parent's position is used. Toggling that item's
     * checked state starts or updates the modal action mode; before Honeycomb the item's context
     * menu, registered after loading, is opened instead.
     */
    View.OnClickListener mOnGifGridItemFavoriteFlagClickedListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
        	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		int position = mGridView.getPositionForView((View) v.getParent());
        		if (mGridView.isItemChecked(position)) {
        			mGridView.setItemChecked(position, false);
        		} else {
        			mGridView.setItemChecked(position, true);
        		}
        	} else {
        		getActivity().openContextMenu((View) v.getParent());
        	}
		}
    };
}
