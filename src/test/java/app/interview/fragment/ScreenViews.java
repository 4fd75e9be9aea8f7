package app.interview.fragment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a dialog or screen shows, for the screen tests. */
final class ScreenViews {
    private ScreenViews() {
    }

    /** Every view of the given type under root, depth first. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(all(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the shown TextViews of a dialog. */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(dialog.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
