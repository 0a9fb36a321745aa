/*
 * Helpers over document-provider files: building a save-document intent, saving an item into a
 * folder under the stored home directory, copying or moving files and folder trees, and turning
 * document URI paths into /storage paths. Names kept in private form are Base64 encoded.
 * resolveUniqueName picks a free name, decoding existing names when asked. copyDocument and
 * moveDocument encode or decode names according to their flags. copyToHomeDirectory and copyStream
 * hand the byte copy to CopyStreamJob on the IO dispatcher, while copyDocument copies on the
 * calling thread. moveDocument tries a provider move first and falls back to copy-then-delete.
 */
package app.storage.document;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.util.Log;

import androidx.documentfile.providerX.DocumentFile;
import androidx.util.State;

import kotlinx.coroutines.Dispatchers;

import kotlin.Pair;
import kotlin.Unit;

import com.zalvatro.storage.data.DocumentItem;

import kotlinx.coroutines.BuildersKt;
import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function1;

import media.MediaItem2;

import app.core.AppConfig;
import app.core.ArgsStore;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/*
 * Private names are Base64 encoded with flags 11 (URL_SAFE | NO_WRAP | NO_PADDING).
 */
public final class DocumentUtils {
    /**
     * Single shared instance; the static helpers take it as their first argument.
     */
    public static final DocumentUtils INSTANCE = new DocumentUtils();

