package app.event;

import android.view.View;

/**
 * Asks the activity to take the keyboard focus away from a view.
 */
public final class FocusRequestEvent {

    private final View view;

    public FocusRequestEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
