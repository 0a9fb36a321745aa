/*
 * Observer for EditActivity in which kind, given at construction, selects what to refresh. Kinds 0
 * to 2 push view model state into the crop reference view: the normalized crop rectangle, the
 * caption style or the watermark style, each followed by invalidate so the overlay redraws. Any
 * other kind reads a Triple of code, message and URI string and drives the activity's shared
 * dialog: it shows a message, reports an error in a Snackbar or opens PreviewActivity on the URI.
 */
package app.edit;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import app.ui.ClickDispatcher;

import com.zalvatro.mediaeditor.PreviewActivity;
import com.zalvatro.mediaeditor.view.CropCaptionReferenceView;
import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.google.android.material.snackbar.Snackbar;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Objects;

import player.BasePlayer;
import kotlin.jvm.internal.Intrinsics;

public final class ObserverHandler implements Observer {
    public final int kind;
    public final EditActivity owner;

    public ObserverHandler(EditActivity editActivity, int i) {
        this.kind = i;
        this.owner = editActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                // Kind 0 ignores the delivered value, reads the crop directly from the view model
                // and copies it into the view's proportions.
                EditActivity this$0 = this.owner;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                CropCaptionReferenceView cropCaptionReferenceView = this$0.getBinding().cropReference;
                RectF normalizedCrop = this$0.getViewModel().getNormalizedCrop();
                Objects.requireNonNull(cropCaptionReferenceView);
                cropCaptionReferenceView.proportions.set(normalizedCrop);
                cropCaptionReferenceView.invalidate();
                return;
            case 1:
                EditActivity this$02 = this.owner;
                EditViewModel it = (EditViewModel) value;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                // Caption sizes are multiplied by playbackSpeed before they reach the view: with
                // playbackSpeed 0.5, a font size of 40 becomes 20, a padding of 10 becomes 5 and
                // an outline of 1.25 becomes 0.625.
                float captionFontSize2 = it.getCaptionFontSize() * it.playbackSpeed;
                int captionBottomPadding2 = (int) (it.getCaptionBottomPadding() * it.playbackSpeed);
                CropCaptionReferenceView cropCaptionReferenceView2 = this$02.getBinding().cropReference;
                String captionText2 = it.getCaptionText();
                int captionFontColor2 = it.getCaptionFontColor();
                int captionOutlineColor2 = it.getCaptionOutlineColor();
                float captionOutlineWidth2 = it.getCaptionOutlineWidth() * it.playbackSpeed;
                Objects.requireNonNull(cropCaptionReferenceView2);
                Intrinsics.checkNotNullParameter(captionText2, "text");
                cropCaptionReferenceView2.captionText = captionText2;
                cropCaptionReferenceView2.textColor = captionFontColor2;
                cropCaptionReferenceView2.captionOffset = captionFontSize2;
                cropCaptionReferenceView2.outlineColor = captionOutlineColor2;
                cropCaptionReferenceView2.outlineWidth = captionOutlineWidth2;
                cropCaptionReferenceView2.bottomMargin = captionBottomPadding2;
                // The horizontal padding is the scaled font size truncated to int, and the same
                // scaled size becomes the paint's text size.
                cropCaptionReferenceView2.horizontalPadding = (int) captionFontSize2;
                TextPaint paint = cropCaptionReferenceView2.captionPaint;
                paint.setColor(captionFontColor2);
                paint.setTextSize(cropCaptionReferenceView2.captionOffset);
                cropCaptionReferenceView2.invalidate();
                return;
            case 2:
                EditActivity this$03 = this.owner;
                EditViewModel it2 = (EditViewModel) value;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                // The watermark size is scaled by playbackSpeed in the same way; for example, 25
                // at 0.5 gives 12.5.
                float intValue = it2.getWaterMarkFontSize() * it2.playbackSpeed;
                CropCaptionReferenceView cropCaptionReferenceView3 = this$03.getBinding().cropReference;
                String waterMarkText2 = it2.getWaterMarkText();
                int intValue2 = it2.getWaterMarkFontColor();
                Objects.requireNonNull(cropCaptionReferenceView3);
                Intrinsics.checkNotNullParameter(waterMarkText2, "text");
                cropCaptionReferenceView3.watermarkText = waterMarkText2;
                cropCaptionReferenceView3.watermarkPaint.setTextSize(intValue);
                cropCaptionReferenceView3.watermarkPaint.setColor(intValue2);
                cropCaptionReferenceView3.invalidate();
                return;
            default:
                EditActivity this$04 = this.owner;
                kotlin.Triple tuple3 = (kotlin.Triple) value;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                int intValue3 = ((Number) tuple3.getFirst()).intValue();
                final String str = (String) tuple3.getSecond();
                final String str2 = (String) tuple3.getThird();
                AlertDialog alertDialog = this$04.dialog;
                // The dialog is created once and reused. It cannot be cancelled by back or outside
                // taps, and its cancel button uses the EditActivity form of ActionClickListener,
                // which stops the frame source and any Gifsicle run.
                if (alertDialog == null) {
                    alertDialog = new AlertDialog.Builder(this$04).setCancelable(false).setNegativeButton(R.string.cancel, new ActionClickListener(this$04)).create();
                }
                this$04.dialog = alertDialog;
                AlertDialog alertDialog2 = this$04.dialog;
                Intrinsics.checkNotNull(alertDialog2);
                // Code -1 dismisses the dialog and reports an error, 1 shows the message in the
                // dialog, 100 dismisses the dialog and opens the preview, and any other code
                // changes nothing.
                if (intValue3 != -1) {
                    if (intValue3 != 1) {
                        if (intValue3 == 100) {
                            alertDialog2.dismiss();
                            Intent intent = new Intent(this$04, PreviewActivity.class);
                            // The third element of the triple is parsed as the preview URI, and
                            // the result comes back to this activity under request code 0.
                            intent.setData(Uri.parse(str2));
                            intent.putExtra("background", this$04.getViewModel().backgroundColor);
                            this$04.startActivityForResult(intent, 0);
                            return;
                        }
                        return;
                    }
                    alertDialog2.setMessage(str);
                    alertDialog2.show();
                    return;
                }
                alertDialog2.dismiss();
                final View view = this$04.getBinding().rootView;
                Intrinsics.checkNotNullExpressionValue(view, "binding.root");
                final String string = this$04.getString(R.string.error);
                final String str3 = string + ": " + str;
                // The mask 0x3c is 60, binary 111100. Bit 4 is set, so the duration is -1
                // (Snackbar.LENGTH_SHORT); bit 8 is set, so the action text is OK; bit 64 is
                // clear, so a close action is added.
                int i = (0x3c & 4) != 0 ? -1 : 0;
                String str4 = (8 & 0x3c) != 0 ? "OK" : null;
                final boolean z = (0x3c & 64) == 0;
                final String str5 = str4;
                final int i2 = i;
                Intrinsics.checkNotNullParameter(view, "anchor");
                Intrinsics.checkNotNullParameter(str3, "msg");
                Intrinsics.checkNotNullParameter(str5, "actionMsg");
                final Snackbar make = Snackbar.make(view, str3, i2);
                make.addCallback(null);
                if (z) {
                    // Clicks on the close action go to a ClickDispatcher built on this Snackbar.
                    make.setAction(view.getContext().getString(R.string.close), new ClickDispatcher(make));
                }
                make.show();
                // After the error is shown, playback resumes if a player is attached.
                BasePlayer basePlayer = this$04.listener;
                if (basePlayer != null) {
                    basePlayer.play();
                    return;
                }
                return;
        }
    }
}
