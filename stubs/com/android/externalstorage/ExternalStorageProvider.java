// Stand-in for the system's external storage documents provider (authority
// com.android.externalstorage.documents), which Robolectric lacks: the Storage Access Framework's
// documents of the "primary" root, backed by the real files under
// Environment.getExternalStorageDirectory(). The start registers it with Robolectric before the
// app opens document or tree URIs (src/test/java/com/android/externalstorage/DocumentsStandIns).
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ExternalStorageProvider extends ContentProvider {
    private final Documents documents = new Documents();

    // Robolectric's ContentResolver asks providers with the query form that DocumentsProvider
    // refuses, so this provider takes the calls and hands them to the DocumentsProvider in the
    // form it serves.
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        documents.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle queryArgs = new Bundle();
        if (sortOrder != null) {
            queryArgs.putString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        }
        return documents.query(uri, projection, queryArgs, null);
    }

    @Override
    public String getType(Uri uri) {
        return documents.getType(uri);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return documents.call(method, arg, extras);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return documents.openFile(uri, mode);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static final String ROOT_ID = "primary";

    private static final String[] DEFAULT_ROOT_PROJECTION = {Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS,
            Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES};
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    /** The provider as the system declares it: exported, granting uri permissions, MANAGE_DOCUMENTS. */
    public static ProviderInfo providerInfo() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.name = ExternalStorageProvider.class.getName();
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        return info;
    }

    /** The document id of a file under the root, as "primary:relative/path". */
    public static String docIdForFile(File file) throws FileNotFoundException {
        String root = rootDir().getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.equals(root)) {
            return ROOT_ID + ":";
        }
        if (!path.startsWith(root + "/")) {
            throw new FileNotFoundException(path + " is outside of " + root);
        }
        return ROOT_ID + ":" + path.substring(root.length() + 1);
    }

    private static File rootDir() {
        return Environment.getExternalStorageDirectory();
    }

    private static File fileForDocId(String docId) throws FileNotFoundException {
        int colon = docId.indexOf(':');
        if (colon < 0 || !ROOT_ID.equals(docId.substring(0, colon))) {
            throw new FileNotFoundException("No root for " + docId);
        }
        String relative = docId.substring(colon + 1);
        File file = relative.isEmpty() ? rootDir() : new File(rootDir(), relative);
        if (!file.exists()) {
            throw new FileNotFoundException("Missing file for " + docId + " at " + file);
        }
        return file;
    }

    private static String mimeTypeOf(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    private static void includeFile(MatrixCursor result, String docId, File file) throws FileNotFoundException {
        if (docId == null) {
            docId = docIdForFile(file);
        } else {
            file = fileForDocId(docId);
        }
        int flags = 0;
        if (file.canWrite()) {
            flags |= Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                    | Document.FLAG_SUPPORTS_MOVE | Document.FLAG_SUPPORTS_COPY;
            flags |= file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE;
        }
        // Images get no FLAG_SUPPORTS_THUMBNAIL here, unlike the system's provider, which sets it
        // for image types.
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, docId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.equals(rootDir()) ? "Internal storage" : file.getName());
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_MIME_TYPE, mimeTypeOf(file));
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    /** The name as a FAT file name, as the system makes it: invalid characters become '_'. */
    private static String validFatName(String name) {
        if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return "(invalid)";
        }
        StringBuilder valid = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            valid.append(c <= 0x1f || c == 0x7f || "\"*/:<>?\\|".indexOf(c) >= 0 ? '_' : c);
        }
        // Names of any length are kept as they are here, unlike the system, which also trims the
        // result to 255 bytes.
        return valid.toString();
    }

    /** The display name, with the extension of mimeType added when its own extension is of another type. */
    private static String withExtensionOf(String mimeType, String displayName) {
        if ("application/octet-stream".equals(mimeType)) {
            return displayName;
        }
        int dot = displayName.lastIndexOf('.');
        String ownType = dot >= 0
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(displayName.substring(dot + 1).toLowerCase(Locale.ROOT))
                : null;
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return mimeType.equals(ownType) || extension == null ? displayName : displayName + "." + extension;
    }

    /** A name not yet taken in parent: "name (1).ext", "name (2).ext", ... as the system does. */
    private static File uniqueFile(File parent, String displayName, boolean directory) {
        File file = new File(parent, displayName);
        String base = displayName;
        String ext = "";
        int dot = displayName.lastIndexOf('.');
        if (!directory && dot > 0) {
            base = displayName.substring(0, dot);
            ext = displayName.substring(dot);
        }
        // Unlike the system, which gives up with FileNotFoundException after 32 tries, this loop
        // keeps counting until it finds a free name.
        for (int n = 1; file.exists(); n++) {
            file = new File(parent, base + " (" + n + ")" + ext);
        }
        return file;
    }

    /** The documents of the primary root, served through the DocumentsProvider contract. */
    private static final class Documents extends DocumentsProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
            MatrixCursor.RowBuilder row = result.newRow();
            row.add(Root.COLUMN_ROOT_ID, ROOT_ID);
            row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD | Root.FLAG_LOCAL_ONLY);
            row.add(Root.COLUMN_TITLE, "Internal storage");
            row.add(Root.COLUMN_DOCUMENT_ID, ROOT_ID + ":");
            row.add(Root.COLUMN_AVAILABLE_BYTES, rootDir().getUsableSpace());
            return result;
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
            MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
            includeFile(result, documentId, null);
            return result;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
                throws FileNotFoundException {
            MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
            File[] children = fileForDocId(parentDocumentId).listFiles();
            if (children != null) {
                for (File child : children) {
                    includeFile(result, null, child);
                }
            }
            return result;
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            try {
                String parent = fileForDocId(parentDocumentId).getCanonicalPath();
                String child = fileForDocId(documentId).getCanonicalPath();
                return child.equals(parent) || child.startsWith(parent + "/");
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String getDocumentType(String documentId) throws FileNotFoundException {
            return mimeTypeOf(fileForDocId(documentId));
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            return ParcelFileDescriptor.open(fileForDocId(documentId), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName)
                throws FileNotFoundException {
            File parent = fileForDocId(parentDocumentId);
            boolean directory = Document.MIME_TYPE_DIR.equals(mimeType);
            displayName = validFatName(displayName);
        File file = uniqueFile(parent, directory ? displayName : withExtensionOf(mimeType, displayName), directory);
            try {
                if (directory ? !file.mkdir() : !file.createNewFile()) {
                    throw new IllegalStateException("Failed to create " + file);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Failed to create " + file, e);
            }
            return docIdForFile(file);
        }

        @Override
        public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
            File before = fileForDocId(documentId);
            File after = uniqueFile(before.getParentFile(), validFatName(displayName), before.isDirectory());
            if (!before.renameTo(after)) {
                throw new IllegalStateException("Failed to rename " + before + " to " + after);
            }
            String afterId = docIdForFile(after);
            return afterId.equals(documentId) ? null : afterId;
        }

        @Override
        public void deleteDocument(String documentId) throws FileNotFoundException {
            File file = fileForDocId(documentId);
            if (!deleteTree(file)) {
                throw new IllegalStateException("Failed to delete " + file);
            }
        }

        private static boolean deleteTree(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteTree(child);
                }
            }
            return file.delete();
        }

        @Override
        public String moveDocument(String sourceDocumentId, String sourceParentDocumentId, String targetParentDocumentId)
                throws FileNotFoundException {
            File before = fileForDocId(sourceDocumentId);
            File after = new File(fileForDocId(targetParentDocumentId), before.getName());
            if (after.exists()) {
                throw new IllegalStateException("Already exists " + after);
            }
            if (!before.renameTo(after)) {
                throw new IllegalStateException("Failed to move " + before + " to " + after);
            }
            return docIdForFile(after);
        }
    }
}
