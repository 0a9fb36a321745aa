/*
 * Per-frame sink for FrameExtractor that writes each decoded bitmap as a lossless PNG into the
 * view model's frames directory. The shared counter names the files in sequence, and each written
 * path is appended to the caller's list.
 */
package app.encode;

import android.graphics.Bitmap;

import com.zalvatro.mediaeditor.viewmodel.FrameViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class ExtractFramesCallback
extends Lambda<Unit>
implements Function1<Bitmap, Unit> {
    public final FrameViewModel viewModel;
    /**
     * Supplied by ExtractFramesTask starting at 0, so the first file is frame_0000.
     */
    public final Ref.IntRef counter;
    public final ArrayList<String> paths;

    @Override
    public Unit invoke(Bitmap bitmap) {
        try {
            Object[] objectArray = new Object[]{viewModel.framesDir, Integer.valueOf(counter.element)};
            // Zero-pads the index to four digits with no extension; counter 7 gives
            // framesDir/frame_0007.
            String path = String.format("%s/frame_%04d", Arrays.copyOf(objectArray, objectArray.length));
            try (FileOutputStream out = new FileOutputStream(path)) {
                // The quality value has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The path is recorded and the counter advanced only after a successful write, so list
            // positions match frame indices.
            this.paths.add(path);
            counter.element++;
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ExtractFramesCallback(FrameViewModel viewModel, Ref.IntRef counter, ArrayList<String> arrayList) {
        super(1);
        this.viewModel = viewModel;
        this.counter = counter;
        this.paths = arrayList;
    }

    // Rethrows checked exceptions from the file write without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
