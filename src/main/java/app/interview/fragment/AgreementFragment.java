/*
 * Shows an extra agreement to the user and reports the choice. The text comes from the shared
 * session's current interview details, and the yes and no buttons pass true or false to the
 * listener given at construction. The binding is created in onCreateView, used by onViewCreated
 * and cleared in onDestroyView, so all view work has to stay inside that window.
 */
package app.interview.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.ExtraAgreementBinding;
import app.interview.Interview;
import app.interview.InterviewDetails;
import app.session.AppSession;

import java.util.Objects;

public final class AgreementFragment extends BaseFragment {
    public static final Companion Companion = new Companion();

    /**
     * Fixed at construction. It is null when the fragment is recreated through the no-argument
     * constructor, and then both buttons do nothing.
     */
    private final AgreementListener listener;

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws NullPointerException
     * outside that window.
     */
    private ExtraAgreementBinding binding;

    public AgreementFragment(AgreementListener listener) {
        this.listener = listener;
    }

    /** The system recreates the fragment through this constructor, with no listener. */
    public AgreementFragment() {
        this(null);
    }

    private ExtraAgreementBinding getBinding() {
        return Objects.requireNonNull(binding);
    }

    private static final void onAgreeClick(AgreementFragment fragment, View v) {
        if (fragment.listener != null) {
            fragment.listener.onResult(true);
        }
    }

    private static final void onDisagreeClick(AgreementFragment fragment, View v) {
        if (fragment.listener != null) {
            fragment.listener.onResult(false);
        }
    }

    @Override
    public String getFragmentTag() {
        return "extraAgreement";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets a long agreement text scroll inside its TextView.
        getBinding().contentMessage.setMovementMethod(new ScrollingMovementMethod());

        // The session text replaces the layout's text only when the interview, its details and the
        // agreement string are all non-null. If any of them is null, the layout text stays as it
        // is.
        AppSession session = AppSession.shared();
        Interview interview = session.getInterview();
        if (interview != null) {
            InterviewDetails details = interview.getInterview();
            if (details != null) {
                String agreement = details.getExtraAgreement();
                if (agreement != null) {
                    ExtraAgreementBinding bd = binding;
                    TextView contentMessage = (bd != null) ? bd.contentMessage : null;
                    if (contentMessage != null) {
                        contentMessage.setText(agreement);
                    }
                }
            }
        }

        getBinding().btnYes.setOnClickListener(v -> {
            AgreementFragment.onAgreeClick(this, v);
        });
        getBinding().btnNo.setOnClickListener(v -> {
            AgreementFragment.onDisagreeClick(this, v);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = ExtraAgreementBinding.inflate(inflater, container, false);
        ConstraintLayout root = getBinding().getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed view hierarchy; a fresh binding is inflated
        // if the view is created again.
        binding = null;
    }

    public static final class Companion {
        private Companion() { }

        /**
         * The listener passed here receives every result from this instance.
         */
        public final AgreementFragment create(AgreementListener listener) {
            return new AgreementFragment(listener);
        }
    }

    public interface AgreementListener {
        void onResult(boolean agree);
    }
}
