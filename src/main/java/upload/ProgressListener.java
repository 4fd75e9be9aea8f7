package upload;

/**
 * Told about a request body while it is written: see RequestUploads.withProgress.
 */
public abstract class ProgressListener {

  /**
   * Called after each write with the bytes written so far, the body's total length, their ratio
   * (0 to 1) and the bytes written per second since writing began.
   */
  public abstract void onProgress(long bytesWritten, long totalBytes, float fraction, float bytesPerSecond);

  /**
   * Called once the whole body has been written.
   */
  public abstract void onFinish(long contentLength);

}
