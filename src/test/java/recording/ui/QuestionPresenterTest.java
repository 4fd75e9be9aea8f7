/*
 * Builds interviews from JSON, stores each in the shared AppSession, inflates the question layout
 * into a Robolectric activity and drives a QuestionPresenter over it. Every QuestionContract
 * callback is logged as a short string. The tests compare that log, and the state of the views,
 * for four things: the order questions are shown in and when the interview finishes, video versus
 * record questions, the TTS sample picked for the session's gender and locale, and the thinking
 * countdown. show must run before the presenter is used, because it stores the interview and
 * attaches the contract. tearDown pauses the presenter and removes the session's interview.
 */
package recording.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.QuestionFragmentBinding;
import app.interview.Gender;
import app.interview.Interview;
import app.session.AppSession;

import com.briteria.interviewer.response.item.QuestionItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The rules QuestionPresenter walks an interview's questions by, on the real question layout. */
@RunWith(RobolectricTestRunner.class)
public class QuestionPresenterTest {

    /**
     * This is the log of contract callbacks, for example "ready 1", "video 1" or "finished". It is
     * cleared by hand when a test shows a second interview.
     */
    private final List<String> calls = new ArrayList<>();
    private QuestionFragmentBinding views;
    private QuestionPresenter presenter;

    /** A question; type "video" or "record", flags for can_skip and is_final, and its TTS data. */
    public static JSONObject question(int sn, String type, boolean isFinal, JSONObject tts) throws JSONException {
        // The title and note carry the number, so "Question 2" and "Note 2" in the views identify
        // the question on screen. A null tts drops tts_data, because org.json's put removes the
        // key for a null value.
        return new JSONObject().put("sn", sn).put("type", type).put("question", "Question " + sn)
                .put("note", "Note " + sn).put("can_skip", 1).put("is_final", isFinal ? 1 : 0)
                .put("video_url", "http://127.0.0.1:1/q" + sn + ".mp4").put("tts_data", tts);
    }

    public static Interview interview(JSONObject... questions) throws JSONException {
        // The questions go into the "question" array in the order given, which sets the order the
        // presenter walks them in.
        return new Interview(new JSONObject()
                .put("hr", new JSONObject().put("name", "Dana Reyes").put("title", "Recruiter")
                        .put("avatar", "http://127.0.0.1:1/hr.png"))
                .put("company", new JSONObject().put("name", "Northwind").put("logo", "http://127.0.0.1:1/logo.png"))
                .put("interview", new JSONObject().put("name", "Developer")
                        .put("after_interview_url", "http://127.0.0.1:1/after"))
                .put("question", new JSONArray(List.of(questions))));
    }

    public static JSONObject sample(String locale, String url) throws JSONException {
        // A TTS sample is chosen by its locale, and the tests only check its url.
        return new JSONObject().put("locale", locale).put("url", url).put("duration", 2.0);
    }

    private void show(Interview interview) {
        // The interview goes into the session before the presenter is built, and current() later
        // reads the question list back from there.
        AppSession.shared().setInterview(interview);
        AppSession.shared().setLocale("en");
        // setup() takes the activity through create, start and resume, so the inflated layout sits
        // in a live window.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        views = QuestionFragmentBinding.inflate(LayoutInflater.from(activity), null, false);
        activity.setContentView(views.getRoot());
        presenter = new QuestionPresenter(views);
        presenter.start();
        // Each callback only appends to calls, so the tests see both the order and the kind of
        // every call.
        presenter.attach(new QuestionContract() {
            @Override
            public void onQuestionReady() {
                // The question number is taken from the view, so this entry shows which question
                // the layout displayed when it became ready.
                calls.add("ready " + current().sn());
            }

            @Override
            public void showVideo(QuestionItem question) {
                calls.add("video " + question.sn());
            }

            @Override
            public void showRecord(QuestionItem question) {
                calls.add("record " + question.sn());
            }

            @Override
            public void onFinished() {
                calls.add("finished");
            }
        });
    }

    private QuestionItem current() {
        // topicNum shows a 1-based number, so the text "2" maps to index 1 of the session's
        // questions.
        return AppSession.shared().getInterview().getQuestions().get(
                Integer.parseInt(views.topicNum.getText().toString()) - 1);
    }

    @After
    public void tearDown() {
        // presenter is still null if a test failed before show.
        if (presenter != null) {
            presenter.pause();
        }
        // The session is shared across tests, so its interview is cleared to keep the next test
        // from seeing this one.
        AppSession.shared().setInterview(null);
    }

    /** Moves the clock on, lets the countdown's own thread tick, then runs what it posted. */
    public static void idleFor(long millis) {
        // The main looper is advanced first and idled again at the end, so work posted back by
        // other threads during the middle step also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper and loopers whose thread has ended are skipped, which leaves the
            // countdown's own thread.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void questionsAreShownInTurnUntilTheLastOrAFinalOne() throws Exception {
        show(interview(question(1, "record", false, null), question(2, "record", false, null)));
        // Showing the first question logs "ready 1". No "record" entry follows because the clock
        // never advances, so the countdown never runs out.
        presenter.refreshInfo();
        assertEquals("1", views.topicNum.getText().toString());
        assertEquals("Question 1", views.aboutQuestion.getText().toString());
        assertEquals("Note 1", views.contentQuestion.getText().toString());

        presenter.next();
        assertEquals("2", views.topicNum.getText().toString());
        assertEquals("Question 2", views.aboutQuestion.getText().toString());
        assertEquals("Note 2", views.contentQuestion.getText().toString());
        // Going past the last question logs "finished" instead of a "ready 3".
        presenter.next();
        assertEquals(List.of("ready 1", "ready 2", "finished"), calls);

        // A question the server marks final ends the interview though more follow it.
        calls.clear();
        show(interview(question(1, "record", true, null), question(2, "record", false, null)));
        presenter.refreshInfo();
        // Because question 1 is final, next finishes the interview and question 2 is never shown.
        presenter.next();
        assertEquals(List.of("ready 1", "finished"), calls);
    }

