package recording.ui;

import android.widget.CompoundButton;

import app.binding.QuestionFragmentBinding;
import app.interview.AudioSample;
import app.interview.Gender;
import app.interview.VoiceSamples;
import app.session.AppSession;

import com.briteria.interviewer.response.item.QuestionItem;

import java.util.List;

/**
 * Walks through the questions of the session's interview, one at a time, on the question screen.
 * A question is shown with its number, text and note, the check list and the thinking countdown;
 * answering it (the answer button, or the end of the countdown) hands it to the contract to be
 * recorded. A video question is handed to the contract to be played instead. next() moves to the
 * following question, and after the last one the contract is told the interview is finished.
 */
public final class QuestionPresenter {

    /** Seconds to think before the answer is recorded. */
    static final int THINKING_SECONDS = 30;

    private final QuestionFragmentBinding binding;
    private QuestionContract contract;
    private int index;
    private AudioSample audioSample;

    public QuestionPresenter(QuestionFragmentBinding binding) {
        this.binding = binding;
    }

    /**
     * Starts at the first question. The answer button is enabled once every item of the check
     * list is ticked.
     */
    public void start() {
        index = 0;
        CompoundButton.OnCheckedChangeListener checked = (button, isChecked) -> updateAnswerButton();
        binding.check1.setOnCheckedChangeListener(checked);
        binding.check2.setOnCheckedChangeListener(checked);
        binding.check3.setOnCheckedChangeListener(checked);
        updateAnswerButton();
        binding.btnAnswer.setOnClickListener(v -> answer());
        binding.thinkingBackwards.setListener(backwards -> answer());
    }

    public void attach(QuestionContract contract) {
        this.contract = contract;
    }

    /** Stops the thinking countdown. */
    public void pause() {
        binding.thinkingBackwards.stopCountdown();
    }

    /**
     * Shows the current question. A video question goes straight to the contract to be played;
     * any other starts the thinking countdown and is ready to be answered.
     */
    public void refreshInfo() {
        QuestionItem question = currentQuestion();
        if (question == null) {
            return;
        }
        AppSession session = AppSession.shared();
        session.setQuestion(question);
        audioSample = chooseAudioSample(question.getTtsData(), avatarGender(session, question),
            session.getLocale());

        binding.topicNum.setText(String.valueOf(question.sn()));
        binding.aboutQuestion.setText(question.getQuestion());
        binding.contentQuestion.setText(question.getNote());

        if ("video".equals(question.getType())) {
            contract.showVideo(question);
            return;
        }
        binding.thinkingBackwards.startCountdown(THINKING_SECONDS);
        contract.onQuestionReady();
    }

    /** Moves to the next question, or finishes after the last one. */
    public void next() {
        pause();
        QuestionItem question = currentQuestion();
        List<QuestionItem> questions = questions();
        if (question == null || question.isFinal() || index + 1 >= questions.size()) {
            contract.onFinished();
            return;
        }
        index++;
        refreshInfo();
    }

    /** The TTS sample of the current question, or null when it has none to play. */
    public AudioSample getAudioSample() {
        return audioSample;
    }

    private void answer() {
        QuestionItem question = currentQuestion();
        if (question == null) {
            return;
        }
        pause();
        contract.showRecord(question);
    }

    private void updateAnswerButton() {
        binding.btnAnswer.setEnabled(binding.check1.isChecked() && binding.check2.isChecked()
            && binding.check3.isChecked());
    }

    private List<QuestionItem> questions() {
        return AppSession.shared().getInterview().getQuestions();
    }

    private QuestionItem currentQuestion() {
        List<QuestionItem> questions = questions();
        return index < questions.size() ? questions.get(index) : null;
    }

    /**
     * The gender chosen for this interview, else the one the question asks for; the male voice
     * is read when neither is set.
     */
    private static Gender avatarGender(AppSession session, QuestionItem question) {
        Gender gender = session.getAvatarGender();
        return gender != null ? gender : question.getAvatarGender();
    }

    /**
     * The first sample read in the avatar's gender and the session's locale; null when the
     * question has no such sample.
     */
    static AudioSample chooseAudioSample(VoiceSamples samples, Gender gender, String locale) {
        if (samples == null || locale == null) {
            return null;
        }
        List<AudioSample> voices = gender == Gender.Female ? samples.getFemale() : samples.getMale();
        for (AudioSample sample : voices) {
            if (locale.equalsIgnoreCase(sample.getLocale())) {
                return sample;
            }
        }
        return null;
    }
}