    /**
     * Builds an ACTION_CREATE_DOCUMENT intent for any type, titled with filename. On Android O and
     * later, when subDirectory is not blank and a home directory URI is saved in preferences, the
     * picker's initial location is set from that URI.
     */
    public final Intent createSaveIntent(Context context, String filename, String subDirectory) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !StringsKt.isBlank(subDirectory)) {
            String homeDirUri = AppConfig.prefs.getString(AppConfig.KEY_APP_HOME_DIR_URI, null);
            if (homeDirUri != null) {
                // The folder URI is built by plain text concatenation, for example a stored URI
                // plus "/Photos". Nothing checks that the folder exists.
                Uri dirUri = Uri.parse(homeDirUri + "/" + subDirectory);
                DocumentFile dirFile = DocumentFile.fromSingleUri(context, dirUri);
                // If fromSingleUri returns null, the extra is still put, with a null value.
                intent.putExtra(
                        DocumentsContract.EXTRA_INITIAL_URI,
                        dirFile != null ? dirFile.getUri() : null
                );
            }
        }
        return intent;
    }

    /**
     * Copies a file to a directory preserving its name, MIME type and content.
     *
     * @param utils The utility instance that runs the copy.
     * @param context The application context to resolve the source file's URI.
     * @param item The MediaItem2 containing the URI and metadata of the source file.
     * @param directory The target `DocumentFile` representing the destination directory.
     * @param callback A function invoked with the copied item, or with null if copying failed.
     */
    public static final void copyToHomeDirectory(
            DocumentUtils utils,
            Context context,
            MediaItem2 item,
            DocumentFile directory,
            Function1 callback
    ) throws FileNotFoundException {
        // A missing source makes openInputStream throw FileNotFoundException to the caller before
        // any target file is created.
        InputStream inS = context.getContentResolver().openInputStream(item.getUri());
        Objects.requireNonNull(inS);
        DocumentFile dest;
        OutputStream outS;
        try {
            // Creates the target with the item's MIME type and name, without first looking for an
            // existing file of that name.
            dest = directory.createFile(
                    MediaItem2.CREATOR.getMimeType(item),
                    item.getName()
            );
            Objects.requireNonNull(dest);
            outS = context.getContentResolver().openOutputStream(dest.getUri());
            Objects.requireNonNull(outS);
        } catch (FileNotFoundException | RuntimeException e) {
            // Only the input stream is open at this point, so it is closed before rethrowing. On
            // the success path both streams pass to copyStream, which then owns closing them.
            FileUtil.closeQuietly(inS);
            throw e;
        }
        // The callback receives a DocumentItem wrapping the new document, not the source item.
        utils.copyStream(inS, outS, new DocumentItem(dest, null, null, 6, null), callback);
    }

    /**
     * Returns at once; the copy runs in a CopyStreamJob on the IO dispatcher. Each call makes its
     * own scope and does not keep it, so nothing here can cancel the copy.
     */
    public final void copyStream(
            InputStream inputStream,
            OutputStream outputStream,
            MediaItem2 item,
            Function1<? super MediaItem2, Unit> callback
    ) {
        BuildersKt.launch(
                kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                kotlinx.coroutines.CoroutineStart.DEFAULT,
                new CopyStreamJob(inputStream, outputStream, item, callback, null)
        );
    }

    /**
     * Get or create a sub-directory under user selected home directory.
     */
    public static final DocumentFile getOrCreateDirectory(DocumentUtils utils, Context context, String relativePath) {
        // Starts from the stored home directory and throws if getHomeDirectory returns null.
        DocumentFile currentDirectory = ArgsStore.getInstance(context).getHomeDirectory();
        Objects.requireNonNull(currentDirectory);
        // Kotlin's split keeps empty segments, so "a//b" or a trailing slash produces an empty
        // name. That empty name is looked up and created like any other.
        for (String dirName : (List<String>) StringsKt.split(relativePath, new String[]{"/"}, false, 0)) {
            // Matching ignores case, so an existing "photos" folder is reused for "Photos".
            DocumentFile dir = currentDirectory.findFileIgnoreCase(dirName);
            if (dir == null) {
                // If createDirectory returns null, the next line throws. A caller therefore never
                // receives a parent folder in place of the requested one.
                currentDirectory = currentDirectory.createDirectory(dirName);
                Objects.requireNonNull(currentDirectory);
                continue;
            }
            currentDirectory = dir;
        }
        return currentDirectory;
    }

    /**
     * Works on the URI's decoded path and throws if the URI has no path.
     */
    public final String getFilePathFromUri(Uri uri) {
        String filePath = uri.getPath();
        Objects.requireNonNull(filePath);
        return resolveStorageFilePath(filePath);
    }

    /**
     * Resolves an absolute storage path from a document URI path.
     */
    public final String resolveStorageFilePath(String filePath) {
        // For ("primary", "A/b.gif") the result is "/storage/emulated/0/A/b.gif", and any other id
        // X gives "/storage/X/A/b.gif". The "STORAGE" fallback gives "/storage/STORAGE/" followed
        // by the whole input path.
        Pair<String, String> location = parseStorageLocation(filePath);
        String fpStorageId = location.getFirst();
        String fpPrefix = location.getSecond();
        String dir = Objects.equals(fpStorageId, "primary")
                ? "/storage/emulated/0"
                : "/storage/" + fpStorageId;
        return dir + "/" + fpPrefix;
    }

    /**
     * Splits at the last colon, the one of the document id in "/tree/<id>/document/<id>". The text
     * after it becomes the relative path, and the text before it, after its last slash, becomes the
     * storage part. Example: "/tree/primary:A/document/primary:A/b.gif" gives ("primary", "A/b.gif").
     */
    public final Pair<String, String> parseStorageLocation(String filePath) {
        int nameIdx = filePath.lastIndexOf(":");
        // A colon as the last character would leave an empty relative part, as in
        // "/tree/primary:". That case, like a path with no colon, falls through to the default.
        if (nameIdx >= 0 && nameIdx != filePath.length() - 1) {
            String pathDirPath = filePath.substring(nameIdx + 1);
            String storagePart = filePath.substring(0, nameIdx);
            // If no slash comes before the colon, the whole prefix becomes the storage id.
            String pathDir = StringsKt.substringAfterLast(storagePart, "/", storagePart);
            return new Pair<>(pathDir, pathDirPath);
        }
        // no storage id available, assume this as default storage
        return new Pair<>("STORAGE", filePath);
    }

    /**
     * Returns desiredName when no child of folder already has it, otherwise the first free
     * "name[n]ext" for n counting up from 1. With readBase64 set, existing child names are
     * Base64-decoded before comparison and the returned name is Base64-encoded. desiredName must
     * therefore always be given in plain form. Throws if folder is not a readable directory.
     */
    public final String resolveUniqueName(String desiredName, DocumentFile folder, boolean readBase64) {
        String nameWithoutExtension = desiredName;

        if (!folder.isDirectory() || !folder.canRead()) {
            throw new RuntimeException("DocumentFile " + folder.getName()
                    + " is not a directory or you don't have the access permission");
        }

        HashSet<String> existingNames = new HashSet<>();
        for (DocumentFile file : folder.listFilesX()) {
            String fileName;
            if (readBase64) {
                String encodedName;
                if (file.getName() != null) {
                    encodedName = file.getName();
                    Objects.requireNonNull(encodedName);
                } else {
                    // A child with no name is reported and counted under a name built from its
                    // hash code. That name is encoded first, so the decode below gives the same
                    // text back.
                    State.INSTANCE.recordException(
                            new RuntimeException("Document file " + file.getUri() + " name is NULL"));
                    String fallbackName = "DocumentFile_" + file.hashCode();
                    encodedName = new String(
                            Base64.encode(fallbackName.getBytes(StandardCharsets.UTF_8), 11),
                            StandardCharsets.UTF_8
                    );
                }
                // If decoding fails, the child counts under this fixed text, so several
                // undecodable children collapse into one set entry.
                fileName = "ErrorDecodeOriginalBase64Name";
                try {
                    fileName = new String(Base64.decode(encodedName, 11), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                }
            } else if (file.getName() != null) {
                fileName = file.getName();
                Objects.requireNonNull(fileName);
            } else {
                State.INSTANCE.recordException(
                        new RuntimeException("Document file " + file.getUri() + " name is NULL"));
                fileName = "DocumentFile_" + file.hashCode();
            }
            existingNames.add(fileName);
        }

        // Fast path: the requested name is free, so it is returned unchanged, encoded if
        // readBase64 is set.
        if (!existingNames.contains(desiredName)) {
            if (readBase64) {
                return new String(
                        Base64.encode(desiredName.getBytes(StandardCharsets.UTF_8), 11),
                        StandardCharsets.UTF_8
                );
            }
            return desiredName;
        }

        // append number to the file name.
        int dotIndex = StringsKt.indexOf(desiredName, ".", 0, false);
        String extension;
        // The first dot starts the extension only if it lies within the last five characters. For
        // "photo.jpeg" (length 10) the dot at 5 satisfies 5 >= 5, giving "photo" and ".jpeg", so
        // the candidate is "photo[1].jpeg". For "archive.tar.gz" (length 14) the dot at 7 is below
        // 9, so the index is appended to the whole name: "archive.tar.gz[1]".
        if (dotIndex >= 0 && dotIndex >= desiredName.length() - 5) {
            extension = desiredName.substring(dotIndex);
            nameWithoutExtension = desiredName.substring(0, dotIndex);
        } else {
            extension = "";
        }

        // Kept only if every index from 1 to 65535 is taken. It is the full desired name with the
        // elapsed-realtime nanoseconds appended directly, with no brackets or extension handling.
        String result = desiredName + SystemClock.elapsedRealtimeNanos();
        int n = 1;

        while (true) {
            int next = n + 1;
            // Locale.ROOT keeps the index in ASCII digits whatever the device locale.
            String candidate = String.format(
                    Locale.ROOT,
                    "%s[%d]%s",
                    nameWithoutExtension,
                    n,
                    extension
            );

            // The loop checks indexes 1 through 65535: at n = 65535, next becomes 65536 and the
            // loop stops after that candidate.
            if (!existingNames.contains(candidate)) {
                result = candidate;
                break;
            }

            // Give up, something is wrong with this file.
            if (next >= 65536) break;
            n = next;
        }

        // Encodes the chosen name so it matches how existing names were read when readBase64 is
        // set.
        if (readBase64) {
            return new String(
                    Base64.encode(result.getBytes(StandardCharsets.UTF_8), 11),
                    StandardCharsets.UTF_8
            );
        }
        return result;
    }

    /**
     * Copies a file, or a folder tree recursively, into targetDirectory and returns the new
     * document. Returns null when the target is not a writable directory, a folder cannot be
     * created, or a file copy throws. Without an explicit name, the source's name is used, or
     * "AnonymousFile_" plus the current milliseconds if the source has none.
     */
    public final DocumentFile copyDocument(
            Context context,
            DocumentFile srcDocument,
            DocumentFile targetDirectory,
            String name,
            String mimeType,
            boolean encodeChildrenName,
            boolean encodeThisName
    ) {
        if (!targetDirectory.isDirectory() ||
                !targetDirectory.canWrite()
        ) return null;

        String desiredName;
        if (name == null) {
            desiredName = srcDocument.getName();
            if (desiredName == null) {
                desiredName = "AnonymousFile_" + System.currentTimeMillis();
            }
        } else {
            desiredName = name;
        }

        // Applies at every level, because the recursive calls pass the same flag on. The name is
        // also Base64-encoded afterwards if encodeThisName is set.
        if (encodeChildrenName)
            desiredName = DocumentNameCodec.encodeName(desiredName);

        if (srcDocument.isDirectory()) {
            DocumentFile targetDir;
            // Copying a folder into its own parent gets a fresh unique name, so the copy sits
            // beside the source. In any other folder, an existing folder with the same name,
            // ignoring case, is reused, and the source's children are copied into it.
            if (Objects.equals(targetDirectory, srcDocument.getParentFile())) {
                desiredName = resolveUniqueName(desiredName, targetDirectory, encodeThisName);
                targetDir = targetDirectory.createDirectory(desiredName);
            } else {
                // This path encodes the name directly and does no uniqueness check, because a
                // matching folder is meant to be reused.
                if (encodeThisName)
                    desiredName = new String(
                            Base64.encode(desiredName.getBytes(StandardCharsets.UTF_8), 11),
                            StandardCharsets.UTF_8
                    );

                targetDir = targetDirectory.findFileIgnoreCase(desiredName);
                if (targetDir == null) {
                    targetDir = targetDirectory.createDirectory(desiredName);
                }
            }
            if (targetDir != null) {
                // Children get name null so they keep their own names, and they inherit the same
                // flags. A child whose copy returns null is skipped, so the folder is returned
                // even if only partly copied.
                for (DocumentFile file : srcDocument.listFilesX()) {
                    copyDocument(
                            context,
                            file,
                            targetDir,
                            null,
                            mimeType,
                            encodeChildrenName,
                            encodeThisName
                    );
                }
                return targetDir;
            }
            return null;
        }

        // With encodeThisName set, the type is always application/octet-stream. Otherwise the
        // order is mimeType, then the source's type, then this default.
        String targetReInfo = "application/octet-stream";
        try {
            if (!encodeThisName) {
                if (mimeType == null) {
                    String type = srcDocument.getType();
                    if (type != null) {
                        targetReInfo = type;
                    }
                } else {
                    targetReInfo = mimeType;
                }
            }

            // The name is made free among the existing children first; with encodeThisName it
            // comes back Base64-encoded.
            DocumentFile targetFile = targetDirectory.createFile(
                    targetReInfo,
                    resolveUniqueName(desiredName, targetDirectory, encodeThisName)
            );
            Objects.requireNonNull(targetFile);

            // try-with-resources closes both streams even when a read or write throws. The
            // exception then reaches the catch below and the method returns null.
            try (InputStream inS = context.getContentResolver().openInputStream(srcDocument.getUri())) {
                Objects.requireNonNull(inS);
                try (OutputStream outS = context.getContentResolver().openOutputStream(targetFile.getUri())) {
                    Objects.requireNonNull(outS);

                    byte[] buffer = new byte[262144]; // 256 KiB

                    int bytes = inS.read(buffer);
                    while (bytes != -1) {
                        outS.write(buffer, 0, bytes);
                        bytes = inS.read(buffer);
                    }
                }
            }

            return targetFile;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Moves documentFile into targetDir and returns the moved document, or null if both the
     * provider move and the copy fallback fail. On Android N and later,
     * DocumentsContract.moveDocument is tried first. When the two flags differ, names are decoded
     * if srcFrom3rdApp is set and encoded otherwise.
     */
    public final DocumentFile moveDocument(
            Context context,
            DocumentFile documentFile,
            DocumentFile targetDir,
            boolean srcFrom3rdApp,
            boolean dstTo3rdApp
    ) {
        DocumentFile dest = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Path segment 1 of a tree document URI is the tree id, for example "primary:A" in
                // "/tree/primary:A/document/...". A crossing move between different trees is
                // refused, and the throw lands in the catch below, so such moves go through the
                // copy fallback.
                if (srcFrom3rdApp != dstTo3rdApp &&
                        !Objects.equals(documentFile.getUri().getPathSegments().get(1),
                                targetDir.getUri().getPathSegments().get(1))
                ) {
                    throw new RuntimeException("Not supporting move in/out private storage across different accessible root dirs.");
                }

                ContentResolver contentResolver = context.getContentResolver();
                // moveDocument needs the source's parent URI. A missing parent throws, which also
                // leads to the copy fallback.
                DocumentFile parentFile = documentFile.getParentFile();
                Objects.requireNonNull(parentFile);
                Uri movedUri = DocumentsContract.moveDocument(
                        contentResolver,
                        documentFile.getUri(),
                        parentFile.getUri(),
                        targetDir.getUri()
                );
                Objects.requireNonNull(movedUri);
                dest = DocumentFile.fromTreeUri(context, movedUri);

                if (dest != null) {
                    String desiredName = dest.getName();
                    // If the moved item reports no name, the source's name is used instead.
                    if (desiredName == null) {
                        desiredName = documentFile.getName();
                        Objects.requireNonNull(desiredName);
                    }
                    if (srcFrom3rdApp != dstTo3rdApp) {
                        if (srcFrom3rdApp) {
                            // restore original file name
                            String originalName = "ErrorDecodeOriginalBase64Name";
                            try {
                                originalName = new String(Base64.decode(desiredName, 11), StandardCharsets.UTF_8);
                            } catch (IllegalArgumentException e) {
                            }
                            // The decoded name is made unique in plain form against targetDir,
                            // which already holds the moved item.
                            dest.renameTo(resolveUniqueName(originalName, targetDir, false));

                            // Only two levels are renamed here. Direct children are
                            // Base64-decoded, and grandchildren go through
                            // DocumentNameCodec.decodeName. Grandchild folders are first passed to
                            // DocumentNameCodec.decodeDirectory.
                            if (dest.isDirectory()) {
                                for (DocumentFile file : dest.listFilesX()) {
                                    if (file.isDirectory()) {
                                        // restore the file names in this directory first
                                        for (DocumentFile child : file.listFilesX()) {
                                            if (child.isDirectory()) {
                                                DocumentNameCodec.decodeDirectory(child);
                                            }
                                            String childName = child.getName();
                                            Objects.requireNonNull(childName);
                                            child.renameTo(DocumentNameCodec.decodeName(childName));
                                        }
                                    }
                                    String fileName = file.getName();
                                    Objects.requireNonNull(fileName);
                                    String decodedName = "ErrorDecodeOriginalBase64Name";
                                    try {
                                        decodedName = new String(Base64.decode(fileName, 11), StandardCharsets.UTF_8);
                                    } catch (IllegalArgumentException e) {
                                    }
                                    file.renameTo(decodedName);
                                }
                            }
                        } else {
                            // Mirrors the branch above. The plain name is made unique against the
                            // decoded sibling names, then encoded.
                            dest.renameTo(resolveUniqueName(desiredName, targetDir, true));

                            if (dest.isDirectory()) {
                                // Direct children get Base64 names, grandchildren get
                                // DocumentNameCodec.toPrivateName, and grandchild folders are
                                // first passed to DocumentNameCodec.encodeDirectory.
                                for (DocumentFile file : dest.listFilesX()) {
                                    if (file.isDirectory()) {
                                        // encode the file names in this directory first
                                        for (DocumentFile child : file.listFilesX()) {
                                            if (child.isDirectory()) {
                                                DocumentNameCodec.encodeDirectory(child);
                                            }
                                            String childName = child.getName();
                                            Objects.requireNonNull(childName);
                                            child.renameTo(DocumentNameCodec.toPrivateName(childName));
                                        }
                                    }
                                    String fileName = file.getName();
                                    Objects.requireNonNull(fileName);
                                    // convert to privacy name
                                    file.renameTo(
                                            new String(
                                                    Base64.encode(fileName.getBytes(StandardCharsets.UTF_8), 11),
                                                    StandardCharsets.UTF_8
                                            )
                                    );
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Every failure in the provider path is logged and recorded here. The fallback
                // below still runs only if dest is null, so an exception after dest was set skips
                // the copy.
                Log.e("DocumentUtils", "Error while move file: " + e);
                State.INSTANCE.recordException(e);
            }
        }

        if (dest == null) {
            // try manual copy
            dest = copyDocumentWithDefaults(
                    this,
                    context,
                    documentFile, targetDir,
                    null, null,
                    srcFrom3rdApp,
                    dstTo3rdApp,
                    24
            );
            if (dest != null) {
                Log.w("DocumentUtils", "Fall back to copy and delete file");
                // The source is deleted only after the copy returned a document.
                documentFile.delete();
            }
        }

        return dest;
    }

    /**
     * Calls [copyDocument] with the default name and MIME type; bits 0x20 and 0x40 of the mask
     * reset the name encoding flags to false.
     */
    public static DocumentFile copyDocumentWithDefaults(
            DocumentUtils utils,
            Context context,
            DocumentFile srcDocument,
            DocumentFile targetDirectory,
            String name,
            String mimeType,
            boolean encodeChildrenName,
            boolean encodeThisName,
            int mask
    ) {
        // name and mimeType are always passed as null, so copyDocument uses the source's own name
        // and type. For example, mask 0x60 forces both flags to false, while mask 0 leaves them as
        // given.
        return utils.copyDocument(
                context,
                srcDocument,
                targetDirectory,
                null,
                null,
                (mask & 0x20) != 0 ? false : encodeChildrenName,
                (mask & 0x40) != 0 ? false : encodeThisName
        );
    }
}
