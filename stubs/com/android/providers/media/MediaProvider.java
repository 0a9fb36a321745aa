// Stand-in for the system's media provider (authority "media", MediaStore), which Robolectric
// lacks: the Images and Video collections of the external volume, backed by the real files under
// Environment.getExternalStorageDirectory(). Rows are kept in an SQLite table that is brought in
// line with the folder before each use, so the selection, projection and sort the app passes work
// as on a device. Trash and favourites are kept as the system keeps them: a trashed file is renamed
// to ".trashed-<expiry>-<name>" in its folder, the favourite flag is a column. The confirmations
// that MediaStore.createTrashRequest / createDeleteRequest / createFavoriteRequest /
// createWriteRequest ask of the user are answered with answer(). An image's thumbnail is the image
// itself. Register it with providerInfo() before the app queries MediaStore.
package com.android.providers.media;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = MediaStore.AUTHORITY;

    /** Component the confirmation intents name, as the system's confirmation screen. */
    public static final String PERMISSION_ACTIVITY = "com.android.providers.media.PermissionActivity";

    private static final String TABLE = "files";
    private static final int MEDIA_TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int MEDIA_TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final String TRASHED_PREFIX = ".trashed-";
    /** The system keeps trashed files for 30 days. */
    private static final long TRASH_KEEP_SECONDS = 30L * 24 * 60 * 60;

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mov", "video/quicktime");
    }

    private SQLiteDatabase db;
    private int nextRequestCode;

    /** The provider as the system declares it: exported, authority "media". */
    public static ProviderInfo providerInfo() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.name = MediaProvider.class.getName();
        info.exported = true;
        info.grantUriPermissions = true;
        return info;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_data TEXT UNIQUE NOT NULL,"
                + "_display_name TEXT,"
                + "title TEXT,"
                + "mime_type TEXT,"
                + "media_type INTEGER,"
                + "_size INTEGER,"
                + "date_added INTEGER,"
                + "date_modified INTEGER,"
                + "datetaken INTEGER,"
                + "bucket_id INTEGER,"
                + "bucket_display_name TEXT,"
                + "relative_path TEXT,"
                + "volume_name TEXT DEFAULT 'external_primary',"
                + "is_favorite INTEGER NOT NULL DEFAULT 0,"
                + "is_trashed INTEGER NOT NULL DEFAULT 0,"
                + "is_pending INTEGER NOT NULL DEFAULT 0,"
                + "date_expires INTEGER)");
        return true;
    }

    /** The folder the external volume stands for. */
    public static File rootDir() {
        return Environment.getExternalStorageDirectory();
    }

    // ---------------------------------------------------------------- folder <-> table

    /** Brings the table in line with the files on disk: new files get rows, gone files lose them. */
    private synchronized void scan() {
        File root = rootDir();
        Map<String, File> found = new HashMap<>();
        collect(root, root, found);
        Set<String> known = new HashSet<>();
        try (Cursor c = db.query(TABLE, new String[]{"_id", "_data", "_size", "date_modified"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                String path = c.getString(1);
                File file = found.get(path);
                if (file == null) {
                    db.delete(TABLE, "_id=?", new String[]{String.valueOf(c.getLong(0))});
                } else {
                    known.add(path);
                    if (file.length() != c.getLong(2) || file.lastModified() / 1000 != c.getLong(3)) {
                        db.update(TABLE, rowOf(root, file), "_id=?", new String[]{String.valueOf(c.getLong(0))});
                    }
                }
            }
        }
        for (Map.Entry<String, File> entry : found.entrySet()) {
            if (!known.contains(entry.getKey())) {
                ContentValues row = rowOf(root, entry.getValue());
                row.put("date_added", System.currentTimeMillis() / 1000);
                db.insert(TABLE, null, row);
            }
        }
    }

    /** Media files below dir; hidden folders and hidden files are left out, trashed files kept. */
    private static void collect(File root, File dir, Map<String, File> found) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                if (!name.startsWith(".")) {
                    collect(root, child, found);
                }
            } else if ((!name.startsWith(".") || name.startsWith(TRASHED_PREFIX)) && mimeTypeOf(displayNameOf(name)) != null) {
                found.put(child.getAbsolutePath(), child);
            }
        }
    }

    private static ContentValues rowOf(File root, File file) {
        String displayName = displayNameOf(file.getName());
        String mimeType = mimeTypeOf(displayName);
        File parent = file.getParentFile();
        String parentPath = parent.getAbsolutePath();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", displayName);
        int dot = displayName.lastIndexOf('.');
        row.put("title", dot > 0 ? displayName.substring(0, dot) : displayName);
        row.put("mime_type", mimeType);
        row.put("media_type", mimeType.startsWith("video/") ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE);
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("datetaken", file.lastModified());
        row.put("bucket_id", parentPath.toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", parent.getName());
        row.put("relative_path", relativePathOf(root, parent));
        boolean trashed = file.getName().startsWith(TRASHED_PREFIX);
        row.put("is_trashed", trashed ? 1 : 0);
        if (trashed) {
            row.put("date_expires", expiryOf(file.getName()));
        } else {
            row.putNull("date_expires");
        }
        return row;
    }

    /** "DCIM/Camera/" for a folder below the root, "/" for the root itself. */
    private static String relativePathOf(File root, File dir) {
        String rootPath = root.getAbsolutePath();
        String path = dir.getAbsolutePath();
        if (path.equals(rootPath)) {
            return "/";
        }
        return path.substring(rootPath.length() + 1) + "/";
    }

    /** The name a file is shown under: a trashed file's name without its ".trashed-<expiry>-". */
    private static String displayNameOf(String fileName) {
        if (fileName.startsWith(TRASHED_PREFIX)) {
            int dash = fileName.indexOf('-', TRASHED_PREFIX.length());
            if (dash > 0) {
                return fileName.substring(dash + 1);
            }
        }
        return fileName;
    }

    private static long expiryOf(String fileName) {
        int dash = fileName.indexOf('-', TRASHED_PREFIX.length());
        try {
            return Long.parseLong(fileName.substring(TRASHED_PREFIX.length(), dash));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- uris

    /** MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO for an Images or Video uri, 0 for the Files collection. */
    private static int mediaTypeOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2) {
            switch (segments.get(1)) {
                case "images":
                    return MEDIA_TYPE_IMAGE;
                case "video":
                    return MEDIA_TYPE_VIDEO;
                default:
                    break;
            }
        }
        return 0;
    }

    /** The row id of an item uri (".../media/12"), or -1 for a collection uri. */
    private static long idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 4) {
            try {
                return Long.parseLong(segments.get(segments.size() - 1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /** The rows a uri names, narrowed by selection. */
    private static String where(Uri uri, String selection, List<String> args) {
        List<String> parts = new ArrayList<>();
        int mediaType = mediaTypeOf(uri);
        if (mediaType != 0) {
            parts.add("media_type=" + mediaType);
        }
        long id = idOf(uri);
        if (id >= 0) {
            parts.add("_id=" + id);
        }
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    private static String match(String column, int match) {
        switch (match) {
            case MediaStore.MATCH_ONLY:
                return column + "=1";
            case MediaStore.MATCH_EXCLUDE:
                return column + "=0";
            default:
                return null;
        }
    }

    /** ".../images/thumbnails" or ".../video/thumbnails": MediaStore.Images.Thumbnails, MediaStore.Video.Thumbnails. */
    private static boolean isThumbnails(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 3 && "thumbnails".equals(segments.get(2));
    }

    /**
     * The thumbnails table, as it is asked for one item ("image_id = ?" / "video_id = ?"): the
     * thumbnail of an image is the image file itself; a video has no stored thumbnail, so the
     * caller makes one from the video.
     */
    private Cursor thumbnails(Uri uri, String[] projection, Bundle args) {
        String[] columns = projection != null ? projection : new String[]{"_id", "_data", "image_id", "kind"};
        MatrixCursor cursor = new MatrixCursor(columns);
        String[] selectionArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
        String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        if (mediaTypeOf(uri) == MEDIA_TYPE_IMAGE && selection != null && selection.contains("image_id")
                && selectionArgs != null && selectionArgs.length > 0) {
            try (Cursor c = db.query(TABLE, new String[]{"_id", "_data"}, "media_type=? AND _id=?",
                    new String[]{String.valueOf(MEDIA_TYPE_IMAGE), selectionArgs[selectionArgs.length - 1]}, null, null, null)) {
                if (c.moveToFirst()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        switch (columns[i]) {
                            case "_id":
                            case "image_id":
                                row[i] = c.getLong(0);
                                break;
                            case "_data":
                                row[i] = c.getString(1);
                                break;
                            case "kind":
                                row[i] = MediaStore.Images.Thumbnails.MINI_KIND;
                                break;
                            default:
                                row[i] = null;
                                break;
                        }
                    }
                    cursor.addRow(row);
                }
            }
        }
        return cursor;
    }

    // ---------------------------------------------------------------- ContentProvider

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        scan();
        Bundle args = queryArgs != null ? queryArgs : Bundle.EMPTY;
        if (isThumbnails(uri)) {
            return thumbnails(uri, projection, args);
        }
        List<String> parts = new ArrayList<>();
        String base = where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), null);
        if (base != null) {
            parts.add(base);
        }
        // Trashed items are left out unless asked for; favourites are all included unless narrowed.
        int matchTrashed = args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_EXCLUDE);
        String trashed = match("is_trashed", matchTrashed == MediaStore.MATCH_DEFAULT ? MediaStore.MATCH_EXCLUDE : matchTrashed);
        if (trashed != null) {
            parts.add(trashed);
        }
        String favorite = match("is_favorite", args.getInt(MediaStore.QUERY_ARG_MATCH_FAVORITE, MediaStore.MATCH_INCLUDE));
        if (favorite != null) {
            parts.add(favorite);
        }
        String limit = args.containsKey(ContentResolver.QUERY_ARG_SQL_LIMIT) ? args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT) : null;
        Cursor cursor = db.query(TABLE, projection, parts.isEmpty() ? null : TextUtils.join(" AND ", parts),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public String getType(Uri uri) {
        if (idOf(uri) < 0) {
            return mediaTypeOf(uri) == MEDIA_TYPE_VIDEO ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/image";
        }
        scan();
        try (Cursor c = db.query(TABLE, new String[]{"mime_type"}, where(uri, null, null), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** New items come from files written to the folder; the next query picks them up. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Write the file into " + rootDir() + "; it is picked up by the next query");
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        int count = 0;
        for (Object[] row : rows(uri, selection, selectionArgs)) {
            File file = new File((String) row[1]);
            if (!file.exists() || file.delete()) {
                db.delete(TABLE, "_id=?", new String[]{String.valueOf(row[0])});
                count++;
            }
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Applies is_trashed (renames the file to or from its ".trashed-" name), is_favorite,
     * relative_path (moves the file into that folder below the root; a path under the root given in
     * full is taken as well) and _display_name (renames it).
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        scan();
        File root = rootDir();
        int count = 0;
        for (Object[] row : rows(uri, selection, selectionArgs)) {
            long id = (Long) row[0];
            File file = new File((String) row[1]);
            String displayName = displayNameOf(file.getName());
            boolean trashed = file.getName().startsWith(TRASHED_PREFIX);
            File dir = file.getParentFile();
            if (values.containsKey("relative_path")) {
                String relativePath = values.getAsString("relative_path");
                if (relativePath.startsWith(root.getAbsolutePath())) {
                    relativePath = relativePath.substring(root.getAbsolutePath().length());
                }
                dir = new File(root, relativePath);
            }
            if (values.containsKey("_display_name")) {
                displayName = values.getAsString("_display_name");
            }
            if (values.containsKey("is_trashed")) {
                trashed = values.getAsInteger("is_trashed") != 0;
            }
            String fileName = trashed
                    ? TRASHED_PREFIX + (file.getName().startsWith(TRASHED_PREFIX) ? expiryOf(file.getName())
                            : System.currentTimeMillis() / 1000 + TRASH_KEEP_SECONDS) + "-" + displayName
                    : displayName;
            File target = new File(dir, fileName);
            if (!target.equals(file)) {
                dir.mkdirs();
                if (target.exists() || !file.renameTo(target)) {
                    continue;
                }
            }
            ContentValues changed = rowOf(root, target);
            if (values.containsKey("is_favorite")) {
                changed.put("is_favorite", values.getAsInteger("is_favorite") != 0 ? 1 : 0);
            }
            db.update(TABLE, changed, "_id=?", new String[]{String.valueOf(id)});
            count++;
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** (_id, _data) of the rows uri and selection name, trashed ones included. */
    private List<Object[]> rows(Uri uri, String selection, String[] selectionArgs) {
        List<Object[]> rows = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[]{"_id", "_data"}, where(uri, selection, null), selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(new Object[]{c.getLong(0), c.getString(1)});
            }
        }
        return rows;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        scan();
        List<Object[]> rows = idOf(uri) >= 0 ? rows(uri, null, null) : new ArrayList<>();
        if (rows.isEmpty()) {
            throw new FileNotFoundException("No media item " + uri);
        }
        return ParcelFileDescriptor.open(new File((String) rows.get(0)[1]), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * The calls MediaStore.createWriteRequest / createFavoriteRequest / createTrashRequest /
     * createDeleteRequest make: the result is a PendingIntent of the confirmation screen, carrying
     * the uris (clip data) and the values to apply.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case "create_write_request":
            case "create_favorite_request":
            case "create_trash_request":
            case "create_delete_request": {
                Context context = getContext();
                ClipData clipData = extras.getParcelable("clip_data");
                ContentValues values = extras.getParcelable("content_values");
                Intent intent = new Intent(method)
                        .setClassName(context.getPackageName(), PERMISSION_ACTIVITY)
                        .putExtra("content_values", values);
                intent.setClipData(clipData);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, ++nextRequestCode, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                Bundle result = new Bundle();
                result.putParcelable("result", pendingIntent);
                return result;
            }
            default:
                return super.call(method, arg, extras);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The user's answer on the confirmation screen of request (the intent of a PendingIntent that
     * call() returned). When allowed, the request is carried out as the system does: trash or
     * untrash, mark or unmark favourite, delete; a write request only grants access. Returns the
     * result code the screen gives back: Activity.RESULT_OK when allowed, else RESULT_CANCELED.
     */
    public static int answer(Context context, Intent request, boolean allow) {
        if (!allow) {
            return Activity.RESULT_CANCELED;
        }
        ContentResolver resolver = context.getContentResolver();
        ClipData clipData = request.getClipData();
        ContentValues values = request.getParcelableExtra("content_values");
        for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
            Uri uri = clipData.getItemAt(i).getUri();
            switch (String.valueOf(request.getAction())) {
                case "create_delete_request":
                    resolver.delete(uri, null, null);
                    break;
                case "create_trash_request":
                case "create_favorite_request":
                    resolver.update(uri, values, null, null);
                    break;
                default:
                    break;
            }
        }
        return Activity.RESULT_OK;
    }
}
