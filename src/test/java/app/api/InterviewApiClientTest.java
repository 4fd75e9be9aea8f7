/*
 * Exercises InterviewApiClient, VersionInfo, DebugLog.needsUpgrade and MainActivity's start
 * against a local server process. The server is started once for the class from the data file with
 * its Android version raised. Each test points the client at the server through the AppConfig
 * system property. Client calls return Tasks, and await keeps the main looper running until they
 * complete.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import app.dialog.DebugLog;
import app.interview.Interview;
import app.interview.InterviewResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.briteria.interviewer.MainActivity;
import com.briteria.interviewer.ServerProcess;
import com.briteria.interviewer.response.item.QuestionItem;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import model.VersionInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's calls to the interview server, against the stand-in in stubs/server started on
 * 127.0.0.1 with a free port. Its data file is the shipped one, with the latest version 1.4.2.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewApiClientTest {

    private static ServerProcess server;
    private static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/interviews.json")), StandardCharsets.UTF_8);
        // Only the exact text "android": "1.0.0" is replaced; if the file writes it any other way,
        // the version stays 1.0.0 and the tests that expect a newer version fail.
        server = ServerProcess.serving(json.replace("\"android\": \"1.0.0\"", "\"android\": \"1.4.2\""));
        address = server.address;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Set before every test, because one test overrides it with an address that does not
        // answer.
        System.setProperty(AppConfig.DEFAULT_PROPERTY, address);
    }

    /** Runs the main looper (where the client's listeners run) until the task completes. */
    private static <T> Task<T> await(Task<T> task) throws InterruptedException {
        // At most 500 rounds of idling plus a 20 ms sleep, about ten seconds; the sleep gives the
        // network work off the main thread time to finish.
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("task completed", task.isComplete());
        return task;
    }

    @Test
    public void needsUpgradeComparesEachNumberInTurn() {
        // The cases show that numbers are compared one by one and not as text: 10 beats 9 although
        // "1.10.0" sorts before "1.9.9" as text, a shorter but equal version is not newer, and 0
        // against 1 decides the result before 12 against 0 is looked at.
        assertTrue(DebugLog.INSTANCE.needsUpgrade("1.4.2", "1.0.0"));
        assertTrue(DebugLog.INSTANCE.needsUpgrade("1.10.0", "1.9.9"));
        assertFalse(DebugLog.INSTANCE.needsUpgrade("1.0", "1.0.0"));
        assertFalse(DebugLog.INSTANCE.needsUpgrade("0.9.12", "1.0.0"));
    }

    @Test
    public void versionInfoIsValidOnlyForDottedNumbers() throws Exception {
        // The status field makes no difference. "v2" fails on the letter, "2." fails because every
        // dot must be followed by digits, and an answer with no version never matches.
        assertTrue(new VersionInfo(new JSONObject("{\"status\":true,\"version\":\"2.0.13\"}")).isValid());
        assertFalse(new VersionInfo(new JSONObject("{\"version\":\"v2\"}")).isValid());
        assertFalse(new VersionInfo(new JSONObject("{\"version\":\"2.\"}")).isValid());
        assertFalse(new VersionInfo(new JSONObject("{\"status\":false,\"msg\":\"No version\"}")).isValid());
    }

    /** At MainActivity's start a newer version shows the new-version dialog, whose upgrade opens the download page. */
    @Test
    public void newerVersionAtStartOffersTheDownloadPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = null;
        // Polls until any dialog is shown, for up to about ten seconds, because the version check
        // completes asynchronously.
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }
        // The positive button is the dialog's upgrade action, so the next activity started must be
        // a view intent for the download page.
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://downloads.example/app", browser.getDataString());
    }

    /** A failed answer counts as 1.0.0; the address saved afterwards is used by the next call. */
    @Test
    public void versionFallsBackWhenUnreachableAndFollowsTheSavedAddress() throws Exception {
        // Nothing answers on this address, so both calls below fail.
        System.setProperty(AppConfig.DEFAULT_PROPERTY, "http://127.0.0.1:1");
        assertEquals("1.0.0", await(InterviewApiClient.Companion.getInstance().getVersion()).getResult());
        Task<InterviewResult> failed = await(InterviewApiClient.Companion.getInstance().fetchSerialCodeInfo("AB1234"));
        // The connection failure does not surface as a plain java.lang.Exception.
        assertFalse(failed.getException().toString().startsWith("java.lang.Exception:"));

        // The system property still names the address that does not answer, so the 1.4.2 below
        // shows that the saved base URL takes precedence on the next call.
        AppConfig.config.setBaseUrl(address);
        assertTrue(AppConfig.config.isSimulated());
        assertEquals("1.4.2", await(InterviewApiClient.Companion.getInstance().getVersion()).getResult());
    }

    /**
     * The server accepts the request only when `_a` is the MD5 of serial#1.0.0#locale; the
     * interview's questions come as an array here.
     */
    @Test
    public void knownSerialIsSignedAndGivesItsInterview() throws Exception {
        Task<InterviewResult> task = await(InterviewApiClient.Companion.getInstance().fetchSerialCodeInfo("AB1234"));
        // If the task failed, its exception becomes the assertion message.
        assertTrue(String.valueOf(task.getException()), task.isSuccessful());
        InterviewResult result = task.getResult();
        assertTrue(result.isSuccess());
        Interview interview = result.getInterview();
        assertEquals("Your answers are kept for 90 days.", interview.getInterview().getExtraAgreement());
        // The relative logo path comes back joined to the server address.
        assertEquals(address + "/media/nwl.png", interview.getCompany().getLogo());
        List<QuestionItem> questions = interview.getQuestions();
        assertEquals(2, questions.size());
        QuestionItem answer = questions.get(1);
        assertEquals(address + "/api/upload/AB1234/2", answer.getUploadUrl());
        assertTrue(answer.getFaceDetection() && answer.getShowAvatarFullscreen() && answer.isFinal());
        assertEquals(6, answer.getTSSmall());
        assertEquals(4.5f, answer.getTX(), 0f);
        assertEquals(1, answer.getTtsData().getFemale().size());
    }

    @Test
    public void loneQuestionObjectGivesOneQuestion() throws Exception {
        Task<InterviewResult> task = await(InterviewApiClient.Companion.getInstance().fetchSerialCodeInfo("CD-5678"));
        Interview interview = task.getResult().getInterview();
        // This interview has no extra agreement, so the getter returns null and not text.
        assertNull(interview.getInterview().getExtraAgreement());
        assertEquals(1, interview.getQuestions().size());
        QuestionItem question = interview.getQuestions().get(0);
        assertEquals("Why would you like to work with us?", question.getQuestion());
        assertTrue(question.canSkip());
        // A question with no female samples gives an empty list, not null.
        assertTrue(question.getTtsData().getFemale().isEmpty());
    }

    /** An unknown serial fails with the server's own message, as MainActivity shows it. */
    @Test
    public void unknownSerialFailsWithTheServerMessage() throws Exception {
        Task<InterviewResult> task = await(InterviewApiClient.Companion.getInstance().fetchSerialCodeInfo("ZZ0000"));
        assertFalse(task.isSuccessful());
        assertEquals("No interview for serial ZZ0000", task.getException().toString().substring(21));
    }
}
