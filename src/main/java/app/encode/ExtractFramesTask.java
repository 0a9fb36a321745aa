/*
 * Background coroutine that loads a picture from a content Uri into the view model as a list of
 * frames. It empties the frame list and the frames directory, records the source's pixel size, and
 * stores a PictureDecoder for later re-rendering. An animated source is split by FrameExtractor
 * with ExtractFramesCallback writing PNGs, and any other source is split by gifsicle's explode.
 * Each file is paired by index with the decoder's timestamp and duration, and the resulting list
 * is posted to both frame LiveData. Failures post an error message, and cancellation is rethrown
 * after the loading flag is cleared.
 */
package app.encode;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Size;

import com.zalvatro.mediaeditor.viewmodel.FrameViewModel;
import com.zalvatro.nativelib.Gifsicle;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.storage.document.FileUtil;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import model.Frame;
import player.PictureDecoder;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CancellationException;
import java.util.ArrayList;
import java.util.List;

@DebugMetadata(c = "com.zalvatro.mediaeditor.viewmodel.FrameViewModel$extractFramesFrom$1", f = "FrameViewModel.kt", l = {}, m = "invokeSuspend")
public final class ExtractFramesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public CoroutineScope scope;
    public final FrameViewModel viewModel;
    public final Uri uri;

    public ExtractFramesTask(FrameViewModel viewModel, Uri uri, Continuation<? super ExtractFramesTask> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        this.uri = uri;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation)  {
        ExtractFramesTask completion = new ExtractFramesTask(viewModel, uri, (Continuation)continuation);
        completion.scope = (CoroutineScope)value;
        return (Continuation<Unit>) (Continuation) completion;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((ExtractFramesTask) (Continuation)create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        CoroutineScope $this$launch = this.scope;
        viewModel.loadingLiveData.postValue(Boolean.TRUE);
        try {
            // Cleared first so that a later failure leaves an empty list rather than frames from a
            // previous source.
            viewModel.frames.clear();
            File outDir = new File(viewModel.framesDir);
            outDir.mkdirs();
            // listFiles returns null when the path is not a readable directory, hence the check
            // below.
            File[] fileArray = outDir.listFiles();
            if (fileArray != null) {
                for (File file : fileArray) {
                    file.delete();
                    // Lets a cancelled job stop between deletions; the CancellationException is
                    // handled in the dedicated catch below.
                    kotlinx.coroutines.CoroutineScopeKt.ensureActive($this$launch);
                }
            }
            // Read only the image bounds; an unreadable source yields an empty size
            Size size;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With bounds-only decoding the bitmap itself is not produced; only outWidth and
                // outHeight are filled.
                options.inJustDecodeBounds = true;
                try (InputStream in = viewModel.application.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                size = new Size(options.outWidth, options.outHeight);
            } catch (Exception ignored) {
                size = new Size(0, 0);
            }
            // ApplyModificationTask derives its text margin and watermark size from this value.
            viewModel.sourceSize = size;
            PictureDecoder decoder = PictureDecoder.decode(viewModel.application, uri);
            if (decoder == null) {
                throw new RuntimeException(viewModel.application.getString(R.string.cannot_decode_selected_file));
            }
            viewModel.decoder = decoder;
            ArrayList<String> extractedPaths = new ArrayList<>();
            if (decoder.isAnimated()) {
                // Covers the span from time 0 to the decoder's full duration.
                FrameExtractor frameExtractor = new FrameExtractor(viewModel.application, decoder, 0L, decoder.getDuration(), 0);
                Ref.IntRef counter = new Ref.IntRef();
                ExtractFramesCallback callback = new ExtractFramesCallback(viewModel, counter, extractedPaths);
                frameExtractor.extractFrames(callback);
            } else {
                String inputPath = FileUtil.getFilePath(viewModel.application, uri);
                if (inputPath == null) {
                    throw new RuntimeException(viewModel.application.getString(R.string.cannot_read_selected_file));
                }
                Gifsicle gifsicle = Gifsicle.Companion.create();
                viewModel.gifsicle = gifsicle;
                // Returns the written frame paths, or null when gifsicle fails.
                List<String> exploded = gifsicle.explode(inputPath, viewModel.framesDir);
                if (exploded == null) {
                    // Keeps the text after the first colon of the last error, or the whole text if
                    // it has no colon; "gifsicle: bad file" becomes " bad file".
                    throw new RuntimeException(kotlin.text.StringsKt.substringAfter(gifsicle.getLastError(), ":", gifsicle.getLastError()));
                }
                extractedPaths.addAll(exploded);
            }
            int i = 0;
            int last = extractedPaths.size() - 1;
            // An empty path list skips the loop and posts an empty frame list.
            if (0 <= last) {
                do {
                    int index = i++;
                    // List position doubles as the decoder's frame index, so timestamps and
                    // durations line up with the file order.
                    int timestamp = decoder.getTimeStamp(index);
                    int frameDur = decoder.getFrameDuration(index);
                    String path = extractedPaths.get(index);
                    Frame frame = new Frame(index, timestamp, frameDur, path);
                    viewModel.frames.add(frame);
                } while (i <= last);
            }
            // Both LiveData receive the same list instance, not copies.
            viewModel.updatedFramesLiveData.postValue(viewModel.frames);
            viewModel.framesLiveData.postValue(viewModel.frames);
        }
        catch (CancellationException e) {
            // Cleared here because the rethrow skips the final reset; rethrowing lets the
            // coroutine end as cancelled.
            viewModel.loadingLiveData.postValue(Boolean.FALSE);
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            viewModel.errorLiveData.postValue(viewModel.application.getString(R.string.failed_to_extract_frames, e.getMessage()));
        }
        // Reached after success or a handled error.
        viewModel.loadingLiveData.postValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
