/*
 * Shows the job description from the shared session and drives the start flow. After the agreement
 * checkbox is ticked, the start button leads through a gender step chosen by the interview's
 * avatar flags, then a name prompt when the session requires a name. A valid name opens a
 * self-test reminder as a child fragment, whose answer ends in onProceed or onCancel. When no name
 * is required, the flow calls onProceed directly. The gender callbacks in this package read the
 * package-private listener and call showNameInputDialog, and every dialog is skipped when the
 * helper is null.
 */
package app.interview.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.JobDescriptionBinding;
import app.dialog.DebugLog;
import app.dialog.InterviewDialogs;
import app.interview.Gender;
import app.interview.Hr;
import app.interview.Interview;

import java.util.Objects;
import java.util.regex.Matcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.afollestad.materialdialogs.MaterialDialog;

import app.session.AppSession;

public final class JobsFragment extends BaseFragment {
    public static final Companion Companion = new Companion();

    /**
     * Package-private so the gender callbacks in this package can reach it. It is null until
     * setListener is called and again after onDestroyView, and every caller checks it.
     */
    JobsListener listener;

    /**
     * Both flags are set from the interview in bindInterview. If both are true, random selection
     * wins in onStartClick.
     */
    private boolean manualGender = false;
    private boolean randomGender = false;

    private JobDescriptionBinding binding;

    /**
     * Handles the male choice by opening a confirm dialog. It passes false where onStartClick's
     * random path passes true, and MaleGenderCallback stores the gender only after that
     * confirmation.
     */
    private final class MaleSelectAction extends Lambda<Unit> implements Function0<Unit> {
        MaleSelectAction() {
            super(0);
        }

        public final void run() {
            InterviewDialogs dialogs = JobsFragment.this.getHelper();
            if (dialogs != null) {
                dialogs.showConfirmGenderDialog(true, false, new MaleGenderCallback(JobsFragment.this));
            }
        }

        @Override
        public Unit invoke() {
            run();
            return Unit.INSTANCE;
        }
    }

    /**
     * Same as MaleSelectAction, but it passes false and uses FemaleGenderCallback.
     */
    private final class FemaleSelectAction extends Lambda<Unit> implements Function0<Unit> {
        FemaleSelectAction() {
            super(0);
        }

        public final void run() {
            InterviewDialogs dialogs = JobsFragment.this.getHelper();
            if (dialogs != null) {
                dialogs.showConfirmGenderDialog(false, false, new FemaleGenderCallback(JobsFragment.this));
            }
        }

        @Override
        public Unit invoke() {
            run();
            return Unit.INSTANCE;
        }
    }

    /**
     * Receives the dialog and the entered text; only the text is used.
     */
    public static final class NameEntryAction extends Lambda<Unit> implements Function2<MaterialDialog, CharSequence, Unit> {
        final JobsFragment fragment;

        NameEntryAction(JobsFragment fragment) {
            super(2);
            this.fragment = fragment;
        }

        public final void onNameEntered(MaterialDialog dialog, CharSequence input) {
            // find() accepts the input when any part of it matches the pattern. On a match the
            // name is stored and the reminder follows; otherwise the same input dialog opens
            // again, repeating until the input matches.
            Matcher matcher = DebugLog.INSTANCE.getInputPattern().matcher(input);
            if (matcher.find()) {
                AppSession.shared().setName(input.toString());
                this.fragment.showRemindSelfTest();
            } else {
                this.fragment.showNameInputDialog();
            }
        }

        @Override
        public Unit invoke(MaterialDialog dialog, CharSequence input) {
            onNameEntered(dialog, input);
            return Unit.INSTANCE;
        }
    }

    /**
     * Each choice opens its own confirm dialog, so nothing is written to the session until the
     * user confirms.
     */
    private void showGenderDialog() {
        InterviewDialogs dialogs = this.getHelper();
        if (dialogs != null) {
            dialogs.showGenderDialog(new MaleSelectAction(), new FemaleSelectAction());
        }
    }

    void showNameInputDialog() {
        InterviewDialogs dialogs = this.getHelper();
        if (dialogs != null) {
            dialogs.showEmailInput(new NameEntryAction(this));
        }
    }

    private JobDescriptionBinding getBinding() {
        return Objects.requireNonNull(binding);
    }

    /**
     * Expects the session to hold an interview with details, an HR record and a company, since
     * each is dereferenced without a null check. It also copies the two gender flags that
     * onStartClick reads.
     */
    private void bindInterview() {
        AppSession session = AppSession.shared();
        Interview interview = session.getInterview();

        manualGender = interview.getInterview().isAvatarManualGender();
        randomGender = interview.getInterview().isAvatarRandomGender();

        Hr hr = interview.getHr();
        // The avatar and logo strings are parsed as URIs and loaded by the image views with the
        // fragment's context.
        Uri avatarUri = Uri.parse(hr.getAvatar());
        getBinding().avatar.setImageURI(avatarUri, getContext());

        getBinding().hrName.setText(hr.getName());
        getBinding().hrTitle.setText(hr.getTitle());

        Uri logoUri = Uri.parse(interview.getCompany().getLogo());
        getBinding().logo.setImageURI(logoUri, getContext());

        getBinding().jobDescription.setText(interview.getInterview().getNotes());
    }

