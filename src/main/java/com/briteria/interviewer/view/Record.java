/*
 * A record button drawn as a progress ring that fills during a timed recording. start or
 * startTimer resets the timer and, half a second later, posts message 0, which calls onStart and
 * then the first tick. Each tick reports the current second, advances progress by one and
 * schedules message 1 a second later. Once progress reaches duration, the timer stops and message
 * 2 calls onStop. A click while progress is negative only reports onStart; any other click stops
 * the timer and reports onStop.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class Record extends AppCompatImageView {
    private RecordListener listener;
    /**
     * A negative value means idle. onDraw divides this value by duration, and with the initial
     * duration of 0 the result is -Infinity, which the ring clamps to empty.
     */
    private float progress = -1.0f;
    private float duration = 0.0f;
    private Handler timerHandler;

    public interface RecordListener {
        void onProgress(int second);

        void onStart(View view);

        void onStop(View view);
    }

    public Record(Context context) {
        super(context);
        init(null, 0);
    }

    public Record(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet, 0);
    }

    private boolean hasListener() {
        return this.listener != null;
    }

    private void init(AttributeSet attributeSet, int i) {
        setupTimerHandler();
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new View.OnClickListener() { // from class: com.briteria.interviewer.view.Record.1
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (Record.this.hasListener()) {
                    if (Record.this.progress < 0.0f) {
                        Record.this.listener.onStart(Record.this);
                        return;
                    }
                    Record.this.stop();
                    Record.this.listener.onStop(Record.this);
                }
            }
        });
    }

    private void setupTimerHandler() {
        this.timerHandler = new Handler() { // from class: com.briteria.interviewer.view.Record.2
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                if (what != 0) {
                    if (what != 1) {
                        if (what == 2 && Record.this.hasListener()) {
                            Record.this.listener.onStop(Record.this);
                            return;
                        }
                        return;
                    }
                } else if (Record.this.hasListener()) {
                    Record.this.listener.onStart(Record.this);
                }
                Record.this.tick();
            }
        };
    }

    private void tick() {
        if (hasListener()) {
            // With start(3), the listener sees -1, 0, 1, 2 and 3 a second apart. The stop comes on
            // the tick that reports 3, about 4.5 s after start.
            this.listener.onProgress((int) this.progress);
        }
        if (this.progress >= this.duration) {
            // stop clears the queue first, so the onStop message queued next is not removed.
            stop();
            this.timerHandler.sendEmptyMessage(2);
            return;
        }
        this.progress = this.progress + 1.0f;
        postInvalidate();
        this.timerHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    public void start(int duration) {
        startTimer(duration, -1);
    }

    public void startTimer(int duration, int progress) {
        this.timerHandler.removeCallbacksAndMessages(null);
        this.duration = duration;
        this.progress = progress;
        this.timerHandler.sendEmptyMessageDelayed(0, 500L);
    }

    public void stop() {
        this.timerHandler.removeCallbacksAndMessages(null);
        // Values of 1 and 2 put progress past duration, so the ring draws as a full circle and the
        // next click again goes to the stop branch rather than onStart.
        this.duration = 1.0f;
        this.progress = 2.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        CircleRenderer.drawProgressRing(canvas, new RectF(0.0f, 0.0f, (getWidth() - paddingLeft) - paddingRight, (getHeight() - paddingTop) - getPaddingBottom()), CircleRenderer.FitMode.AspectFit, this.progress / this.duration);
    }

    public void setListener(RecordListener recordListener) {
        this.listener = recordListener;
    }
}
