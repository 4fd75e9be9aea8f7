/*
 * Binds the fragment_extraagreement layout to typed fields: inflate creates the view tree and
 * hands it to bind, which looks up two buttons and a text view in a fixed order and builds the
 * binding only when all three are found. Callers read btnNo, btnYes and contentMessage directly
 * and use getRoot as the fragment's view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteria.kexuemian.R;

public final class ExtraAgreementBinding implements ViewBinding {
    public final AppCompatButton btnNo;
    public final AppCompatButton btnYes;
    public final AppCompatTextView contentMessage;
    private final ConstraintLayout rootLayout;

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }

    private ExtraAgreementBinding(ConstraintLayout constraintLayout, AppCompatButton appCompatButton, AppCompatButton appCompatButton2, AppCompatTextView appCompatTextView) {
        this.rootLayout = constraintLayout;
        this.btnNo = appCompatButton;
        this.btnYes = appCompatButton2;
        this.contentMessage = appCompatTextView;
    }

    /**
     * The parent, if given, only supplies layout params; with attachToParent true the view is
     * added to it afterwards, so viewGroup must then be non-null.
     */
    public static ExtraAgreementBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.fragment_extraagreement, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ExtraAgreementBinding bind(View view) {
        // i always holds the id currently being looked up, so when a lookup returns null the throw
        // below names that view; e.g. btn_no found but btn_yes missing leaves i = R.id.btn_yes.
        int i = R.id.btn_no;
        AppCompatButton appCompatButton = ViewBindings.findChildViewById(view, R.id.btn_no);
        if (appCompatButton != null) {
            i = R.id.btn_yes;
            AppCompatButton appCompatButton2 = ViewBindings.findChildViewById(view, R.id.btn_yes);
            if (appCompatButton2 != null) {
                i = R.id.content_message;
                AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(view, R.id.content_message);
                if (appCompatTextView != null) {
                    // The root must be a ConstraintLayout or this cast throws ClassCastException.
                    return new ExtraAgreementBinding((ConstraintLayout) view, appCompatButton, appCompatButton2, appCompatTextView);
                }
            }
        }
        // Reached on the first null lookup; no partial binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
