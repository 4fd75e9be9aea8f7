/*
 * Walks through MainActivity's screens from serial entry onward, against a local server process
 * that serves DATA. The tests type a serial, click the views that are shown and make assertions on
 * screens found by fragment tag, on dialogs and on AppSession. EA1001 passes through the extra
 * agreement and the manual gender choice, while RG2002 goes straight to the job screen with a
 * random gender. Each test builds a new activity, and the server runs once for the whole class.
 */
package app.interview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.api.AppConfig;
import app.interview.Gender;
import app.session.AppSession;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.briteria.interviewer.MainActivity;
import com.briteria.interviewer.ServerProcess;
import com.briteria.kexuemian.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The extra agreement, the job screen and the self-test reminder, reached from MainActivity by
 * entering a serial that the interview server stand-in (stubs/server, on 127.0.0.1) answers.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsFragmentTest {
    /** EA1001: agreement, manual gender, female samples; RG2002: random gender, none. */
    private static final String DATA = """
        {"versions": {"android": "1.0.0"}, "interviews": {
          "EA1001": {"hr": {"name": "Dana Reyes", "title": "Recruiter", "avatar": "/media/hr.png"},
            "company": {"logo": "http://127.0.0.1:1/nw.png"},
            "interview": {"notes": "Be brief.", "extra_agreement": "Kept 90 days.", "avatar_manual_gender": "1"},
            "question": [{"sn": 1, "tts_data": {"male": [], "female": [{"url": "/f.mp3"}]}}]},
          "RG2002": {"hr": {}, "company": {"logo": "/bb.png"}, "interview": {"avatar_random_gender": "1"},
            "question": {"sn": 1, "tts_data": {"male": [], "female": []}}}}}
        """;

    /**
     * Started once for the class, so every test reads the same DATA.
     */
    private static ServerProcess server;
    private static String address;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerProcess.serving(DATA);
        address = server.address;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        // Points the client at this class's server before the activity starts and asks for
        // anything.
        System.setProperty(AppConfig.DEFAULT_PROPERTY, address);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Camera and microphone are granted before a fresh activity is built for each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the screen under tag is shown. */
    private static Fragment await(FragmentManager manager, String tag) throws InterruptedException {
        // Up to 300 rounds with a 20 ms sleep, about six seconds. A screen counts only once its
        // view exists and it is resumed, so that clicks reach a live screen.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment.getView() != null && fragment.isResumed()) {
                return fragment;
            }
            Thread.sleep(20);
        }
        fail("screen " + tag + " not shown");
        // fail throws, so this return is never reached; it exists only for the compiler.
        return null;
    }

    /**
     * Types serial into the serial entry screen, submits it and waits until the screen tagged tag
     * is shown.
     */
    private View open(String serial, String tag) throws InterruptedException {
        View serialView = await(activity.getSupportFragmentManager(), "serial").requireView();
        ((EditText) serialView.findViewById(R.id.input_serial)).setText(serial);
        serialView.findViewById(R.id.btn_submit).performClick();
        return await(activity.getSupportFragmentManager(), tag).requireView();
    }

    private static Dialog shownDialog() {
        // Idling first lets a dialog posted by the last click be shown before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int imageOf(Dialog dialog) {
        // The resource id the confirm button's picture was created from tells which avatar it
        // shows.
        return shadowOf(((ImageButton) dialog.findViewById(R.id.imgConfirm)).getDrawable()).getCreatedFromResId();
    }

    private static void enterName(String name) {
        MaterialDialog dialog = (MaterialDialog) shownDialog();
        // The message check makes sure this is the name dialog before anything is typed into it.
        assertTrue(ScreenViews.texts(dialog).contains(dialog.getContext().getString(R.string.message_input_email)));
        DialogInputExtKt.getInputField(dialog).setText(name);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // Idling lets whatever the positive click posts, such as the next dialog or screen, happen
        // before the caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment jobs() {
        // Null while the job screen has not been added, as happens after the agreement is
        // declined.
        return activity.getSupportFragmentManager().findFragmentByTag("jobs");
    }

    @Test
    public void extraAgreementShowsItsTextNoGoesBackToSerialEntryYesToTheJobScreen() throws Exception {
        // EA1001 has an extra agreement, so that screen is shown before the job screen.
        View agreement = open("EA1001", "extraAgreement");
        assertEquals("Kept 90 days.", ((TextView) agreement.findViewById(R.id.content_message)).getText().toString());
        agreement.findViewById(R.id.btn_no).performClick();
        await(activity.getSupportFragmentManager(), "serial");
        // Declining leads back to serial entry, and the job screen is never added.
        assertNull(jobs());

        // The same serial shows the agreement again, and accepting it opens the job screen.
        open("EA1001", "extraAgreement").findViewById(R.id.btn_yes).performClick();
        await(activity.getSupportFragmentManager(), "jobs");
    }

    /** On a 360 dp wide phone, with text measured as drawn, each policy link is whole on screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jobScreenShowsHrCompanyNotesAndPolicyLinksAndNeedsTheTick() throws Exception {
        open("EA1001", "extraAgreement").findViewById(R.id.btn_yes).performClick();
        View jobs = await(activity.getSupportFragmentManager(), "jobs").requireView();
        assertEquals("Dana Reyes", ((TextView) jobs.findViewById(R.id.hr_name)).getText().toString());
        assertEquals("Recruiter", ((TextView) jobs.findViewById(R.id.hr_title)).getText().toString());
        assertEquals("Be brief.", ((TextView) jobs.findViewById(R.id.job_description)).getText().toString());
        // The relative avatar path is joined to the server address; the full logo address stays.
        assertTrue(((SimpleDraweeView) jobs.findViewById(R.id.avatar)).getController().isSameImageRequest(
                Fresco.newDraweeControllerBuilder().setUri(Uri.parse(address + "/media/hr.png")).build()));
        assertTrue(((SimpleDraweeView) jobs.findViewById(R.id.logo)).getController().isSameImageRequest(
                Fresco.newDraweeControllerBuilder().setUri(Uri.parse("http://127.0.0.1:1/nw.png")).build()));
        // The first question has female voice samples, so the TTS consent row stays.
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.check_agree_tts).getVisibility());

        // Each link is matched to its expected page by index.
        int[] links = {R.id.termofuse, R.id.useregulations, R.id.privacypolicy};
        String[] pages = {"https://portal.example/terms-of-use", "https://portal.example/acceptable-use-policy",
            "https://portal.example/privacy-policy"};
        for (int i = 0; i < links.length; i++) {
            TextView link = jobs.findViewById(links[i]);
            Rect onScreen = new Rect();
            assertTrue(link.getGlobalVisibleRect(onScreen));
            // The visible part of the link equals its full width, so it is not cut off at the
            // screen edge, and a single line means its text did not wrap.
            assertEquals(link.getWidth(), onScreen.width());
            assertEquals(1, link.getLineCount());
            link.performClick();
            Dialog page = shownDialog();
            // Each link opens its page in a dialog, and the first WebView under the dialog's decor
            // view must have loaded the expected page.
            assertEquals(pages[i], shadowOf(ScreenViews.all(page.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
            page.dismiss();
        }

        // Agreeing without the tick only brings up the need-agree message and chooses no gender.
        jobs.findViewById(R.id.btn_agree).performClick();
        assertTrue(ScreenViews.texts(shownDialog()).contains(activity.getString(R.string.message_need_agree_policy)));
        assertNull(AppSession.shared().getAvatarGender());
    }

    /**
     * Manual gender: Alex/Emily, then the confirm dialog of the choice, which stores it; the name
     * is asked for, the reminder shown, and its cancel goes back to serial entry.
     */
    @Test
    public void manualGenderIsStoredOnConfirmAndReminderCancelGoesBackToSerialEntry() throws Exception {
        open("EA1001", "extraAgreement").findViewById(R.id.btn_yes).performClick();
        View jobs = await(activity.getSupportFragmentManager(), "jobs").requireView();
        ((CheckBox) jobs.findViewById(R.id.checkbox)).setChecked(true);
        // With the tick set, agreeing opens the gender choice for this manual-gender interview.
        jobs.findViewById(R.id.btn_agree).performClick();

        Dialog choice = shownDialog();
        choice.findViewById(R.id.imgEmily).performClick();
        // Picking a face closes the choice and opens a separate confirm dialog.
        assertFalse(choice.isShowing());
        Dialog confirm = shownDialog();
        assertEquals(activity.getString(R.string.choose_gender), ((TextView) confirm.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(R.drawable.emily, imageOf(confirm));
        // Nothing is stored until the choice is confirmed.
        assertNull(AppSession.shared().getAvatarGender());

        confirm.findViewById(R.id.imgConfirm).performClick();
        assertEquals(Gender.Female, AppSession.shared().getAvatarGender());
        // The name dialog stores its input as the session's email.
        enterName("jo@example.com");
        assertEquals("jo@example.com", AppSession.shared().getEmail());

        // The reminder is a child screen of the job screen and is shown in its container.
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.fragment_container).getVisibility());
        View remind = await(jobs().getChildFragmentManager(), "RemindSelfTestFragment").requireView();
        // Declining the reminder goes back to serial entry.
        remind.findViewById(R.id.btn_no).performClick();
        await(activity.getSupportFragmentManager(), "serial");
    }

    /**
     * Random gender: RandomSource's pick is stored before the confirm dialog, which shows it; the
     * name dialog asks again until the input matches DebugLog's pattern; the reminder's confirm
     * needs its tick and then goes on to the camera check screen.
     */
    @Test
    public void randomGenderNamePatternAndReminderTickLeadToTheCameraCheck() throws Exception {
        View jobs = open("RG2002", "jobs");
        // RG2002's first question has no voice samples, so the TTS consent row is hidden.
        assertEquals(View.GONE, jobs.findViewById(R.id.check_agree_tts).getVisibility());
        ((CheckBox) jobs.findViewById(R.id.checkbox)).setChecked(true);
        jobs.findViewById(R.id.btn_agree).performClick();

        // Unlike the manual case, the random pick is already in the session before its confirm
        // dialog is answered.
        Gender gender = AppSession.shared().getAvatarGender();
        assertNotNull(gender);
        Dialog confirm = shownDialog();
        assertEquals(activity.getString(R.string.random_gender), ((TextView) confirm.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(gender == Gender.Male ? R.drawable.alex : R.drawable.emily, imageOf(confirm));
        confirm.findViewById(R.id.imgConfirm).performClick();

        Dialog first = shownDialog();
        enterName("not a mail address");
        // Input that does not match brings up a new name dialog, not the same one, and the name
        // stays required.
        assertNotSame(first, shownDialog());
        assertTrue(AppSession.shared().isNameRequired());
        enterName("sam@example.org");
        assertFalse(AppSession.shared().isNameRequired());

        View remind = await(jobs().getChildFragmentManager(), "RemindSelfTestFragment").requireView();
        // Without the reminder's tick, its confirm button only shows the need-understand message.
        remind.findViewById(R.id.btn_yes).performClick();
        assertTrue(ScreenViews.texts(shownDialog()).contains(activity.getString(R.string.message_need_understand)));

        // The message is closed before the reminder is tried again with its tick set.
        ShadowDialog.getLatestDialog().dismiss();
        ((CheckBox) remind.findViewById(R.id.checkbox)).setChecked(true);
        remind.findViewById(R.id.btn_yes).performClick();
        await(activity.getSupportFragmentManager(), "setting");
    }

    /** With the name already known, the confirmed gender goes straight on to the camera check. */
    @Test
    public void knownNameSkipsTheNameDialogAndReminder() throws Exception {
        View jobs = open("RG2002", "jobs");
        // Setting the name before agreeing makes the flow skip the name dialog and the reminder.
        AppSession.shared().setName("sam@example.org");
        ((CheckBox) jobs.findViewById(R.id.checkbox)).setChecked(true);
        jobs.findViewById(R.id.btn_agree).performClick();
        shownDialog().findViewById(R.id.imgConfirm).performClick();
        await(activity.getSupportFragmentManager(), "setting");
    }
}
