/*
 * Wraps a decoded Bitmap with a separate display width and height. getSize reports the bitmap's
 * own pixels, while getDisplaySize returns the stored pair, which the constructor does not check
 * against the bitmap.
 */
package player;

import android.graphics.Bitmap;
import android.util.Size;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BitmapContent extends PictureDecoder {
    public final Bitmap bitmap;
    public final int width;
    public final int height;

    public BitmapContent(@NotNull Bitmap bitmap, int width, int height,
                         @Nullable DefaultConstructorMarker options) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    @NotNull
    @Override
    public Size getSize() {
        return new Size(bitmap.getWidth(), bitmap.getHeight());
    }

    @NotNull
    @Override
    public Bitmap drawFrame(boolean forExport) {
        // For export, callers get a new mutable ARGB_8888 copy and can draw on it without touching
        // the stored bitmap. Otherwise the stored instance itself is returned.
        if (forExport) {
            final Bitmap bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            return bitmap;
        }
        return this.bitmap;
    }

    @NotNull
    @Override
    public Size getDisplaySize() {
        return new Size(width, height);
    }
}
