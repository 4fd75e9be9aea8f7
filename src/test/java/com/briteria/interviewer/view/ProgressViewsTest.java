/*
 * Robolectric tests of the record button, the Backwards countdown and the canvas drawing they use.
 * A plain AppCompatActivity hosts the views, and listener callbacks are collected as strings in
 * calls so each test can compare the exact sequence. The countdown runs on its own looper, so the
 * local idleFor steps that looper alongside the main one.
 */
package com.briteria.interviewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import da.ScanLineDrawable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The record button, the thinking countdown and the drawing they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and an empty
     * calls list.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /** Moves the clock in 100 ms steps and lets the countdown's own thread keep up with each. */
    private static void idleFor(long millis) {
        // The clock moves in steps of at most 100 ms. For example, 250 ms becomes 100, 100 and 50.
        // After each step every other live looper is drained and the main looper runs again, so
        // anything posted back from those loopers is handled at that moment.
        Looper main = Looper.getMainLooper();
        for (long step = 0; step < millis; step += 100) {
            shadowOf(main).idleFor(Duration.ofMillis(Math.min(100, millis - step)));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers of dead threads are left alone, since there is nothing left to run on
                // them.
                if (looper != main && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(main).idle();
        }
    }

    /** Each drawing puts the canvas back as it found it. */
    @Test
    public void ringAndBarLeaveTheCanvasAsTheyFoundIt() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The save count is taken before drawing, so any save left unrestored by draw or
        // drawProgressBar would show up as a higher count.
        int saved = canvas.getSaveCount();
        Record record = new Record(activity);
        record.layout(0, 0, 100, 100);
        record.draw(canvas);
        assertEquals(saved, canvas.getSaveCount());

        // The bar is drawn at progress 1f into the same 100 by 100 box, on the same canvas as the
        // ring.
        CircleRenderer.drawProgressBar(canvas, new RectF(0, 0, 100, 100), 10f,
                new ScanLineDrawable(Color.GREEN, 20f), 1f);
        assertEquals(saved, canvas.getSaveCount());
    }

    /** Before any timer, a click on the record button asks to start. */
    @Test
    public void idleRecordButtonClickStarts() {
        Record record = new Record(activity);
        record.setListener(new Record.RecordListener() {
            @Override
            public void onProgress(int i) {
                calls.add("progress " + i);
            }

            @Override
            public void onStart(View view) {
                calls.add("start");
            }

            @Override
            public void onStop(View view) {
                calls.add("stop");
            }
        });
        // No timer has been started, so a single click must produce only "start", with no progress
        // or stop callbacks.
        record.performClick();
        assertEquals(List.of("start"), calls);
    }

    /**
     * Attaches a fresh countdown under the activity's content root, so it is attached to a window.
     * Its finish listener records "finished".
     */
    private Backwards countdown() {
        Backwards backwards = new Backwards(activity, null);
        backwards.setListener(b -> calls.add("finished"));
        FrameLayout root = activity.findViewById(android.R.id.content);
        root.addView(backwards);
        return backwards;
    }

    /** A countdown started again runs alone; one whose view goes away never finishes. */
    @Test
    public void countdownRunsOnceAndNotPastItsView() {
        Backwards backwards = countdown();
        // Trace: the first start at 0 ms and a restart at 1500 ms. At 3100 ms the text reads "2",
        // one second into the restarted count. Nothing has finished, although the first count
        // alone would have ended at 3000 ms. Only at 4500 ms, three seconds after the restart,
        // does exactly one "finished" arrive.
        backwards.startCountdown(3);
        idleFor(1500);
        backwards.startCountdown(3);
        idleFor(1600);
        assertEquals("2", backwards.getText().toString());
        assertEquals(List.of(), calls);
        idleFor(1400);
        assertEquals(List.of("finished"), calls);

        // The second half uses a new view and starts from an empty calls list.
        calls.clear();
        backwards = countdown();
        backwards.startCountdown(2);
        idleFor(1000);
        ((FrameLayout) backwards.getParent()).removeView(backwards);
        // Two more seconds pass, a full second beyond the end of the 2-second count, after the
        // view was detached at the 1 s mark.
        idleFor(2000);
        assertFalse(calls.contains("finished"));
    }
}