    /**
     * One listener serves all three link views. The clicked view is compared with each binding
     * field, and the matching page opens through the helper. Once the binding is cleared, no view
     * matches and the click does nothing.
     */
    private static final void onLinkClick(JobsFragment fragment, View v) {
        InterviewDialogs dialogs;

        JobDescriptionBinding binding = fragment.binding;
        if (Objects.equals(v, binding != null ? binding.termOfUse : null)) {
            dialogs = fragment.getHelper();
            if (dialogs != null) {
                dialogs.showWebPage("https://portal.example/terms-of-use");
            }
        } else {
            if (Objects.equals(v, binding != null ? binding.useRegulations : null)) {
                dialogs = fragment.getHelper();
                if (dialogs != null) {
                    dialogs.showWebPage("https://portal.example/acceptable-use-policy");
                }
            } else {
                if (Objects.equals(v, binding != null ? binding.privacyPolicy : null)) {
                    dialogs = fragment.getHelper();
                    if (dialogs != null) {
                        dialogs.showWebPage("https://portal.example/privacy-policy");
                    }
                }
            }
        }
    }

    private static final void onStartClick(JobsFragment fragment, View v) {
        JobDescriptionBinding binding = fragment.binding;
        // A null binding counts as unchecked, so the policy prompt appears instead of the flow
        // starting.
        boolean isChecked = binding != null && binding.checkbox.isChecked();
        if (!isChecked) {
            InterviewDialogs dialogs = fragment.getHelper();
            if (dialogs != null) {
                dialogs.showNeedAgreePolicy();
            }
        } else if (fragment.randomGender) {
            // 随机选择性别
            boolean useMale = (new app.random.RandomSource().nextInt() % 2) == 0;
            // An even value, zero and negatives included, selects male; an odd one selects female,
            // for example -3 % 2 is -1. The gender is stored before the confirm dialog opens,
            // whereas the manual path stores it only in the confirm callbacks.
            AppSession.shared().setGender(useMale ? Gender.Male : Gender.Female);

            InterviewDialogs dialogs = fragment.getHelper();
            if (dialogs != null) {
                // After confirmation this follows the same name-or-proceed step as
                // MaleGenderCallback and FemaleGenderCallback.
                dialogs.showConfirmGenderDialog(useMale, true, () -> {
                    if (AppSession.shared().isNameRequired()) {
                        fragment.showNameInputDialog();
                    } else if (fragment.listener != null) {
                        fragment.listener.onProceed();
                    }
                    return Unit.INSTANCE;
                });
            }
        } else if (fragment.manualGender) {
            fragment.showGenderDialog();
        } else if (AppSession.shared().isNameRequired()) {
            fragment.showNameInputDialog();
        } else if (fragment.listener != null) {
            fragment.listener.onProceed();
        }
    }

    /**
     * Called only from NameEntryAction after a name has been accepted. The reminder's true result
     * maps to onProceed and false to onCancel.
     */
    private void showRemindSelfTest() {
        RemindSelfTestFragment.RemindListener listener = new RemindSelfTestFragment.RemindListener() {

            @Override
            public void onResult(boolean success) {
                if (success) {
                    if (JobsFragment.this.listener != null) {
                        JobsFragment.this.listener.onProceed();
                    }
                } else {
                    if (JobsFragment.this.listener != null) {
                        JobsFragment.this.listener.onCancel();
                    }
                }
            }
        };

        JobDescriptionBinding binding = this.binding;
        FrameLayout container = (binding != null) ? binding.fragmentContainer : null;
        if (container != null) {
            // The container is made visible before the child fragment is added under the tag
            // "RemindSelfTestFragment".
            container.setVisibility(View.VISIBLE);
        }

        RemindSelfTestFragment remindFragment = RemindSelfTestFragment.Companion.create();
        remindFragment.setListener(listener);
        showFragment(com.briteria.kexuemian.R.id.fragment_container, remindFragment);
    }

    @Override
    public String getFragmentTag() {
        return "jobs";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getBinding().jobDescription.setMovementMethod(new ScrollingMovementMethod());

        View.OnClickListener linkClick = v -> onLinkClick(this, v);
        getBinding().termOfUse.setOnClickListener(linkClick);
        getBinding().useRegulations.setOnClickListener(linkClick);
        getBinding().privacyPolicy.setOnClickListener(linkClick);

        // The TTS consent checkbox stays visible only when the first question has TTS data with a
        // non-empty female list; in every other case it is hidden. first() throws
        // NoSuchElementException when the interview has no questions.
        if (kotlin.collections.CollectionsKt.first(AppSession.shared().getInterview().getQuestions()).getTtsData() != null &&
            !kotlin.collections.CollectionsKt.first(AppSession.shared().getInterview().getQuestions()).getTtsData().getFemale().isEmpty()) {
            if (kotlin.collections.CollectionsKt.first(AppSession.shared().getInterview().getQuestions()).getTtsData().getFemale().isEmpty()) {
                getBinding().checkAgreeTts.setVisibility(View.GONE);
            }
        } else {
            getBinding().checkAgreeTts.setVisibility(View.GONE);
        }

        getBinding().btnAgree.setOnClickListener(v -> onStartClick(this, v));

        // Runs last, after the click listeners are set, and fills the views from the session.
        bindInterview();
    }

    public final void setListener(JobsListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = JobDescriptionBinding.inflate(inflater, container, false);
        ConstraintLayout root = getBinding().getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed and the listener is cleared before the view goes. A late
        // callback that reaches a listener check then skips the proceed or cancel call.
        InterviewDialogs dialogs = getHelper();
        if (dialogs != null) {
            dialogs.dismissAll();
        }

        listener = null;
        super.onDestroyView();
        binding = null;
    }

    public static final class Companion {
        private Companion() { }

        /**
         * No listener is set here, so setListener has to be called before the flow can report a
         * result.
         */
        public final JobsFragment create() {
            return new JobsFragment();
        }
    }

    public interface JobsListener {
        void onProceed();
        void onCancel();
    }
}
