/*
 * Builds the set of FileType values treated as video for the lazy MediaConstants.videoFormats; the
 * return type is Object, so readers must cast it to a Set.
 */
package app.core;

import media.FileType;

public final class MediaConstants$VideoFormats extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
   public static final MediaConstants$VideoFormats INSTANCE = new MediaConstants$VideoFormats();

   @Override
   public Object invoke() {
      return kotlin.collections.SetsKt.setOf(new FileType[]{FileType.MP4, FileType.MKV, FileType.WEBM});
   }

   public MediaConstants$VideoFormats() {
      super(0);
   }
}
