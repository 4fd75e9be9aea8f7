/*
 * A text view that shows its text in white, centered inside a filled orange circle drawn by
 * CircleRenderer.drawCircleLabel. The text size is read from android:textSize and is 50 px when
 * unset.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class TopicCircle extends AppCompatTextView {
    private float textSize;

    public TopicCircle(Context context) {
        super(context);
        this.textSize = 50.0f;
        readAttributes(null, 0);
    }

    public TopicCircle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.textSize = 50.0f;
        readAttributes(attributeSet, 0);
    }

    private void readAttributes(AttributeSet attributeSet, int defStyleAttr) {
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, new int[]{android.R.attr.textSize}, defStyleAttr, 0);
        try {
            // getDimensionPixelSize rounds the attribute to whole pixels, so the size passed to
            // the renderer is in pixels, not sp.
            this.textSize = attributes.getDimensionPixelSize(0, 50);
        } finally {
            attributes.recycle();
        }
    }

    @Override // android.widget.TextView, android.view.View
    protected void onDraw(Canvas canvas) {
        // The TextView's own text is painted first and the filled circle then covers it, so inside
        // the circle only the white copy shows.
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        CircleRenderer.drawCircleLabel(canvas, getContext(), new RectF(0.0f, 0.0f, (getWidth() - paddingLeft) - paddingRight, (getHeight() - paddingTop) - getPaddingBottom()), getText(), this.textSize);
    }

    @Override // android.widget.TextView
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        super.setText(charSequence, bufferType);
        // postInvalidate works from any thread, so the circle redraws with the new text.
        postInvalidate();
    }
}
