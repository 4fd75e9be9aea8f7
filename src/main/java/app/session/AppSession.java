package app.session;

import android.text.TextUtils;

import app.interview.Gender;
import app.interview.Interview;

import com.briteria.interviewer.response.item.QuestionItem;

import java.util.List;
import java.util.Objects;

/**
 * The one session of the app: the serial being verified, the interview it gave and the state of
 * that interview (gender, name, answering, terminated, finished).
 */
public final class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    private String serialCode;
    private Interview interview;
    private String locale;
    private Gender avatarGender;
    private String email;
    private final boolean audioEnabled = true;
    private boolean answering;
    private boolean terminated;
    private boolean completed;
    private boolean questionVisible = true;

    private AppSession() {
    }

    public static AppSession shared() {
        return INSTANCE;
    }

    /** Back is allowed unless questions are being answered. */
    public boolean canGoBack() {
        return !isInterviewing();
    }

    /** A question is being answered while the question screen is in front. */
    public boolean isRecording() {
        return answering && questionVisible;
    }

    /** The interview was completed (setInterview(null)) or terminated. */
    public boolean isFinished() {
        return completed || terminated;
    }

    public boolean isSuccessful() {
        return completed && !terminated;
    }

    /** A saved serial, even the empty one a successful verification leaves, is a serial; null is none. */
    public boolean hasSerial() {
        return serialCode != null;
    }

    public void saveSerial(String serial) {
        serialCode = serial;
    }

    public String getSerialCode() {
        return serialCode;
    }

    public Interview getInterview() {
        return interview;
    }

    /**
     * A new interview starts with a fresh state; null ends the current one as completed.
     */
    public void setInterview(Interview interview) {
        if (interview != null) {
            avatarGender = null;
            email = null;
            answering = false;
            terminated = false;
            completed = false;
        } else if (this.interview != null) {
            completed = true;
        }
        this.interview = interview;
    }

    public boolean hasInterview() {
        return interview != null;
    }

    /** Questions are being answered in an interview that is not finished. */
    public boolean isInterviewing() {
        return hasInterview() && answering && !isFinished();
    }

    public void setQuestionVisible(boolean visible) {
        questionVisible = visible;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Gender getAvatarGender() {
        return avatarGender;
    }

    public void setGender(Gender gender) {
        avatarGender = gender;
    }

    public String getEmail() {
        return email;
    }

    /** The name the user enters in the email dialog. */
    public void setName(String name) {
        email = name;
    }

    public boolean isNameRequired() {
        return TextUtils.isEmpty(email);
    }

    public boolean getAudioEnabled() {
        return audioEnabled;
    }

    public void startAnswer() {
        answering = true;
    }

    /** A question just put on screen (or none) is not being answered yet. */
    public void setQuestion(QuestionItem question) {
        answering = false;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    /** Replaces the interview's question that has the same sn with the item given. */
    public void saveQuestionItem(QuestionItem item) {
        if (interview == null) {
            return;
        }
        List<QuestionItem> questions = interview.getQuestions();
        for (int i = 0; i < questions.size(); i++) {
            if (Objects.equals(questions.get(i).sn(), item.sn())) {
                questions.set(i, item);
                return;
            }
        }
    }
}
