/*
 * Exercises the interview's question screen inside a plain AppCompatActivity, with the interview
 * placed in the shared AppSession before the fragment is added. show builds the activity and
 * commits the fragment. The tests then read its views through bindings, move from question to
 * question with onDismissQuestion, answer or skip, and catch the end through the
 * InterviewFinishedEvent posted on EventBus. Voices come from ShadowMediaPlayer's registered media
 * data rather than the network, and a local HttpServer serves a real clip for the video case.
 * setUp and tearDown keep the camera setting, the bus registration and the session from carrying
 * over between tests.
 */
package app.interview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static recording.ui.QuestionPresenterTest.idleFor;
import static recording.ui.QuestionPresenterTest.interview;
import static recording.ui.QuestionPresenterTest.sample;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.binding.QuestionFragmentBinding;
import app.binding.VideoBinding;
import app.event.InterviewFinishedEvent;
import app.interview.Gender;
import app.session.AppSession;

import com.briteria.kexuemian.R;
import com.flurgle.camerakit.CameraView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import recording.ui.QuestionPresenterTest;

/**
 * QuestionFragment shown with an interview in the session, as MainActivity shows it once the camera
 * check is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuestionFragmentTest.ShadowPlayer.class)
public class QuestionFragmentTest {

    /** The framework's MediaPlayer keeps its playback parameters natively; this keeps them here. */
    @Implements(MediaPlayer.class)
    public static class ShadowPlayer extends ShadowMediaPlayer {
        /**
         * Starts as default parameters, so a read before any write returns an object and never
         * null.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /**
     * Port 1 on loopback; the address serves only as a key into ShadowMediaPlayer's media table,
     * so nothing is fetched from it.
     */
    private static final String VOICE = "http://127.0.0.1:1/q1-en.mp3";

    /**
     * Holds one entry per InterviewFinishedEvent, its visible flag, in the order the events are
     * posted.
     */
    private final List<Boolean> finished = new ArrayList<>();
    private AppCompatActivity activity;
    private QuestionFragment fragment;

    @Subscribe
    public void onEvent(InterviewFinishedEvent event) {
        finished.add(event.visible);
    }

    @Before
    public void setUp() {
        // Registering here and unregistering in tearDown keeps this test instance from receiving
        // events after its test ends.
        EventBus.getDefault().register(this);
        // A device without a camera: the recording screen opens but its camera never does.
        CameraView.setInstalledFacings();
        // VOICE gets a 2000 ms duration and no preparation delay, so preparing it succeeds without
        // any data behind the address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Both facings are restored, because the no-camera setting would otherwise carry over to
        // later tests.
        CameraView.setInstalledFacings(CameraView.FACING_BACK, CameraView.FACING_FRONT);
        // The session is shared across tests, so both the interview and the current question are
        // cleared.
        AppSession.shared().setInterview(null);
        AppSession.shared().setQuestion(null);
    }

    /**
     * Wraps QuestionPresenterTest's question with a male English voice at VOICE, an empty female
     * list, and can_skip written as 1 or 0.
     */
    private static JSONObject question(int sn, String type, boolean canSkip, boolean isFinal) throws JSONException {
        JSONObject tts = new JSONObject().put("male", sample("en", VOICE)).put("female", new JSONArray());
        return QuestionPresenterTest.question(sn, type, isFinal, tts).put("can_skip", canSkip ? 1 : 0);
    }

    /**
     * Builds a plain record question, never final, whose male English voice is at the given
     * address, so each question can get its own player outcome.
     */
    private static JSONObject voiced(int sn, String voice) throws JSONException {
        JSONObject tts = new JSONObject().put("male", sample("en", voice)).put("female", new JSONArray());
        return QuestionPresenterTest.question(sn, "record", false, tts);
    }

    /**
     * Locale "en" and gender Male are set so that the fragment picks the male English sample of
     * each question.
     */
    private void show(JSONObject... questions) throws JSONException {
        AppSession.shared().setInterview(interview(questions));
        AppSession.shared().setLocale("en");
        AppSession.shared().setGender(Gender.Male);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = QuestionFragment.Companion.newInstance();
        // commitNow attaches the fragment and creates its view before show returns, and idleFor(0)
        // then runs whatever that posted for the current moment.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "question").commitNow();
        idleFor(0);
    }

    /**
     * Binds afresh on each call, so the result always reflects the fragment's current view.
     */
    private QuestionFragmentBinding views() {
        return QuestionFragmentBinding.bind(fragment.requireView());
    }

    private Fragment child(String tag) {
        return fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    private VideoBinding videoViews() {
        // The video player is a child fragment tagged "VideoFragment"; if there is no such child,
        // or it has no view, this throws instead of returning.
        return VideoBinding.bind(child("VideoFragment").requireView());
    }

    private static int iconOf(android.widget.ImageButton button) {
        // Compares icons by the resource id the drawable was created from, as Robolectric records
        // it.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void questionsAreShownInTurnAndTheLastEndsTheInterview() throws Exception {
        show(question(1, "record", false, false), question(2, "video", true, true));
        QuestionFragmentBinding views = views();
        assertEquals("Dana Reyes", views.hrName.getText().toString());
        assertEquals("Recruiter", views.hrTitle.getText().toString());
        assertEquals("1", views.topicNum.getText().toString());
        assertEquals("Question 1", views.aboutQuestion.getText().toString());
        assertEquals("Note 1", views.contentQuestion.getText().toString());
        // The thinking countdown starts at 30.
        assertEquals("30", views.thinkingBackwards.getText().toString());

        // The question's English male voice is ready 100 ms on, and the play button plays and pauses it.
        assertEquals(View.VISIBLE, views.btnPlay.getVisibility());
        // The clock moves 100 ms first so that the voice is prepared before the play button is
        // clicked.
        idleFor(100);
        views.btnPlay.performClick();
        assertEquals(R.mipmap.pause_icon, iconOf(views.btnPlay));
        views.btnPlay.performClick();
        assertEquals(R.mipmap.play_icon, iconOf(views.btnPlay));

        // Answering opens the recording screen over the question.
        assertTrue(AppSession.shared().isInterviewing());
        // All three check boxes are ticked before the answer button is tapped.
        views.check1.setChecked(true);
        views.check2.setChecked(true);
        views.check3.setChecked(true);
        views.btnAnswer.performClick();
        idleFor(0);
        assertNotNull(child("record"));
        assertEquals(View.VISIBLE, views.fragmentContainer.getVisibility());

        // The answer is done (the steps RecordFragment's finish listener runs): the next question is
        // a video one, played in the same place.
        fragment.onDismissQuestion();
        idleFor(0);
        // Moving on removes the record child fragment.
        assertNull(child("record"));
        assertEquals("2", views.topicNum.getText().toString());
        VideoBinding video = videoViews();
        assertEquals("2", video.numberText.getText().toString());
        assertEquals("Question 2", video.questionText.getText().toString());
        assertEquals("Note 2", video.noteText.getText().toString());
        assertEquals("Dana Reyes", video.nameText.getText().toString());
        assertEquals(View.VISIBLE, video.skipButton.getVisibility());

        // Skipping the last question ends the interview.
        video.skipButton.performClick();
        idleFor(0);
        // Ending the interview stores the after address under after_interview_url in the
        // "hrda_config" preferences, drops the interview from the session and posts one finished
        // event with visible true.
        assertEquals("http://127.0.0.1:1/after", activity.getSharedPreferences("hrda_config", Context.MODE_PRIVATE)
                .getString("after_interview_url", null));
        assertFalse(AppSession.shared().hasInterview());
        assertEquals(List.of(true), finished);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_interview_finish),
                ((TextView) dialog.findViewById(com.afollestad.materialdialogs.R.id.md_text_message)).getText().toString());
    }

    @Test
    public void videoQuestionMovesOnAtItsEndOrAnErrorAndKeepsBackUnlessSkippable() throws Exception {
        // A one-second clip served on the loopback address, then a question with a blank address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The path is relative, so it resolves against the working directory and the test has to
        // run from the module folder.
        byte[] clip = Files.readAllBytes(Paths.get("src/main/assets/video/male_nod.mp4"));
        // Each request gets the whole clip, with its length sent in the headers, so the player
        // receives a complete file.
        server.createContext("/clip.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        server.start();
        try {
            show(question(1, "video", false, false)
                            .put("video_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4"),
                    question(2, "video", true, true).put("video_url", " "));
            VideoBinding video = videoViews();
            assertEquals("1", video.numberText.getText().toString());
            // The first question cannot be skipped: its skip button is invisible and back does not
            // finish the activity.
            assertEquals(View.INVISIBLE, video.skipButton.getVisibility());
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertFalse(activity.isFinishing());

            // Real player threads decode the clip, so the test waits until the question number
            // leaves 1 rather than for a fixed time.
            playUntil(() -> !"1".equals(views().topicNum.getText().toString()));
            assertEquals("2", views().topicNum.getText().toString());
            video = videoViews();
            assertEquals("2", video.numberText.getText().toString());
            assertEquals(View.VISIBLE, video.skipButton.getVisibility());
            // On a skippable question back is passed on and finishes the activity.
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(activity.isFinishing());

            // The player has nothing to play for the second video: a message, and the interview ends.
            playUntil(() -> !finished.isEmpty());
            assertEquals(List.of(true), finished);
            // The failure message is searched for across the whole window's view tree rather than
            // in a known view.
            assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.text_play_failed)));
        } finally {
            // stop(0) shuts the server down at once, and the finally block makes it run even when
            // an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Each question's voice is a new player in place of the last; focus pauses and resumes it, and
     * leaving the screen releases it and gives up the focus asked for.
     */
    @Test
    public void voicePlayerFollowsAudioFocusAndGoesWithTheScreen() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the shadow creates is recorded in order, so the test can reach the
        // players the fragment made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String broken = "http://127.0.0.1:1/q2-en.mp3";
        // Setting this address as a data source throws the IOException, so the second question's
        // voice never opens.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unsupported"));
        show(voiced(1, VOICE), voiced(2, broken), voiced(3, VOICE));
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        // The listener comes from the last focus request the fragment made, and that same request
        // object must be abandoned at the end.
        AudioFocusRequest request = audio.getLastAudioFocusRequest().audioFocusRequest;
        AudioManager.OnAudioFocusChangeListener focus = request.getOnAudioFocusChangeListener();
        // A call before the voice is ready has nothing to pause.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idleFor(100);
        QuestionFragmentBinding views = views();
        // The early loss changed nothing: the icon is still play.
        assertEquals(R.mipmap.play_icon, iconOf(views.btnPlay));
        MediaPlayer first = players.get(0);
        views.btnPlay.performClick();
        assertTrue(first.isPlaying());
        // A transient loss pauses the player and shows play; a later gain resumes it and shows
        // pause.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(first.isPlaying());
        assertEquals(R.mipmap.play_icon, iconOf(views.btnPlay));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(first.isPlaying());
        assertEquals(R.mipmap.pause_icon, iconOf(views.btnPlay));

        // The next voice can't be opened: the first player is released and none takes its place.
        fragment.onDismissQuestion();
        idleFor(100);
        // END is the shadow's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // This tap comes while no player is in place, and the test only needs it not to throw.
        views.btnPlay.performClick();
        fragment.onDismissQuestion();
        idleFor(100);
        // The last player created belongs to the third question; it is prepared and has not been
        // played.
        MediaPlayer last = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(last).getState());

        // Removing the fragment releases its player and abandons the focus request it made.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertSame(request, audio.getLastAbandonedAudioFocusRequest());
    }

    /** Runs the player's threads on the moving clock until the condition holds, at most 50 s. */
    private static void playUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds of 500 ms on the looper clock, 50 s in all. The 20 ms real sleep
        // lets the player's own threads run between rounds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleFor(500);
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly; a view that is neither a match nor a group returns false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
