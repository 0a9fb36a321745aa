/*
 * Hosts the local "Browse" section and owns two sub-fragments, a content grid and a file list,
 * over one shared context-operation helper. Both sub-fragments are built and bound to the root
 * view when the layout is inflated. After local data loads, the action bar navigation mode picks
 * which sub-fragment is current and which is next. mCurrentSubFragment receives the lifecycle,
 * back key and context-menu calls. mNextSubFragment supplies the icon and title of the switch menu
 * item, and selecting that item swaps the two. Completion callbacks from the helper go to both
 * sub-fragments so the hidden one stays current as well.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class GifLocalBrowseFragment extends GifLocalBaseFragment 
	implements GifLocalBrowseContextOperationHelper.GifLocalBrowseContextOperationListener {

	private GifLocalBrowseContextOperationHelper mGifContextOperationHelper;
	private GifLocalBrowseContentGridSubFragment mContentGridSubFragment;
	private GifLocalBrowseFileListSubFragment mFileListSubFragment;
	private GifLocalBrowseSubFragment mCurrentSubFragment;
	private GifLocalBrowseSubFragment mNextSubFragment;
	
	@Override
	protected int getRootLayoutResource() {
		return R.layout.fragment_localgif_browse;
	}

	@Override
	protected void onRootLayoutInflated() {
		// One helper serves both sub-fragments, and this fragment is its only listener, which is
		// why completion callbacks are fanned out below.
		mGifContextOperationHelper = new GifLocalBrowseContextOperationHelper(getActivity()); 
		mGifContextOperationHelper.setGifLocalBrowseContextOperationListener(this);
		mContentGridSubFragment = new GifLocalBrowseContentGridSubFragment(this, mGifContextOperationHelper);
		mFileListSubFragment = new GifLocalBrowseFileListSubFragment(this, mGifContextOperationHelper);
		// The grid is the default current mode until loading finishes; mNextSubFragment stays null
		// until then.
		mCurrentSubFragment = mContentGridSubFragment;
		mContentGridSubFragment.initWithViewRoot(mViewRoot);
		mFileListSubFragment.initWithViewRoot(mViewRoot);
	}
	
	@Override
	protected void onStartLoadingGifLocalData() {
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	protected void onFinishLoadingGifLocalData() {
		mContentGridSubFragment.initAfterLoadingLocalData();
		mFileListSubFragment.initAfterLoadingLocalData();
		
		// The file list sets NAVIGATION_MODE_STANDARD when shown, so a remembered list navigation
		// mode restores the grid and any other mode restores the file list.
		if (GifApp.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			mCurrentSubFragment = mContentGridSubFragment;
			mNextSubFragment = mFileListSubFragment;
		} else {
			mCurrentSubFragment = mFileListSubFragment;
			mNextSubFragment = mContentGridSubFragment;
		}
		
		// Rebuilds the options menu now that mNextSubFragment exists and the switch item can show
		// its icon and title.
		getActivity().supportInvalidateOptionsMenu();
		mNextSubFragment.hide();
		mCurrentSubFragment.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mCurrentSubFragment != null) {
			mCurrentSubFragment.onResume();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Only from Honeycomb on do sub-fragments create action mode helpers, so older devices
		// have nothing to finish.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (mCurrentSubFragment != null) {
				mCurrentSubFragment.finishActionMode();
			}
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (mCurrentSubFragment != null) {
    		mCurrentSubFragment.onConfigurationChanged(newConfig);
    	}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_local_browse, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_item_switch_browsing_mode);
		// The item reads mNextSubFragment, which is assigned only after loading; until
		// mIsLocalDataLoaded is true the item is simply hidden.
		if (mIsLocalDataLoaded) {
			item.setVisible(true);
			item.setIcon(mNextSubFragment.getOptionsMenuIconRes());
			item.setTitle(mNextSubFragment.getOptionsMenuTitleRes());
		} else {
			item.setVisible(false);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_switch_browsing_mode) {
    		// Swaps the roles: with the grid current and the list next, after this the list is
    		// shown and current, the grid hidden and next, and the menu is rebuilt to offer the
    		// grid.
    		GifLocalBrowseSubFragment temp = mCurrentSubFragment;
    		
    		mCurrentSubFragment.hide();
    		mCurrentSubFragment = mNextSubFragment;
    		mCurrentSubFragment.show();
    		
    		mNextSubFragment = temp;
    		
    		getActivity().supportInvalidateOptionsMenu();
    		return true;
    	}
		return false;
	}

	@Override
	public boolean onBackPressed() {
		if (mCurrentSubFragment != null) {
			return mCurrentSubFragment.onBackPressed();
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Context menus come from whichever mode is on screen; in the file list, registration
		// happens only on pre-Honeycomb devices.
		mCurrentSubFragment.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return mCurrentSubFragment.onContextItemSelected(item);
	}

	@Override
	public void onLocalGifDeleteComplete() {
		// Both modes are told, so the hidden one is also updated before it is next shown.
		mContentGridSubFragment.onLocalGifDeleteComplete();
		mFileListSubFragment.onLocalGifDeleteComplete();
	}
	
	@Override
	public void onLocalGifFavoriteFlagUpdateComplete() {
		mContentGridSubFragment.onLocalGifFavoriteFlagUpdateComplete();
		mFileListSubFragment.onLocalGifFavoriteFlagUpdateComplete();
	}

	@Override
	public void onLocalGifFileRenameComplelte(boolean result, String oldFilePath) {
		mContentGridSubFragment.onLocalGifFileRenameComplelte(result, oldFilePath);
		mFileListSubFragment.onLocalGifFileRenameComplelte(result, oldFilePath);
	}
}
