/*
 * Holds process-wide media constants: four lazies whose values are built on first read by the
 * matching MediaConstants$ initializer, and two storage root paths computed once when the class
 * loads.
 */
package app.core;

import android.os.Build;
import android.os.Environment;

/**
 * Suppresses the warning for Environment.getExternalStorageDirectory, which is deprecated.
 */
@SuppressWarnings("deprecation")
public final class MediaConstants
{
    public static final MediaConstants instance = null;

    public static final kotlin.Lazy fileExtensions   = kotlin.LazyKt.lazy(MediaConstants$FileExtensions.INSTANCE);
    public static final kotlin.Lazy mimeTypes        = kotlin.LazyKt.lazy(MediaConstants$MimeTypes.INSTANCE);
    public static final kotlin.Lazy videoFormats     = kotlin.LazyKt.lazy(MediaConstants$VideoFormats.INSTANCE);
    public static final kotlin.Lazy mediaProjection  = kotlin.LazyKt.lazy(MediaConstants$MediaProjection.INSTANCE);
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * API 30 and later ask Environment for the storage directory; older releases use the fixed
     * "/storage" path.
     */
    public static final String storageRoot = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                           ? Environment.getStorageDirectory().getAbsolutePath()
                                           : "/storage";

    /**
     * The cast relies on fileExtensions being a kotlin.Lazy.
     */
    public static final String[] getFileExtensions() { return (String[])((kotlin.Lazy)fileExtensions).getValue(); }
}
