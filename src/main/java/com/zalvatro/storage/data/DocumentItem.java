/*
 * Wraps a DocumentFile as a MediaItem2. The uri, path, type and length are queried from it on each
 * call, while the name and modification time are captured once at construction. For directories,
 * the length is a child count that starts at -1 and changes only through setChildCountInDir.
 * Deletion is passed straight to the DocumentFile.
 */
package com.zalvatro.storage.data;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.documentfile.providerX.DocumentFile;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

import media.MediaItem2;
import media.FileType;

import app.storage.document.DocumentUtils;

public class DocumentItem extends MediaItem2 {

    /**
     * Holds -1 until setChildCountInDir is called; getLength returns it for directories.
     */
    private long  childCountInDir;
    private final String name;
    private final DocumentFile documentFile;            // DocumentFile of this object
    private final long   time;
    @Nullable
    private final Uri thumbnailUri;
    @Nullable
    private String displayName;

    private boolean isFavorite;

    public DocumentItem(@NotNull DocumentFile  documentFile, @Nullable Uri thumbnailUri, @Nullable String displayName) {
        this.documentFile = documentFile;
        this.displayName=displayName;

        childCountInDir=-1;

        // The name is fixed here: the given display name first, then the DocumentFile name, then a
        // prefix joined with the uri. A later setDisplayName does not change it.
        name=  (displayName!=null) ? displayName :
                (documentFile.getName()!=null) ? documentFile.getName() : "{URI:"+documentFile.getUri();

        // The modification time is taken once here, so later changes to the document do not show
        // in getTime.
        time= documentFile.lastModified();
        this.thumbnailUri = thumbnailUri;
    }

    // arguments whose bit is set in defaultsMask fall back to null
    public DocumentItem(@NotNull DocumentFile documentFile, @Nullable Uri thumbnailUri, @Nullable String displayName, int defaultsMask, DefaultConstructorMarker marker) {
        // Mask value 2 clears thumbnailUri and 4 clears displayName; for example, mask 6 builds
        // the item with both null, so the name falls back to the DocumentFile name.
        this(documentFile,
                (defaultsMask & 2) != 0 ? null : thumbnailUri,
                (defaultsMask & 4) != 0 ? null : displayName);
    }


    @Override
    public boolean delete() {
        return documentFile.delete();
    }

    public  final  long getChildCountInDir(){
        return  this.childCountInDir;
    }
    @Nullable
    public final String getDisplayName() {
        return displayName;
    }

    public final DocumentFile getDocumentFile() {
        return documentFile;
    }
    public long getLength() {
       // A directory reports childCountInDir, which is -1 unless it has been set; a file reports
       // the length given by DocumentFile.
       return documentFile.isDirectory() ? childCountInDir : documentFile.length();
    }

    public  String getName(){return  name;}
    public String getPath() {
        // The path is derived from the current uri through DocumentUtils on each call.
        return DocumentUtils.INSTANCE.getFilePathFromUri(getUri());
    }
    @Nullable
    public Uri getThumbnailUri() {
        return thumbnailUri;
    }
    public long getTime() {
        return time;
    }
    public FileType getType() {
        // A directory maps to DIR; anything else is typed from its MIME type through
        // MediaItem2.CREATOR.fromMimeType.
        return documentFile.isDirectory() ? FileType.DIR :MediaItem2.CREATOR.fromMimeType(documentFile.getType());
    }

    public Uri getUri() {
        return documentFile.getUri();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public final void setChildCountInDir(long count){
        this.childCountInDir=count;
    }

    /**
     * Changes only the value returned by getDisplayName; getName keeps the name chosen at
     * construction.
     */
    public final void setDisplayName(@Nullable String displayName) {
        this.displayName = displayName;
    }


}
