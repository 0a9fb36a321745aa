/*
 * Background coroutine that turns the edited frame list into a new GIF under the frames directory
 * and reports its path. It raises the loading flag, keeps the frames not flagged deleted in their
 * list order, and then picks one of two encoders. The gifsicle route joins the stored frame images
 * as they are. The gifski route re-renders each frame from the shared decoder, draws text on it
 * and encodes it. Both routes leave their result in a Ref holder that ApplyModificationCallback
 * reads on the main dispatcher. The loading flag is cleared at the end.
 */
package app.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.zalvatro.mediaeditor.viewmodel.FrameViewModel;
import com.zalvatro.nativelib.Gifsicle;
import com.zalvatro.nativelib.Gifski;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.format.FormatUtils;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import model.Frame;
import player.PictureDecoder;

import java.util.ArrayList;
import java.util.Iterator;

@DebugMetadata(c = "com.zalvatro.mediaeditor.viewmodel.FrameViewModel$applyModification$1", f = "FrameViewModel.kt", l = {}, m = "invokeSuspend")
public final class ApplyModificationTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public CoroutineScope scope;
    public final FrameViewModel viewModel;
    public final Function1<String, Unit> onResult;

    public ApplyModificationTask(FrameViewModel viewModel, Function1<? super String, Unit> onResult, Continuation<? super ApplyModificationTask> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        this.onResult = (Function1<String, Unit>) onResult;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation)  {
        ApplyModificationTask completion = new ApplyModificationTask(viewModel, onResult, (Continuation)continuation);
        completion.scope = (CoroutineScope)value;
        return (Continuation<Unit>) (Continuation) completion;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((ApplyModificationTask) (Continuation)create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        CoroutineScope $this$launch = this.scope;
        viewModel.loadingLiveData.postValue(Boolean.TRUE);
        // Stays null unless one of the encoders completes, so the callback receives null after any
        // failure.
        Ref.ObjectRef<String> modifiedPath = new Ref.ObjectRef<>();
        // The timestamped name keeps successive runs from overwriting each other's output in
        // framesDir.
        String outputPath = (viewModel.framesDir + "/modified_" + FormatUtils.formatNowCompact() + ".gif");
        try {
            ArrayList<Frame> nonExcluded = new ArrayList<>();
            for (Frame frame : viewModel.frames) {
                if (frame.deleted) continue;
                nonExcluded.add(frame);
            }
            encode: {
                // Without any text overlay on a still source, gifsicle assembles the extracted frames directly
                if (kotlin.text.StringsKt.isBlank(viewModel.watermarkText)) {
                    // The scan covers every frame, deleted ones included, so text left on a
                    // deleted frame still selects the gifski route.
                    boolean anyFrameText = false;
                    Iterator<Frame> iterator = viewModel.frames.iterator();
                    while (iterator.hasNext()) {
                        if (kotlin.text.StringsKt.isBlank(iterator.next().overlayText)) continue;
                        anyFrameText = true;
                        break;
                    }
                    if (!anyFrameText) {
                        PictureDecoder pictureDecoder = viewModel.decoder;
                        // Throws NullPointerException when no decoder has been stored, which the
                        // catch below turns into the error message; frame extraction must have run
                        // first.
                        Intrinsics.checkNotNull(pictureDecoder);
                        if (!pictureDecoder.isAnimated()) {
                            Gifsicle gifsicle = Gifsicle.Companion.create();
                            viewModel.gifsicle = gifsicle;
                            ArrayList<String> input = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonExcluded, 10));
                            for (Frame frame : nonExcluded) {
                                input.add(frame.imagePath);
                            }
                            ArrayList<Integer> input2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonExcluded, 10));
                            for (Frame frame : nonExcluded) {
                                input2.add(frame.frameDelay);
                            }
                            // Any non-zero return is treated as failure, and gifsicle's last error
                            // text becomes the exception message.
                            if (gifsicle.createGif(input, input2, outputPath) != 0) {
                                throw new RuntimeException(gifsicle.getLastError());
                            }
                            // Leaves the labelled block, skipping the gifski route and going
                            // straight on to record the output path.
                            break encode;
                        }
                    }
                }
                // The margin is the longer side divided by 16 when the source is wider than tall,
                // otherwise by 20. For 640x480 that is 640/16 = 40, for 480x800 it is 800/20 = 40,
                // and for a 500x500 square it is 500/20 = 25.
                float margin = (float)(viewModel.sourceSize.getWidth() > viewModel.sourceSize.getHeight() ? viewModel.sourceSize.getWidth() : viewModel.sourceSize.getHeight()) / (float)(viewModel.sourceSize.getWidth() > viewModel.sourceSize.getHeight() ? 16 : 20);
                int width = viewModel.sourceSize.getWidth();
                int height = viewModel.sourceSize.getHeight();
                // The watermark size follows the same rule with 25 and 32 and is truncated to an
                // int. For 640x480 it is 640/25 = 25.6, giving 25, and for 480x800 it is 800/32 =
                // 25.
                int backgroundTextSize = (int)((float)(width > height ? width : height) / (width > height ? 25.0f : 32.0f));
                // Opens outputPath with quality 100 and repeat enabled, matching the argument
                // order the GifskiEncoder constructor uses.
                Gifski gis = new Gifski(outputPath, 100, true, 0, 0, 24);
                PictureDecoder dec = viewModel.decoder;
                Intrinsics.checkNotNull(dec);
                for (Frame frame : nonExcluded) {
                    // Seeking by the frame's own timestamp makes the decoder render the frame this
                    // list entry refers to, even when earlier frames were deleted.
                    dec.seekTo(frame.timestamp);
                    PictureDecoder.drawFrame$default(dec, false, 1, null);
                    Bitmap frameBmp = PictureDecoder.drawFrame$default(dec, false, 1, null);
                    if (!kotlin.text.StringsKt.isBlank(frame.overlayText)) {
                        TextOverlayRenderer.INSTANCE.drawTextOverlay(frameBmp, frame.overlayText, margin, -1, -1, 0.0f, margin / 4.0f, margin);
                    }
                    if (!kotlin.text.StringsKt.isBlank(viewModel.watermarkText)) {
                        String text = viewModel.watermarkText;
                        TextPaint textPaint = new TextPaint();
                        // ARGB white with alpha 0x66, so the watermark is partly transparent.
                        textPaint.setColor(0x66FFFFFF);
                        textPaint.setTextSize(backgroundTextSize);
                        // Style 3 is Typeface.BOLD_ITALIC.
                        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, 3));
                        textPaint.setAntiAlias(true);
                        // SRC_ATOP paints only where the frame already has alpha, so the text does
                        // not show over fully transparent pixels.
                        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        Rect bounds = new Rect();
                        textPaint.getTextBounds(text, 0, text.length(), bounds);
                        // Puts the text's right edge half a text size in from the right border.
                        // For a 640-wide bitmap, bounds 100 wide and size 25, x is 640 - 100 -
                        // 12.5 = 527.5, which is drawn at 527.
                        float x = (float)frameBmp.getWidth() - (float)bounds.width() - textPaint.getTextSize() / 2.0f;
                        // The baseline sits half the text height above the bottom, using integer
                        // division. For a height of 480 and bounds 18 high, y is 480 - 9 = 471.
                        float y = frameBmp.getHeight() - bounds.height() / 2;
                        Canvas canvas = new Canvas(frameBmp);
                        canvas.drawText(text, (int)x, (int)y, textPaint);
                    }
                    // Each frame keeps its own delay rather than a fixed rate.
                    gis.addFrame(frameBmp, frame.frameDelay);
                    // Throws CancellationException if the job was cancelled. That exception is an
                    // Exception, so the catch below handles it like any failure: it posts the
                    // error message and the callback still runs with a null path.
                    kotlinx.coroutines.CoroutineScopeKt.ensureActive($this$launch);
                }
                // Finishing through the handle completes the output file; the path is recorded
                // only after this returns.
                gis.finish(gis.handle);
            }
            modifiedPath.element = outputPath;
        }
        catch (Exception e) {
            e.printStackTrace();
            // The exception message is inserted into the localized failure text for display.
            viewModel.errorLiveData.postValue(viewModel.application.getString(R.string.failed_to_save_modifications, e.getMessage()));
        }
        // Runs in a new main-dispatcher scope that is not tied to this job, and it runs on success
        // and failure alike. On failure it delivers null.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ApplyModificationCallback(onResult, modifiedPath, null));
        // Cleared after the callback is queued, so the callback may run before or after this value
        // is observed.
        viewModel.loadingLiveData.postValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
