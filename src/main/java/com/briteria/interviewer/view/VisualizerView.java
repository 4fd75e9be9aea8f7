package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * A view that displays audio data on the screen as a waveform.
 */
public final class VisualizerView extends View {
    private final int barSpacing = 5;
    /**
     * The paint is created on first use, and its stroke width equals barSpacing, so neighbouring
     * lines touch.
     */
    private final Lazy linePaintDelegate = LazyKt.lazy(new LinePaintProvider(this));
    private final int maxAmplitude = 50;
    private List<Float> samples;

    private int viewHeight;
    private int viewWidth;

    public VisualizerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public VisualizerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * This is a Kotlin default-argument bridge: mask bit 2 drops the attributes and bit 4 drops
     * the style. The two-argument constructor passes 4, so it keeps its attributes and uses
     * default style 0.
     */
    public VisualizerView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final Paint getLinePaint() {
        return (Paint) this.linePaintDelegate.getValue();
    }

    public final void addSample(float f) {
        List<Float> list = this.samples;
        if (list != null) {
            list.add(Float.valueOf(f));
            // At most one sample is dropped per call. With width 500 the list starts with 100
            // zeros; adding a 101st makes 505 ≥ 500, so the oldest is removed and the list stays
            // at 100.
            if (list.size() * this.barSpacing >= getWidth()) {
                list.remove(0);
            }
        }
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Integer halving: a height of 201 gives a center of 100.
        float height = (float) (getHeight() / 2);
        List<Float> list = this.samples;
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        float f = 0.0f;
        for (Number number : list) {
            float fFloatValue = number.floatValue();
            int i = this.maxAmplitude;
            // Each side of the line extends value / 50 / 2 pixels from the center, but never less
            // than 2. At center 100, a sample of 1000 draws from 110 to 90, while 0 or any
            // negative value draws the minimum line from 102 to 98.
            float f2 = fFloatValue / ((float) i) / 2.0f;
            Float fValueOf = Float.valueOf(f2 + height);
            float fFloatValue2 = fValueOf.floatValue();
            float f3 = height + 2.0f;
            Float fValueOf2 = Float.valueOf(fFloatValue2);
            if (!(fValueOf2.floatValue() >= f3)) {
                fValueOf2 = null;
            }
            float f4 = f3;
            if (fValueOf2 != null) {
                f4 = fValueOf2.floatValue();
            }
            Float fValueOf3 = Float.valueOf(height - f2);
            Float fValueOf4 = Float.valueOf(height - 2.0f);
            if (!(fValueOf3.floatValue() <= fValueOf4.floatValue())) {
                fValueOf3 = null;
            }
            canvas.drawLine(f, f4, f, fValueOf3 == null ? fValueOf4.floatValue() : fValueOf3.floatValue(), getLinePaint());
            f += (float) this.barSpacing;
        }
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        int width = getWidth() / this.barSpacing;
        ArrayList arrayList = new ArrayList(width);
        for (int i5 = 0; i5 < width; i5++) {
            arrayList.add(Float.valueOf(0.0f));
        }
        this.samples = arrayList;
    }

    private static final class LinePaintProvider extends Lambda<Paint> implements Function0<Paint> {
        final VisualizerView owner;

        LinePaintProvider(VisualizerView visualizerView) {
            super(0);
            this.owner = visualizerView;
        }

        @Override
        public final Paint invoke() {
            Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(this.owner.barSpacing);
            return paint;
        }
    }
}
