/*
 * Shows a file-and-folder list of the local disk as one of the two browse modes that
 * GifLocalBrowseFragment switches between. initWithViewRoot must run first, because it binds the
 * header and ListView and builds the FileExplorerAdapter that every other method uses. Tapping a
 * row either moves the adapter into a folder or opens a GIF, and the back key climbs to the parent
 * folder. The header text is rewritten after each move. Rename and delete requests go to the
 * shared GifLocalBrowseContextOperationHelper, which reports back through the listener callbacks;
 * these reload the current directory.
 */
package com.dalvenor.huangwei.omnigif;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.huangwei.omnigif.adapter.FileExplorerAdapter;
import com.dalvenor.huangwei.util.FileUtil;

import java.io.File;

public class GifLocalBrowseFileListSubFragment extends GifLocalBrowseSubFragment 
	implements android.widget.AdapterView.OnItemClickListener,
	GifLocalBrowseContextOperationHelper.GifLocalBrowseContextOperationListener{

	/**
	 * Shows the formatted current directory path; it is updated by setTitleDisplayedPath after
	 * every navigation.
	 */
	private TextView mListDirHeader;
	/**
	 * Package-private and read by the edit-indicator click listener below to map a clicked view
	 * back to its list position.
	 */
	ListView mListView;
	private GifActionModeHelper mFileListActionModeHelper;
	private FileExplorerAdapter mFileExplorerAdapter;
	/**
	 * Row layout passed to the adapter: the activatable variant under multi-choice mode, the plain
	 * one otherwise.
	 */
	private int mGifListItemLayoutRes;
	
	public GifLocalBrowseFileListSubFragment(
			Fragment fragment,
			GifLocalBrowseContextOperationHelper gifContextOperationHelper) {
		super(fragment, gifContextOperationHelper);
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public int getOptionsMenuIconRes() {
		return R.drawable.ic_list;
	}

	@Override
	public int getOptionsMenuTitleRes() {
		return R.string.browse_mode_list;
	}
	
	/**
	 * Finish the action mode if it is launched. 
	 * */
	@Override
	public void finishActionMode() {
		if (mFileListActionModeHelper != null && mFileListActionModeHelper.isActionModeOn()) {
			mFileListActionModeHelper.finishActionMode();
		}	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void initWithViewRoot(ViewGroup viewRoot) {
        mListDirHeader = (TextView) viewRoot.findViewById(R.id.listview_dirheader);
        
        // init the ListView
        mListView = (ListView) viewRoot.findViewById(R.id.listview_files);
        mListView.setOnItemClickListener(this);
        
        // Converts dp to pixels, truncating: at density 1.5 this gives 12 px for the indicator and
        // 6 px for the margin, and at 1.33 the 10.64 becomes 10.
        int indicatorWidth = (int)(getResources().getDisplayMetrics().density * 8);
        int checkBoxMargin = (int)(getResources().getDisplayMetrics().density * 4);
		// From Honeycomb on, rows are selected through the modal multi-choice action mode; older
		// devices get a long-press context menu instead, so only one of the two paths ever exists
		// for a list.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			mFileListActionModeHelper = new GifLocalBrowseFileListActionModeHelper(mListView, mGifContextOperationHelper);
			mListView.setMultiChoiceModeListener(mFileListActionModeHelper);
			mGifListItemLayoutRes = R.layout.gif_list_item_activable;
		} else {
			mGifListItemLayoutRes = R.layout.gif_list_item;
			registerForContextMenu(mListView);
		}   
		// The adapter starts at FileUtil.getRootPath() and receives the indicator listener, so its
		// rows forward indicator clicks back to this class.
		mFileExplorerAdapter = new FileExplorerAdapter(getActivity(), mListView, FileUtil.getRootPath(), 
				mOnGifListItemEditIndicatorClickedListener, indicatorWidth, checkBoxMargin, mGifListItemLayoutRes);
		mListView.setAdapter(mFileExplorerAdapter);
		mFileExplorerAdapter.openRootDir();
	}
	@Override
	public void initAfterLoadingLocalData() {
		
	}

	@Override
	public void show() {
		// Switches the action bar to standard navigation; GifLocalBrowseFragment reads this mode
		// back after loading to decide that the file list, not the grid, is the current mode.
		GifApp.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mListDirHeader.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);

		setTitleDisplayedPath(getResources().getString(R.string.current_dir_title, 
				mFileExplorerAdapter.getCurrentDisplayingPath()));
	}

	@Override
	public void hide() {
		mListDirHeader.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onBackPressed() {
    	// Returns true only when the adapter actually moved up, so the key is consumed; at the top
    	// directory it returns false and the host can handle back normally.
    	if (mFileExplorerAdapter.openPraentIfPossible()) {
    		setTitleDisplayedPath(getResources().getString(R.string.current_dir_title, 
    				mFileExplorerAdapter.getCurrentDisplayingPath()));
    		return true;
    	}
    	return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getActivity().getMenuInflater();
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	File fileItem = (File) mListView.getItemAtPosition(info.position);
    	// Returning before inflating leaves the menu empty, so Android shows no context menu for
    	// folders.
    	if (fileItem.isDirectory()) {
    		// do not show context menu for a folder item
    		return;
    	}
    	inflater.inflate(R.menu.menu_local_browse_file_list_context, menu);
        menu.setHeaderTitle(fileItem.getName());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	File fileItem = (File) mListView.getItemAtPosition(info.position);
    	// Both actions go through the shared helper, whose completion callbacks then reach
    	// onLocalGifDeleteComplete or onLocalGifFileRenameComplelte; unknown ids return false so
    	// other handlers may try them.
    	int menuItemId = item.getItemId();
    	if (menuItemId == R.id.menu_list_item_context_edit) {
    		mGifContextOperationHelper.updateGifFileName(fileItem);
    		return true;
    	} else if (menuItemId == R.id.menu_list_item_context_delete) {
    		mGifContextOperationHelper.deleteGifFile(fileItem);
    		return true;
    	}
    	return false;
	}
	
    private void setTitleDisplayedPath(String path) {
    	mListDirHeader.setText(path);
    }

    /**
     * Navigate to a sub-folder or start GIF viewer activity. 
     * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// A folder is opened in place and the header refreshed; any other entry is handed to the
    	// viewer as a file URI.
    	File fileItem = mFileExplorerAdapter.getItem(position);
    	if (fileItem.isDirectory()) {
    		mFileExplorerAdapter.gotoFolder(fileItem);
    		setTitleDisplayedPath(getResources().getString(R.string.current_dir_title, 
    				mFileExplorerAdapter.getCurrentDisplayingPath()));
    	} else {
    		GifApp.instance().startGifViewerActivity(getActivity(), Uri.fromFile(fileItem));
    	}
	}
	
	@Override
	public void onLocalGifDeleteComplete() {
		// Re-reads the directory so the deleted file no longer appears.
		mFileExplorerAdapter.reloadCurrentDirectory();
	}

	@Override
	public void onLocalGifFileRenameComplelte(boolean result, String oldFilePath) {
		// A failed rename leaves the listing untouched, since the files on disk are unchanged.
		if (result) {
			mFileExplorerAdapter.reloadCurrentDirectory();
		}
	}
	
	@Override
	public void onLocalGifFavoriteFlagUpdateComplete() {
	}
	
    /**
     * The indicator sits inside the row view, so the row is its parent. Toggling the row's checked
     * state under multi-choice mode drives the action mode; before Honeycomb the same click opens
     * the row's context menu.
     */
    private View.OnClickListener mOnGifListItemEditIndicatorClickedListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
        	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		int position = mListView.getPositionForView((View) v.getParent());
        		if (mListView.isItemChecked(position)) {
        			mListView.setItemChecked(position, false);
        		} else {
        			mListView.setItemChecked(position, true);
        		}
        	} else {
        		getActivity().openContextMenu((View) v.getParent());
        	}
		}
    };

}
