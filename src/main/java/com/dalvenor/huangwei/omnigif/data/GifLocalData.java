/*
 * Singleton that owns the loaded image contents and the saved favorite IDs, and carries out
 * renames, deletes and saves that must keep the file system, MediaStore, the in-memory folders and
 * the favorites in step. init must run before anything reads favorites or the content resolver.
 * After that, loadGifContentsIfNeeded fills the folders once, until markContentNeedReload clears
 * them. New files reach the contents asynchronously: GifScanner asks the media scanner to index a
 * file, then adds the resulting row and notifies the listener when the scan completes.
 */
package com.dalvenor.huangwei.omnigif.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.dalvenor.huangwei.util.FileUtil;
import com.dalvenor.huangwei.util.GoogleAnalyticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GifLocalData extends GifLocalContents {
    
    private static final String TAG = "GifLocalData";
    
    /**
     * Set by init. Every MediaStore call and the scanner go through it.
     */
    public Context mAppContext;
    
    /**
     * Its favoriteGifIDs list is kept sorted in ascending order so that binarySearch lookups stay
     * valid.
     */
    private GifLocalSavedInfo mSavedInfo;
    
    /**
     * Items flagged as favorite at the last load, kept alongside favoriteGifIDs. Null until the
     * first load.
     */
    private ArrayList mLocalFavoriteGifs;
    
    /**
     * Starts true so that the first loadGifContentsIfNeeded queries MediaStore.
     */
    private boolean mContentsNeedReload = true;
    
    private GifScanner mGifScanner;
    
    private LocalDataHandler mHandler;
    
    GifLocalDataChangedListener mListener;
    
    private static final int MSG_SAVE_LOCAL_INFO = 1000;
    private static final long LOCAL_INFO_SAVE_DELAY = 3000;
    
    /**
     * Set by the constructor. GifLocalContents and GifScanner read favorite flags through it.
     */
    static GifLocalData instance;
    
    /**
     * The holder below creates the single instance, and this constructor publishes it to the
     * static field.
     */
    GifLocalData() {
        this.mGifScanner = new GifScanner(this);
        instance = this;
    }
    
    /**
     * The holder class is initialized on first use, so the instance is created on the first call
     * here.
     */
    public static GifLocalData instance() {
        return GifLocalDataHolder.instanceHolder;
    }
    
    /**
     * Must run before any load. It sets the context, loads the saved info that
     * isGifMarkedAsFavorite reads, and binds the handler to the main looper.
     */
    public void init(Context appContext) {
        this.mAppContext = appContext;
        this.mSavedInfo = GifLocalSavedInfo.loadOrCreate(appContext);
        this.mHandler = new LocalDataHandler(this, appContext.getMainLooper());
    }
    
    public void setGifLocalDataChangedListener(GifLocalDataChangedListener listener) {
        this.mListener = listener;
    }
    
    public boolean isContentAlreadyLoaded() {
        return !this.mContentsNeedReload;
    }
    
    /**
     * Clears contents and favorites under the same lock as loading, so a reload never appends to
     * stale folders.
     */
    public synchronized void markContentNeedReload() {
        clearCurrentLoadedGifContents();
        if(mLocalFavoriteGifs != null) {
            mLocalFavoriteGifs.clear();
        }
        this.mContentsNeedReload = true;
    }
    
    public synchronized void loadGifContentsIfNeeded() {
        if(this.mContentsNeedReload) {
            Log.i(TAG, "Reload the local GIF contents.");
            
            // The order of these steps matters. Loading reads favorite flags from the saved IDs,
            // the favorite list is then built from those flags, and the sync rewrites the saved
            // IDs from that list.
            this.loadFromMediaStore(mAppContext.getContentResolver());
            this.mLocalFavoriteGifs = this.createFavoriteGifList();
            this.syncLocalSavedFavoriteGifs();
            this.mContentsNeedReload = false;
        } else {
            Log.i(TAG, "Local GIF contents already loaded, not necessary to reload.");
        }
    }
    
    /**
     * Replaces the saved IDs with those of the loaded favorite items, which drops IDs whose rows
     * are no longer loaded. The list is then sorted and written at once.
     */
    public void syncLocalSavedFavoriteGifs() {
        this.mSavedInfo.favoriteGifIDs.clear();
        for(GifContentItem item : (ArrayList<GifContentItem>)this.mLocalFavoriteGifs) {
            this.mSavedInfo.favoriteGifIDs.add(item.ID);
        }
        Collections.sort(this.mSavedInfo.favoriteGifIDs);
        this.saveLocalData();
    }
    
    public String[] getLocalFavoriteGifsFilePaths() {
        String[] result = new String[this.getNumOfLocalFavoriteGifs()];
        for(int i = 0; i < result.length; i++) {
            result[i] = this.getLocalFavoriteGifItem(i).FilePath;
        }
        return result;
    }
    
    public int getNumOfLocalFavoriteGifs() {
        return this.mLocalFavoriteGifs.size();
    }
    
    public GifContentItem getLocalFavoriteGifItem(int itemIndex) {
        return (GifContentItem) this.mLocalFavoriteGifs.get(itemIndex);
    }
    
    /**
     * Binary search on the sorted ID list. With saved IDs [3, 8, 12], ID 8 gives index 1 and true,
     * while ID 5 gives a negative insertion point and false.
     */
    public boolean isGifMarkedAsFavorite(long id) {
        return Collections.binarySearch(this.mSavedInfo.favoriteGifIDs, id) >= 0;
    }
    
    /**
     * Adds the ID and re-sorts the list to keep binarySearch valid; a second call with the same ID
     * changes nothing. The item's own flag is not changed and the saved info is not written here.
     */
    public synchronized void addGifIntoLocalFavorite(GifContentItem item) {
        long itemID = item.getID();
        int foundIndex = Collections.binarySearch(this.mSavedInfo.favoriteGifIDs, itemID);
        if(foundIndex < 0) {
            this.mSavedInfo.favoriteGifIDs.add(itemID);
            Collections.sort(this.mSavedInfo.favoriteGifIDs);
            this.mLocalFavoriteGifs.add(item);
        }
    }
    
    public synchronized void removeGifFromLocalFavorite(GifContentItem item) {
        long itemID = item.getID();
        int foundIndex = Collections.binarySearch(this.mSavedInfo.favoriteGifIDs, itemID);
        if(foundIndex >= 0) {
            // Removing by index keeps the list sorted.
            this.mSavedInfo.favoriteGifIDs.remove(foundIndex);
            this.mLocalFavoriteGifs.remove(item);
        }
    }
    
    /**
     * Returns the new path, or null in three cases: the target already exists, the rename fails,
     * or the MediaStore update fails. In the last case the file is renamed back first.
     */
    public synchronized String changeGifItemFileName(GifContentItem gifItem, String newName) {
        // 0. Make sure the new file doesn't exist yet.
        File oldFile = new File(gifItem.FilePath);
        
        // The renamed file stays in the same directory, and newName is appended as given.
        String newPath = oldFile.getParent() + "/" + newName;
        File newFile = new File(newPath);
        if(newFile.exists()) {
            return null;
        }
        
        // 1. Rename file to the new path, return null directly if failed.
        if(oldFile.renameTo(newFile) == false) {
            return null;
        }
        
        // 2. If it's in media store, update file path in the store.
        if(gifItem.ID >= 0) {
            if(updateGifContentItemPathAndNameInMediaStore(gifItem.ID, newPath, newName)) {
                gifItem.FilePath = newPath;
            } else { // 3. Change path in media store failed, change back.
                newFile.renameTo(oldFile);
                return null;
            }
        } else {
            // An item with no ID is looked up in MediaStore by path. If a row exists, it is
            // updated and then either copied into the already loaded item or added as a new one.
            GifContentItem oldItem = findContentItemFromMediaStore(gifItem.FilePath);
            if(oldItem != null) {
                if(updateGifContentItemPathAndNameInMediaStore(oldItem.ID, newPath, newName)) {
                    GifContentItem existedContentItem = getGifContentItem(oldItem.BucketID, oldItem.ID);
                    oldItem.FilePath = newPath;
                    if(existedContentItem != null) {
                        existedContentItem.copyContent(oldItem);
                    } else {
                        addGifContentItem(oldItem);
                    }
                } else {
                    newFile.renameTo(oldFile);
                    return null;
                }
            } else {
                // The file has no MediaStore row. Only names ending in .gif go to the scanner,
                // which adds the item asynchronously after this method has returned.
                if(newName.endsWith(".gif")) {
                    mGifScanner.scan(mAppContext, newFile, "image/gif");
                }
            }
        }
        
        return newPath;
    }
    
    /**
     * Reports success whenever update does not throw; the returned row count is not checked.
     */
    private boolean updateGifContentItemPathAndNameInMediaStore(long itemID, String newPath, String newName) {
        try {
            // Update path and display name in MediaStore.
            ContentValues values = new ContentValues();
            values.put(Media.DATA, newPath);
            values.put(Media.DISPLAY_NAME, newName);
            mAppContext.getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values, Media._ID + " = ? ", new String[] {Long.toString(itemID)});
            return true;
        } catch (Exception e) {
            Log.w(TAG, "item ID=" + itemID + "'s path to " + newPath, e);
        }
        return false;
    }
    
    /**
     * Returns an item for the first row whose data path equals the given path, or null. Its
     * favorite flag comes from the saved IDs.
     */
    private GifContentItem findContentItemFromMediaStore(String path) {
        GifContentItem contentItem = null;
        ContentResolver cr = mAppContext.getContentResolver();
        String selection = Media.DATA + " = ? ";
        String[] selectionArgs = new String[] {
                path
        };
        Cursor exist = cr.query(MediaStoreGifQueryUri, MediaStoreGifQueryProjection
                , selection, selectionArgs, null);
        if(exist != null && exist.moveToFirst()) {
            long id = exist.getLong(COLUMN_INDEX_ID);
            contentItem = new GifContentItem(id, instance.isGifMarkedAsFavorite(id)
                    , exist.getString(COLUMN_INDEX_BUCKET_ID)
                    , exist.getString(COLUMN_INDEX_DATA)
                    , exist.getLong(COLUMN_INDEX_DATE_ADDED));
        }
        if(exist != null) {
            exist.close();
        }
        
        return contentItem;
    }
    
    /**
     * Items with a MediaStore ID are deleted through MediaStore. Items without one are first
     * matched by path, and the already loaded copy is preferred so its folder link can be used.
     * Files with no MediaStore row are deleted from disk and removed from any loaded folder whose
     * bucket ID equals the string form of the parent path's hashCode.
     */
    public synchronized void deleteGifItems(ArrayList items) {
        for (GifContentItem item : (ArrayList<GifContentItem>) items) {
            if(item.ID >= 0) {
                deleteLocalContentItem(item);
            } else {
                GifContentItem oldItem = findContentItemFromMediaStore(item.FilePath);
                if(oldItem != null) {
                    GifContentItem existedContentItem = getGifContentItem(oldItem.BucketID, oldItem.ID);
                    deleteLocalContentItem((existedContentItem != null) ? existedContentItem : oldItem);
                } else {
                    String parentDir = new File(item.FilePath).getParent();
                    String parentPathHash = String.valueOf(parentDir.hashCode());
                    GifContentFolder folderOfItem = getGifFolder(parentPathHash);
                    if(folderOfItem != null) {
                        GifContentItem existed = folderOfItem.findItemByPath(item.FilePath);
                        if(existed != null) {
                            deleteGifItemFromLocalContents(existed);
                        }
                    }
                    deleteGifItemFile(item.FilePath);
                }
            }
        }
    }
    
    private void deleteLocalContentItem(GifContentItem item) {
        // The file and the local record are removed only when the MediaStore delete did not throw.
        if(deleteGifItemFromMediaStore(item.getContentUri())) {
            deleteGifItemFile(item.FilePath);
            deleteGifItemFromLocalContents(item);
        }
    }
    
    private boolean deleteGifItemFromMediaStore(Uri itemContentUri) {
        try {
            mAppContext.getContentResolver().delete(itemContentUri, null, null);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Failed to delete item from MediaStore: " + itemContentUri);
        }
        return false;
    }
    
    private void deleteGifItemFile(String filePath) {
        try {
            File itemFile = new File(filePath);
            itemFile.delete();
        } catch (Exception e) {
            Log.w(TAG, "Failed to delete item file: " + filePath);
        }
    }
    
    /**
     * Uses the folder link to remove the item and drops the folder once it is empty. A flagged
     * item also loses its favorite entry.
     */
    private void deleteGifItemFromLocalContents(GifContentItem item) {
        GifContentFolder parentFolder = item.FolderItBelongsTo;
        if(parentFolder != null) {
            parentFolder.removeItem(item.ID);
            if(parentFolder.getItemCount() == 0)
                removeGifContentFolder(parentFolder.BuketID);
        } else {
            Log.i(TAG, "Item " + item.FilePath + ", id=" + item.ID + ", is not loaded in local contents");
        }
        if(item.IsFavorite)
            removeGifFromLocalFavorite(item);
    }
    
    /**
     * Schedules a delayed save of the local info, replacing any pending one.
     */
    public void delaySaveGifLocalInfo() {
        // For example, calls at 0 s and at 2 s leave one pending save, which runs at about 5 s.
        this.mHandler.removeMessages(MSG_SAVE_LOCAL_INFO);
        this.mHandler.sendEmptyMessageDelayed(MSG_SAVE_LOCAL_INFO, LOCAL_INFO_SAVE_DELAY);
    }
    
    /**
     * Copies the source to a path under external storage and hands the copy to the scanner.
     * Returns the copy's absolute path, or null when storage is not mounted or any step throws.
     * Exceptions are also reported to analytics.
     */
    public String saveGifToExternalStorage(String sourceFile, String destPath) {
        try {
            //Make sure local contents are loaded before scanning the newly saved Gif.
            this.loadGifContentsIfNeeded();
            
            String storageState = Environment.getExternalStorageState();
            if(Environment.MEDIA_MOUNTED.equals(storageState)) {
                File oldFile = new File(sourceFile);
                String targetFileFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + destPath;
                File parentDir = new File(targetFileFullPath).getParentFile();
                if(!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                File targetFile = FileUtil.makeFileNotOverWriteExistingOne(targetFileFullPath);
                FileUtil.copyFile(oldFile, targetFile);
                mGifScanner.scan(mAppContext, targetFile, "image/gif");
                return targetFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsHelper.reportException("WebGif SaveFailed" + e.toString(), false);
        }
        return null;
    }
    
    /**
     * Writes the saved info to storage. Called directly by the sync and later by the handler.
     */
    final void saveLocalData() {
        this.mSavedInfo.writeIntoFile(mAppContext);
    }
    
    public interface GifLocalDataChangedListener {

        public void onNewGifAddedInLocalStore(String filePath, Uri contentUri);
    }
    
    static class GifLocalDataHolder {
        
        static final GifLocalData instanceHolder = new GifLocalData();
        
        private GifLocalDataHolder() {
        }
    }
    
    /**
     * Handles one scan at a time. scan stores the file, the MIME type and a new connection in
     * fields, and connecting leads to onMediaScannerConnected, which starts the scan.
     * onScanCompleted then reads the result, and a scan started before the previous one completes
     * replaces these fields.
     */
    static class GifScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        
        final GifLocalData localData;
        
        private String mFilename;
        private String mMimetype;
        private MediaScannerConnection mConn;
        
        GifScanner(GifLocalData localData) {
            this.localData = localData;
        }
        
        public void scan(Context context, File file, String mimetype) {
            mFilename = file.getAbsolutePath();
            mMimetype = mimetype;
            mConn = new MediaScannerConnection(context, this);
            mConn.connect();
        }
        
        @Override  
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects first, so the connection is released even when the row lookup below
            // returns early.
            mConn.disconnect();
            Log.i(TAG, String.format("New GIF saved in MediaStore, path=%s, uri=%s", path, uri));
            // A null URI means the scanner produced no row, and the method then returns without
            // changing the contents.
            Cursor exist = (uri == null) ? null : localData.mAppContext.getContentResolver().query(uri, GifLocalData.MediaStoreGifQueryProjection, null, null, null);
            if(exist == null || !exist.moveToFirst()) {
                if(exist != null) {
                    exist.close();
                }
                return;
            }
            long id = exist.getLong(GifLocalData.COLUMN_INDEX_ID);
            GifContentItem contentItem = new GifContentItem(id, instance.isGifMarkedAsFavorite(id)
                    , exist.getString(GifLocalData.COLUMN_INDEX_BUCKET_ID)
                    , exist.getString(GifLocalData.COLUMN_INDEX_DATA)
                    , exist.getLong(GifLocalData.COLUMN_INDEX_DATE_ADDED));
            exist.close();
            Log.i(TAG, String.format("New GIF saved in MediaStore, id=%d, bucketID=%s", contentItem.getID(), contentItem.getBuketID()));
            // Goes to the front of its bucket's folder, or into a new folder placed after the
            // others.
            localData.addGifContentItem(contentItem);
            
            if(localData.mListener != null) {
                localData.mListener.onNewGifAddedInLocalStore(path, uri);
            }
        }

        @Override  
        public void onMediaScannerConnected() {
            mConn.scanFile(mFilename, mMimetype);  
        }
    }
    
    /**
     * Runs on the main looper passed by init, so delayed saves are written on the main thread.
     */
    public static class LocalDataHandler extends Handler {
        
        final GifLocalData localData;

        public LocalDataHandler(GifLocalData localData, Looper mainLooper) {
            super(mainLooper);
            this.localData = localData;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GifLocalData.MSG_SAVE_LOCAL_INFO: {
                    localData.saveLocalData();
                    break;
                }
            }
        }
    }
}
