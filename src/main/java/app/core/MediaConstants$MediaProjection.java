/*
 * Builds the column projection behind the lazy MediaConstants.mediaProjection. Because the lazy
 * keeps its first result, the SDK check runs once per process; on API 30 and later two columns are
 * appended, so the first eight indexes match on every release.
 */
package app.core;

import android.os.Build;

public final class MediaConstants$MediaProjection extends kotlin.jvm.internal.Lambda<String[]> implements kotlin.jvm.functions.Function0<String[]> {
   public static final MediaConstants$MediaProjection INSTANCE = new MediaConstants$MediaProjection();

   @Override
   public String[] invoke() {
      // Newer releases also query the relative path and the favorite flag.
      return Build.VERSION.SDK_INT >= 30
              ? new String[]{"_id", "bucket_id", "_data", "date_modified", "datetaken", "mime_type", "_size",
              "_display_name", "relative_path", "is_favorite"}
              : new String[]{"_id", "bucket_id", "_data", "date_modified", "datetaken", "mime_type", "_size",
              "_display_name"};
   }

   public MediaConstants$MediaProjection() {
      super(0);
   }
}
