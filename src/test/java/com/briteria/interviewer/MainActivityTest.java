/*
 * Drives MainActivity under Robolectric through serial entry against two local interview servers.
 * One serves the serials used by the entry, address, error and link tests; the other serves
 * SettingFragmentTest.DATA for full runs through the jobs screen and camera check to the first
 * question. Server answers arrive on other threads, so waitFor idles the main looper and sleeps
 * until a condition holds. Dialog contents are read by walking the latest dialog's view tree for
 * visible texts. Each test picks its server through a system property before starting the
 * activity, and the shared AppSession carries serial and interview state between the app and the
 * assertions.
 */
package com.briteria.interviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.AppConfig;
import app.binding.FragmentSerialinputBinding;
import app.binding.FragmentSettingBinding;
import app.binding.QuestionFragmentBinding;
import app.event.EventBusProvider;
import app.event.InterruptEvent;
import app.interview.Interview;
import app.interview.fragment.SettingFragmentTest;
import app.session.AppSession;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.briteria.kexuemian.R;
import com.flurgle.camerakit.CameraView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import recording.ui.QuestionPresenterTest;

/**
 * MainActivity from its start to the screen after serial verification, against the interview
 * server stand-in (stubs/server) on 127.0.0.1, and back and leaving during an interview.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * An address with no server behind it; the connect-failed test expects requests to it to fail.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:1";

    /**
     * Answers the serials the entry tests send; address is its base URL, set as the default before
     * each test.
     */
    private static ServerProcess server;
    private static String address;
    /** Serves CK3003: no gender step and no voice, so a user goes straight from agree to the camera check. */
    private static ServerProcess plainServer;

    private ActivityController<MainActivity> controller;

    /**
     * Both servers live for the whole class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ServerProcess();
        address = server.address;
        plainServer = ServerProcess.serving(SettingFragmentTest.DATA);
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so later test classes do not inherit this address.
        System.clearProperty(AppConfig.DEFAULT_PROPERTY);
        server.stop();
        plainServer.stop();
    }

    @Before
    public void setUp() {
        // Set before start, so the serial screen shows and uses this address; tests needing
        // another server set the property again before starting.
        System.setProperty(AppConfig.DEFAULT_PROPERTY, address);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // AppSession is shared across tests, so a serial saved by an earlier test would otherwise
        // count as verified here.
        AppSession.shared().saveSerial(null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // CameraView's frame is set on the class, so a picture left by a camera-check run would
        // reach the next test.
        CameraView.setFrame(null);
    }

    private MainActivity start(Intent intent) {
        // setup takes the activity through create, start and resume; the idle then runs work it
        // posted, such as fragment transactions.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper each time
     * so callbacks posted from server threads run; the final assertTrue reports what if the
     * condition never held.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static FragmentSerialinputBinding serialViews(MainActivity activity) {
        return FragmentSerialinputBinding.bind(fragment(activity, "serial").requireView());
    }

    /**
     * The click only starts verification; callers wait for its outcome with waitFor.
     */
    private static void submit(MainActivity activity, String serial) {
        FragmentSerialinputBinding views = serialViews(activity);
        views.inputSerial.setText(serial);
        views.btnSubmit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects visible texts depth first into the given list; it checks only each view's own
     * visibility, not its parents'.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when no dialog exists or the latest one was dismissed, so contains
        // checks fail instead of throwing.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView(), new ArrayList<>());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * A known serial stores its interview; with an extra agreement the agreement screen follows,
     * and survives the activity's recreation.
     */
    @Test
    public void knownSerialWithAgreementOpensTheAgreementScreen() throws Exception {
        MainActivity activity = start(new Intent());
        FragmentSerialinputBinding views = serialViews(activity);
        // The serial screen shows the base URL taken from the property, and the simulated mark
        // stays hidden for it.
        assertEquals(address, views.textHost.getText().toString());
        assertEquals(View.GONE, views.simulated.getVisibility());

        submit(activity, "AB1234");
        // Verification is asynchronous, so this waits until the agreement fragment has been added.
        waitFor("agreement shown", () -> fragment(activity, "extraAgreement") != null);
        assertEquals("Your answers are kept for 90 days.", AppSession.shared().getInterview().getInterview().getExtraAgreement());
        // The used serial is cleared to "", which still counts as a serial.
        assertEquals("", AppSession.shared().getSerialCode());
        assertTrue(AppSession.shared().hasSerial());
        assertNull(fragment(activity, "serial"));

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(controller.get(), "serial"));
    }

    /**
     * The address entered through the URL dialog is saved, shown with the `simulated` mark and used
     * by the verification after it; a serial without an extra agreement opens the jobs screen.
     */
    @Test
    public void changedServerAddressIsUsedForTheNextSerial() throws Exception {
        // Starts on the unreachable address, so a later successful verification can only come from
        // the address typed into the dialog.
        System.setProperty(AppConfig.DEFAULT_PROPERTY, UNREACHABLE);
        MainActivity activity = start(new Intent());
        FragmentSerialinputBinding views = serialViews(activity);
        assertEquals(UNREACHABLE, views.textHost.getText().toString());

        views.textHost.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the current address after the new_address label.
        assertTrue(dialogTexts().contains(string(R.string.new_address) + ": " + UNREACHABLE));
        DialogInputExtKt.getInputField(dialog).setText(address);
        // Positive saves the typed address into AppConfig.config, and the serial screen shows it
        // with the simulated mark.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(address, AppConfig.config.getBaseUrl());
        assertEquals(address, views.textHost.getText().toString());
        assertEquals(View.VISIBLE, views.simulated.getVisibility());

        // A hyphenated serial, which the format test below accepts.
        submit(activity, "CD-5678");
        waitFor("jobs shown", () -> fragment(activity, "jobs") != null);
        assertEquals("One question.", AppSession.shared().getInterview().getInterview().getNotes());
    }

    /** An unknown serial shows the server's message and stays on serial entry. */
    @Test
    public void unknownSerialShowsTheServerMessage() throws Exception {
        MainActivity activity = start(new Intent());
        submit(activity, "ZZ9999");
        // The message text comes from the server's reply and is shown under the invalid-serial
        // title.
        waitFor("message shown", () -> dialogTexts().contains("No interview for serial ZZ9999"));
        assertTrue(dialogTexts().contains(string(R.string.title_serialinvalid)));
        assertNotNull(fragment(activity, "serial"));
        assertNull(fragment(activity, "jobs"));
    }

    /** A server that can't be reached gives the connect-failed dialog. */
    @Test
    public void unreachableServerShowsConnectFailed() throws Exception {
        // Set before start, so the activity uses the address that cannot be reached.
        System.setProperty(AppConfig.DEFAULT_PROPERTY, UNREACHABLE);
        MainActivity activity = start(new Intent());
        submit(activity, "AB-1234");
        waitFor("connect failed shown", () -> dialogTexts().contains(string(R.string.title_connect_failed)));
        assertTrue(dialogTexts().contains(string(R.string.message_connect_failed)));
        assertNotNull(fragment(activity, "serial"));
    }

    /** Two capitals, an optional hyphen and four digits; anything else shows the error tip only. */
    @Test
    public void serialOutOfFormatShowsTheErrorTipAndIsNotSent() {
        // Cases for the format rule: upper-case letters only, exactly four digits, exactly two
        // letters.
        assertTrue(MainActivity.Companion.isValidSerial("AB1234"));
        assertTrue(MainActivity.Companion.isValidSerial("AB-1234"));
        assertFalse(MainActivity.Companion.isValidSerial("ab1234"));
        assertFalse(MainActivity.Companion.isValidSerial("AB12345"));
        assertFalse(MainActivity.Companion.isValidSerial("A-1234"));

        MainActivity activity = start(new Intent());
        // A rejected serial is never sent: no serial is stored and the progress bar stays gone.
        submit(activity, "ab1234");
        FragmentSerialinputBinding views = serialViews(activity);
        assertEquals(View.VISIBLE, views.tipError.getVisibility());
        assertFalse(AppSession.shared().hasSerial());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    /** The /hrda?serial= link fills serial entry; a link with a short query opens it empty. */
    @Test
    public void hrdaLinkFillsTheSerial() {
        // The serial query value is copied into the input without being submitted.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.testserver.example/hrda?serial=CD-5678"));
        MainActivity activity = start(link);
        assertEquals("CD-5678", serialViews(activity).inputSerial.getText().toString());
        // The first activity is torn down here because the next start replaces controller, and
        // tearDown ends only the second.
        controller.pause().stop().destroy();

        // A query without serial= leaves the input empty and stores no serial.
        activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.testserver.example/hrda?id")));
        assertEquals("", serialViews(activity).inputSerial.getText().toString());
        assertFalse(AppSession.shared().hasSerial());
    }

    private static Interview interview() throws Exception {
        // An interview with empty sections and no questions, enough to put AppSession into an
        // answering state without a server.
        return new Interview(new JSONObject("{\"hr\":{},\"interview\":{},\"company\":{},\"question\":[]}"));
    }

    /** Back during an interview: with a serial the quit dialog opens; without one back is ignored. */
    @Test
    public void backDuringAnInterviewAsksToQuitOnlyWithASerial() throws Exception {
        MainActivity activity = start(new Intent());
        AppSession.shared().setInterview(interview());
        // Marks an answer as started, the state in which back is treated as happening during an
        // interview.
        AppSession.shared().startAnswer();

        AppSession.shared().saveSerial("AB1234");
        activity.onBackPressed();
        assertTrue(dialogTexts().contains(string(R.string.message_quit_self_test)));
        ShadowDialog.getLatestDialog().dismiss();

        // With no serial, back neither shows a dialog nor finishes the activity.
        AppSession.shared().saveSerial(null);
        activity.onBackPressed();
        assertTrue(dialogTexts().isEmpty());
        assertFalse(activity.isFinishing());

        // With the question cleared, back finishes the activity as usual.
        AppSession.shared().setQuestion(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static boolean shown(MainActivity activity, String tag) {
        Fragment shown = fragment(activity, tag);
        return shown != null && shown.isResumed();
    }

    private static boolean noDialogShown() {
        // True when none of the dialogs shown so far is still showing, so dismissed ones do not
        // count.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** A user verifies CK3003, agrees on the job screen, passes the camera check and is on its record question. */
    private MainActivity openTheFirstQuestion() throws Exception {
        // Points this run at the server that serves CK3003 before the activity reads its address.
        System.setProperty(AppConfig.DEFAULT_PROPERTY, plainServer.address);
        MainActivity activity = start(new Intent());
        submit(activity, "CK3003");
        waitFor("jobs shown", () -> shown(activity, "jobs"));
        View jobs = fragment(activity, "jobs").requireView();
        // The name goes straight into AppSession before agree is clicked.
        AppSession.shared().setName("jo@example.com");
        ((CheckBox) jobs.findViewById(R.id.checkbox)).setChecked(true);
        jobs.findViewById(R.id.btn_agree).performClick();
        waitFor("camera check shown", () -> shown(activity, "setting"));
        FragmentSettingBinding check = FragmentSettingBinding.bind(fragment(activity, "setting").requireView());
        // A frame whose face exactly fills the largest box the check accepts, so the check passes.
        CameraView.setFrame(SettingFragmentTest.frame(check, SettingFragmentTest.acceptedBox(check)));
        // The check looks again a second after finding no picture.
        QuestionPresenterTest.idleFor(1000);
        // The confirm button is enabled only once the check has accepted the face.
        assertTrue(check.btnSetting.isEnabled());
        check.btnSetting.performClick();
        waitFor("question shown", () -> shown(activity, "question"));
        return activity;
    }

    /**
     * Ticks the question's three checkboxes and starts the answer. It then waits until the record
     * screen exists and its camera is recording.
     */
    private static void answer(MainActivity activity) throws InterruptedException {
        QuestionFragmentBinding question = QuestionFragmentBinding.bind(fragment(activity, "question").requireView());
        question.check1.setChecked(true);
        question.check2.setChecked(true);
        question.check3.setChecked(true);
        question.btnAnswer.performClick();
        waitFor("record screen shown", () -> recordScreen(activity) != null);
        // The camera opens and, half a second on, records.
        QuestionPresenterTest.idleFor(1000);
        assertTrue(((CameraView) recordScreen(activity).requireView().findViewById(R.id.camera)).isRecording());
    }

    private static Fragment recordScreen(MainActivity activity) {
        // The record screen is a child of the question fragment, so it is found through that
        // fragment's child manager, not the activity's.
        return fragment(activity, "question").getChildFragmentManager().findFragmentByTag("record");
    }

    private static void press(WhichButton which) {
        // Clicks a button on the latest MaterialDialog, then runs what the click posted.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back on a verified serial's question asks to quit, while thinking and while recording: No stays, Yes goes to serial entry. */
    @Test
    public void backOnAQuestionAsksToQuitNoStaysYesGoesToSerialEntry() throws Exception {
        MainActivity activity = openTheFirstQuestion();
        activity.onBackPressed();
        assertTrue(dialogTexts().contains(string(R.string.message_quit_self_test)));
        // Negative dismisses the quit dialog and leaves the question and the interview running.
        press(WhichButton.NEGATIVE);
        assertTrue(noDialogShown());
        assertTrue(shown(activity, "question"));
        assertTrue(AppSession.shared().isInterviewing());

        // Asks again, now while recording; Positive ends the interview and returns to serial
        // entry.
        answer(activity);
        activity.onBackPressed();
        assertTrue(dialogTexts().contains(string(R.string.message_quit_self_test)));
        press(WhichButton.POSITIVE);
        waitFor("serial entry shown", () -> shown(activity, "serial"));
        assertNull(fragment(activity, "question"));
        assertTrue(noDialogShown());
    }

    /** Leaving the app while recording ends the answer; back in the app, serial entry has no dialog over it. */
    @Test
    public void leavingWhileRecordingComesBackToSerialEntryWithNoDialog() throws Exception {
        MainActivity activity = openTheFirstQuestion();
        answer(activity);
        // userLeaving raises the leave hint before pause and stop, as pressing home would; restart
        // and resume bring the same activity back.
        controller.userLeaving().pause().stop();
        controller.restart().resume();
        waitFor("serial entry shown", () -> shown(activity, "serial"));
        assertNull(fragment(activity, "question"));
        assertTrue(noDialogShown());
        // The answer ended by leaving leaves the session finished.
        assertTrue(AppSession.shared().isFinished());
    }

    /** Counts the events the leave flow delivers to the question and recording screens' buses. */
    public static class Screens {
        /**
         * focus counts events delivered on the EventBusProvider bus and interrupts those on the
         * InterruptEvent bus; the test reads both fields directly.
         */
        int focus;
        int interrupts;

        /**
         * EventBus dispatches by parameter type, so each overload receives only its own event
         * class.
         */
        @Subscribe
        public void onEvent(EventBusProvider event) {
            focus++;
        }

        @Subscribe
        public void onEvent(InterruptEvent event) {
            interrupts++;
        }
    }

    /** Leaving the app while a question is answered interrupts it once; leaving again does not. */
    @Test
    public void leavingWhileRecordingInterruptsTheAnswer() throws Exception {
        start(new Intent());
        AppSession.shared().setInterview(interview());
        // A visible question with an answer started is the state in which leaving interrupts.
        AppSession.shared().setQuestionVisible(true);
        AppSession.shared().startAnswer();
        Screens screens = new Screens();
        // Registered on both buses and unregistered in finally, since the buses are shared
        // instances that outlast this test.
        EventBusProvider.getInstance().register(screens);
        InterruptEvent.getInstance().register(screens);
        try {
            // The first leave delivers one focus event and one interrupt.
            controller.userLeaving();
            assertEquals(1, screens.focus);
            assertEquals(1, screens.interrupts);

            // A second leave delivers nothing more, so both counts stay at one.
            controller.userLeaving();
            assertEquals(1, screens.focus);
            assertEquals(1, screens.interrupts);
        } finally {
            EventBusProvider.getInstance().unregister(screens);
            InterruptEvent.getInstance().unregister(screens);
        }
    }
}
