package media;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.providerX.DocumentFile;

import com.zalvatro.storage.data.ContentItem;
import com.zalvatro.storage.data.DocumentItem;
import com.zalvatro.storage.data.FileItem;
import com.zalvatro.storage.data.OrdinaryItem;
import com.zalvatro.storage.data.PrivateDocumentItem;
import com.zalvatro.storage.data.PrivateItem;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Common model of every browsed entry: a MediaStore row (ContentItem), a file (FileItem), a
 * document (DocumentItem) or a plain value holder (OrdinaryItem).
 *
 * Parcelling: the subclasses do not write themselves, so writeToParcel writes a tag naming the
 * subclass, the common values, then the few values that subclass's constructor needs. CREATOR
 * reads the tag and calls that constructor again. Document-backed items get their DocumentFile
 * back from the uri, which needs the application context; without one, or for a subclass not
 * known here, the values come back as an OrdinaryItem.
 */
public abstract class MediaItem2 implements Parcelable {

    /** Bundle key of one item handed to a viewer page. */
    public static final String ARGS_BUNDLE = "item";

    public static final MediaItem2.Creator CREATOR = new MediaItem2.Creator();

    private static final int TAG_ORDINARY = 0;
    private static final int TAG_CONTENT = 1;
    private static final int TAG_PRIVATE = 2;
    private static final int TAG_FILE = 3;
    private static final int TAG_DOCUMENT = 4;
    private static final int TAG_PRIVATE_DOCUMENT = 5;

    protected MediaItem2() {
    }

    @NonNull
    public abstract Uri getUri();

    @NonNull
    public abstract String getName();

    @NonNull
    public abstract String getPath();

    /** Byte size of a file; for a folder the subclass may report a child count instead. */
    public abstract long getLength();

    /** Last modification time in milliseconds. */
    public abstract long getTime();

    @NonNull
    public abstract FileType getType();

    @Nullable
    public abstract Uri getThumbnailUri();

    /** The thumbnail uri, or the item's own uri when it has none; never null. */
    @NonNull
    public final Uri thumbnailUri() {
        Uri thumbnail = getThumbnailUri();
        return thumbnail != null ? thumbnail : getUri();
    }

    /** MediaStore id; -1 for items that do not come from MediaStore. */
    public long getId() {
        return -1L;
    }

    public boolean isFavorite() {
        return false;
    }

    /** True for items kept in the app's private folder. */
    public boolean isPrivate() {
        return false;
    }

    public final boolean isFolder() {
        return getType() == FileType.DIR;
    }

    public final boolean isVideo() {
        FileType type = getType();
        return type == FileType.MP4 || type == FileType.MKV || type == FileType.WEBM;
    }

    /**
     * Deletes the file at getPath(). Subclasses backed by a document override this. A missing file
     * or a failed delete returns false.
     */
    public boolean delete() {
        File file = new File(getPath());
        return file.exists() && file.delete();
    }

    /** Extension of the type (see Creator.typeOf), used to check it against supported types. */
    public static String fileTypeOf(FileType type) {
        return CREATOR.typeOf(type);
    }

    /** MIME type of the item (see Creator.getMimeType). */
    public static String mimeTypeOf(MediaItem2 item) {
        return CREATOR.getMimeType(item);
    }

