/*
 * Reports upload progress for an OkHttp request body. withProgress wraps a body, and when OkHttp
 * writes it, each chunk that reaches the real sink updates the listener with the running count,
 * the ratio and the rate; one onFinish call follows the last chunk.
 */
package upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class RequestUploads {

  private RequestUploads() {
  }

  /**
   * Wraps body so that listener hears how many of its bytes have been written.
   */
  public static @NonNull RequestBody withProgress(@NonNull RequestBody body, @NonNull ProgressListener listener) {
    return new ProgressRequestBody(body, listener);
  }

  private static final class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final ProgressListener listener;

    ProgressRequestBody(RequestBody body, ProgressListener listener) {
      this.body = body;
      this.listener = listener;
    }

    @Override
    public @Nullable MediaType contentType() {
      return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
      return body.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
      // The length is read once per write, and when it is not positive the ratio stays 0. For
      // example, 512 of 2048 bytes after 0.5 s gives a fraction of 0.25 and 1024 bytes per second.
      final long total = contentLength();
      final long start = System.nanoTime();
      BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
        private long written;

        @Override
        public void write(@NonNull Buffer source, long byteCount) throws IOException {
          super.write(source, byteCount);
          written += byteCount;
          float seconds = (System.nanoTime() - start) / 1e9f;
          float fraction = total > 0 ? (float) written / total : 0f;
          listener.onProgress(written, total, fraction, seconds > 0 ? written / seconds : 0f);
        }
      });
      body.writeTo(counting);
      // Without this flush, bytes still held in the wrapping buffer would neither reach sink nor
      // be counted before onFinish.
      counting.flush();
      listener.onFinish(total);
    }
  }

}
