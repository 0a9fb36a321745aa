package app.storage.document;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import app.core.AppConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;

public class FileUtil {
	public static final String SDCARD_ROOTPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static byte[] readFile(final String pathName) throws IOException {
		return readFile(new File(pathName));
	}

	public static byte[] readFile(final File file) throws IOException {
		// Open file
		RandomAccessFile f = new RandomAccessFile(file, "r");
		byte[] result = null;
		try {
			// Get and check length
			long longlength = f.length();
			// A 3 GB file (3221225472 bytes) casts to -1073741824, so the mismatch rejects every
			// file of 2^31 bytes or more.
			final int length = (int) longlength;
			if (length != longlength) {
				throw new IOException("File size >= 2 GB");
			}
			// Read file and return data
			result = new byte[length];
			f.readFully(result);
		} catch (OutOfMemoryError ex) {
			return null;
		} finally {
			f.close();
		}
		return result;
	}

	/** Closes the stream, if there is one, ignoring a failure to close it. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	public static void copyFile(File src, File des) throws IOException {
		try (InputStream in = new FileInputStream(src);
			// des is created, or truncated if it exists.
			OutputStream out = new FileOutputStream(des)) {

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	// return the array sorted, include itself, could be specifical gif or
	// others
	public static String[] getGifFilesInSameDir(final File file) {
	 
		File[] files = file.getParentFile().listFiles(new FileFilter() {
			@SuppressLint("DefaultLocale")
			@Override
			public boolean accept(File pathname) {
				String fname = pathname.getName().toLowerCase();
				if(pathname.isDirectory()) return false;
				// The passed file is listed even when it is not a .gif. Matching uses the
				// lower-cased name, so ".GIF" counts.
				boolean ret = (fname.endsWith(".gif") || pathname.getName().equals(file.getName())); // make sure the original file is also being listed
				if (!ret && AppConfig.prefs.getStringSet(AppConfig.KEY_BROWSE_FILE_TYPES, new HashSet<>(Arrays.asList(AppConfig.DEFAULT_BROWSE_FILE_TYPES))).contains("png") && fname.endsWith(".png") ) // support browsing png files
					ret = true;
				return ret;
			}
		});
		String[] arrs = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			arrs[i] = files[i].getAbsolutePath();
		}
		// Sorted by full path in String order, which is case-sensitive: uppercase sorts before
		// lowercase.
		Arrays.sort(arrs);
		return arrs;
	}

	/**
	 * @param file
	 *            : file whose absolute path is used
	 * @return short path: relative to the sdcard root
	 */
	public static String getPathFromSdcardRoot(File file) {
		return getPathFromSdcardRoot( file.getAbsolutePath());
	}

	public static String getPathFromSdcardRoot(String filePath) {
		// e.g. with root "/storage/emulated/0", "/storage/emulated/0/Pictures/a.gif" gives
		// "/Pictures/a.gif". Other paths come back unchanged.
		if (filePath.startsWith(SDCARD_ROOTPATH)) {
			return filePath.substring(SDCARD_ROOTPATH.length());
		} else {
			return filePath;
		}
	}

	/**
	 * @return the sdcard root path
	 */
	public static String getRootPath() {
		return SDCARD_ROOTPATH;
	}

	public static String getFileNameFromUrl(String url) {

		String fname = "downloaded.gif";
		String[] segs = url.split("/");
		if (segs != null && segs.length > 0) {
			fname = segs[segs.length - 1];
			// Removes " * : < > ? \ |. Spaces become underscores, so "my pic.png" ends up as
			// "my_pic.png.gif".
			fname = fname.replaceAll("[\"\\*:\\<\\>\\?\\\\\\|]", "");
			fname = fname.trim().replace(" ", "_");
			if (!fname.endsWith(".gif") && !fname.endsWith(".GIF")
					&& !fname.endsWith(".Gif")) {
				fname = fname + ".gif";
			}
		}

		return fname;
	}

	public static void clearDirFiles(File file) {

		if (file == null || !file.isDirectory()) {
			return;
		}
		File[] files = file.listFiles();
		for (File f : files) {
			// Only direct children are removed. Non-empty subdirectories fail to delete, and the
			// result is ignored.
			f.delete();
		}
	}

	public static File makeFileNotOverWriteExistingOne(String pathName) {
		File file = new File(pathName);
		if (file.exists()) { // existed, make another name automatically.
			// Only these three spellings are stripped, so "a.png" leads to "a.png(1).gif".
			if(pathName.endsWith(".gif") || pathName.endsWith(".Gif") || pathName.endsWith(".GIF")){
				pathName = pathName.substring(0, pathName.length()-4);
			}
			// Tries "a(1).gif", "a(2).gif" and so on, stopping at the first name not on disk.
			for (int i = 1; i < 99; i++) {
				String s = pathName+"(" + i + ").gif";
				file = new File(s);
				if (!file.exists())
					break;
			}
		}
		return file;
	}

	/**
	 * @return the file system path of a file uri, of a document of the external storage
	 *         provider, or of a content uri whose provider has a "_data" column; null otherwise
	 */
	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
			// e.g. "primary:Pictures/a.gif" is Pictures/a.gif in the primary storage
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			if (split.length == 2) {
				String root = "primary".equalsIgnoreCase(split[0]) ? getRootPath() : "/storage/" + split[0];
				return root + "/" + split[1];
			}
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex("_data");
				if (column >= 0) {
					return cursor.getString(column);
				}
			}
		} catch (Exception e) {
			// the provider has no such column
		}
		return null;
	}

	/**
	 * @return the path of uri for display: relative to the sdcard root when it is a file there,
	 *         else the last segment of the uri
	 */
	public static String getDisplayPath(Context context, Uri uri) {
		String path = getFilePath(context, uri);
		if (path != null) {
			return getPathFromSdcardRoot(path);
		}
		String segment = uri.getLastPathSegment();
		return segment != null ? segment : uri.toString();
	}
}
