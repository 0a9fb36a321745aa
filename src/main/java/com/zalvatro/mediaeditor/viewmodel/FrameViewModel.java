/*
 * Holds the frames of one GIF being edited, their per-frame edits (deleted flag, delay, overlay
 * text) and a watermark text, and publishes changes through LiveData. needsUpdate tells whether
 * anything differs from the source, and resetFrames undoes edits and reposts the list.
 * extractFramesFrom and applyModification each hand this model to a background task.
 */
package com.zalvatro.mediaeditor.viewmodel;

import android.app.Application;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.zalvatro.nativelib.Gifsicle;

import model.Frame;

import java.util.ArrayList;
import java.util.List;

import player.PictureDecoder;

import kotlin.text.StringsKt;

import kotlinx.coroutines.Job;

import android.net.Uri;

import app.encode.ApplyModificationTask;
import app.encode.ExtractFramesTask;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class FrameViewModel extends BaseEditViewModel {
    
    public @Nullable PictureDecoder decoder;
    public @Nullable Gifsicle gifsicle;
    public @Nullable Job outputJob;
    public @NonNull Size sourceSize = new Size(0, 0);

    /**
     * framesLiveData is posted this same list instance, so observers share it and see later
     * in-place edits.
     */
    public final ArrayList<Frame> frames = new ArrayList<>();

    public String watermarkText = "";

    public final MutableLiveData<ArrayList<Frame>> framesLiveData = new MutableLiveData<>();

    public final MutableLiveData<ArrayList<Frame>> updatedFramesLiveData = new MutableLiveData<>();

    @NonNull
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    public final MutableLiveData<String> errorLiveData = new MutableLiveData<>();

/**
 * This is true unless watermarkText is blank and every frame is kept, with its original delay
 * and a blank overlay text.
 */
public final boolean needsUpdate() {
        // isBlank treats whitespace-only text as blank, so a watermark of "  " alone requires no
        // update.
        if (!StringsKt.isBlank(watermarkText)) {
            return true;
        }

        // Returns at the first edited frame. An empty list with a blank watermark gives false.
        for (Frame frame : frames) {
            if (frame.deleted ||
                    frame.frameDelay != frame.originalDelay ||
                    !StringsKt.isBlank(frame.overlayText)) {
                return true;
            }
        }
        return false;
    }

    // A null list resets every frame.
    public final void resetFrames(@Nullable List<Integer> indices) {
        if (indices == null) {
            for (Frame frame: frames) {
                frame.overlayText = "";
                frame.frameDelay = frame.originalDelay;
                frame.deleted = false;
            }
        } else {
            // Each index must be a valid position, or frames.get throws IndexOutOfBoundsException.
            // Duplicate indices just reset the same frame again.
            for (int i: indices) {
                Frame frame = frames.get(i);
                frame.overlayText = "";
                frame.frameDelay = frame.originalDelay;
                frame.deleted = false;
            }
        }
        // Posted even when indices is empty and nothing changed.
        framesLiveData.postValue(frames);
    }

    /**
     * False for an empty frame list.
     */
    public final boolean hasDeletedFrames() {
        for (Frame frame : frames) {
            if (frame.deleted) return true;
        }
        return false;
    }

    // Extracts the frames of uri into framesDir on the IO dispatcher.
    public final Job extractFramesFrom(Uri uri) {
        // A new scope is made per call and not kept, so the returned Job is the only handle for
        // cancelling or joining the task.
        return BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExtractFramesTask(this, uri, null));
    }

    // Builds a GIF from the kept frames on the IO dispatcher; onResult gets its path or null.
    public final Job applyModification(Function1<? super String, Unit> onResult) {
        // Same launch pattern as extractFramesFrom. The null argument is the task's continuation,
        // which the coroutine machinery supplies.
        return BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ApplyModificationTask(this, onResult, null));
    }

public FrameViewModel(Application app) {
        super(app);
    }
}
