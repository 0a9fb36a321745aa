/*
 * Builds the supported MIME type array for the lazy MediaConstants.mimeTypes, in the same order as
 * the extensions in MediaConstants$FileExtensions.
 */
package app.core;

public final class MediaConstants$MimeTypes extends kotlin.jvm.internal.Lambda<String[]> implements kotlin.jvm.functions.Function0<String[]> {
   public static final MediaConstants$MimeTypes INSTANCE = new MediaConstants$MimeTypes();

   @Override
   public String[] invoke() {
      return new String[]{"image/gif", "image/png", "image/jpeg", "image/webp", "video/mp4", "video/webm", "video/x-matroska"};
   }

   public MediaConstants$MimeTypes() {
      super(0);
   }
}
