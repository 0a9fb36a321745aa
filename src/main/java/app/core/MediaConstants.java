package app.core;

import android.os.Build;
import android.os.Environment;

@SuppressWarnings("deprecation")
public final class MediaConstants
{
    public static final MediaConstants instance = null;

    /**
     * Each list is obtained through its provider singleton rather than built inline here.
     */
    public static final z1.d_2 fileExtensions   = s1.a_2.l(MediaConstants$FileExtensions.INSTANCE);
    public static final z1.d_2 mimeTypes        = s1.a_2.l(MediaConstants$MimeTypes.INSTANCE);
    public static final z1.d_2 videoFormats     = s1.a_2.l(MediaConstants$VideoFormats.INSTANCE);
    public static final z1.d_2 mediaProjection  = s1.a_2.l(MediaConstants$MediaProjection.INSTANCE);
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Android R and later ask the platform for the storage directory. Older releases use the fixed
     * path.
     */
    public static final String storageRoot = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                           ? Environment.getStorageDirectory().getAbsolutePath()
                                           : "/storage";

    /**
     * The cast relies on fileExtensions being a z1.h_2.
     */
    public static final String[] getFileExtensions() { return (String[])((z1.h_2)fileExtensions).getValue(); }
}
