package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import da.ScanLineDrawable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A scan line over the camera preview while the answer is analysed. The line's band runs from the
 * top to the bottom of the view once every sweepMillis and starts again at the top. Nothing is
 * drawn until setDrawLine(true).
 */
public final class ScanLineView extends View {
    private final long sweepMillis = 3000L;
    private final RectF bounds = new RectF();
    private ScanLineDrawable scanLine;
    private boolean drawLine;

    public ScanLineView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public ScanLineView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public ScanLineView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    /**
     * The band is a fifth of the view's height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds.set(0.0f, 0.0f, w, h);
        this.scanLine = new ScanLineDrawable(Color.argb(255, 58, 189, 41), h / 5.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScanLineDrawable line = this.scanLine;
        if (!this.drawLine || line == null) {
            return;
        }
        // The band starts just above the top edge, so the line enters the view from the top.
        float fraction = (SystemClock.uptimeMillis() % this.sweepMillis) / (float) this.sweepMillis;
        float top = fraction * (this.bounds.height() + line.getContentHeight()) - line.getContentHeight();
        int saveCount = canvas.save();
        canvas.clipRect(this.bounds);
        CircleRenderer.drawProgressBar(canvas, this.bounds, top, line, 1.0f);
        canvas.restoreToCount(saveCount);
        postInvalidateOnAnimation();
    }
}
