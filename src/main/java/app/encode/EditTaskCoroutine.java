/*
 * Runs one GIF edit job as a coroutine body. It turns the extractor's start time, end time and
 * interval into frame indexes and a list of selected frames. It then copies those values, together
 * with the view model's crop, scale, flip, rotation, delay and other settings, into Gifsicle
 * options and runs Gifsicle. The extractor must be a FrameExtractor, because invokeSuspend casts
 * it. The frame fields written on it are read both by the options lambda and by the view model's
 * progress count. When the built options give no arguments, nothing runs, and a -1 state saying no
 * modification was made is posted instead.
 */
package app.encode;

import androidx.lifecycle.MutableLiveData;

import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.nativelib.Gifsicle;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Triple;
import kotlin.Unit;

import media.MediaItem2;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;

import java.util.ArrayList;
import java.util.Iterator;

@DebugMetadata(c = "com.zalvatro.mediaeditor.viewmodel.EditViewModel$startEditTask$1", f = "EditViewModel.kt", l = {}, m = "invokeSuspend")
public final class EditTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MediaItem2 inputFile;
    public final String outputPath;
    public final EditViewModel viewModel;
    public final BitmapProvider extractor;

    // Arity 2 matches the two-argument invoke below, which receives the scope and the
    // continuation.
    public EditTaskCoroutine(BitmapProvider bitmapProvider, EditViewModel viewModel, String outputPath, MediaItem2 item, Continuation<? super EditTaskCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.extractor = bitmapProvider;
        this.viewModel = viewModel;
        this.outputPath = outputPath;
        this.inputFile = item;
    }

    // Builds a fresh copy holding the same four captured values and the new continuation, so each
    // launch has its own state; the receiver object is ignored.
    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        EditTaskCoroutine coroutine = new EditTaskCoroutine(extractor, viewModel, outputPath, inputFile, (Continuation<? super EditTaskCoroutine>) continuation);
        return (Continuation<Unit>) (Continuation) coroutine;
    }

    // Starts a fresh copy and runs its body directly with Unit as the resume value, so the work in
    // invokeSuspend begins at once on the caller's thread.
    @Override
    public Object invoke(Object o, Object o1) {
        return ((EditTaskCoroutine) (Continuation) create(o, (Continuation<?>) o1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int intValue;
        // Rethrows if the coroutine was resumed with a failure; a normal start passes Unit.
        ResultKt.throwOnFailure(result);

        ArrayList<Integer> arrayList;
        FrameExtractor frameExtractor = (FrameExtractor) extractor;

        arrayList = frameExtractor.frameSource.getTimeStamps();
        // The defaults cover the whole animation, from index 0 to the last index with the full
        // count; the two time checks below can only narrow the start and end.
        frameExtractor.startFrame = 0;
        frameExtractor.endFrame = arrayList.size() - 1;
        frameExtractor.frameCount = arrayList.size();
        // A start time of 0 or less keeps startFrame at 0.
        if (frameExtractor.startTime > 0) {
            // One before the first frame that starts after the start time
            Iterator<Integer> it = arrayList.iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    intValue = arrayList.size();
                    break;
                }
                // With timestamps 0, 100, 200 and 300 and a startTime of 150, index 2 is the first
                // past 150, so startFrame becomes 1, the frame still showing at 150.
                if (it.next() > frameExtractor.startTime) {
                    intValue = i;
                    break;
                }
                i++;
            }
            // If no timestamp exceeds startTime the result is the last frame. If the first one
            // already does, the result is -1.
            intValue--;
            ((FrameExtractor) frameExtractor).startFrame = intValue;
        }
        // An end time at or past the duration keeps endFrame at the last index.
        if (frameExtractor.endTime < frameExtractor.frameSource.getDuration()) {
            // One before the first frame that starts after the end time
            Iterator<Integer> it2 = arrayList.iterator();
            int i2 = 0;
            while (true) {
                if (!it2.hasNext()) {
                    intValue = arrayList.size();
                    break;
                }
                // With the same timestamps and endTime 250, index 3 is found and endFrame becomes
                // 2. If none exceeds endTime, endFrame becomes the last frame.
                if (it2.next() > frameExtractor.endTime) {
                    intValue = i2;
                    break;
                }
                i2++;
            }
            // Subtracting one picks the frame still on screen at endTime; if the first timestamp
            // already exceeds endTime, endFrame is -1.
            frameExtractor.endFrame = intValue - 1;
        }

        // With an interval of 10 or less, nothing is selected here and selectedFrames is left
        // untouched.
        if (frameExtractor.interval > 10) {
            frameExtractor.selectedFrames.clear();
            frameExtractor.selectedFrames.add(frameExtractor.startFrame);

            // startFrame must be a valid index here; -1 makes get throw.
            intValue = ((Number)arrayList.get(frameExtractor.startFrame)).intValue();

            // intValue is the target time of the last pick. A later frame at least one interval
            // past it is kept, and the target then moves by exactly one interval rather than to
            // that frame's time. With interval 100, a start time of 0 and timestamps 0, 60, 130,
            // 190 and 260, indexes 0, 2 and 4 are kept: 130 passes target 0 and the target becomes
            // 100, 190 is only 90 past it, and 260 is 160 past it.
            int i3 = frameExtractor.startFrame + 1;
            int i4 = frameExtractor.endFrame;
            if (i3 <= i4) {
                while (true) {
                    int i5 = i3 + 1;
                    if (((Number) arrayList.get(i3)).intValue() - intValue >= frameExtractor.interval) {
                        frameExtractor.selectedFrames.add(i3);
                        intValue += frameExtractor.interval;
                    }
                    // The check against i4 comes before stepping, so the loop includes endFrame
                    // itself.
                    if (i3 == i4) {
                        break;
                    } else {
                        i3 = i5;
                    }
                }
            }
        }

        // Stores the total frame count, which ProgressListener passes as the second number in its
        // progress message.
        viewModel.currentFrame = frameExtractor.frameCount;
        Gifsicle.Companion companion = Gifsicle.Companion;

        // Fills the Gifsicle options from the captured paths, the view model's edit state and the
        // frame fields computed above; it runs once, before the Gifsicle instance is built.
        Function1<Gifsicle.Options, Unit> function1 = new Function1<Gifsicle.Options, Unit>() {

            @Override
            public Unit invoke(Gifsicle.Options options) {
                Gifsicle.Options options2 = options;
                Intrinsics.checkNotNullParameter(options2, "$this$withParam");

                String input = inputFile.getPath();
                Intrinsics.checkNotNullParameter(input, "<set-?>");
                options2.setInputPath(input);
                Intrinsics.checkNotNullParameter(outputPath, "<set-?>");
                options2.setOutputPath(outputPath);

                options2.setScale(viewModel.zoomScale);

                // Only crop when the crop area is smaller than the whole frame
                if (viewModel.getNormalizedCrop().left > 0.0f || viewModel.getNormalizedCrop().top > 0.0f
                        || viewModel.getNormalizedCrop().right < 1.0f || viewModel.getNormalizedCrop().bottom < 1.0f) {
                    // A normalized crop covering the whole frame leaves the options' crop
                    // rectangle as constructed.
                    options2.getCrop().set(viewModel.cropRect);
                }

                options2.setFlipMode(viewModel.flip);

                options2.setRotateDegrees(viewModel.rotation);
                options2.setStartFrame(frameExtractor.startFrame);
                options2.setEndFrame(frameExtractor.endFrame);
                options2.setFrameCount(frameExtractor.frameCount);
                options2.getSelectedFrames().addAll(frameExtractor.selectedFrames);

                // A delay is set only when the output frame duration differs from the source, so
                // unchanged timing sends no delay value.
                if(viewModel.outputFrameDuration != viewModel.sourceFrameDuration) {
                    options2.setDelayMs(viewModel.outputFrameDuration);
                }

                options2.setSelectReversed(viewModel.reverse);
                options2.setSelectFromEnd(viewModel.reverseOrder);
                options2.setColorCount(viewModel.maxSize);
                options2.setGrayscale(viewModel.sortFrames);
                options2.setLossy(viewModel.keepAspect);
                options2.setOptimizeLevel(viewModel.optimizeLevel);

                return Unit.INSTANCE;
            }
        };

        // The options must be filled before Gifsicle is built from them, and buildArgs must run
        // before hasArgs is checked.
        Gifsicle.Options options = new Gifsicle.Options();
        function1.invoke(options);
        Gifsicle gifsicle = new Gifsicle(options);
        gifsicle.buildArgs();
        if (gifsicle.hasArgs()) {
            EditViewModel editViewModel = viewModel;
            // runGifsicle is evaluated first, as an argument, so onEditDone receives its result
            // only after the run returns.
            EditViewModel.onEditDone(editViewModel, gifsicle, EditViewModel.runGifsicle(editViewModel, gifsicle), this.outputPath);
        } else {
            MutableLiveData<Triple<Integer, String, String>> mutableLiveData = this.viewModel.progressLiveData;
            mutableLiveData.postValue(new Triple<>(new Integer(-1), this.viewModel.application.getString(R.string.no_modification_has_been_made), this.outputPath));
        }
        return Unit.INSTANCE;
    }
}
