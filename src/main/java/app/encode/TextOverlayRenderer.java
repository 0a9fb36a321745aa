/*
 * Draws a text caption onto a bitmap in place. The text wraps in a centered layout whose width is
 * the bitmap width minus both horizontal margins. The layout is centered horizontally, sits with
 * its bottom marginBottom above the bitmap's bottom edge, and is filled, then outlined when a
 * stroke color is set. It keeps no state, so the shared INSTANCE serves every call.
 */
package app.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import kotlin.jvm.internal.Intrinsics;

public final class TextOverlayRenderer {

    public static final TextOverlayRenderer INSTANCE = new TextOverlayRenderer();

    public final void drawTextOverlay(Bitmap frameBmp, String text, float fontSize, int fillColor, int strokeColor, float strokeWidth, float marginBottom, float marginHorizontal) {
        Intrinsics.checkNotNullParameter(frameBmp, "frameBmp");
        Intrinsics.checkNotNullParameter(text, "text");
        TextPaint text_paint = new TextPaint();
        text_paint.setAntiAlias(true);
        text_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        text_paint.setTextSize(fontSize);
        text_paint.setStyle(Paint.Style.FILL);
        text_paint.setColor(fillColor);
        // For example, a 400-wide bitmap with marginHorizontal 20 gives a wrap width of 360.
        StaticLayout layout = buildLayout(this, text, (float) frameBmp.getWidth() - marginHorizontal * 2, text_paint, null, 8);

        // Centering uses the layout width, which is the wrap width passed to buildLayout rather
        // than the longest line; in the example above the offset is (400 - 360) / 2 = 20.
        float textX = ((float) frameBmp.getWidth() - (float) layout.getWidth()) / 2.0f;
        float textY = (float) frameBmp.getHeight() - (float) layout.getHeight() - marginBottom;

        Canvas canvas = new Canvas(frameBmp);
        canvas.save();
        canvas.translate(textX, textY);

        layout.draw(canvas);
        // The outline is drawn after the fill, on top of it, and only when a stroke color is set
        // and differs from the fill; a second layout is built with the stroke paint.
        if (strokeColor != 0 && strokeColor != fillColor) {
            text_paint.setStyle(Paint.Style.STROKE);
            text_paint.setStrokeWidth(strokeWidth);
            text_paint.setColor(strokeColor);
            StaticLayout strokeLayout = buildLayout(this, text, frameBmp.getWidth() - marginHorizontal * 2, text_paint, null, 8);
            strokeLayout.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Flag bit 8 selects centered alignment, and the alignment argument is always replaced.
     */
    public static StaticLayout buildLayout(TextOverlayRenderer TextOverlayRenderer, String text, float width, TextPaint textPaint, Layout.Alignment alignment, int flag) {
        if ((flag & 8) != 0) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else {
            alignment = null;
        }
        Intrinsics.checkNotNullParameter(alignment, "alignment");
        // The wrap width is raised to at least the text size, so a bitmap narrower than its
        // margins still gets a positive width; for example, a width of -10 with text size 24
        // becomes 24.
        if (width < textPaint.getTextSize()) {
            width = textPaint.getTextSize();
        }
        // No extra line spacing and no font padding are used, so the layout height covers only the
        // text lines and the bottom margin is measured from the last line.
        StaticLayout staticLayout = StaticLayout.Builder.obtain(
                text, 0, text.length(), textPaint, (int) width)
                .setLineSpacing(0.0f, 1.0f)
                .setAlignment(alignment)
                .setIncludePad(false)
                .build();
        Intrinsics.checkNotNullExpressionValue(staticLayout, "{\n            StaticLayo\u2026       .build()\n        }");
        return staticLayout;
    }
}