    @Test
    public void videoQuestionIsPlayedInsteadOfAnswered() throws Exception {
        show(interview(question(1, "video", false, null), question(2, "record", true, null)));
        // A video question goes to showVideo instead of onQuestionReady, and the countdown text
        // stays empty.
        presenter.refreshInfo();
        assertEquals(List.of("video 1"), calls);
        assertEquals("", views.thinkingBackwards.getText().toString());
        presenter.next();
        // The next question is a record question, so it logs "ready 2" and makes the countdown
        // visible.
        assertEquals(List.of("video 1", "ready 2"), calls);
        assertEquals(View.VISIBLE, views.thinkingBackwards.getVisibility());
    }

    @Test
    public void audioSampleIsTheOneInTheAvatarGenderAndSessionLocale() throws Exception {
        // The male samples are an array and the female sample a single object, so both shapes have
        // to be read.
        JSONObject tts = new JSONObject()
                .put("male", new JSONArray(List.of(sample("zh", "m-zh.mp3"), sample("en", "m-en.mp3"))))
                .put("female", sample("en", "f-en.mp3"));
        // Only question 1 names an avatar gender, question 2 has the same TTS data without a
        // gender, and question 3 has none.
        show(interview(question(1, "record", false, tts).put("avatar_gender", "female"),
                question(2, "record", false, tts), question(3, "record", true, null)));
        // No gender chosen for the interview: the question's own.
        presenter.refreshInfo();
        // With no session gender the question's female voice applies, and the session locale "en"
        // picks "f-en.mp3".
        assertEquals("f-en.mp3", presenter.getAudioSample().getUrl());
        // The chosen gender wins over the question's.
        AppSession.shared().setGender(Gender.Male);
        presenter.refreshInfo();
        assertEquals("m-en.mp3", presenter.getAudioSample().getUrl());
        AppSession.shared().setLocale("zh");
        presenter.refreshInfo();
        // Changing the locale with the gender kept at male switches to the "zh" entry of the male
        // array.
        assertEquals("m-zh.mp3", presenter.getAudioSample().getUrl());

        // Neither gender set: the male voice; no sample in the locale, or no TTS data: none.
        AppSession.shared().setGender(null);
        presenter.next();
        // Question 2 has no avatar gender and the session has none, so the male voice is used,
        // still in "zh".
        assertEquals("m-zh.mp3", presenter.getAudioSample().getUrl());
        AppSession.shared().setLocale("fr");
        presenter.refreshInfo();
        // The male array has no "fr" entry, so no sample is chosen.
        assertNull(presenter.getAudioSample());
        AppSession.shared().setLocale("en");
        presenter.next();
        // Question 3 has no TTS data, so there is no sample even in "en".
        assertNull(presenter.getAudioSample());
    }

    @Test
    public void thinkingCountdownAnswersWhenTimeRunsOutOrOnceTheChecksAreTicked() throws Exception {
        show(interview(question(1, "record", false, null), question(2, "record", true, null)));
        presenter.refreshInfo();
        assertEquals(View.VISIBLE, views.thinkingBackwards.getVisibility());
        // A record question starts its countdown at 30 and shows it.
        assertEquals("30", views.thinkingBackwards.getText().toString());
        idleFor(1000);
        assertEquals("29", views.thinkingBackwards.getText().toString());
        for (int i = 0; i < 28; i++) {
            idleFor(1000);
        }
        // After 29 seconds in total the display reads 1, and nothing has been answered yet.
        assertEquals("1", views.thinkingBackwards.getText().toString());
        assertEquals(List.of("ready 1"), calls);
        idleFor(1000);
        assertEquals("0", views.thinkingBackwards.getText().toString());
        assertEquals(View.INVISIBLE, views.thinkingBackwards.getVisibility());
        // The thirtieth second brings the display to 0, hides it and calls showRecord for the
        // question.
        assertEquals(List.of("ready 1", "record 1"), calls);

        // Answering early needs the whole check list, and stops the countdown.
        presenter.next();
        // The answer button stays disabled until all three checks are ticked; two are not enough.
        assertFalse(views.btnAnswer.isEnabled());
        views.check1.setChecked(true);
        views.check2.setChecked(true);
        assertFalse(views.btnAnswer.isEnabled());
        views.check3.setChecked(true);
        views.btnAnswer.performClick();
        // Clicking answers at once with "record 2" and hides the countdown.
        assertEquals(List.of("ready 1", "record 1", "ready 2", "record 2"), calls);
        assertEquals(View.INVISIBLE, views.thinkingBackwards.getVisibility());
        // Thirty more seconds add no second "record 2", which shows that the click stopped the
        // countdown.
        idleFor(30_000);
        assertEquals(List.of("ready 1", "record 1", "ready 2", "record 2"), calls);
    }
}
