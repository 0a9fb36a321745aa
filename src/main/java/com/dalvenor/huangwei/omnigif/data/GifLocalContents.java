/*
 * Loads image rows from MediaStore into a list of GifContentFolder, one folder per bucket, and
 * answers queries over them: counts, folder lookup by index or bucket ID, item lookup and the list
 * of favorite items. The query returns rows sorted by bucket, so consecutive rows are grouped into
 * folders, and each folder is then sorted newest first. A new item goes to the front of its
 * folder, or into a new folder appended after the others. GifLocalData builds its reload, rename
 * and delete logic on these methods.
 */
package com.dalvenor.huangwei.omnigif.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.dalvenor.huangwei.omnigif.GifApp;

import java.util.ArrayList;

public class GifLocalContents {
    
    protected static final Uri MediaStoreGifQueryUri = Media.EXTERNAL_CONTENT_URI;
    
    /**
     * The column order here must match the COLUMN_INDEX constants below.
     */
    protected static final String[] MediaStoreGifQueryProjection = new String[] {
        Media._ID,
        Media.BUCKET_ID,
        Media.DATA,
        Media.DATE_ADDED,
    };
    
    protected static final int COLUMN_INDEX_ID = 0;
    
    protected static final int COLUMN_INDEX_BUCKET_ID = 1;
    
    protected static final int COLUMN_INDEX_DATA = 2;
    
    protected static final int COLUMN_INDEX_DATE_ADDED = 3;
    
    /**
     * Folders in load order. getAllItemsInFolders returns this live list, not a copy.
     */
    ArrayList Folders = new ArrayList();

    public ArrayList getAllItemsInFolders() {
        return Folders;
    }

    /**
     * Empties each folder before dropping the list, so folder objects still held elsewhere no
     * longer show old items.
     */
    void clearCurrentLoadedGifContents() {
        for(GifContentFolder folder : (ArrayList<GifContentFolder>)this.Folders) {
            folder.Items.clear();
        }
        this.Folders = new ArrayList();
    }
    
    /**
     * Appends to Folders without clearing it, so a reload needs clearCurrentLoadedGifContents
     * first. Favorite flags are read through GifLocalData.instance, whose saved info must already
     * be set up by init.
     */
    void loadFromMediaStore(ContentResolver cr) {
        String selection = Media.MIME_TYPE + " = ?";
        String[] selectionArgs = new String[] {
            "image/gif"
        };
        // With PNG browsing turned on, the selection matches either MIME type.
        if(GifApp.getShowPngBrowsingEnabled()) {
            selection += " or " + Media.MIME_TYPE + " = ? ";
            selectionArgs = new String[] {
                    "image/gif", "image/png"
            };
        }
        GifContentItem item;
        GifContentFolder folder = null;
        Cursor cr_gif = cr.query(MediaStoreGifQueryUri, MediaStoreGifQueryProjection
                , selection, selectionArgs, Media.BUCKET_ID);
        // A null cursor or an empty result leaves Folders unchanged.
        if(cr_gif != null && cr_gif.moveToFirst()) {
            do {
                long id = cr_gif.getLong(COLUMN_INDEX_ID);
                item = new GifContentItem(id, GifLocalData.instance.isGifMarkedAsFavorite(id)
                        , cr_gif.getString(COLUMN_INDEX_BUCKET_ID)
                        , cr_gif.getString(COLUMN_INDEX_DATA)
                        , cr_gif.getLong(COLUMN_INDEX_DATE_ADDED));
                
                // Rows are sorted by bucket, so a new bucket ID starts a new folder.
                if(folder == null || folder.getFolderBuketID().equals(item.getBuketID()) == false) {
                    folder = new GifContentFolder(item.getBuketID());
                    this.Folders.add(folder);
                }
                folder.addGifItem(item);
            } while(cr_gif.moveToNext());
        }
        if(cr_gif != null)
            cr_gif.close();
        
        // The query orders rows only by bucket, so each folder is sorted by date once all rows
        // have been read.
        for(GifContentFolder aFolder : (ArrayList<GifContentFolder>)this.Folders) {
            aFolder.sortItemsByDateDesc();
        }
    }
    
    public int getTotalItemCount() {
        int result = 0;
        for(GifContentFolder folder : (ArrayList<GifContentFolder>)this.Folders) {
            result += folder.getItemCount();
        }
        return result;
    }
    
    public int getFoldersCount() {
        return this.Folders.size();
    }
    
    public GifContentFolder getGifFolder(int folderIndex) {
        // An index past the end gives null.
        if(this.Folders.size() == 0 || folderIndex >= this.Folders.size())
            return null;
        return (GifContentFolder)this.Folders.get(folderIndex);
    }
    
    public GifContentFolder getGifFolder(String buketID) {
        for(GifContentFolder folder : (ArrayList<GifContentFolder>)this.Folders) {
            if(buketID.equals(folder.BuketID))
                return folder;
        }
        return null;
    }
    
    /**
     * Collects favorites in folder order, then in item order within each folder.
     */
    public ArrayList createFavoriteGifList() {
        ArrayList result = new ArrayList();
        for(GifContentFolder folder : (ArrayList<GifContentFolder>)this.Folders) {
            for(GifContentItem item : (ArrayList<GifContentItem>)folder.Items) {
                if(item.isFavorite())
                    result.add(item);
            }
        }
        return result;
    }
    
    /**
     * A known bucket gets the item at the front of its folder, which matches the newest-first
     * order. An unknown bucket gets a new folder placed after all the others.
     */
    public void addGifContentItem(GifContentItem newItem) {
        GifContentFolder gifFolder = this.getGifFolder(newItem.BucketID);
        if(gifFolder != null) {
            gifFolder.insertGifItemAtFront(newItem);
        } else {
            gifFolder = new GifContentFolder(newItem.BucketID);
            gifFolder.addGifItem(newItem);
            this.Folders.add(gifFolder);
        }
    }
    
    /**
     * Looks up the folder by bucket first, so the item is found only when it sits in the folder
     * for the given bucket ID.
     */
    protected GifContentItem getGifContentItem(String bucketID, long id) {
        GifContentFolder gifFolder = this.getGifFolder(bucketID);
        if(gifFolder == null)
            return null;
        for(GifContentItem item : (ArrayList<GifContentItem>)gifFolder.Items) {
            if(item.ID == id)
                return item;
        }
        return null;
    }
    
    void removeGifContentFolder(String folderBuketID) {
        for(int i = 0; i < this.Folders.size(); i++) {
            if(folderBuketID.equals(((GifContentFolder)this.Folders.get(i)).BuketID))
                this.Folders.remove(i);
        }
    }
}