    /** Two items are equal when they are of the same class and point to the same uri. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        return getUri().equals(((MediaItem2) other).getUri());
    }

    @Override
    public int hashCode() {
        return getUri().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(name=" + getName() + ", type=" + getType() + ", uri=" + getUri() + ')';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The more specific classes are tested first: PrivateItem extends ContentItem and
        // PrivateDocumentItem extends DocumentItem.
        int tag;
        if (this instanceof PrivateItem) {
            tag = TAG_PRIVATE;
        } else if (this instanceof ContentItem) {
            tag = TAG_CONTENT;
        } else if (this instanceof FileItem) {
            tag = TAG_FILE;
        } else if (this instanceof PrivateDocumentItem) {
            tag = TAG_PRIVATE_DOCUMENT;
        } else if (this instanceof DocumentItem) {
            tag = TAG_DOCUMENT;
        } else {
            tag = TAG_ORDINARY;
        }
        dest.writeInt(tag);

        dest.writeString(getName());
        dest.writeString(getType().name());
        Uri.writeToParcel(dest, getUri());
        dest.writeString(getPath());
        dest.writeLong(getLength());
        dest.writeLong(getTime());
        Uri.writeToParcel(dest, getThumbnailUri());

        switch (tag) {
            case TAG_CONTENT:
            case TAG_PRIVATE: {
                ContentItem item = (ContentItem) this;
                dest.writeLong(item.getId());
                dest.writeString(item.getBucketId());
                dest.writeString(item.getRelativePath());
                dest.writeInt(item.isFavorite() ? 1 : 0);
                if (tag == TAG_PRIVATE) {
                    Uri.writeToParcel(dest, ((PrivateItem) this).getFile().getUri());
                }
                break;
            }
            case TAG_DOCUMENT:
            case TAG_PRIVATE_DOCUMENT: {
                DocumentItem item = (DocumentItem) this;
                dest.writeString(item.getDisplayName());
                dest.writeLong(item.getChildCountInDir());
                break;
            }
            default:
                break;
        }
    }

    /** Display kind of an item, used for the small badge on gallery cells. */
    public enum Type {
        IMAGE,
        ANIMATED,
        VIDEO,
        /** A still photo with an embedded clip; the file type alone never tells this. */
        MOTION_PHOTO,
        OTHER;

        public static Type of(FileType type) {
            switch (type) {
                case GIF:
                    return ANIMATED;
                case PNG:
                case JPG:
                case WEBP:
                    return IMAGE;
                case MP4:
                case WEBM:
                case MKV:
                    return VIDEO;
                default:
                    return OTHER;
            }
        }
    }

    /**
     * Parcelable creator, also holding the type and MIME helpers and the item comparators.
     */
    public static final class Creator implements Parcelable.Creator<MediaItem2> {

        public Creator() {
        }

        @Override
        public MediaItem2 createFromParcel(Parcel in) {
            int tag = in.readInt();
            String name = in.readString();
            FileType type = FileType.valueOf(in.readString());
            Uri uri = Uri.CREATOR.createFromParcel(in);
            String path = in.readString();
            long length = in.readLong();
            long time = in.readLong();
            Uri thumbnailUri = Uri.CREATOR.createFromParcel(in);

            switch (tag) {
                case TAG_CONTENT:
                case TAG_PRIVATE: {
                    long id = in.readLong();
                    String bucketId = in.readString();
                    String relativePath = in.readString();
                    boolean isFavorite = in.readInt() != 0;
                    if (tag == TAG_CONTENT) {
                        return new ContentItem(id, bucketId, relativePath, name, type, uri, path, length, time, isFavorite, thumbnailUri);
                    }
                    Uri fileUri = Uri.CREATOR.createFromParcel(in);
                    DocumentFile file = documentFileOf(fileUri);
                    if (file != null) {
                        return new PrivateItem(id, bucketId, relativePath, name, type, uri, path, length, time, file);
                    }
                    break;
                }
                case TAG_FILE:
                    return new FileItem(new File(path), thumbnailUri, name);
                case TAG_DOCUMENT:
                case TAG_PRIVATE_DOCUMENT: {
                    String displayName = in.readString();
                    long childCount = in.readLong();
                    DocumentFile file = documentFileOf(uri);
                    if (file == null) {
                        break;
                    }
                    if (tag == TAG_PRIVATE_DOCUMENT) {
                        return new PrivateDocumentItem(file, displayName != null ? displayName : name, type);
                    }
                    DocumentItem item = new DocumentItem(file, thumbnailUri, displayName);
                    item.setChildCountInDir(childCount);
                    return item;
                }
                default:
                    break;
            }
            return new OrdinaryItem(name, type, uri, path, length, time, thumbnailUri);
        }

        @Override
        public MediaItem2[] newArray(int size) {
            return new MediaItem2[size];
        }

