/*
 * Declares the callbacks a video renderer reports: input format changes, decoder setup and
 * release, first rendered frame, size changes, enable and disable counters, codec errors and frame
 * statistics. The nested EventDispatcher lets a renderer report from its own thread while the
 * listener is called on the Handler's thread. Each public dispatcher method posts a lambda to the
 * handler, and that lambda calls a private forward method which calls the listener. With no
 * listener the handler is null, so the public methods post nothing; videoDisabled still updates
 * its counters first.
 */
package player.events;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

@Deprecated
public interface VideoRendererEventListener {
    @Deprecated
    void onVideoInputFormatChanged(Format format);
    /**
     * The dispatcher calls the deprecated onVideoInputFormatChanged first and then this variant,
     * with the same format plus the decoder reuse evaluation.
     */
    void onVideoInputFormatChangedEvaluated(Format format, DecoderReuseEvaluation decoderReuseEvaluation);
    void onVideoDecoderReleased(String decoderName);
    /**
     * renderTimeMs is the SystemClock.elapsedRealtime value the dispatcher captures when the frame
     * is reported.
     */
    void onRenderedFirstFrame(Object output, long renderTimeMs);
    void onVideoDecoderInitialized(
            String decoderName, long initializedTimestampMs, long initializationDurationMs);
    void onVideoSizeChanged(VideoSize videoSize);
    void onVideoEnabled(DecoderCounters counters);
    void onVideoDisabled(DecoderCounters counters);
    void onVideoCodecError(Exception videoCodecError);
    /**
     * Both values arrive unchanged from EventDispatcher.framesProcessed.
     */
    void onVideoFramesProcessed(int frameCount, long pipelineBufferedDurationMs);
    void onDroppedFrames(long count, int elapsedMs);

    /** A helper class to forward events to listeners. */
    final class EventDispatcher {

        /**
         * Null exactly when the listener is null; each public method tests it to decide whether
         * anything is posted.
         */
        private final Handler handler;

        private final VideoRendererEventListener listener;

        public EventDispatcher(Handler handler, VideoRendererEventListener listener) {
            // A non-null listener requires a handler, and Assertions.checkNotNull throws if it is
            // missing; a null listener discards any handler passed.
            this.handler = listener != null ? Assertions.checkNotNull(handler) : null;
            this.listener = listener;
        }

        private void forwardDecoderInitialized(
                String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            // castNonNull holds because forward methods only run from posted lambdas, which are
            // created only when the handler, and therefore the listener, is non-null.
            Util.castNonNull(listener)
                    .onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }
        private void forwardDecoderReleased(String decoderName) {
            Util.castNonNull(listener).onVideoDecoderReleased(decoderName);
        }
        private void forwardVideoDisabled(DecoderCounters decoderCounters) {
            // Updates the counters again on the handler's thread just before the listener reads
            // them, after the caller-side update in videoDisabled.
            decoderCounters.ensureUpdated();
            Util.castNonNull(listener).onVideoDisabled(decoderCounters);
        }
        private void forwardFramesProcessed(int frameCount, long bufferedDurationMs) {
            Util.castNonNull(listener).onVideoFramesProcessed(frameCount, bufferedDurationMs);
        }

        private void forwardVideoEnabled(DecoderCounters decoderCounters) {
            Util.castNonNull(listener).onVideoEnabled(decoderCounters);
        }
        private void forwardInputFormatChanged(
                Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
            // The deprecated callback is called before the evaluated one, so listeners
            // implementing both see them in that order.
            Util.castNonNull(listener).onVideoInputFormatChanged(format);
            Util.castNonNull(listener).onVideoInputFormatChangedEvaluated(format, decoderReuseEvaluation);
        }
        private void forwardRenderedFirstFrame(Object output, long renderTimeMs) {
            Util.castNonNull(listener).onRenderedFirstFrame(output, renderTimeMs);
        }
        private void forwardDroppedFrames(long count, int elapsedMs) {
            Util.castNonNull(listener).onDroppedFrames(count, elapsedMs);
        }
        private void forwardCodecError(Exception videoCodecError) {
            Util.castNonNull(listener).onVideoCodecError(videoCodecError);
        }
        private void forwardVideoSizeChanged(VideoSize videoSize) {
            Util.castNonNull(listener).onVideoSizeChanged(videoSize);
        }

        public void renderedFirstFrame(Object output) {
            if (handler != null) {
                // The timestamp is taken before posting, so it marks when the frame was reported
                // rather than when the handler runs the lambda.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                handler.post(() -> forwardRenderedFirstFrame(output, elapsedRealtime));
            }
        }

        /**
         * elapsedMs is passed through unchanged to the listener.
         */
        public void droppedFrames(long count, int elapsedMs) {
            if (handler != null) {
                // The count and interval are captured by the lambda as given; no aggregation
                // happens here.
                handler.post(() -> forwardDroppedFrames(count, elapsedMs));
            }
        }
        public void videoCodecError(Exception videoCodecError) {
            if (handler != null) {
                handler.post(() -> forwardCodecError(videoCodecError));
            }
        }

        public void videoSizeChanged(VideoSize videoSize) {
            if (handler != null) {
                handler.post(() -> forwardVideoSizeChanged(videoSize));
            }
        }
        public void decoderInitialized(
                String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            if (handler != null) {
                handler.post(
                        () -> forwardDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs));
            }
        }
        public void decoderReleased(String decoderName) {
            if (handler != null) {
                handler.post(() -> forwardDecoderReleased(decoderName));
            }
        }
        public void videoDisabled(DecoderCounters decoderCounters) {
            // Runs before the handler check, so counters are updated even when there is no
            // listener.
            decoderCounters.ensureUpdated();
            if (handler != null) {
                handler.post(() -> forwardVideoDisabled(decoderCounters));
            }
        }

        /**
         * Posts nothing when no listener was given, like the other dispatch methods.
         */
        public void framesProcessed(int frameCount, long bufferedDurationMs) {
            if (handler != null) {
                handler.post(() -> forwardFramesProcessed(frameCount, bufferedDurationMs));
            }
        }
        public void videoEnabled(DecoderCounters decoderCounters) {
            if (handler != null) {
                handler.post(() -> forwardVideoEnabled(decoderCounters));
            }
        }
        /**
         * Both arguments are captured together so the two format callbacks receive the same pair.
         */
        public void inputFormatChanged(
                Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
            if (handler != null) {
                handler.post(() -> forwardInputFormatChanged(format, decoderReuseEvaluation));
            }
        }
    }
}
