/*
 * Binds the activity_splash layout: inflate builds the view tree and bind checks for the single
 * guideline child before wrapping the ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteria.kexuemian.R;

public final class SplashBinding implements ViewBinding {
    public final Guideline guideline;
    private final ConstraintLayout rootLayout;

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }

    private SplashBinding(ConstraintLayout constraintLayout, Guideline guideline) {
        this.rootLayout = constraintLayout;
        this.guideline = guideline;
    }

    /**
     * Convenience form with no parent, so the root's XML layout params are not applied until it is
     * attached elsewhere.
     */
    public static SplashBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static SplashBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_splash, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static SplashBinding bind(View view) {
        // A null result is turned into a NullPointerException naming the id rather than leaving
        // guideline null.
        Guideline guideline = ViewBindings.findChildViewById(view, R.id.guideline);
        if (guideline == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.guideline)));
        }
        // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
        return new SplashBinding((ConstraintLayout) view, guideline);
    }
}
