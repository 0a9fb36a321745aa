/*
 * One Observer class in which kind, fixed by the constructor, picks one of three reactions. Kinds
 * 0 and 1 receive PlaybackState updates from a player. Kind 0 drives the edit screen's controls
 * and fills in the edit view model's preview size, caption and watermark sizes, duration and frame
 * timing the first time each is known; kind 1 only updates the preview screen's overlay. Kind 2
 * wraps another observer for a SingleLiveEvent and passes a value on only while that event's
 * pending flag is set.
 */
package app.edit;

import android.util.Size;
import android.view.View;

import androidx.lifecycle.Observer;

import app.databinding.ButtonBarBinding;
import app.explore.SingleLiveEvent;

import com.zalvatro.mediaeditor.PreviewActivity;
import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import player.BasePlayer;
import player.PlaybackState;
import player.VideoPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class ObserverDispatcher implements Observer {
    public final Object owner;
    public final Object observer;
    /**
     * 0 for the edit screen, 1 for the preview screen and 2 for SingleLiveEvent; onChanged treats
     * any other value like 2, but no constructor sets one.
     */
    public final int kind;

    public ObserverDispatcher(EditActivity editActivity, BasePlayer basePlayer) {
        this.owner = editActivity;
        this.observer = basePlayer;
        kind = 0;
    }

    public ObserverDispatcher(PreviewActivity previewActivity, BasePlayer player) {
        this.owner = previewActivity;
        this.observer = player;
        kind = 1;
    }

    public ObserverDispatcher(SingleLiveEvent singleLiveEvent, Observer observer) {
        this.owner = singleLiveEvent;
        this.observer = observer;
        kind = 2;
    }

    @Override
    public final void onChanged(Object t) {
        switch (kind) {
            case 0:
                EditActivity editActivity = (EditActivity) owner;
                BasePlayer basePlayer = (BasePlayer) observer;
                PlaybackState playbackState = (PlaybackState) t;
                Intrinsics.checkNotNullParameter(editActivity, "this$0");
                Intrinsics.checkNotNullParameter(basePlayer, "$it");
                // An error hides the spinner, shows the error view and skips every other step,
                // including the frame timing copy and the buffering check.
                if (playbackState.state == PlaybackState.Status.ERROR) {
                    editActivity.getBinding().controlBar.progressBar.setVisibility(View.GONE);
                    editActivity.getBinding().controlBar.errorView.setVisibility(View.VISIBLE);
                } else {
                    // firstFrameReady reveals the controls and the info text; the sizing below
                    // reads the player's source dimensions only inside this branch.
                    if (playbackState.firstFrameReady) {
                        editActivity.getBinding().controlBar.thumbnail.setVisibility(View.GONE);
                        editActivity.getBinding().videoTime.setText(basePlayer.buildInfoText(R.string.content_detailed_info));
                        editActivity.getBinding().videoTime.setVisibility(View.VISIBLE);
                        editActivity.getBinding().editorControlsBar.setVisibility(View.VISIBLE);
                        editActivity.getBinding().playbackButton.setVisibility(View.VISIBLE);
                        editActivity.getBinding().buttonMute.setVisibility(View.VISIBLE);
                        // A zero width or height means the preview size is not yet set, so this
                        // block runs once per view model; after it runs previewSize is nonzero and
                        // later updates skip it.
                        if (editActivity.getViewModel().previewSize.getWidth() == 0 || editActivity.getViewModel().previewSize.getHeight() == 0) {
                            // Only the width is multiplied by scaleFactor; for example, a 640x480
                            // source with scaleFactor 1.0 gives a 640x480 preview, and the crop
                            // rectangle is reset to that full area.
                            int scaledWidth = (int) (basePlayer.sourceWidth * basePlayer.scaleFactor);
                            int sourceHeight = (int) basePlayer.sourceHeight;
                            editActivity.getViewModel().aspectScale = basePlayer.scaleFactor;
                            Size size = new Size(scaledWidth, sourceHeight);
                            editActivity.getViewModel().previewSize = size;
                            editActivity.getViewModel().cropRect.set(0, 0, size.getWidth(), size.getHeight());

                            EditViewModel viewModel = editActivity.getViewModel();
                            // The longer side sets the caption size: 640x480 gives 640/16 = 40,
                            // and a portrait 480x854 gives 854/20 = 42.7, truncated to 42. Equal
                            // sides take the height branch.
                            float value = scaledWidth > sourceHeight ? ((float) scaledWidth) / 16.0f : ((float) sourceHeight) / 20.0f;
                            viewModel.setCaptionFontSize((int) value);

                            // Outline width and bottom padding are derived from the caption size:
                            // a size of 40 gives an outline of 40/32 = 1.25 and a padding of 40/4
                            // = 10.
                            editActivity.getViewModel().setCaptionOutlineWidth(editActivity.getViewModel().getCaptionFontSize() / 32.0f);

                            editActivity.getViewModel().setCaptionBottomPadding((int) (editActivity.getViewModel().getCaptionFontSize() / 4.0f));
                            // The watermark size uses the same choice of side with smaller
                            // divisors: 640/25 = 25.6 becomes 25, and 854/32 = 26.7 becomes 26.
                            float fontSize = scaledWidth > sourceHeight ? ((float) scaledWidth) / 25.0f : ((float) sourceHeight) / 32.0f;
                            editActivity.getViewModel().setWaterMarkFontSize((int) fontSize);

                            // Only a VideoPlayer whose longer preview side exceeds 360 gets a zoom
                            // scale, equal to 360 divided by that side (for example 360/640 =
                            // 0.5625); any other player leaves zoomScale as it was.
                            if ((basePlayer instanceof VideoPlayer) && Math.max(editActivity.getViewModel().previewSize.getWidth(), editActivity.getViewModel().previewSize.getHeight()) > 360) {
                                editActivity.getViewModel().zoomScale = 360.0f / ((float) Math.max(editActivity.getViewModel().previewSize.getWidth(), editActivity.getViewModel().previewSize.getHeight()));
                            }
                        }
                        // When the player reports zero duration, the second and fifth buttons and
                        // the view are hidden and totalDuration stays 0, so this check and the
                        // hiding repeat on every later first-frame update; otherwise totalDuration
                        // and endTime both start at the full length.
                        if (editActivity.getViewModel().totalDuration == 0) {
                            if (basePlayer.getDuration() == 0) {
                                editActivity.getBinding().secondButton.setVisibility(View.GONE);
                                editActivity.getBinding().fifthButton.setVisibility(View.GONE);
                                editActivity.getBinding().view.setVisibility(View.GONE);
                            } else {
                                editActivity.getViewModel().totalDuration = basePlayer.getDuration();
                                editActivity.getViewModel().endTime = basePlayer.getDuration();
                            }
                        }
                    }
                    // frameDelay is copied once, from the first positive frame duration, and the
                    // same value is also written into the sample interval and frame duration fields.
                    if (editActivity.getViewModel().frameDelay == 0 && playbackState.frameDuration > 0) {
                        editActivity.getViewModel().frameDelay = playbackState.frameDuration;
                        EditViewModel viewModel2 = editActivity.getViewModel();
                        int i = playbackState.frameDuration;
                        viewModel2.sampleInterval = i;
                        viewModel2.chosenSampleInterval = i;
                        editActivity.getViewModel().sourceFrameDuration = playbackState.frameDuration;
                        editActivity.getViewModel().outputFrameDuration = playbackState.frameDuration;
                    }
                    // The spinner shows only while buffering; any other state that is not an error
                    // hides it.
                    editActivity.getBinding().controlBar.progressBar.setVisibility(playbackState.state == PlaybackState.Status.BUFFERING ? View.VISIBLE : View.GONE);
                }
                return;
            case 1:
                PreviewActivity previewActivity = (PreviewActivity) owner;
                BasePlayer basePlayer2 = (BasePlayer) observer;
                PlaybackState playbackState2 = (PlaybackState) t;
                int i3 = PreviewActivity.previewFlag;
                Intrinsics.checkNotNullParameter(previewActivity, "this$0");
                Intrinsics.checkNotNullParameter(basePlayer2, "$this_apply");
                // Same branching as kind 0 but limited to the overlay; every read of binding is
                // checked, and an update that arrives before binding is assigned throws
                // UninitializedPropertyAccessException.
                if (playbackState2.state == PlaybackState.Status.ERROR) {
                    ButtonBarBinding buttonBarBinding = previewActivity.binding;
                    if (buttonBarBinding != null) {
                        buttonBarBinding.controlBar.progressBar.setVisibility(View.GONE);
                        ButtonBarBinding buttonBarBinding2 = previewActivity.binding;
                        if (buttonBarBinding2 != null) {
                            buttonBarBinding2.controlBar.errorView.setVisibility(View.VISIBLE);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                } else {
                    if (playbackState2.firstFrameReady) {
                        ButtonBarBinding buttonBarBinding3 = previewActivity.binding;
                        if (buttonBarBinding3 != null) {
                            buttonBarBinding3.controlBar.thumbnail.setVisibility(View.GONE);
                            ButtonBarBinding buttonBarBinding4 = previewActivity.binding;
                            if (buttonBarBinding4 != null) {
                                // Sets the title label to the player's detailed info text and then
                                // shows it.
                                buttonBarBinding4.titleLabel.setText(basePlayer2.buildInfoText(R.string.content_detailed_info));
                                ButtonBarBinding buttonBarBinding5 = previewActivity.binding;
                                if (buttonBarBinding5 != null) {
                                    buttonBarBinding5.titleLabel.setVisibility(View.VISIBLE);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                    }
                    ButtonBarBinding buttonBarBinding6 = previewActivity.binding;
                    if (buttonBarBinding6 != null) {
                        buttonBarBinding6.controlBar.progressBar.setVisibility(playbackState2.state == PlaybackState.Status.BUFFERING ? View.VISIBLE : View.GONE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                return;
            default:
                SingleLiveEvent singleLiveEvent = (SingleLiveEvent) owner;
                Observer observer = (Observer) this.observer;
                int i4 = SingleLiveEvent.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(singleLiveEvent, "this$0");
                Intrinsics.checkNotNullParameter(observer, "$observer");
                // Forward only the first delivery after a new value is set
                if (singleLiveEvent.pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                    return;
                }
                return;
        }
    }
}
