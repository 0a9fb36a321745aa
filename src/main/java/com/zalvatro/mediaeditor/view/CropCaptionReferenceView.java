/*
 * Draws a reference overlay on top of a crop rectangle: translucent bands dim the area outside an
 * inner sub-rectangle given as fractions, white lines mark that sub-rectangle's edges, a centred
 * multi-line caption is boxed by a dashed border and can get a second stroked outline pass, and a
 * faint watermark sits near the bottom-right. Callers set the public fields, and onDraw reads them
 * on every frame, drawing nothing while cropRect is null. All paints are built once in the
 * constructor and reused. One static Rect serves as scratch space for the dimming bands.
 */
package com.zalvatro.mediaeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalvenor.huangwei.gifviewerfree.R;

public final class CropCaptionReferenceView extends View {
    /**
     * Static, so every instance shares it; onDraw sets its bounds right before each drawRect, so
     * no value is carried between calls.
     */
    public static final Rect SCRATCH_RECT = new Rect();

    public Rect cropRect;
    public float captionOffset;
    public int textColor;
    public int outlineColor;
    public float outlineWidth;
    public int bottomMargin;
    public int horizontalPadding;

    /**
     * Fractions of cropRect that place the inner region; the default 0..1 covers the whole rect,
     * and onDraw then skips the dimming bands and guide lines.
     */
    public RectF proportions = new RectF(0f, 0f, 1f, 1f);
    public String captionText = "";
    public String watermarkText = "ExampleSoft";

    public final Paint rectPaint;
    public final Paint linePaint;
    public TextPaint captionPaint;
    public final Paint dashedBorderPaint;
    public final TextPaint watermarkPaint;

    public CropCaptionReferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        Paint rectPaint = new Paint();
        long backgroundMask = 0xaaffffffL;
        rectPaint.setColor((int) (ContextCompat.getColor(context, R.color.colorPrimaryDark) & backgroundMask));
        this.rectPaint = rectPaint;

        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        this.linePaint = linePaint;

        TextPaint captionPaint = new TextPaint();
        captionPaint.setAntiAlias(true);
        captionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        this.captionPaint = captionPaint;

        Paint dashedBorderPaint = new Paint();
        dashedBorderPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        dashedBorderPaint.setStyle(Paint.Style.STROKE);
        dashedBorderPaint.setPathEffect(new DashPathEffect(new float[]{16f, 16f}, 0f));
        this.dashedBorderPaint = dashedBorderPaint;

