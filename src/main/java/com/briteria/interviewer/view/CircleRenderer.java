/*
 * Static drawing helpers for round widgets: a filled circle with centered text, an outlined badge
 * with centered text, a two-layer progress ring and a shader-filled bar, plus computeFitRect for
 * placing a source box inside a target. Every helper resets and reuses the same Paint, Path and
 * RectF objects held in SharedDrawObjects instead of allocating new ones per frame. Calls must
 * therefore not run at the same time on different threads, and no caller may keep one of those
 * objects across calls. Text is laid out with StaticLayout at the box's width, clipped to the box
 * and centered vertically.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import da.ScanLineDrawable;

public class CircleRenderer {

    public enum FitMode {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * The orange oval fills the whole rect and the text is drawn on it in white, wrapping at the
     * rect's width; the Typeface is created from the asset on every call.
     */
    public static void drawCircleLabel(Canvas canvas, Context context, RectF rectF, CharSequence text, float f) {
        int color;
        color = Color.argb(255, 255, 80, 1);
        RectF tempRect = SharedDrawObjects.getTempRect();
        tempRect.set(rectF.left, rectF.top, rectF.right, rectF.bottom);

        Path tempPath = SharedDrawObjects.getTempPath();
        tempPath.reset();
        tempPath.addOval(tempRect, Path.Direction.CW);

        Paint paint = SharedDrawObjects.getPaint();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        canvas.drawPath(tempPath, paint);

        TextPaint textPaint = SharedDrawObjects.getTextPaint();
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-Regular.ttf"));
        textPaint.setTextSize(f);

        StaticLayout staticLayoutBuild = SharedDrawObjects.getLayoutBuilder().build((int) tempRect.width(), Layout.Alignment.ALIGN_CENTER, text, textPaint);

        canvas.save();
        canvas.clipRect(tempRect);
        // This shifts the layout down by half the leftover height so the text block sits
        // vertically centered. If the text is taller than the box, the offset turns negative and
        // the clip trims it. For a 100 px box and a 40 px layout, the text starts 30 px down.
        canvas.translate(tempRect.left, tempRect.top + ((tempRect.height() - staticLayoutBuild.getHeight()) / 2.0f));
        staticLayoutBuild.draw(canvas);
        canvas.restore();
    }

    /**
     * f is the filled fraction; values below zero are treated as 0, which also covers Record's
     * start state of -1/0. The ring is drawn in a 100 by 100 unit box that computeFitRect maps
     * into rectF, so the stroke widths and insets below are in those units.
     */
    public static void drawProgressRing(Canvas canvas, RectF rectF, FitMode fitMode, float f) {
        float f2 = 0.0f;
        int color1;
        int color2;
        if (f < 0.0f) {
            f = 0.0f;
        }

        color1 = Color.argb(255, 58, 189, 41);
        color2 = Color.argb(255, 255, 255, 255);

        float f3 = f * 360.0f;
        canvas.save();
        RectF scratchRect = SharedDrawObjects.getScratchRect();
        computeFitRect(fitMode, SharedDrawObjects.getUnitRect(), rectF, scratchRect);
        canvas.translate(scratchRect.left, scratchRect.top);
        canvas.scale(scratchRect.width() / 100.0f, scratchRect.height() / 100.0f);

        RectF clipRect = SharedDrawObjects.getClipRect();
        clipRect.set(0.0f, 0.0f, 100.0f, 100.0f);
        RectF tempRect = SharedDrawObjects.getTempRect();
        // The 3-unit inset is half the 6-unit stroke, so the whole stroke stays inside the
        // 100-unit box.
        tempRect.set(clipRect.left + 3.0f, clipRect.top + 3.0f, clipRect.right - 3.0f, clipRect.bottom - 3.0f);

        Path tempPath = SharedDrawObjects.getTempPath();
        tempPath.reset();
        // The green background ring is a full 360-degree arc starting at angle 0.
        tempPath.addArc(tempRect, f2, 360.0f);
        Paint paint2 = SharedDrawObjects.getPaint();
        paint2.reset();
        paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint2.setStrokeWidth(6.0f);
        paint2.setStrokeMiter(10.0f);

        canvas.save();
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(color1);

        canvas.drawPath(tempPath, paint2);
        canvas.restore();
        RectF progressRect = SharedDrawObjects.getProgressRect();

        progressRect.set(clipRect.left + 3.0f, clipRect.top + 3.0f, clipRect.right - 3.0f, clipRect.bottom - 3.0f);
        Path progressPath = SharedDrawObjects.getProgressPath();
        progressPath.reset();
        // The white arc starts at the top (-90 degrees) and sweeps counter-clockwise by f times
        // 360. For example, f = 0.25 gives a quarter circle from twelve to nine o'clock.
        progressPath.addArc(progressRect, -90.0f, -f3);
        Paint paint3 = SharedDrawObjects.getPaint();
        paint3.reset();
        paint3.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint3.setStrokeWidth(6.0f);
        paint3.setStrokeMiter(10.0f);
        canvas.save();
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setColor(color2);
        canvas.drawPath(progressPath, paint3);
        canvas.restore();
        // The outer restore undoes the translation and scaling done for the fit.
        canvas.restore();
    }

    /**
     * Works like drawCircleLabel, but only the circle's outline is drawn, in orange, and the text
     * uses the same orange.
     */
    public static void drawBadge(Canvas canvas, Context context, RectF rectF, CharSequence text, float f) {
        int color;
        color = Color.argb(255, 255, 80, 1);
        RectF tempRect = SharedDrawObjects.getTempRect();
        // The 1 px inset is half the 2 px stroke, which keeps the outline inside rectF.
        tempRect.set(rectF.left + 1.0f, rectF.top + 1.0f, rectF.right - 1.0f, rectF.bottom - 1.0f);

        Path tempPath = SharedDrawObjects.getTempPath();
        tempPath.reset();
        tempPath.addOval(tempRect, Path.Direction.CW);
        Paint paint2 = SharedDrawObjects.getPaint();
        paint2.reset();
        paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint2.setStrokeWidth(2.0f);
        paint2.setStrokeMiter(10.0f);

        canvas.save();
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(color);

        canvas.drawPath(tempPath, paint2);
        canvas.restore();

        TextPaint textPaint = SharedDrawObjects.getTextPaint();
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FiraSans-Regular.ttf"));
        textPaint.setTextSize(f);

        StaticLayout staticLayoutBuild = SharedDrawObjects.getLayoutBuilder().build((int) tempRect.width(), Layout.Alignment.ALIGN_CENTER, text, textPaint);

        canvas.save();
        canvas.clipRect(tempRect);
        canvas.translate(tempRect.left, tempRect.top + ((tempRect.height() - staticLayoutBuild.getHeight()) / 2.0f));
        staticLayoutBuild.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws a bar across rectF's width, starting f pixels below its top and filled with the
     * drawable's shader. f2 is a divisor: the bar is the content height divided by f2 tall, and
     * the shader is scaled by 1/f2. For example, content height 200 with f2 = 2 gives a 100 px bar
     * with the pattern at half size. f2 must be non-null and non-zero.
     */
    public static void drawProgressBar(Canvas canvas, RectF rectF, float f, ScanLineDrawable scanLineDrawable, Float f2) {
        canvas.save();
        canvas.translate(rectF.left + 1.0f, rectF.top);

        RectF barRect = SharedDrawObjects.getBarRect();
        barRect.set(0.0f, f, rectF.width() - 1.0f, f + (scanLineDrawable.getContentHeight() / f2.floatValue()));

        Path barPath = SharedDrawObjects.getBarPath();
        barPath.reset();
        barPath.moveTo(barRect.left, barRect.top);
        barPath.lineTo(barRect.right, barRect.top);
        barPath.lineTo(barRect.right, barRect.bottom);
        barPath.lineTo(barRect.left, barRect.bottom);
        barPath.close();

        Paint paint2 = SharedDrawObjects.getPaint();
        paint2.reset();
        paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint2.setShader(scanLineDrawable.getShader());

        canvas.save();
        // The clip limits drawPaint, which would otherwise cover the whole canvas, to the bar.
        canvas.clipPath(barPath);
        canvas.translate(barRect.left, barRect.top);
        canvas.scale(1.0f / f2.floatValue(), 1.0f / f2.floatValue());
        canvas.drawPaint(paint2);
        canvas.restore();
        canvas.restore();
    }

    /**
     * Fits the source box rectF into the target rectF2 and writes the result into rectF3. Equal
     * boxes or a null target copy the source, and Stretch copies the target; the other modes scale
     * the source uniformly and center it on the target. Take a 100x100 source and a target of
     * 0,0,300,200: AspectFit picks min(3, 2) = 2 and gives 50,0,250,200; AspectFill picks 3 and
     * gives 0,-50,300,250, overflowing vertically; Center keeps 100x100 at 100,50,200,150.
     */
    public static void computeFitRect(FitMode fitMode, RectF rectF, RectF rectF2, RectF rectF3) {
        float scale;
        if (!rectF.equals(rectF2) && rectF2 != null) {
            if (fitMode == FitMode.Stretch) {
                rectF3.set(rectF2);
                return;
            }

            float fAbs = Math.abs(rectF2.width() / rectF.width());
            float fAbs2 = Math.abs(rectF2.height() / rectF.height());
            switch (fitMode) {
                case AspectFit:
                    scale = Math.min(fAbs, fAbs2);
                    break;
                case AspectFill:
                    scale = Math.max(fAbs, fAbs2);
                    break;
                case Center:
                    scale = 1.0f;
                    break;
                case Stretch:
                default:
                    scale = 0.0f;
                    break;
            }

            float fAbs3 = Math.abs(rectF.width() * scale);
            float fAbs4 = Math.abs(rectF.height() * scale);

            rectF3.set(
                    rectF2.centerX() - (fAbs3 / 2.0f),
                    rectF2.centerY() - (fAbs4 / 2.0f),
                    rectF2.centerX() + (fAbs3 / 2.0f),
                    rectF2.centerY() + (fAbs4 / 2.0f));
            return;
        }
        rectF3.set(rectF);
    }

    private static class SharedDrawObjects {
        private static RectF barRect = new RectF();
        private static RectF clipRect = new RectF();
        private static LayoutBuilder layoutBuilder = new LayoutBuilder();
        private static RectF progressRect = new RectF();
        private static Path progressPath = new Path();
        private static Paint paint = new Paint();
        private static Path barPath = new Path();
        private static RectF scratchRect = new RectF();
        private static TextPaint textPaint = new TextPaint();
        private static Path tempPath = new Path();
        private static RectF tempRect = new RectF();
        /**
         * This is the 100 by 100 box that drawProgressRing fits into its target. It is only ever
         * read and must stay unchanged.
         */
        private static RectF unitRect = new RectF(0.0f, 0.0f, 100.0f, 100.0f);

        static RectF getClipRect() {
            return clipRect;
        }

        static Paint getPaint() {
            return paint;
        }

        static Path getBarPath() {
            return barPath;
        }

        static RectF getBarRect() {
            return barRect;
        }

        static Path getProgressPath() {
            return progressPath;
        }

        static RectF getProgressRect() {
            return progressRect;
        }

        static RectF getScratchRect() {
            return scratchRect;
        }

        static Path getTempPath() {
            return tempPath;
        }

        static RectF getTempRect() {
            return tempRect;
        }

        static LayoutBuilder getLayoutBuilder() {
            return layoutBuilder;
        }

        static TextPaint getTextPaint() {
            return textPaint;
        }

        static RectF getUnitRect() {
            return unitRect;
        }
    }

    /**
     * Lays text out in lines of at most width pixels, aligned as asked, at the paint's size and
     * with no extra line spacing.
     */
    private static class LayoutBuilder {
        StaticLayout build(int width, Layout.Alignment alignment, CharSequence text, TextPaint textPaint) {
            return new StaticLayout(text, textPaint, width, alignment, 1.0f, 0.0f, false);
        }
    }
}
