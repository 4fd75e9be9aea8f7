/*
 * Checks that VideoRendererEventListener.EventDispatcher hands each renderer event to its listener
 * on the thread of the handler it was built with, in the order the events were dispatched. A
 * recording listener turns every callback into a string made of the event, one telling argument
 * and the current thread's name. The first test dispatches one of each event, idles the handler
 * thread's looper under Robolectric and compares the recorded list with the expected sequence. The
 * second test checks that a dispatcher with neither handler nor listener accepts calls without
 * throwing, and that a listener without a handler is rejected.
 */
package player.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.video.VideoSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererEventListenerTest {

    /** Records "event:argument@thread" for each callback. */
    private static final class RecordingListener implements VideoRendererEventListener {
        /**
         * Callbacks add to this list on the handler thread while the test thread reads it in the
         * assertion, so a thread-safe list is used.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        private void add(String event) {
            // The thread-name suffix is what proves where delivery happened; for example,
            // videoEnabled delivered on the test's thread gives "enabled@video-events".
            events.add(event + "@" + Thread.currentThread().getName());
        }

        @Override public void onVideoInputFormatChanged(Format format) { add("format:" + format.width); }
        /**
         * A single inputFormatChanged dispatch is expected to produce both this callback and
         * onVideoInputFormatChanged, with "format" recorded first and then "evaluated".
         */
        @Override public void onVideoInputFormatChangedEvaluated(Format format, DecoderReuseEvaluation evaluation) { add("evaluated:" + format.width); }
        @Override public void onVideoDecoderReleased(String decoderName) { add("released:" + decoderName); }
        @Override public void onRenderedFirstFrame(Object output, long renderTimeMs) { add("firstFrame:" + output); }
        /**
         * Only the duration is recorded, so decoderInitialized("avc", 10L, 5L) shows up as
         * "initialized:avc/5" and the 10 ms timestamp is not checked.
         */
        @Override public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) { add("initialized:" + decoderName + "/" + initializationDurationMs); }
        @Override public void onVideoSizeChanged(VideoSize videoSize) { add("size:" + videoSize.width + "x" + videoSize.height); }
        @Override public void onVideoEnabled(DecoderCounters counters) { add("enabled"); }
        /**
         * Recording the rendered buffer count shows that the same counters object reaches the
         * listener. The test sets the count to 30 before disabling, which gives "disabled:30".
         */
        @Override public void onVideoDisabled(DecoderCounters counters) { add("disabled:" + counters.renderedOutputBufferCount); }
        @Override public void onVideoCodecError(Exception videoCodecError) { add("error:" + videoCodecError.getMessage()); }
        @Override public void onVideoFramesProcessed(int frameCount, long pipelineBufferedDurationMs) { add("processed:" + frameCount); }
        @Override public void onDroppedFrames(long count, int elapsedMs) { add("dropped:" + count + "/" + elapsedMs); }
    }

    @Test
    public void deliversEachEventOnTheHandlerThreadInOrder() {
        HandlerThread thread = new HandlerThread("video-events");
        // The thread must be started before getLooper, because getLooper gives null for a
        // HandlerThread that has not started.
        thread.start();
        RecordingListener listener = new RecordingListener();
        VideoRendererEventListener.EventDispatcher dispatcher =
                new VideoRendererEventListener.EventDispatcher(new Handler(thread.getLooper()), listener);
        // The same counters object is passed to videoEnabled and to videoDisabled.
        DecoderCounters counters = new DecoderCounters();

        dispatcher.videoEnabled(counters);
        dispatcher.decoderInitialized("avc", 10L, 5L);
        // The reuse evaluation is null, and the listener still records the evaluated callback with
        // the format's width of 640.
        dispatcher.inputFormatChanged(new Format.Builder().setWidth(640).build(), null);
        dispatcher.videoSizeChanged(new VideoSize(640, 480));
        dispatcher.renderedFirstFrame("surface");
        dispatcher.droppedFrames(3L, 120);
        dispatcher.framesProcessed(30, 40L);
        dispatcher.videoCodecError(new IllegalStateException("codec"));
        dispatcher.decoderReleased("avc");
        // This is set after the earlier dispatches but before videoDisabled, so only the last
        // event is expected to carry 30.
        counters.renderedOutputBufferCount = 30;
        dispatcher.videoDisabled(counters);
        // Idling the handler thread's looper makes every posted callback run before the list is
        // checked.
        shadowOf(thread.getLooper()).idle();
        thread.quit();

        List<String> expected = new ArrayList<>();
        // The entries follow the dispatch order above, and each gets the handler thread's name as
        // its suffix.
        for (String event : new String[]{"enabled", "initialized:avc/5", "format:640", "evaluated:640", "size:640x480",
                "firstFrame:surface", "dropped:3/120", "processed:30", "error:codec", "released:avc", "disabled:30"}) {
            expected.add(event + "@video-events");
        }
        // List.equals compares elements in order across list types, so the ArrayList can be
        // matched against the CopyOnWriteArrayList.
        assertEquals(expected, listener.events);
    }

    @Test
    public void withoutListenerNothingIsDeliveredAndAListenerNeedsAHandler() {
        // A dispatcher built with no handler and no listener.
        VideoRendererEventListener.EventDispatcher dispatcher = new VideoRendererEventListener.EventDispatcher(null, null);
        // None of these calls may throw, and there is no listener for anything to reach.
        dispatcher.videoEnabled(new DecoderCounters());
        dispatcher.videoSizeChanged(new VideoSize(1, 1));
        dispatcher.renderedFirstFrame("surface");
        dispatcher.videoDisabled(new DecoderCounters());

        // Giving a listener without a handler fails at construction with NullPointerException.
        assertThrows(NullPointerException.class, () -> new VideoRendererEventListener.EventDispatcher(null, new RecordingListener()));
    }
}
