package app.event;

/**
 * Posted on the default bus when an interview ends.
 */
public final class InterviewFinishedEvent {

    public final boolean visible;

    public InterviewFinishedEvent(boolean visible) {
        this.visible = visible;
    }
}
