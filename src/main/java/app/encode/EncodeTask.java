/*
 * Builds a GIF at path from the edited source. It picks an encoder, then either reuses the cached
 * extracted frame PNGs or empties the frames directory and extracts new ones through
 * provider.forEachFrame with a FrameSaver. The frames are then decoded in the order buildFrameList
 * gives, drawn over a background color if one is set, and fed to the encoder. After the encoder
 * completes, Gifsicle post-processes the file if it has arguments. Progress goes out through
 * progressLiveData as a Triple of progress, status text and path, where -1 means failure; the Ref
 * cells handed to FrameSaver let its updates show up here.
 */
package app.encode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.util.Size;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.nativelib.Gifsicle;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import player.BasePlayer;
import player.ImagePlayer;
import player.PictureDecoder;

@DebugMetadata(c = "com.zalvatro.mediaeditor.viewmodel.EditViewModel$startEncodeTask$1", f = "EditViewModel.kt", l = {}, m = "invokeSuspend")
public final class EncodeTask extends SuspendLambda implements Function2<Object, Object, Object> {
    // Coroutine scope bound by invoke or create; invokeSuspend reads it for the ensureActive
    // cancellation checks.
    public Object scope;
    public final EditViewModel model;
    public final String path;
    public final BitmapProvider provider;
    public final BasePlayer source;

