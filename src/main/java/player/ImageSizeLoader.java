/*
 * Estimates the memory an image needs as its byte length plus four bytes per pixel, reading only
 * the bounds through the content resolver; ImagePlayer uses it as the initializer of a kotlin
 * lazy.
 */
package player;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import media.FileType;
import media.MediaItem2;

final class ImageSizeLoader extends Lambda implements Function0 {

    private final Context context;
    private final MediaItem2 item;

    ImageSizeLoader(final Context context, final MediaItem2 item) {
        super(0);
        this.context = context;
        this.item = item;
    }

    @Override
    public Object invoke() {
        return size(context, item.getUri(), item.getLength(), item.getType());
    }

    private int size(@NonNull final Context context, @NonNull final Uri uri, final long byteLength,
            @NonNull final FileType type) {

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (final InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A 1000 × 500 image stored in 200,000 bytes gives 200,000 + 2,000,000 = 2,200,000.
            return (int) (byteLength + options.outWidth * options.outHeight * 4L);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a uri that cannot be opened, yields 0.
        return 0;
    }
}
