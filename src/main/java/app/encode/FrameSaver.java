/*
 * Runs once per source bitmap during extraction. It crops and transforms the bitmap and records
 * its size for the background canvas. It then draws the caption and watermark, writes a PNG named
 * from the shared counter, appends the path, and posts progress. Its Ref fields are the same cells
 * EncodeTask reads afterward.
 */
package app.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Size;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import kotlin.Triple;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class FrameSaver extends Lambda implements Function1 {
    public final EditViewModel model;
    public final Matrix matrix;
    public final Ref.ObjectRef<Size> sizeRef;
    public final CoroutineScope scope;
    public final Ref.IntRef frameCounter;
    public final ArrayList<String> frames;
    public final Ref.ObjectRef<String> statusRef;
    public final int totalFrames;
    public final Ref.IntRef progressRef;
    public final String path;

    @Override
    public Object invoke(Object p1) {
        Bitmap bmp = (Bitmap)p1;
        // Horizontal crop values are divided by aspectScale and rounded, while vertical ones are
        // used as is, and the matrix is applied with filtering; for example, left 200, width 600
        // and aspectScale 2.0 give x 100 and width 300.
        Bitmap bitmap = Bitmap.createBitmap(bmp, MathKt.roundToInt(this.model.cropRect.left / this.model.aspectScale),
                this.model.cropRect.top, MathKt.roundToInt(this.model.cropRect.width() / this.model.aspectScale),
                this.model.cropRect.height(), this.matrix, true);

        // The size is taken from the first frame only.
        if (this.model.backgroundColor != Color.BLACK && this.sizeRef.element == null) {
            this.sizeRef.element = new Size(bitmap.getWidth(), bitmap.getHeight());
        }
        // Cancellation is checked between the costly steps: after cropping, after drawing and
        // after writing.
        CoroutineScopeKt.ensureActive(this.scope);
        EditViewModel.drawCaption(model, bitmap);
        EditViewModel.drawWaterMark(model, bitmap);
        CoroutineScopeKt.ensureActive(this.scope);
        // The counter is read before it is incremented, so the first file is frame_0000.png and
        // counter 7 gives frame_0007.png; Locale.ROOT keeps the digits ASCII.
        Object[] args = new Object[] {this.model.framesDir, this.frameCounter.element};
        String frameName = String.format(Locale.ROOT, "%s/frame_%04d.png", Arrays.copyOf(args, 2));
        try (FileOutputStream out = new FileOutputStream(frameName)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Rethrown unchanged so the encode task reports the original error
            throw sneakyThrow(e);
        }
        // The path is added only after the file has been written, so the list holds only completed
        // files.
        this.frames.add(frameName);
        CoroutineScopeKt.ensureActive(this.scope);
        this.frameCounter.element = frameCounter.element + 1;
        // The status shows frames done against the estimated total, such as 3 of 4.
        statusRef.element = model.application.getString(R.string.extracting_progress,
                Integer.valueOf(frameCounter.element), Integer.valueOf(this.totalFrames));
        this.model.progressLiveData.postValue(new Triple(new Integer(this.progressRef.element), statusRef.element, this.path));
        return kotlin.Unit.INSTANCE;
    }

    public FrameSaver(EditViewModel model, Matrix matrix, Ref.ObjectRef<Size> sizeRef, CoroutineScope scope, Ref.IntRef frameCounter,
               ArrayList<String> frames, Ref.ObjectRef<String> statusRef, int totalFrames, Ref.IntRef progressRef, String path) {
        super(1);
        this.model = model;
        this.matrix = matrix;
        this.sizeRef = sizeRef;
        this.scope = scope;
        this.frameCounter = frameCounter;
        this.frames = frames;
        this.statusRef = statusRef;
        this.totalFrames = totalFrames;
        this.progressRef = progressRef;
        this.path = path;
    }

    /**
     * The generic cast lets a checked IOException leave invoke without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