        /** Extension of the type without the dot, e.g. "gif"; empty for DIR and FILE. */
        public final String typeOf(FileType type) {
            return type.extension;
        }

        public final String mimeTypeOf(FileType type) {
            return type.mimeType;
        }

        /**
         * MIME type of the item: the type's MIME type, or for a plain FILE the one MimeTypeMap
         * knows for the name's extension, else "application/octet-stream".
         */
        public final String getMimeType(MediaItem2 item) {
            FileType type = item.getType();
            if (type == FileType.FILE) {
                String name = item.getName();
                int dot = name.lastIndexOf('.');
                if (dot >= 0) {
                    String mime = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
                    if (mime != null) {
                        return mime;
                    }
                }
            }
            return type.mimeType;
        }

        /**
         * File type of a MIME type, ignoring case and parameters. Null or unknown types give FILE.
         */
        public final FileType fromMimeType(@Nullable String mimeType) {
            if (mimeType == null) {
                return FileType.FILE;
            }
            String mime = mimeType.toLowerCase(Locale.ROOT);
            int semicolon = mime.indexOf(';');
            if (semicolon >= 0) {
                mime = mime.substring(0, semicolon);
            }
            mime = mime.trim();
            switch (mime) {
                case "image/jpg":
                case "image/pjpeg":
                    return FileType.JPG;
                case "video/mkv":
                    return FileType.MKV;
                default:
                    break;
            }
            for (FileType type : FileType.values()) {
                if (type != FileType.FILE && type.mimeType.equals(mime)) {
                    return type;
                }
            }
            return FileType.FILE;
        }

        /** Same as fromMimeType: the file type of a MediaStore MIME type column. */
        public final FileType fileTypeOf(@Nullable String mimeType) {
            return fromMimeType(mimeType);
        }

        /** File type of an extension without the dot, ignoring case. Unknown ones give FILE. */
        public final FileType fromExtension(@Nullable String extension) {
            if (extension == null || extension.isEmpty()) {
                return FileType.FILE;
            }
            String ext = extension.toLowerCase(Locale.ROOT);
            if (ext.equals("jpeg") || ext.equals("jpe")) {
                return FileType.JPG;
            }
            for (FileType type : FileType.values()) {
                if (!type.extension.isEmpty() && type.extension.equals(ext)) {
                    return type;
                }
            }
            return FileType.FILE;
        }

        /** Date order; used for camera photos, where -1 puts the newest first. */
        public final Comparator<MediaItem2> comparator(int direction) {
            return dateComparator(direction);
        }

        /** Name order, ignoring case; direction 1 is ascending, -1 descending. */
        public final Comparator<MediaItem2> nameComparator(int direction) {
            return new SortComparator<>(direction, SortComparator.KIND_NAME);
        }

        /** Modification time order; direction 1 is oldest first, -1 newest first. */
        public final Comparator<MediaItem2> dateComparator(int direction) {
            return new SortComparator<>(direction, SortComparator.KIND_DATE);
        }

        /** Length order; direction 1 is smallest first, -1 largest first. */
        public final Comparator<MediaItem2> sizeComparator(int direction) {
            return new SortComparator<>(direction, SortComparator.KIND_SIZE);
        }

        /**
         * DocumentFile of a parcelled document uri: a tree uri gives a tree document (so folders
         * can be listed), any other uri a single document. Null without an application context.
         */
        @Nullable
        private static DocumentFile documentFileOf(Uri uri) {
            Context context = applicationContext();
            if (context == null) {
                return null;
            }
            List<String> segments = uri.getPathSegments();
            if (segments.size() >= 2 && "tree".equals(segments.get(0))) {
                return DocumentFile.fromTreeUri(context, uri);
            }
            return DocumentFile.fromSingleUri(context, uri);
        }

        /**
         * The running Application. CREATOR is called without a context, so it is taken from
         * ActivityThread.currentApplication(); null if that is not reachable.
         */
        @Nullable
        private static Context applicationContext() {
            try {
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                return (Context) application;
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
    }
}
