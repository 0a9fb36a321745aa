/*
 * Lists one directory in a ListView, with subfolders first and other entries after, each group
 * sorted by name ignoring case. The current directory is shared state: openRootDir, gotoFolder,
 * openPraentIfPossible, reloadCurrentDirectory and handleNewFileSavedToDir all route through
 * openDir, which rebuilds the array that getCount, getItem and getView read. openRootDir must run
 * first, since the navigation methods dereference the current directory. Going into a folder saves
 * the list's scroll position under the current directory's absolute path, and going back to the
 * parent restores it.
 */
package com.dalvenor.huangwei.omnigif.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalvenor.huangwei.omnigif.GifApp;
import com.dalvenor.huangwei.omnigif.view.GifListItemView;
import com.dalvenor.huangwei.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class FileExplorerAdapter extends BaseAdapter {

    /**
     * Used both to read the scroll position before leaving a directory and to set it after opening
     * another one.
     */
    private ListView mListView;
    private File[] mCurrentDirFileList;
    private Activity mActivity;

    private String mRootPath;
    private File mCurrentDir;

    /**
     * Maps a directory's absolute path to the scroll position saved when a subfolder of it was
     * opened, so one entry can exist for each ancestor of the current directory.
     */
    private HashMap mFileListPositions = new HashMap();

    private int mFileIconPadding;
    private int mFolderIconPadding;
    private int mItemLayoutRes;

    public static final Comparator CASE_INSENSITIVE_ORDER = new FileExplorerAdapter.CaseInsensitiveComparator();

    private View.OnClickListener mOnEditIndicatorClickedListener;

    public FileExplorerAdapter(Activity activity, ListView listView, String rootPath,
                               View.OnClickListener onEditIndicatorClickedListener, int folderIconPadding, int fileIconPadding,
                               int itemLayoutRes) {
        this.mActivity = activity;
        this.mListView = listView;
        this.mRootPath = rootPath;
        this.mOnEditIndicatorClickedListener = onEditIndicatorClickedListener;
        this.mFolderIconPadding = folderIconPadding;
        this.mFileIconPadding = fileIconPadding;
        this.mItemLayoutRes = itemLayoutRes;
    }

    public void openRootDir() {
        openDir(new File(this.mRootPath));
    }

    /**
     * Saves the current directory's scroll position and then shows the new folder from the top;
     * for example, row 12 visible first with its top at -30 px is stored as (12, -30) under the
     * current path.
     */
    public void gotoFolder(File pathFile) {
        ListHeaderPositionInfo headerPositonInfo = new ListHeaderPositionInfo(this);
        headerPositonInfo.firstVisiblePosition = mListView.getFirstVisiblePosition();
        headerPositonInfo.firstVisibleViewTop = mListView.getChildAt(0).getTop();
        mFileListPositions.put(mCurrentDir.getAbsolutePath(), headerPositonInfo);
        openDir(pathFile);
        // Runs after openDir so the reset applies to the new listing, not the old one.
        mListView.setSelectionFromTop(0, 0);

    }

    /**
     * Returns false without changing anything when the parent may not be reached (at the root path
     * while exploring outside the sdcard is disallowed, or at a path with no parent); otherwise it
     * opens the parent and returns true.
     */
    public boolean openPraentIfPossible() {
        // if has not right, or is current root dir, return false
        if (!GifApp.getAllowExploreOutsideSdcard() && mCurrentDir.getAbsolutePath().equals(mRootPath)) {
            return false;
        }

        // else open parent;
        File parentFile = mCurrentDir.getParentFile();
        if (parentFile == null) {
            return false;
        }

        // Read before openDir replaces the current directory, because the key is the parent's path
        // as it is known now.
        ListHeaderPositionInfo headerPositonInfo = ((ListHeaderPositionInfo) mFileListPositions.get(parentFile
                .getAbsolutePath()));
        // Drops the entry for the directory being left, so only ancestors of the new current
        // directory keep saved positions.
        mFileListPositions.remove(mCurrentDir.getAbsolutePath());
        openDir(parentFile);

        // A parent never entered through gotoFolder has no saved position, so the list keeps the
        // scroll position openDir left it at.
        if (headerPositonInfo != null) {
            mListView.setSelectionFromTop(headerPositonInfo.firstVisiblePosition, headerPositonInfo.firstVisibleViewTop);
        }
        return true;
    }

    /**
     * Reloads when the saved file lies in the current directory or in a direct subfolder of it;
     * for example, with /sdcard/Pictures current, saving /sdcard/Pictures/Out/a.gif matches
     * through its grandparent path.
     */
    public void handleNewFileSavedToDir(String savedFilePath) {
        String currentDir = this.mCurrentDir.getAbsolutePath();
        File newSavedFile = new File(savedFilePath);
        String newSaveFileParentDirPath = newSavedFile
                .getParentFile().getAbsolutePath();
        String newSaveFileParentPathParentPath = newSavedFile
                .getParentFile().getParentFile().getAbsolutePath();

        if (newSaveFileParentDirPath.equals(currentDir) || newSaveFileParentPathParentPath.equals(currentDir)) {
            openDir(this.mCurrentDir);
        }
    }

    /**
     * A null or non-directory argument leaves the current directory and list unchanged, but the
     * views are still refreshed.
     */
    private void openDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            this.mCurrentDir = dir;
            File[] folderlist = mCurrentDir.listFiles(mFolderFilter);
            File[] filelist = mCurrentDir.listFiles(mGifFileFilter);
            // If either listing returns null, the previous array stays, so the view keeps showing
            // the older contents.
            if (folderlist != null && filelist != null) {
                Arrays.sort(folderlist, CASE_INSENSITIVE_ORDER);
                Arrays.sort(filelist, CASE_INSENSITIVE_ORDER);

                // Folders fill the front of the array and files follow, so with 2 folders and 3
                // files the files sit at positions 2 to 4.
                mCurrentDirFileList = new File[folderlist.length + filelist.length];
                System.arraycopy(folderlist, 0, mCurrentDirFileList, 0, folderlist.length);
                System.arraycopy(filelist, 0, mCurrentDirFileList, folderlist.length, filelist.length);
            }
        }
        this.notifyDataSetChanged();
        // Forces rows that are already visible to rebind, in addition to the data-set
        // notification.
        mListView.invalidateViews();

    }

    public void reloadCurrentDirectory() {
        openDir(mCurrentDir);
    }

    @Override
    public int getCount() {
        if (mCurrentDirFileList == null) {
            return 0;
        }
        return mCurrentDirFileList.length;
    }

    @Override
    public File getItem(int position) {
        return mCurrentDirFileList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows already carry their paddings and listener, so only a newly inflated view
        // gets them set.
        GifListItemView itemView = (GifListItemView) convertView;
        if (itemView == null) {
            itemView = (GifListItemView) mActivity.getLayoutInflater().inflate(this.mItemLayoutRes, null);
            itemView.setPaddings(mFolderIconPadding, mFileIconPadding);
            itemView.setOnEditIndicatorClickedListener(this.mOnEditIndicatorClickedListener);
        }

        itemView.setItemFile(this.mCurrentDirFileList[position]);

        return itemView;
    }

    public String getCurrentDisplayingPath() {
        return FileUtil.getPathFromSdcardRoot(mCurrentDir);
    }

    FileFilter mFolderFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    @SuppressLint("DefaultLocale")
    FileFilter mGifFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return !pathname.isDirectory();
        }
    };

    private static final class CaseInsensitiveComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }
}
