/*
 * Asks the user to acknowledge a self-test reminder and reports the answer to a listener set
 * through setListener. The yes button reports true only when the checkbox is ticked and otherwise
 * shows a prompt; the no button reports false. JobsFragment creates it through Companion.create
 * and adds it as a child fragment.
 */
package app.interview.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.FragmentRemindSelftestBinding;
import app.dialog.InterviewDialogs;

import java.util.Objects;

public final class RemindSelfTestFragment extends BaseFragment {
    public static final Companion Companion = new Companion();

    /**
     * Null until setListener is called; while it is null, neither button reports anything.
     */
    private RemindListener listener;

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws NullPointerException
     * outside that window.
     */
    private FragmentRemindSelftestBinding binding;

    private FragmentRemindSelftestBinding getBinding() {
        return Objects.requireNonNull(binding);
    }

    private static final void onConfirmClick(RemindSelfTestFragment fragment, View v) {
        // An unticked box never reaches the listener. The helper's need-understand prompt is shown
        // instead, and nothing happens if the helper is null.
        if (fragment.getBinding().checkbox.isChecked()) {
            if (fragment.listener != null) {
                fragment.listener.onResult(true);
                return;
            }
            return;
        }

        InterviewDialogs dialogs = fragment.getHelper();
        if (dialogs != null) {
            dialogs.showNeedUnderstand();
        }
    }

    /**
     * Reports false without checking the box, so cancelling is always possible.
     */
    private static final void onCancelClick(RemindSelfTestFragment fragment, View v) {
        if (fragment.listener != null) {
            fragment.listener.onResult(false);
        }
    }

    @Override
    public String getFragmentTag() {
        return "RemindSelfTestFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBinding().contentMessage.setMovementMethod(new ScrollingMovementMethod());

        getBinding().btnYes.setOnClickListener(v -> {
            RemindSelfTestFragment.onConfirmClick(this, v);
        });
        getBinding().btnNo.setOnClickListener(v -> {
            RemindSelfTestFragment.onCancelClick(this, v);
        });
    }

    public final void setListener(RemindListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRemindSelftestBinding.inflate(inflater, container, false);
        ConstraintLayout root = getBinding().getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public static final class Companion {
        private Companion() { }

        public final RemindSelfTestFragment create() {
            return new RemindSelfTestFragment();
        }
    }

    public interface RemindListener {
        void onResult(boolean proceed);
    }
}
