/*
 * Makes collision-free file names and copies files or whole folder trees. For a folder, copyTree
 * creates the destination, asks uniqueFile for a free name for each child and recurses. uniqueFile
 * builds its candidate names through buildFile.
 */
package app.storage.document;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class FileUtilsKt {
    // Returns a not yet existing file in parent, numbering the name on collision; null after too many tries
    public static final File uniqueFile(File parent, String displayName) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        String extension = "";
        // The name splits at the first dot, so "clip.tar.gz" gives base "clip" and extension
        // "tar.gz", and ".nomedia" gives an empty base.
        int dotIndex = StringsKt.indexOf((CharSequence)displayName, '.', 0, false);
        String baseName = displayName;
        if (dotIndex >= 0) {
            baseName = displayName.substring(0, dotIndex);
            Intrinsics.checkNotNullExpressionValue(baseName, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            extension = displayName.substring(dotIndex + 1);
            Intrinsics.checkNotNullExpressionValue(extension, "(this as java.lang.String).substring(startIndex)");
        }
        File file = FileUtilsKt.buildFile(parent, baseName, extension);
        int attempt = 0;
        while (file.exists()) {
            int next = attempt + 1;
            // The plain name and 32 numbered names are tried, such as "a.gif", then "a[01].gif" up
            // to "a[32].gif". If all of them exist, the result is null.
            if (attempt >= 32) {
                file = null;
                break;
            }
            String numberedName = baseName + String.format("[%02d]", Arrays.copyOf(new Object[]{next}, 1));
            Intrinsics.checkNotNullExpressionValue(numberedName, "java.lang.String.format(this, *args)");
            file = FileUtilsKt.buildFile(parent, numberedName, extension);
            attempt = next;
        }
        return file;
    }

    public static final File buildFile(File parent, String name, String extension) {
        // An empty extension adds no dot, so ("a", "") gives "a" while ("a", "gif") gives "a.gif".
        if (TextUtils.isEmpty((CharSequence)extension)) {
            return new File(parent, name);
        }
        return new File(parent, Intrinsics.stringPlus(name, ".") + extension);
    }

    // Copies a file or directory tree; false if a child name could not be made unique or an error occurred
    public static final boolean copyTree(File source, File file) {
        Intrinsics.checkNotNullParameter(source, "source");
        try {
            if (!source.isDirectory()) {
                try (FileInputStream fileInputStream = new FileInputStream(source);
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // Bytes are copied in 64 KiB chunks into a created or truncated file.
                    // try-with-resources closes both streams even on error.
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
                return true;
            }
            // The result of mkdirs is ignored. If the folder can't be made, writing a child fails
            // inside the nested call and turns success false.
            file.mkdirs();
            boolean success = true;
            File[] children = source.listFiles();
            // listFiles returns null for an unreadable folder, and that case counts as success.
            if (children == null) return success;
            for (File child : children) {
                String name = child.getName();
                Intrinsics.checkNotNullExpressionValue(name, "it.name");
                // Children get numbered names instead of overwriting entries already in the
                // destination.
                File target = FileUtilsKt.uniqueFile(file, name);
                if (target != null) {
                    // A failed nested copy turns success false.
                    if (!FileUtilsKt.copyTree(child, target)) {
                        success = false;
                    }
                    continue;
                }
                success = false;
            }
            return success;
        }
        catch (Exception exception) {
            // Any error gives false, and files already written stay in place.
            return false;
        }
    }
}
