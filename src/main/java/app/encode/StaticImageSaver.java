/*
 * Handles a still image: crops and transforms the given bitmap the same way as frame extraction,
 * draws the caption and watermark, and writes a JPEG at quality 100 to path. Each call truncates
 * and rewrites path, so if several bitmaps arrive, only the last one remains.
 */
package app.encode;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;

import java.io.IOException;
import java.io.FileOutputStream;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.math.MathKt;

public final class StaticImageSaver extends Lambda implements Function1 {
    public final EditViewModel model;
    public final Matrix matrix;
    public final String path;

    @Override
    public Object invoke(Object p1) {
        Bitmap bmp = (Bitmap)p1;

        // Same crop as during frame extraction: left 200, width 600 and aspectScale 2.0 give x 100
        // and width 300, while top and height are used unscaled.
        Bitmap bitmap = Bitmap.createBitmap(bmp, MathKt.roundToInt(this.model.cropRect.left / this.model.aspectScale),
                this.model.cropRect.top, MathKt.roundToInt(this.model.cropRect.width() / this.model.aspectScale),
                this.model.cropRect.height(), this.matrix, true);
        EditViewModel.drawCaption(model, bitmap);

        EditViewModel.drawWaterMark(model, bitmap);

        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Rethrown unchanged so the edit task reports the original error
            throw sneakyThrow(e);
        }
        return kotlin.Unit.INSTANCE;
    }


    public StaticImageSaver(EditViewModel model, Matrix matrix, String path) {
        super(1);
        this.model = model;
        this.matrix = matrix;
        this.path = path;
    }

    /**
     * The generic cast lets a checked IOException leave invoke without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
