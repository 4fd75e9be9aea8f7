/*
 * A circular countdown badge. startCountdown shows the starting number and starts a HandlerThread
 * whose handler counts down once a second. Each tick hands UI work to uiHandler as messages: 0
 * sets the text, 2 stops and hides the view, and 1 tells the listener the count is finished. The
 * TextView's own text is made transparent, and onDraw paints the visible text and ring through
 * CircleRenderer.drawBadge, so setText only has to trigger a redraw.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class Backwards extends AppCompatTextView {
    private HandlerThread handlerThread;
    private CountdownListener listener;
    private Handler tickHandler;
    private float textSize = 50.0f;
    private Handler uiHandler;

    public interface CountdownListener {
        void onCountdownFinished(Backwards backwards);
    }

    public Backwards(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(attributeSet, 0);
    }

    private void readAttributes(AttributeSet attributeSet, int defStyleAttr) {
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, new int[]{android.R.attr.textSize}, defStyleAttr, 0);
        try {
            this.textSize = attributes.getDimensionPixelSize(0, 50);
        } finally {
            attributes.recycle();
        }
        // The TextView still lays out and draws its own text; making that text transparent leaves
        // only the copy drawn by drawBadge visible.
        setTextColor(getResources().getColor(android.R.color.transparent));
        // Handler() binds to the looper of the thread that builds the view, normally the main
        // thread. The text change, the hiding and the listener call in handleMessage therefore run
        // there, even though the ticks come from the HandlerThread.
        this.uiHandler = new Handler() { // from class: com.briteria.interviewer.view.Backwards.1
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                int what = message.what;
                if (what != 0) {
                    if (what != 1) {
                        if (what == 2) {
                            Backwards.this.stopCountdown();
                        }
                    } else if (Backwards.this.listener != null) {
                        Backwards.this.listener.onCountdownFinished(Backwards.this);
                    }
                } else {
                    Backwards.this.setText(String.valueOf(message.obj));
                }
                super.handleMessage(message);
            }
        };
    }

    private void tick(int seconds) {
        this.uiHandler.sendMessage(Message.obtain(this.uiHandler, 0, String.valueOf(seconds)));
        // Stop (2) is queued before finished (1), so by the time the listener runs, the view is
        // hidden and the tick thread is quitting. For startCountdown(3), the badge shows 3, 2, 1
        // and 0 a second apart and finishes right after 0; a start of 0 finishes at once.
        if (seconds == 0) {
            this.uiHandler.sendEmptyMessage(2);
            this.uiHandler.sendEmptyMessage(1);
        } else {
            // The remaining seconds travel in the message's what code, which tickHandler passes
            // straight back to tick.
            this.tickHandler.sendEmptyMessageDelayed(seconds - 1, 1000L);
        }
    }

    @Override // android.widget.TextView, android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        // The badge rectangle starts at 0,0 and only shrinks by the padding, so padding reduces
        // its size rather than offsetting it.
        CircleRenderer.drawBadge(canvas, getContext(), new RectF(0.0f, 0.0f, (getWidth() - paddingLeft) - paddingRight, (getHeight() - paddingTop) - getPaddingBottom()), getText(), this.textSize);
    }

    public void setListener(CountdownListener countdownListener) {
        this.listener = countdownListener;
    }

    @Override // android.widget.TextView
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        super.setText(charSequence, bufferType);
        // postInvalidate works from any thread, so the custom-drawn badge picks up the new text.
        postInvalidate();
    }

    /**
     * Each call stops the countdown still running, then starts a new HandlerThread and replaces
     * both fields. The first tick runs on the calling thread, later ones on the HandlerThread.
     */
    public void startCountdown(int seconds) {
        stopCountdown();
        setVisibility(View.VISIBLE);
        setText(String.valueOf(seconds));
        HandlerThread handlerThread = new HandlerThread("backwards");
        this.handlerThread = handlerThread;
        handlerThread.start();
        this.tickHandler = new Handler(this.handlerThread.getLooper()) { // from class: com.briteria.interviewer.view.Backwards.2
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                super.handleMessage(message);
                Backwards.this.tick(message.what);
            }
        };
        tick(seconds);
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        // A countdown does not outlive the screen that shows it.
        stopCountdown();
        super.onDetachedFromWindow();
    }

    public void stopCountdown() {
        setVisibility(View.INVISIBLE);
        try {
            // Pending ticks are dropped first so none fires after the stop. Before the first
            // startCountdown both fields are null; the resulting exception is swallowed, and only
            // the hiding takes effect.
            this.tickHandler.removeCallbacksAndMessages(null);
            this.handlerThread.quitSafely();
        } catch (NullPointerException unused) {
        }
    }
}