        TextPaint watermarkPaint = new TextPaint();
        watermarkPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        watermarkPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC));
        watermarkPaint.setAntiAlias(true);
        // SRC_ATOP keeps watermark pixels only where the destination already has content, so the
        // text does not show over fully transparent areas.
        watermarkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        this.watermarkPaint = watermarkPaint;
    }

    /**
     * Takes Number so the float band edges from onDraw can be passed directly; intValue truncates
     * toward zero, so an edge of 140.7 becomes 140.
     */
    public static final Rect setRectBounds(Rect rect, Number left, Number top, Number right, Number bottom) {
        rect.set(left.intValue(), top.intValue(), right.intValue(), bottom.intValue());
        return rect;
    }

    /**
     * Returns true for an empty string. A character counts as blank if it is whitespace or a
     * Unicode space character, so no-break spaces count too; a null argument throws on length().
     */
    private static boolean isBlank(CharSequence text) {
        for (int index = 0; index < text.length(); index++) {
            char ch = text.charAt(index);
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                return false;
            }
        }
        return true;
    }

    private static StaticLayout createStaticLayout(String text, TextPaint paint, float width,
            Layout.Alignment alignment) {
        // The layout is never narrower than a single glyph's text size
        float layoutWidth = width < paint.getTextSize() ? paint.getTextSize() : width;
        // The width is cast to int, so fractions are dropped. A spacing multiplier of 1 and no
        // include-pad mean getHeight covers only the text lines, which onDraw relies on to place
        // the caption and its dashed box.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) layoutWidth)
                .setLineSpacing(0f, 1f)
                .setAlignment(alignment)
                .setIncludePad(false)
                .build();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        Rect cropRect = this.cropRect;
        if (cropRect == null) {
            return;
        }
        RectF proportions = this.proportions;

        // Dim the area outside the crop proportions and outline its edges
        if (proportions.left != 0f || proportions.top != 0f || proportions.right != 1f || proportions.bottom != 1f) {
            // Example: cropRect (100,50,500,350) with proportions (0.1,0.2,0.9,0.8) gives dx=140,
            // dx2=460, dy=110, dy2=290, and the inner region is 320 by 180.
            float dx = cropRect.left + cropRect.width() * proportions.left;
            float dx2 = cropRect.left + cropRect.width() * proportions.right;
            float dy = cropRect.top + cropRect.height() * proportions.top;
            float dy2 = cropRect.top + cropRect.height() * proportions.bottom;

            // The left and right bands span the full height, and the top and bottom bands span only
            // the width between them.
            setRectBounds(SCRATCH_RECT, cropRect.left, cropRect.top, dx, cropRect.bottom);
            canvas.drawRect(SCRATCH_RECT, rectPaint);

            setRectBounds(SCRATCH_RECT, dx2, cropRect.top, cropRect.right, cropRect.bottom);
            canvas.drawRect(SCRATCH_RECT, rectPaint);

            setRectBounds(SCRATCH_RECT, dx, cropRect.top, dx2, dy);
            canvas.drawRect(SCRATCH_RECT, rectPaint);

            setRectBounds(SCRATCH_RECT, dx, dy2, dx2, cropRect.bottom);
            canvas.drawRect(SCRATCH_RECT, rectPaint);

            // Guide lines run across the whole crop rect. The right and bottom lines are drawn one
            // pixel in from dx2 and dy2, so they land on the last row or column of the inner
            // region rather than just outside it.
            canvas.drawLine(dx, cropRect.top, dx, cropRect.bottom, linePaint);
            canvas.drawLine(dx2 - 1, cropRect.top, dx2 - 1, cropRect.bottom, linePaint);

            canvas.drawLine(cropRect.left, dy, cropRect.right, dy, linePaint);
            canvas.drawLine(
                    cropRect.left,
                    dy2 - 1,
                    cropRect.right,
                    dy2 - 1,
                    linePaint);
        }
        // The same inner region is computed again unconditionally, so the caption and watermark
        // are placed inside it even when the proportions are the full 0..1, where it equals
        // cropRect.
        RectF captionRect = new RectF(
                cropRect.left + cropRect.width() * proportions.left,
                cropRect.top + cropRect.height() * proportions.top,
                cropRect.left + cropRect.width() * proportions.right,
                cropRect.top + cropRect.height() * proportions.bottom);

        if (!isBlank(captionText)) {
            // The style is reset to FILL on every draw because the outline pass below leaves
            // captionPaint in STROKE.
            captionPaint.setStyle(Paint.Style.FILL);
            captionPaint.setColor(textColor);

            // Example: an inner width of 320 with horizontalPadding 20 leaves 280 for the text. A
            // negative result is raised to the text size inside createStaticLayout.
            float textWidth = captionRect.width() - horizontalPadding * 2;
            StaticLayout captionLayout = createStaticLayout(
                    captionText,
                    captionPaint,
                    textWidth,
                    Layout.Alignment.ALIGN_CENTER);

            // The layout's width is the width it was built with, so this centres the box
            // horizontally. y puts the layout's bottom bottomMargin pixels above the inner
            // region's bottom edge.
            float x = captionRect.left + (captionRect.width() - captionLayout.getWidth()) / 2f;
            float y = captionRect.top + captionRect.height() - captionLayout.getHeight() - bottomMargin;

            // Translating lets the dashed box and both layouts draw at the origin; restore undoes
            // the shift before the watermark is drawn.
            canvas.save();
            canvas.translate(x, y);
            canvas.drawRect(0f, 0f, captionLayout.getWidth(), captionLayout.getHeight(), dashedBorderPaint);
            captionLayout.draw(canvas);

            // The outline is a second layout, built from the same text and width with a stroked
            // paint, drawn over the filled text. It is skipped when outlineColor is 0 or equals
            // the text colour.
            if (outlineColor != 0 && outlineColor != textColor) {
                captionPaint.setStyle(Paint.Style.STROKE);
                captionPaint.setStrokeWidth(outlineWidth);
                captionPaint.setColor(outlineColor);

                createStaticLayout(
                        captionText,
                        captionPaint,
                        textWidth,
                        Layout.Alignment.ALIGN_CENTER).draw(canvas);
            }
            canvas.restore();
        }

        if (!isBlank(watermarkText)) {
            Rect textRect = new Rect();
            watermarkPaint.getTextBounds(watermarkText, 0, watermarkText.length(), textRect);

            // The text's right edge sits half a text size inside the inner region's right edge.
            // The baseline sits half the text-bounds height above its bottom edge.
            float x = captionRect.left + captionRect.width() - textRect.width() - watermarkPaint.getTextSize() / 2;
            float y = captionRect.top + captionRect.height() - textRect.height() / 2f;

            watermarkPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(watermarkText, x, y, watermarkPaint);
        }
    }
}
