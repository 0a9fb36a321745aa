package app.storage.document;

import android.util.Base64;

import androidx.documentfile.providerX.DocumentFile;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.core.AppConfig;
import kotlin.text.StringsKt;
import media.FileType;
import media.MediaItem2;

/**
 * Names inside the ".private" folder of the app home folder: each file and folder name is stored
 * Base64 encoded with flags 11 (URL_SAFE | NO_WRAP | NO_PADDING) over its UTF-8 bytes.
 */
public final class DocumentNameCodec {

    /** True for documents under the ".private" child of the app home folder. */
    public static boolean isPrivate(DocumentFile file) {
        String homeDirUri = AppConfig.prefs.getString(AppConfig.KEY_APP_HOME_DIR_URI, null);
        return homeDirUri != null && StringsKt.startsWith(file.getUri().toString(), homeDirUri + "%2F.private", false);
    }

    /** The stored form of a plain name. */
    public static String toPrivateName(String name) {
        return new String(Base64.encode(name.getBytes(StandardCharsets.UTF_8), 11), StandardCharsets.UTF_8);
    }

    /** The plain form of a stored name; a name that is not valid Base64 is returned as it is. */
    public static String decodeName(String name) {
        try {
            return new String(Base64.decode(name, 11), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return name;
        }
    }

    /**
     * The name that the copy of a private document is made from: its stored name in plain form, which
     * a private target encodes again. A name that is not valid Base64 is kept as it is.
     */
    public static String encodeName(String name) {
        return decodeName(name);
    }

    /** The plain name of a private document; without a name, the last segment of its uri. */
    public static String decodeName(DocumentFile file) {
        String name = file.getName();
        return name != null ? decodeName(name) : String.valueOf(file.getUri().getLastPathSegment());
    }

    /** A path of stored names, as "a/b/c" of plain names; empty segments are left out. */
    public static String decodePath(String path) {
        StringBuilder decoded = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                if (decoded.length() > 0) {
                    decoded.append('/');
                }
                decoded.append(decodeName(segment));
            }
        }
        return decoded.toString();
    }

    /** Renames everything below directory to its stored name, deepest first. */
    public static void encodeDirectory(DocumentFile directory) {
        for (DocumentFile child : directory.listFilesX()) {
            if (child.isDirectory()) {
                encodeDirectory(child);
            }
            String name = child.getName();
            if (name != null) {
                child.renameTo(toPrivateName(name));
            }
        }
    }

    /** Renames everything below directory back to its plain name, deepest first. */
    public static void decodeDirectory(DocumentFile directory) {
        for (DocumentFile child : directory.listFilesX()) {
            if (child.isDirectory()) {
                decodeDirectory(child);
            }
            String name = child.getName();
            if (name != null) {
                child.renameTo(decodeName(name));
            }
        }
    }

    /** The file type of a plain name, from its extension. */
    public static FileType typeOf(String name) {
        return MediaItem2.CREATOR.fromExtension(StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT));
    }
}
