/*
 * Binds the fragment_permission layout to typed fields: two Buttons, two FrameLayouts, two
 * ImageViews, a message TextView, an inner ConstraintLayout and four Guidelines. inflate builds
 * the view tree and passes it to bind, which looks up twelve child ids in a fixed order and
 * constructs the binding only if every one is found, otherwise throwing with the first missing id.
 * The result is immutable, and getRoot returns the ConstraintLayout that callers use as the view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteria.kexuemian.R;

public final class PermissionBinding implements ViewBinding {
    public final Button btnCamera;
    public final Button btnMicrophone;
    /**
     * A ConstraintLayout child separate from rootLayout; both have the same type, so only the id
     * tells them apart.
     */
    public final ConstraintLayout cornerLayout;
    public final Guideline guidelineEnd;
    public final Guideline guidelineInnerEnd;
    public final Guideline guidelineInnerStart;
    public final Guideline guidelineStart;
    /**
     * Looked up by its own id, independently of btnCamera; the binding records no link between the
     * two.
     */
    public final FrameLayout layoutBtnCamera;
    public final FrameLayout layoutBtnMicrophone;
    public final TextView message;
    private final ConstraintLayout rootLayout;
    /**
     * tickCamera and tickMicrophone share the ImageView type; the constructor takes them in that
     * order.
     */
    public final ImageView tickCamera;
    public final ImageView tickMicrophone;

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * Positional arguments: the four Guidelines arrive as end, inner end, inner start, start, so
     * swapping any two still compiles but binds the wrong guideline.
     */
    private PermissionBinding(ConstraintLayout constraintLayout, Button button, Button button2, ConstraintLayout constraintLayout2, Guideline guideline, Guideline guideline2, Guideline guideline3, Guideline guideline4, FrameLayout frameLayout, FrameLayout frameLayout2, TextView textView, ImageView imageView, ImageView imageView2) {
        this.rootLayout = constraintLayout;
        this.btnCamera = button;
        this.btnMicrophone = button2;
        this.cornerLayout = constraintLayout2;
        this.guidelineEnd = guideline;
        this.guidelineInnerEnd = guideline2;
        this.guidelineInnerStart = guideline3;
        this.guidelineStart = guideline4;
        this.layoutBtnCamera = frameLayout;
        this.layoutBtnMicrophone = frameLayout2;
        this.message = textView;
        this.tickCamera = imageView;
        this.tickMicrophone = imageView2;
    }

    /**
     * The parent supplies only layout params during inflation; attaching happens via addView when
     * attachToParent is true, which needs a non-null viewGroup.
     */
    public static PermissionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.fragment_permission, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static PermissionBinding bind(View view) {
        // i tracks the id under lookup so the throw names the missing view; e.g. if both buttons
        // and corner_layout are found but guideline_end is absent, i = R.id.guideline_end.
        int i = R.id.btn_camera;
        // Each result is cast to its declared type on assignment, so a matching id on a view of
        // another class fails with ClassCastException instead.
        Button button = ViewBindings.findChildViewById(view, R.id.btn_camera);
        if (button != null) {
            i = R.id.btn_microphone;
            Button button2 = ViewBindings.findChildViewById(view, R.id.btn_microphone);
            if (button2 != null) {
                i = R.id.corner_layout;
                ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, R.id.corner_layout);
                if (constraintLayout != null) {
                    // Guidelines are looked up end, inner end, inner start, start, the same order
                    // the constructor expects.
                    i = R.id.guideline_end;
                    Guideline guideline = ViewBindings.findChildViewById(view, R.id.guideline_end);
                    if (guideline != null) {
                        i = R.id.guideline_inner_end;
                        Guideline guideline2 = ViewBindings.findChildViewById(view, R.id.guideline_inner_end);
                        if (guideline2 != null) {
                            i = R.id.guideline_inner_start;
                            Guideline guideline3 = ViewBindings.findChildViewById(view, R.id.guideline_inner_start);
                            if (guideline3 != null) {
                                i = R.id.guideline_start;
                                Guideline guideline4 = ViewBindings.findChildViewById(view, R.id.guideline_start);
                                if (guideline4 != null) {
                                    i = R.id.layout_btn_camera;
                                    FrameLayout frameLayout = ViewBindings.findChildViewById(view, R.id.layout_btn_camera);
                                    if (frameLayout != null) {
                                        i = R.id.layout_btn_microphone;
                                        FrameLayout frameLayout2 = ViewBindings.findChildViewById(view, R.id.layout_btn_microphone);
                                        if (frameLayout2 != null) {
                                            i = R.id.message;
                                            TextView textView = ViewBindings.findChildViewById(view, R.id.message);
                                            if (textView != null) {
                                                i = R.id.tick_camera;
                                                ImageView imageView = ViewBindings.findChildViewById(view, R.id.tick_camera);
                                                if (imageView != null) {
                                                    i = R.id.tick_microphone;
                                                    ImageView imageView2 = ViewBindings.findChildViewById(view, R.id.tick_microphone);
                                                    if (imageView2 != null) {
                                                        // Only reached when all twelve lookups are non-null;
                                                        // the root must be a ConstraintLayout for the cast
                                                        // to succeed.
                                                        return new PermissionBinding((ConstraintLayout) view, button, button2, constraintLayout, guideline, guideline2, guideline3, guideline4, frameLayout, frameLayout2, textView, imageView, imageView2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any null lookup ends here with the full resource name of the id held in i.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
