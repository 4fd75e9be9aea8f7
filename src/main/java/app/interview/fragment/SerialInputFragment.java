package app.interview.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.AppConfig;
import app.binding.FragmentSerialinputBinding;
import app.dialog.InterviewDialogs;
import app.event.FocusRequestEvent;

import com.briteria.interviewer.MainActivity;

import java.util.Objects;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

/**
 * Takes the interview serial and hands it to the listener once it is in the app's format. It also
 * shows the server address, which can be changed here.
 */
public final class SerialInputFragment extends BaseFragment {
    private static final String ARG_SERIAL = "serial";

    private FragmentSerialinputBinding binding;

    private SerialListener listener;

    public static SerialInputFragment newInstance(String serial) {
        SerialInputFragment fragment = new SerialInputFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERIAL, serial);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setListener(SerialListener listener) {
        this.listener = listener;
    }

    private FragmentSerialinputBinding getBinding() {
        return Objects.requireNonNull(binding);
    }

    @Override
    public String getFragmentTag() {
        return "serial";
    }

    private void onSubmitClick(View v) {
        String serial = getBinding().inputSerial.getText().toString().trim();
        if (!MainActivity.Companion.isValidSerial(serial)) {
            getBinding().tipError.setVisibility(View.VISIBLE);
            return;
        }
        getBinding().tipError.setVisibility(View.INVISIBLE);
        EventBus.getDefault().post(new FocusRequestEvent(getBinding().inputSerial));
        if (listener != null) {
            listener.onSerialEntered(serial);
        }
    }

    private void onClearClick(View v) {
        getBinding().inputSerial.setText("");
        getBinding().tipError.setVisibility(View.INVISIBLE);
    }

    private void onHostClick(View v) {
        InterviewDialogs dialogs = getHelper();
        if (dialogs != null) {
            dialogs.showUrlInput(AppConfig.config.getBaseUrl(), (dialog, input) -> {
                AppConfig.config.setBaseUrl(input.toString().trim());
                showHost();
                return Unit.INSTANCE;
            });
        }
    }

    private void showHost() {
        getBinding().textHost.setText(AppConfig.config.getBaseUrl());
        getBinding().simulated.setVisibility(AppConfig.config.isSimulated() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String serial = args != null ? args.getString(ARG_SERIAL) : null;
        if (serial != null) {
            getBinding().inputSerial.setText(serial);
        }
        showHost();

        // The page saved at the end of the last interview, if any.
        String url = requireContext().getSharedPreferences("hrda_config", Context.MODE_PRIVATE)
            .getString("after_interview_url", null);
        getBinding().learnMore.setVisibility(url != null ? View.VISIBLE : View.GONE);
        getBinding().learnMore.setOnClickListener(v -> {
            InterviewDialogs dialogs = getHelper();
            if (dialogs != null && url != null) {
                dialogs.showWebPage(url);
            }
        });

        getBinding().btnSubmit.setOnClickListener(this::onSubmitClick);
        getBinding().btnClearText.setOnClickListener(this::onClearClick);
        getBinding().textHost.setOnClickListener(this::onHostClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSerialinputBinding.inflate(inflater, container, false);
        ConstraintLayout root = getBinding().getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public interface SerialListener {
        void onSerialEntered(String serial);
    }
}
