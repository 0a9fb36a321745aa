/*
 * Groups GifContentItem objects that share a bucket ID into one ordered list, and keeps each
 * item's link to its folder in step with membership. Adding or inserting an item sets that link,
 * and removing it clears it. Items can be found by position, ID or file path, and the list can be
 * reordered newest first by date added.
 */
package com.dalvenor.huangwei.omnigif.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GifContentFolder {
    
    String BuketID = null;
    
    /**
     * Raw list of GifContentItem. After a sort or a front insert, position 0 holds the newest
     * item.
     */
    ArrayList Items = new ArrayList();
    
    public GifContentFolder(String buketID) {
        this.BuketID = buketID;
    }
    
    public void addGifItem(GifContentItem newItem) {
        this.Items.add(newItem);
        newItem.FolderItBelongsTo = this;
    }
    
    /**
     * Putting the item at the front keeps a newest-first folder in order when a freshly scanned
     * item arrives, without a full re-sort.
     */
    public void insertGifItemAtFront(GifContentItem newItem) {
        this.Items.add(0, newItem);
        newItem.FolderItBelongsTo = this;
    }
    
    /**
     * Matches items by ID and clears the folder link of each item it removes.
     */
    public void removeItem(long itemID) {
        for(int i = 0; i < this.Items.size(); i++) {
            if(((GifContentItem)this.Items.get(i)).ID == itemID) {
                GifContentItem removedItem = (GifContentItem)this.Items.remove(i);
                removedItem.FolderItBelongsTo = null;
            }
        }
    }
    
    public String getFolderBuketID() {
        return this.BuketID;
    }
    
    public GifContentItem getItem(int itemIndex) {
        // An index past the end, or any index in an empty folder, gives null instead of an
        // exception.
        if(this.Items.size() == 0 || itemIndex >= this.Items.size())
            return null;
        return (GifContentItem)this.Items.get(itemIndex);
    }
    
    public int getItemCount() {
        return this.Items.size();
    }
    
    public String[] getFilePaths() {
        String[] result = new String[this.Items.size()];
        for(int i = 0; i < result.length; i++) {
            result[i] = ((GifContentItem)this.Items.get(i)).getFilePath();
        }
        return result;
    }
    
    public void sortItemsByDateDesc() {
        Collections.sort(this.Items, mItemDateDescComparator);
    }
    
    public GifContentItem findItemByPath(String filePath) {
        for(int i = 0; i < this.Items.size(); i++) {
            if(filePath.equals(((GifContentItem)this.Items.get(i)).FilePath))
                return (GifContentItem)this.Items.get(i);
        }
        return null;
    }
    
    /**
     * Orders by DateAdded, newest first. For dates 5 and 9, compare returns 1, so the item added
     * at 9 sorts first. Collections.sort is stable, so items with equal dates keep their relative
     * order.
     */
    private static Comparator mItemDateDescComparator = new Comparator<GifContentItem>() {

        @Override
        public int compare(GifContentItem object1, GifContentItem object2) {
            if(object1.DateAdded < object2.DateAdded)
                return 1;
            else if(object1.DateAdded > object2.DateAdded)
                return -1;
            else
                return 0;
        }
    };
}
