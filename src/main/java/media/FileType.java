package media;

/**
 * Kind of a browsed entry. The media kinds are the ones listed in MediaConstants$FileExtensions
 * and MediaConstants$MimeTypes; DIR is a folder and FILE is any file the app cannot show.
 */
public enum FileType {
    DIR("", "vnd.android.document/directory"),
    FILE("", "application/octet-stream"),
    GIF("gif", "image/gif"),
    PNG("png", "image/png"),
    // The players pick a video player for ordinals 4, 6 and 8: keep the video types there.
    MP4("mp4", "video/mp4"),
    JPG("jpg", "image/jpeg"),
    WEBM("webm", "video/webm"),
    WEBP("webp", "image/webp"),
    MKV("mkv", "video/x-matroska");

    /** Lower-case extension without the dot; empty for DIR and FILE. */
    final String extension;
    /** MIME type; DIR uses the DocumentsContract directory type, FILE the generic binary type. */
    final String mimeType;

    FileType(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }
}
