/*
 * Holds one image's MediaStore row (ID, bucket, path and date added), a favorite flag, a link to
 * its folder and an anchor flag. Items built from a File through createPrematureItem keep ID and
 * date at -1, and GifLocalData treats an ID below 0 as an item with no MediaStore row yet.
 */
package com.dalvenor.huangwei.omnigif.data;

import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.IOException;

public class GifContentItem {
    
    /**
     * Stays -1 until a MediaStore ID arrives through the public constructor or copyContent.
     */
    long ID = -1;
    
    boolean IsFavorite = false;
    
    String BucketID = null;
    
    String FilePath = null;
    
    long DateAdded = -1;
    
    /**
     * Set and cleared only by GifContentFolder, when the item joins or leaves a folder.
     */
    GifContentFolder FolderItBelongsTo = null;
    
    private boolean mIsShortcutAnchor = false;
    
    public GifContentItem(long id, boolean is_favorite
            , String bucketID, String filePath, long dateAdded) {
        this.ID = id;
        this.IsFavorite = is_favorite;
        this.BucketID = bucketID;
        this.FilePath = filePath;
        this.DateAdded = dateAdded;
    }
    
    private GifContentItem(String filePath) {
        this.FilePath = filePath;
    }
    
    /**
     * Stores the canonical path, which GifLocalData later compares with MediaStore's data column.
     * Returns null if resolving the path throws IOException.
     */
    public static GifContentItem createPrematureItem(File file) {
        try {
            return new GifContentItem(file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Copies only the MediaStore fields. The folder link and anchor flag stay as they were, so an
     * item that is already in a folder stays there.
     */
    public void copyContent(GifContentItem anotherItem) {
        this.ID = anotherItem.ID;
        this.IsFavorite = anotherItem.IsFavorite;
        this.BucketID = anotherItem.BucketID;
        this.FilePath = anotherItem.FilePath;
        this.DateAdded = anotherItem.DateAdded;
    }
    
    public long getID() {
        return this.ID;
    }
    
    public String getBuketID() {
        return this.BucketID;
    }
    
    public String getFilePath() {
        return this.FilePath;
    }
    
    /**
     * Appends the ID to the external images URI. For example, ID 42 gives that URI followed by
     * "/42".
     */
    public Uri getContentUri() {
        return Uri.parse(Media.EXTERNAL_CONTENT_URI + "/" + this.ID);
    }
    
    public boolean isFavorite() {
        return this.IsFavorite;
    }
    
    public void setAsFavorite(boolean isFavorite) {
        this.IsFavorite = isFavorite;
    }
    
    public boolean isFolderHeaderAnchor() {
        return this.mIsShortcutAnchor;
    }
    
    public void setAsShortcutAnchor(boolean isAnchor) {
        this.mIsShortcutAnchor = isAnchor;
    }
}
