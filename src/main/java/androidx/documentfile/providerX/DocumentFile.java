/*
 * Wraps each document of the androidx library in a ProviderDocumentFile that forwards every call
 * to it, and adds a parent link that the wrapper keeps itself. The static factories start a chain
 * with no parent, or with the given one for fromTreeUri. createFile, createDirectory and listFiles
 * pass the wrapper they are called on as the parent of each result, so getParentFile walks back
 * only as far as the wrapping began. Subclasses with their own public constructor can join the
 * same chain.
 */
package androidx.documentfile.providerX;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's own DocumentFile: the API of the served androidx.documentfile.provider.DocumentFile,
 * built on it, with a public constructor for the app's own documents (VirtualDocumentRoot), a
 * fromTreeUri that takes the parent, listFilesX() and findFileIgnoreCase().
 */
public abstract class DocumentFile {
    /**
     * Fixed at construction; null for documents made by fromFile, fromSingleUri or the
     * two-argument fromTreeUri.
     */
    private final DocumentFile mParent;

    /**
     * parent may be null; it is returned unchanged by getParentFile and never checked against the
     * document's real location.
     */
    public DocumentFile(DocumentFile parent) {
        mParent = parent;
    }

    public static DocumentFile fromFile(File file) {
        return wrap(null, androidx.documentfile.provider.DocumentFile.fromFile(file));
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return wrap(null, androidx.documentfile.provider.DocumentFile.fromSingleUri(context, singleUri));
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        // Passes a null parent, so the tree root reports no parent file.
        return fromTreeUri(context, treeUri, null);
    }

    /** Same as fromTreeUri(context, treeUri), with parent returned by getParentFile(). */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri, DocumentFile parent) {
        return wrap(parent, androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri));
    }

    public static boolean isDocumentUri(Context context, Uri uri) {
        return androidx.documentfile.provider.DocumentFile.isDocumentUri(context, uri);
    }

    /**
     * Keeps the library's null result as null instead of wrapping it, so callers of any factory or
     * create method must test the returned DocumentFile for null.
     */
    private static DocumentFile wrap(DocumentFile parent, androidx.documentfile.provider.DocumentFile file) {
        return file == null ? null : new ProviderDocumentFile(parent, file);
    }

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract DocumentFile createDirectory(String displayName);

    public abstract Uri getUri();

    public abstract String getName();

    public abstract String getType();

    /**
     * Comes from the stored link only, not from the provider; a document reached through
     * fromSingleUri answers null even if it lies in a folder.
     */
    public DocumentFile getParentFile() {
        return mParent;
    }

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract boolean isVirtual();

    public abstract long lastModified();

    public abstract long length();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean delete();

    public abstract boolean exists();

    public abstract DocumentFile[] listFiles();

    /** The children, as listFiles() gives them. */
    public DocumentFile[] listFilesX() {
        return listFiles();
    }

    /**
     * Scans listFiles() in its order and returns the first exact, case-sensitive match, so with
     * duplicate names the earlier child wins; null when none matches or the folder is empty.
     * displayName must not be null, since equals is called on it.
     */
    public DocumentFile findFile(String displayName) {
        for (DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    /** Like findFile, with the names compared ignoring case. */
    public DocumentFile findFileIgnoreCase(String displayName) {
        // Goes through listFilesX(), so a subclass that overrides it changes what is searched;
        // "IMG.GIF" finds a child named "img.gif".
        for (DocumentFile doc : listFilesX()) {
            if (displayName.equalsIgnoreCase(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    public abstract boolean renameTo(String displayName);

    /** A document of the served library; the documents it creates or lists get this one as parent. */
    private static final class ProviderDocumentFile extends DocumentFile {
        private final androidx.documentfile.provider.DocumentFile file;

        /**
         * file is expected non-null; wrap only calls this after its null check.
         */
        ProviderDocumentFile(DocumentFile parent, androidx.documentfile.provider.DocumentFile file) {
            super(parent);
            this.file = file;
        }

        @Override
        public DocumentFile createFile(String mimeType, String displayName) {
            return wrap(this, file.createFile(mimeType, displayName));
        }

        @Override
        public DocumentFile createDirectory(String displayName) {
            return wrap(this, file.createDirectory(displayName));
        }

        @Override
        public Uri getUri() {
            return file.getUri();
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public String getType() {
            return file.getType();
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public boolean isFile() {
            return file.isFile();
        }

        @Override
        public boolean isVirtual() {
            return file.isVirtual();
        }

        @Override
        public long lastModified() {
            return file.lastModified();
        }

        @Override
        public long length() {
            return file.length();
        }

        @Override
        public boolean canRead() {
            return file.canRead();
        }

        @Override
        public boolean canWrite() {
            return file.canWrite();
        }

        @Override
        public boolean delete() {
            return file.delete();
        }

        @Override
        public boolean exists() {
            return file.exists();
        }

        @Override
        public DocumentFile[] listFiles() {
            // Wraps every child with this document as parent, keeping the library's order; an
            // empty folder gives an empty array.
            androidx.documentfile.provider.DocumentFile[] children = file.listFiles();
            ArrayList<DocumentFile> results = new ArrayList<>(children.length);
            for (androidx.documentfile.provider.DocumentFile child : children) {
                results.add(wrap(this, child));
            }
            return results.toArray(new DocumentFile[0]);
        }

        @Override
        public boolean renameTo(String displayName) {
            return file.renameTo(displayName);
        }
    }
}
