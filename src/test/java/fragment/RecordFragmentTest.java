package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.binding.FragmentRecordNormalBinding;
import app.binding.QuestionFragmentBinding;
import app.binding.RecordFullFragmentBinding;
import app.event.UploadProgressEvent;
import app.interview.Gender;
import app.interview.Interview;
import app.interview.fragment.QuestionFragment;
import app.session.AppSession;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.briteria.interviewer.ServerProcess;
import com.briteria.interviewer.request.RecordUploadIntentService;
import com.briteria.interviewer.response.item.QuestionItem;
import com.briteria.kexuemian.R;
import com.flurgle.camerakit.CameraView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import recording.ui.QuestionPresenterTest;
import recording.ui.RecordLayoutViews;
import util.AppSettings;

/**
 * RecordFragment hosted as QuestionFragment hosts it (added to a container with its finish
 * listener), with the camera stand-in and the interview server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    /**
     * The application context, used for string lookups and for the views wrapper.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Finish-listener callbacks in the order they arrive, as "closed" or "finished".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * One server process serves the whole class. It is started once before all tests and stopped
     * after them.
     */
    private static ServerProcess server;
    /**
     * Replaced on every show() call and on each round of the skip loop, so it always wraps the
     * latest record layout.
     */
    private RecordLayoutViews views;

    @Before
    public void setUp() {
        RecordUploadIntentService.waitingIntentCount = 0;
        CameraView.setInstalledFacings(CameraView.FACING_BACK, CameraView.FACING_FRONT);
        CameraView.setFrame(null);
        CameraView.setMicLevel(0);
        AppSession.shared().setGender(null);
        AppSession.shared().setName(null);
    }

    @After
    public void tearDown() {
        // speak() pins Joda's clock, and the first test sets camera facing 0. Both are restored
        // after every test.
        DateTimeUtils.setCurrentMillisSystem();
        AppSettings.getInstance().setCameraFacing(1);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ServerProcess();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The extra members are spliced in raw after a comma, so the extra text must be valid JSON
     * members with no leading comma. The sn is always 3, which is why the topic number reads "3".
     */
    private static QuestionItem question(String uploadUrl, String more) throws Exception {
        return new QuestionItem(new JSONObject("{\"sn\": 3, \"type\": \"record\", \"question\": \"Why this job?\","
                + " \"upload_url\": \"" + uploadUrl + "\", " + more + "}"));
    }

    /**
     * Hosts the fragment the way QuestionFragment does, with a tag, the back stack and a listener
     * whose onFinished pops the stack. idleFor(0) runs the pending commit without moving the
     * clock. The binding then follows showAvatarFullscreen.
     */
    private void show(QuestionItem q) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        RecordFragment fragment = RecordFragment.Companion.newInstance(q);
        fragment.setFinishListener(new RecordFragment.FinishListener() {
            @Override
            public void onRecordClosed() {
                calls.add("closed");
            }

            @Override
            public void onFinished() {
                calls.add("finished");
                manager.popBackStack();
            }
        });
        manager.beginTransaction().add(android.R.id.content, fragment, fragment.getFragmentTag())
                .addToBackStack(fragment.getFragmentTag()).commit();
        idleFor(0);
        View root = fragment.requireView();
        views = new RecordLayoutViews(context, q.getShowAvatarFullscreen()
                ? RecordFullFragmentBinding.bind(root) : FragmentRecordNormalBinding.bind(root));
    }

    /**
     * Advances the paused main looper's clock and runs every task that falls due within that time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, with time passing, until done holds (uploads end on other threads). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds, about 5 s of looper time plus about 5 s of real sleep. The
        // final assert then fails with "condition reached" if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idleFor(10);
            Thread.sleep(10);
        }
        assertTrue("condition reached", done.getAsBoolean());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void recordingFollowsTheQuestionUntilTheRecordButtonStopsIt() throws Exception {
        AppSettings.getInstance().setCameraFacing(0);
        CameraView.setMicLevel(42);
        QuestionItem q = question(server.address + "/api/upload/R1/3",
                "\"answer_sec\": 20, \"min_answer_sec\": 2, \"show_wave\": 1, \"show_db_value\": 1");
        show(q);
        assertEquals("3", text(views.getTopicNumber()));
        assertEquals("Why this job?", text(views.getAboutQuestion()));
        assertEquals(CameraView.FACING_BACK, views.getCamera().getFacing());
        assertEquals(View.VISIBLE, views.getVolumeText().getVisibility());
        // The record button starts out disabled, before the minimum answer time has passed.
        assertFalse(views.getRecordButton().isEnabled());

        // The timer starts when the camera opens; half a second later the camera records.
        idleFor(500);
        assertTrue(views.getCamera().isRecording());
        assertEquals(View.VISIBLE, views.getVisualizerView().getVisibility());
        // The full answer_sec of 20 is shown as "00:20".
        assertEquals("00:20", text(views.getLeftTime()));
        idleFor(1000);
        assertEquals(42, views.getVolumeBar().getProgress());
        assertEquals("42", text(views.getVolumeText()));
        assertFalse(views.getRecordButtonText().isEnabled());

        // Two seconds answered: the minimum is reached and both buttons unlock.
        idleFor(2100);
        assertEquals("00:18", text(views.getLeftTime()));
        assertTrue(views.getRecordButton().isEnabled());
        assertTrue(views.getRecordButtonText().isEnabled());

        // Stopping is not instant: the camera still records right after the click and stops only
        // 1.5 s later, leaving a non-empty file on the question.
        views.getRecordButton().performClick();
        assertTrue(views.getCamera().isRecording());
        idleFor(1500);
        assertFalse(views.getCamera().isRecording());
        assertNotNull(q.getRecordFile());
        assertTrue(q.getRecordFile().length() > 0);
        // "finished" arrives only once the upload to R1/3 has gone through on another thread,
        // hence the polling.
        idleUntil(() -> calls.contains("finished"));
    }

    @Test
    public void answerIsUploadedWithItsFaceDataAndTheNextQuestionFollows() throws Exception {
        // These session values are expected to reach the upload's form fields as avatar_gender and
        // email.
        AppSession.shared().setGender(Gender.Female);
        AppSession.shared().setName("ann@example.com");
        // A grey picture with a darker square in it: the detector's one face.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        // The dark square covers x 16 to 39 and y 20 to 39, a block of 24 by 20 pixels.
        for (int y = 20; y < 40; y++) {
            for (int x = 16; x < 40; x++) {
                picture.setPixel(x, y, 0xFF402010);
            }
        }
        CameraView.setFrame(picture);
        QuestionItem q = question(server.address + "/api/upload/R2/3",
                "\"answer_sec\": 2, \"min_answer_sec\": 1, \"face_detection\": 1");
        show(q);
        idleUntil(() -> views.getCamera().isRecording());
        // The timer runs out by itself; the recording stops 1.5 s after.
        idleFor(4000);
        idleUntil(() -> calls.contains("finished"));
        // One more second shows that no second callback and no "closed" follows the single
        // "finished".
        idleFor(1000);
        assertEquals(List.of("finished"), calls);
        assertTrue(q.isRecordUploaded());
        // The upload happened in the fragment itself, so no background upload is left counted.
        assertEquals(0, RecordUploadIntentService.waitingIntentCount);
        // The server stores each upload under its URL path after /api/upload/. That directory
        // holds the video under its own file name and a fields.txt with one name=value line per
        // form field.
        Path dir = server.uploads.toPath().resolve("R2/3");
        assertTrue(Files.readAllBytes(dir.resolve(q.getRecordFile().getName())).length > 0);
        String fields = new String(Files.readAllBytes(dir.resolve("fields.txt")), StandardCharsets.UTF_8);
        assertTrue(fields, fields.contains("avatar_gender=Female\n"));
        assertTrue(fields, fields.contains("email=ann@example.com\n"));
        assertTrue(fields, fields.contains("face=[{\"timestamp\""));
    }

    @Test
    public void backgroundServiceUploadsTheAnswerTakesItOffTheCountAndSavesIt() throws Exception {
        QuestionItem q = question(server.address + "/api/upload/R3/3", "\"answer_sec\": 20");
        // The session interview holds one question with the same sn of 3. The service records the
        // result there, and the test reads it back at index 0.
        AppSession.shared().setInterview(new Interview(new JSONObject("{\"hr\": {}, \"company\": {}, \"interview\": {},"
                + " \"question\": [" + new JSONObject("{\"sn\": 3, \"question\": \"Why this job?\"}") + "]}")));
        File video = File.createTempFile("answer", ".mp4");
        // An eight-byte file, so the size check on the server side can be exact.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        q.setFile(video);
        // The count is set to 1 to stand for the one queued intent. Reaching 0 is the sign that
        // the service has handled it.
        RecordUploadIntentService.waitingIntentCount = 1;

        // Under Robolectric, starting the service only records the intent. The service is then
        // built and its command run by hand with that same intent.
        RecordUploadIntentService.startActionUpload(context, q);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(RecordUploadIntentService.class, intent).create().startCommand(0, 1);
        idleUntil(() -> RecordUploadIntentService.waitingIntentCount == 0);

        QuestionItem saved = AppSession.shared().getInterview().getQuestions().get(0);
        assertTrue(saved.isRecordUploaded());
        assertEquals(video.getName(), saved.getRecordFile().getName());
        assertEquals(8, Files.size(server.uploads.toPath().resolve("R3/3").resolve(video.getName())));
    }

    /** Retries follow at once; the third recorded failure asks, and finish hands the answer on. */
    @Test
    public void thirdFailedUploadOffersRetryOrFinish() throws Exception {
        // Uploads to this URL fail, which is what drives the failure count up.
        QuestionItem q = question("http://127.0.0.1:1/api/upload/R4/3",
                "\"answer_sec\": 1, \"min_answer_sec\": 1");
        show(q);
        idleUntil(() -> q.getUpdateFailedTimes() >= 3);
        // An extra second after the third failure shows that no fourth attempt follows while the
        // dialog is showing.
        idleFor(1000);
        assertEquals(3, q.getUpdateFailedTimes());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is showing, the counter reads 1 and no finish callback has come yet.
        assertEquals(1, RecordUploadIntentService.waitingIntentCount);
        assertTrue(calls.isEmpty());

        // The negative button is the finish choice. It must report "finished" and hand the answer
        // to RecordUploadIntentService through a started-service intent.
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.NEGATIVE).performClick();
        idleFor(0);
        assertEquals(List.of("finished"), calls);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordUploadIntentService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void uploadProgressShowsCurrentOfTotalAndAnUnsetCurrentAsNothingSent() throws Exception {
        // The fragment picks up UploadProgressEvent posts from the default EventBus. It shows them
        // as "current / total" and makes the progress bar visible.
        show(question("http://127.0.0.1:1/api/upload/R5/3", "\"answer_sec\": 20"));
        UploadProgressEvent event = new UploadProgressEvent();
        event.current = 2048;
        event.total = 8192;
        EventBus.getDefault().post(event);
        assertEquals("2048 / 8192", text(views.getProgressText()));
        assertEquals(View.VISIBLE, views.getProgressBar().getVisibility());

        // current is left unset here and must show as 0.
        UploadProgressEvent unset = new UploadProgressEvent();
        unset.total = 8192;
        EventBus.getDefault().post(unset);
        assertEquals("0 / 8192", text(views.getProgressText()));
        assertEquals(View.VISIBLE, views.getProgressBar().getVisibility());
    }

    /** Skip does nothing on a fixed question; on the question screen a skipped one goes on unsent, the last ends the interview. */
    @Test
    public void skipGoesOnWithoutUploadOnlyWhenTheQuestionAllowsIt() throws Exception {
        // This question carries no skip permission, so the skip view stays invisible and a click
        // on it leaves the camera recording.
        QuestionItem fixed = question("http://127.0.0.1:1/api/upload/R6/3", "\"answer_sec\": 20");
        show(fixed);
        idleFor(1500);
        assertEquals(View.INVISIBLE, views.getSkipView().getVisibility());
        views.getSkipView().performClick();
        idleFor(1000);
        assertTrue(views.getCamera().isRecording());
        views.getCamera().stop();

        String upload = server.address + "/api/upload/R6/";
        // Two record questions, sn 1 and 2, both with upload URLs under R6. Nothing may ever
        // arrive there.
        AppSession.shared().setInterview(QuestionPresenterTest.interview(
                QuestionPresenterTest.question(1, "record", false, null).put("answer_sec", 20).put("upload_url", upload + 1),
                QuestionPresenterTest.question(2, "record", true, null).put("answer_sec", 20).put("upload_url", upload + 2)));
        List<QuestionItem> items = AppSession.shared().getInterview().getQuestions();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        QuestionFragment question = QuestionFragment.Companion.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, question, "question").commitNow();
        QuestionFragmentBinding screen = QuestionFragmentBinding.bind(question.requireView());
        screen.check1.setChecked(true);
        screen.check2.setChecked(true);
        screen.check3.setChecked(true);
        // For each question: the topic number matches its sn, and the answer button opens a child
        // fragment tagged "record" that records. Skipping removes that fragment, stops the camera,
        // leaves no record file and no failed upload, and moves on to the next question.
        for (QuestionItem item : items) {
            assertEquals(String.valueOf(item.sn()), screen.topicNum.getText().toString());
            screen.btnAnswer.performClick();
            idleFor(1500);
            FragmentManager children = question.getChildFragmentManager();
            views = new RecordLayoutViews(context, FragmentRecordNormalBinding.bind(children.findFragmentByTag("record").requireView()));
            assertTrue(views.getCamera().isRecording());
            assertEquals(View.VISIBLE, views.getSkipView().getVisibility());
            views.getSkipView().performClick();
            idleFor(1000);
            assertNull(children.findFragmentByTag("record"));
            assertFalse(views.getCamera().isRecording());
            assertNull(item.getRecordFile());
            assertEquals(0, item.getUpdateFailedTimes());
        }
        // After the last question is skipped, the interview counts as successful with nothing
        // queued. The missing R6 directory on the server proves that no upload was sent.
        assertTrue(AppSession.shared().isSuccessful());
        assertEquals(0, RecordUploadIntentService.waitingIntentCount);
        assertFalse(Files.exists(server.uploads.toPath().resolve("R6")));
    }

    /** The normal layout fills the screen with the camera, the full one with the interviewer; neither avatar shows player controls. */
    @Test
    public void fullscreenAvatarFlagPicksTheLayout() throws Exception {
        show(question("http://127.0.0.1:1/api/upload/R7/3", "\"answer_sec\": 20"));
        // Normal layout: the camera is full width and the avatar has a fixed positive width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, views.getCamera().getLayoutParams().width);
        assertTrue(views.getVideoView().getLayoutParams().width > 0);
        assertFalse(views.getVideoView().getUseController());

        // A second show() builds a new activity and rebinds views to the fullscreen layout, so the
        // camera and avatar widths swap.
        show(question("http://127.0.0.1:1/api/upload/R7/3", "\"answer_sec\": 20, \"show_avatar_fullscreen\": 1"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, views.getVideoView().getLayoutParams().width);
        assertTrue(views.getCamera().getLayoutParams().width > 0);
        assertFalse(views.getVideoView().getUseController());
        assertEquals("3", text(views.getTopicNumber()));
    }

    /** 100 ms of speech at level or level + 1 by turns (a steady reading counts as fading). */
    private void speak(int level) throws InterruptedException {
        // The level goes up by one on odd 100 ms ticks. Starting from the pinned instant, whose
        // count of 100 ms ticks is even, level 6 reads 6, 7, 6, 7 across successive calls. Each
        // call then moves Joda's clock and the looper forward by the same 100 ms.
        CameraView.setMicLevel(level + (int) (DateTimeUtils.currentTimeMillis() / 100 % 2));
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 100);
        idleFor(100);
        Thread.sleep(2);
    }

    private void speakUntilHint(int level, int... hints) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int hint : hints) {
            texts.add(context.getString(hint));
        }
        // Up to 100 rounds, or 10 s of both clocks, at the given level until the hint shows any
        // one of the given strings. Any listed variant is accepted.
        for (int i = 0; i < 100 && !texts.contains(text(views.getViewHint())); i++) {
            speak(level);
        }
        assertTrue(text(views.getViewHint()), texts.contains(text(views.getViewHint())));
        assertEquals(View.VISIBLE, views.getViewHint().getVisibility());
    }

    /** Thresholds tx 5, tz 10, ty 30 (defaults); each condition held for 2 s. */
    @Test
    public void coachingHintsFollowTheVolumeAndTheTimeLeft() throws Exception {
        // Joda's clock is pinned at a fixed instant, so the fragment's time-based hint checks move
        // only when speak() steps the clock.
        DateTimeUtils.setCurrentMillisFixed(1_700_000_000_000L);
        // A 43 s answer with each condition's hold time set to 2 s. The hints are then expected in
        // this order: just entered, too quiet, too fast, pause within the first 20 s, and finally
        // the last 30 s.
        show(question("http://127.0.0.1:1/api/upload/R8/3", "\"answer_sec\": 43, \"show_avatar_dialogue\": 1,"
                + " \"ts_small\": 2, \"ts_fast\": 2, \"ts_pause\": 2"));
        speakUntilHint(6, R.string.msg_just_entered_01, R.string.msg_just_entered_02);
        speakUntilHint(6, R.string.msg_too_quiet_01, R.string.msg_too_quiet_02, R.string.msg_too_quiet_03);
        speakUntilHint(15, R.string.msg_too_fast_01, R.string.msg_too_fast_02);
        speakUntilHint(0, R.string.msg_first_20_secs_pause_01, R.string.msg_first_20_secs_pause_02);
        speakUntilHint(0, R.string.msg_last_30_secs_01, R.string.msg_last_30_secs_02);
    }
}
