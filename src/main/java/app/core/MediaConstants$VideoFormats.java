package app.core;

import app.media.FileType;

public final class MediaConstants$VideoFormats extends j2.j_2 implements i2.a_2 {
   public static final MediaConstants$VideoFormats INSTANCE = new MediaConstants$VideoFormats();

   @Override
   public Object invoke() {
      // These match the three video entries of the extension and MIME lists.
      return s1.a_2.t(new FileType[]{FileType.MP4, FileType.MKV, FileType.WEBM});
   }

   public MediaConstants$VideoFormats() {
      super(0);
   }
}