    // Builds a fresh task bound to the given completion, binds the scope to it and runs the body
    // on that new instance, returning its Unit result.
    @Override
    public Object invoke(Object p1, Object p2) {
        CoroutineScope launchScope = (CoroutineScope) p1;
        Continuation completion = (Continuation) p2;
        EncodeTask task = new EncodeTask(this.model, this.path, this.provider, this.source, completion);
        task.scope = launchScope;
        return task.invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows at once if the resumed result carries a failure.
        ResultKt.throwOnFailure(result);
        GifEncoder2 encoder;

        ArrayList<String> frames;

        CoroutineScope launchScope = (CoroutineScope) this.scope;
        // A speed of 0 selects GifEncoder with output size, thread count, selected index and frame
        // duration; any other value selects GifskiEncoder. Both are used only through
        // GifEncoder2's addFrame, addFrameWithDelay and complete.
        if (model.speed == 0) {
            encoder = new GifEncoder(path, model.getOutputSize(true), model.threadCount,
                    model.selectedIndex, model.outputFrameDuration);
        } else {
            encoder = new GifskiEncoder(path, model.progressMax, model.enabledByDefault, model.outputFrameDuration);
        }
        // The count below is a ceiling division: a period of 1000 with a sampleInterval of 300
        // gives 3 plus 1 for the remainder, so 4.
        long period = model.endTime - model.startTime;
        // Expected number of frames in the selected time range
        int cnt = (int) (period / ((long) model.sampleInterval) + ((period % ((long) model.sampleInterval)) != 0 ? 1 : 0));
        // These Ref cells are shared with FrameSaver, so values it writes are read back here;
        // progress starts at 1, and -1 later marks failure.
        Ref.IntRef progress = new Ref.IntRef();
        Ref.IntRef counter = new Ref.IntRef();
        progress.element = 1;
        Ref.ObjectRef<String> status = new Ref.ObjectRef<>();
        String string = model.application.getString(R.string.encoding);
        status.element = string;
        File cacheDir = new File(model.framesDir);
        cacheDir.mkdirs();
        try {
            Matrix matrix = model.buildTransformMatrix();
            Ref.ObjectRef<Size> sizeRef = new Ref.ObjectRef<>();
            // When isUpToDate returns true, the cached frame list is reused and extraction is
            // skipped entirely.
            boolean cacheResult = EditViewModel.isUpToDate(model);
            if (cacheResult) {
                Log.d("EDIT", "Use previously extracted frames");
                EditViewModel.ExtractedFramesDesc cache1 = model.extractedFramesCache;
                frames = cache1.getFrames();
                if (!frames.isEmpty()) {
                    // inJustDecodeBounds reads only the first frame's header to get its size for
                    // the background canvas; if the size is not positive, sizeRef stays null and
                    // no background compositing happens.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(frames.get(0), opts);
                    if (opts.outWidth > 0 && opts.outHeight > 0) {
                        sizeRef.element = new Size(opts.outWidth, opts.outHeight);
                    }
                }
            } else {
                Log.d("EDIT", "No previously extracted frames can be reused");
                EditViewModel.ExtractedFramesDesc cache2 = model.extractedFramesCache;
                // Deletes every file the old cache listed, then everything else left in framesDir,
                // checking for cancellation after each delete so a cancelled job stops partway
                // through cleanup.
                if (cache2 != null) {
                    for (String item : cache2.getFrames()) {
                        new File(item).delete();
                        CoroutineScopeKt.ensureActive(launchScope);
                    }
                }
                File[] cachedFiles = new File(model.framesDir).listFiles();
                if (cachedFiles != null) {
                    for (File file : cachedFiles) {
                        file.delete();
                        CoroutineScopeKt.ensureActive(launchScope);
                    }
                }
                ArrayList<String> extractedFrames = new ArrayList<>();
                // FrameSaver runs once per source bitmap; it writes numbered PNGs, fills
                // extractedFrames and sizeRef, and posts extraction progress.
                provider.forEachFrame(new FrameSaver(this.model, matrix, sizeRef, launchScope, counter, extractedFrames, status, cnt, progress, this.path));
                // Stores the settings these frames were made with next to their paths, so a later
                // run can compare them and reuse the files.
                EditViewModel.ExtractedFramesDesc cache3 = new EditViewModel.ExtractedFramesDesc(model.cropRect, model.zoomScale,
                        model.startTime, model.endTime, model.sampleInterval, model.flip, model.rotation, extractedFrames,
                        model.getCaptionText(), model.getCaptionFontSize(),model.getCaptionOutlineWidth(), model.getCaptionBottomPadding(),
                        model.getCaptionFontColor(), model.getCaptionOutlineColor(), model.getWaterMarkText());
                model.extractedFramesCache = cache3;
                frames = extractedFrames;
            }

            Canvas  canvas = null;
            Bitmap bitmapBackground = null;
            // A background bitmap is made only for a non-black color and a known size; the same
            // bitmap is refilled and redrawn for every frame, so each frame overwrites the
            // previous one's pixels.
            if (model.backgroundColor != Color.BLACK && sizeRef.element != null) {
                int width = sizeRef.element.getWidth();
                int height = sizeRef.element.getHeight();

                bitmapBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                canvas = new Canvas(bitmapBackground) ;
            }

            // Each entry is an index into frames; this list's length, not frames.size(), sets how
            // many frames get encoded.
            ArrayList frameSequence = EditViewModel.buildFrameList(model, frames.size());
            int iterations = frameSequence.size();
            // The guard stops the do-while from running once on an empty list.
            if (iterations > 0) {
                int i = 0;
                do {
                    Bitmap  bitmap;
                    int position = i++;
                    int idx = ((Number)frameSequence.get(position)).intValue();
                    // Checks for cancellation before each decode so a cancelled job stops between
                    // frames.
                    CoroutineScopeKt.ensureActive(launchScope);
                    Bitmap currentFrame = BitmapFactory.decodeFile(frames.get(idx));
                    int delay;
                    if (canvas != null) {
                        canvas.drawColor(model.backgroundColor);
                        canvas.drawBitmap(currentFrame, 0.0f, 0.0f, null);
                        bitmap = bitmapBackground;
                    } else {
                        bitmap = currentFrame;
                    }
                    // Source frame durations are used only for a non-video source with neither a
                    // sample interval nor a frame duration set. The cast below depends on such a
                    // source being an ImagePlayer.
                    if (this.source.item.isVideo() || model.sampleIntervalEnabled || model.frameDurationEnabled) {
                        encoder.addFrame(bitmap);
                    } else {
                        PictureDecoder decoder = ((ImagePlayer)source).backend;
                        delay = decoder.getFrameDuration(idx);
                        // GifEncoder always gets the full delay, and so does any frame before the
                        // last. The other encoder gets the last frame twice at half delay: 100
                        // becomes 50 and 50, and 101 also becomes 50 and 50 through integer
                        // division.
                        if (encoder instanceof GifEncoder || position < frameSequence.size() - 1) {
                            Log.d("EDIT", "Encode frame " + idx + " duration = " + delay);
                            encoder.addFrameWithDelay(bitmap, delay);
                        } else {
                            int halfDelay = delay / 2;
                            Log.d("EDIT", "Encode last frame " + idx + " duration " + delay
                                    + " twice with half the value(" + halfDelay + ")");
                            encoder.addFrameWithDelay(bitmap, halfDelay);
                            encoder.addFrameWithDelay(bitmap, halfDelay);
                        }
                    }


                    // The status shows the source frame index, not the output position; the
                    // progress value itself stays as it was.
                    status.element = model.application.getString(R.string.encoding_progress, new Integer(idx));
                    model.progressLiveData.postValue(new Triple(new Integer(progress.element), status.element, this.path));
                } while(i < iterations);
            }
            // Records how many output positions were encoded.
            model.currentFrame = frameSequence.size();

        } catch (Exception e) {
            (new File(this.path)).delete();
            // The partial output file has just been deleted; the exception message, or a fallback
            // string when it is null, becomes the status, and progress -1 marks failure.
            String msg = e.getMessage();
            if (msg == null) {
                msg = model.application.getString(R.string.internal_encoding_error);
            }
            status.element = msg;
            progress.element = -1;
        } finally {
            // Runs after success or failure, so the encoder is always completed and frameSource
            // cleared before the result is reported.
            encoder.complete();
            model.frameSource = null;
        }
        int progressStatus = progress.element;
        // Failure posts only the error; success goes on to Gifsicle post-processing.
        if (progressStatus == -1) {
            model.progressLiveData.postValue(new Triple(new Integer(progress.element),
                    status.element, this.path));
        }  else {
            // GifsicleConfigurer fills the options so Gifsicle reads and writes the same path.
            GifsicleConfigurer configurer = new GifsicleConfigurer(this.path, this.model);
            Gifsicle.Options options = new Gifsicle.Options();
            configurer.invoke(options);
            int success;
            Gifsicle giflsicle = new Gifsicle(options);
            giflsicle.buildArgs();
            // With arguments, runGifsicle's result goes to onEditDone for reporting; with none,
            // the task posts 100 and the completed text directly.
            if (giflsicle.hasArgs()) {
                success = EditViewModel.runGifsicle(model, giflsicle);
                EditViewModel.onEditDone(model, giflsicle, success, this.path);
            } else {
                String content = model.application.getString(R.string.completed);
                model.progressLiveData.postValue(new Triple(new Integer(100),
                        content, this.path));
            };
        }
        return kotlin.Unit.INSTANCE;
    }

    public EncodeTask(EditViewModel model, String path, BitmapProvider provider, BasePlayer source,
            Continuation<? super EncodeTask> completion) {
        // The arity of 2 matches invoke's scope and continuation parameters.
        super(2, (Continuation) completion);
        this.model = model;
        this.path = path;
        this.provider = provider;
        this.source = source;
    }

    // Copies the captured values into a new task bound to the given completion and binds the scope
    // to it.
    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        EncodeTask task = new EncodeTask(this.model, this.path, this.provider, this.source, (Continuation) completion);
        task.scope = value;
        return (Continuation<Unit>) (Continuation) task;
    }
}
