/*
 * Builds the supported file extension array for the lazy MediaConstants.fileExtensions; entries
 * line up by index with the MIME types in MediaConstants$MimeTypes.
 */
package app.core;

public final class MediaConstants$FileExtensions extends kotlin.jvm.internal.Lambda<String[]> implements kotlin.jvm.functions.Function0<String[]> {
   public static final MediaConstants$FileExtensions INSTANCE = new MediaConstants$FileExtensions();

   @Override
   public String[] invoke() {
      return new String[]{"gif", "png", "jpg", "webp", "mp4", "webm", "mkv"};
   }

   public MediaConstants$FileExtensions() {
      super(0);
   }
}
