package com.dalvenor.huangwei.omnigif;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * The content view of "Browse" section of GIFs on local disk. The content of browse section
 * can be viewed in two modes: as a grid (GifLocalBrowseContentGridSubFragment) and as a list of 
 * files and folders (GifLocalBrowseFileListSubFragment). The user could switch between the 
 * two modes through an options menu item.
 * */
public abstract class GifLocalBrowseSubFragment {

	/**
	 * Host fragment. Every Android call a sub-fragment needs goes through it, and
	 * Fragment.getActivity() is null while the fragment is detached.
	 */
	private Fragment mFragment;
	/**
	 * The newly created object is just about the view not including the data.
	 * */
	public GifLocalBrowseSubFragment(Fragment fragment,
			GifLocalBrowseContextOperationHelper gifContextOperationHelper) {
		mFragment = fragment;
		mGifContextOperationHelper = gifContextOperationHelper;
	}
	/**
	 * Initialize itself with view root. This is the place to register for the context menu.
	 * */
	public abstract void initWithViewRoot(ViewGroup viewRoot);
	
	protected Resources getResources() {
		return mFragment.getResources();
	}
	/**
	 * Registers on the host, so the host's context-menu callbacks get the events and must pass
	 * them back here.
	 */
	protected void registerForContextMenu(View view) {
		mFragment.registerForContextMenu(view);
	}
	protected Activity getActivity() {
		return mFragment.getActivity();
	}
	
	/**
	 * The host passes this only to the mode that is currently shown.
	 */
	public abstract void onResume();
	
	/**
	 * When the configuration changed, call this method in Fragment.onConfigurationChanged().
	 * */
	public abstract void onConfigurationChanged(Configuration newConfig);
	
	/**
	 * Finish the action mode if it is launched. 
	 * */
	public abstract void finishActionMode();
	/**
	 * Show itself, including view and data.
	 * */
	public abstract void show();
	/**
	 * Hide itself, including view not data.
	 * */
	public abstract void hide();
	/**
	 * After the data is initially loaded.
	 * Loading the initial data is in its parent(GifLocalBrowseFragment).
	 * */
	public abstract void initAfterLoadingLocalData();
	/**
	 * Get the menu item title resource. 
	 * */
	public abstract int getOptionsMenuTitleRes();
	/**
	 * Get the menu item icon resource. 
	 * */
	public abstract int getOptionsMenuIconRes();
	/**
	 * Handle back key. Returns true if the key was consumed.
	 * */
	public abstract boolean onBackPressed();
	/**
	 * Called by the host only for the current mode.
	 */
	public abstract void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
	public abstract boolean onContextItemSelected(MenuItem item);

	/**
	 * Shared by both modes of one host, so its completion callbacks reach the host, not this
	 * object.
	 */
	protected GifLocalBrowseContextOperationHelper mGifContextOperationHelper;
}
