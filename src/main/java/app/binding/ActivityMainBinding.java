/*
 * Wraps the activity_main layout: inflate builds the view tree and hands it to bind, bind requires
 * the progressbar child and stores typed references, and getRoot returns the FrameLayout root for
 * the activity to show.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteria.kexuemian.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Same FrameLayout object as rootLayout, since bind passes the root view for both arguments.
     */
    public final FrameLayout rootFrame;
    private final FrameLayout rootLayout;
    public final ContentLoadingProgressBar progressBar;

    @Override
    public FrameLayout getRoot() {
        return this.rootLayout;
    }

    private ActivityMainBinding(FrameLayout rootLayout, FrameLayout frameLayout, ContentLoadingProgressBar contentLoadingProgressBar) {
        this.rootLayout = rootLayout;
        this.rootFrame = frameLayout;
        this.progressBar = contentLoadingProgressBar;
    }

    /**
     * With no parent, the root's XML layout params are not applied until it is attached somewhere.
     */
    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated with attachToRoot false so the parent only supplies layout params; attaching,
        // when asked, is done by addView instead, and a true flag then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ActivityMainBinding bind(View view) {
        // The cast throws ClassCastException if the layout root is not a FrameLayout.
        FrameLayout frameLayout = (FrameLayout) view;
        ContentLoadingProgressBar contentLoadingProgressBar = ViewBindings.findChildViewById(view, R.id.progressbar);
        // Fails fast with the full resource name of the missing id rather than building a binding
        // with a null field.
        if (contentLoadingProgressBar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.progressbar)));
        }
        return new ActivityMainBinding(frameLayout, frameLayout, contentLoadingProgressBar);
    }
}
