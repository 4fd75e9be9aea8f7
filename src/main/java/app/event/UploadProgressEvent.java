package app.event;

/**
 * Upload progress of a recorded answer, posted on the default bus. An unset current is -1.
 */
public final class UploadProgressEvent {

    public long current = -1;

    public long total;
}
