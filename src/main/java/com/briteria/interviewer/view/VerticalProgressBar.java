/*
 * A standard ProgressBar turned on its side so that it fills from bottom to top. It is measured,
 * sized and drawn as a horizontal bar with width and height swapped.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
    public VerticalProgressBar(Context context) {
        super(context);
    }

    public VerticalProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.widget.ProgressBar, android.view.View
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by 270 degrees and then shifting by the height maps the bar's start to the
        // view's bottom edge and its end to the top.
        canvas.rotate(270.0f);
        canvas.translate(-getHeight(), 0.0f);
        super.onDraw(canvas);
    }

    @Override // android.widget.ProgressBar, android.view.View
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as the horizontal bar that onDraw rotates, then the size is turned back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override // android.widget.ProgressBar, android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the swapped size lets ProgressBar size its drawable as a horizontal bar as long
        // as the view is tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }
}
