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

public final class FrameViewModel extends BaseEditViewModel {
    
    public @Nullable PictureDecoder decoder;
    public @Nullable Gifsicle gifsicle;
    public @Nullable Job resetter;
    public @NonNull Size size = new Size(0, 0);

    public final ArrayList<Frame> frames = new ArrayList<>();

    public String filePath = "";

    public final MutableLiveData<ArrayList<Frame>> framesLiveData = new MutableLiveData<>();

    public final MutableLiveData<ArrayList<Frame>> updatedFramesLiveData = new MutableLiveData<>();

    @NonNull
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    public final MutableLiveData<String> errorLiveData = new MutableLiveData<>();

/**
 * This is true unless g_2.I holds for filePath and every frame is clean, with its original delay
 * and an output path for which g_2.I holds.
 */
public final boolean needsUpdate() {
        if (!StringsKt.isBlank(filePath)) {
            return true;
        }

        for (Frame frame : frames) {
            if (frame.dirty ||
                    frame.frameDelay != frame.originalDelay ||
                    !StringsKt.isBlank(frame.outputPath)) {
                return true;
            }
        }
        return false;
    }

    // A null list resets every frame.
    public final void resetFrames(@Nullable List<Integer> indices) {
        if (indices == null) {
            for (Frame frame: frames) {
                frame.outputPath = "";
                frame.frameDelay = frame.originalDelay;
                frame.dirty = false;
            }
        } else {
            for (int i: indices) {
                Frame frame = frames.get(i);
                frame.outputPath = "";
                frame.frameDelay = frame.originalDelay;
                frame.dirty = false;
            }
        }
        // This posts the same list instance, so observers see the frames mutated in place.
        // postValue can be called from any thread.
        framesLiveData.postValue(frames);
    }

public FrameViewModel(Application app) {
        super(app);
    }
}
