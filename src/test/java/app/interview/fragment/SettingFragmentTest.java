package app.interview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.api.AppConfig;
import app.binding.FragmentSettingBinding;
import app.mask.MaskDetectorFactory;
import app.session.AppSession;

import com.briteria.interviewer.MainActivity;
import com.briteria.interviewer.ServerProcess;
import com.briteria.kexuemian.R;
import com.flurgle.camerakit.CameraView;

import util.AppSettings;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The camera check: reached from the job screen as MainActivity joins it (serial CK3003 from the
 * interview server stand-in on 127.0.0.1), then the rules beneath it with the fragment in a plain
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private static final int BACKGROUND = 0xFF202020;
    private static final int SKIN = 0xFFE0B090;

    /** One interview with no gender step, so the job screen's agree goes straight on. */
    public static final String DATA = "{\"versions\": {\"android\": \"1.0.0\"}, \"interviews\": {\"CK3003\": {"
            + "\"hr\": {\"name\": \"Dana Reyes\", \"title\": \"Recruiter\", \"avatar\": \"/hr.png\"},"
            + "\"company\": {\"name\": \"Northwind\", \"logo\": \"/nw.png\"}, \"interview\": {\"notes\": \"Notes\"},"
            + "\"question\": [{\"sn\": 1, \"type\": \"record\", \"question\": \"Q1\", \"answer_sec\": 60,"
            + "\"tts_data\": {\"male\": [], \"female\": []}}]}}}";

    private static ServerProcess server;
    private static String address;

    private final Context context = RuntimeEnvironment.getApplication();
    private Sensor accelerometer;
    private ActivityController<? extends AppCompatActivity> controller;
    private FragmentSettingBinding views;

    @Before
    public void setUp() {
        resetDevice();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(context.getSystemService(SensorManager.class)).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetDevice();
    }

    /** Both cameras, no picture, silence, and the front camera chosen. */
    private static void resetDevice() {
        CameraView.setInstalledFacings(CameraView.FACING_BACK, CameraView.FACING_FRONT);
        CameraView.setFrame(null);
        CameraView.setMicLevel(0);
        AppSettings.getInstance().setCameraFacing(CameraView.FACING_FRONT);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerProcess.serving(DATA);
        address = server.address;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until tag is shown; server answers arrive on other threads meanwhile. */
    private static Fragment await(MainActivity activity, String tag) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idleFor(0);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isResumed()) {
                return fragment;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(tag + " not shown");
    }

    /** MainActivity from serial entry through the job screen's agree, as far as the camera check. */
    private MainActivity proceedFromJobScreen() throws InterruptedException {
        System.setProperty(AppConfig.DEFAULT_PROPERTY, address);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        controller = main;
        MainActivity activity = main.get();
        View serial = await(activity, "serial").requireView();
        ((EditText) serial.findViewById(R.id.input_serial)).setText("CK3003");
        serial.findViewById(R.id.btn_submit).performClick();
        View jobs = await(activity, "jobs").requireView();
        AppSession.shared().setName("jo@example.com");
        ((CheckBox) jobs.findViewById(R.id.checkbox)).setChecked(true);
        jobs.findViewById(R.id.btn_agree).performClick();
        idleFor(0);
        return activity;
    }

    @Test
    public void faceInTheGuideConfirmsWithTheChosenCameraAndGoesToTheQuestions() throws Exception {
        MainActivity activity = proceedFromJobScreen();
        views = FragmentSettingBinding.bind(await(activity, "setting").requireView());
        assertEquals(View.INVISIBLE, views.btnSwitch.getVisibility());
        assertFalse(views.btnSetting.isEnabled());

        // The camera is open; the check looks again a second after finding no picture, when the
        // switch button also appears.
        CameraView.setFrame(frame(views, acceptedBox(views)));
        idleFor(1000);
        assertTrue(views.btnSetting.isEnabled());
        assertEquals(View.VISIBLE, views.btnSwitch.getVisibility());
        assertEquals(CameraView.FACING_FRONT, views.camera.getFacing());

        views.btnSwitch.performClick();
        idleFor(0);
        assertEquals(CameraView.FACING_BACK, views.camera.getFacing());
        views.btnSetting.performClick();
        await(activity, "question");
        assertEquals(CameraView.FACING_BACK, AppSettings.getInstance().getCameraFacing());
    }

    @Test
    public void cameraErrorIsReportedAndGoesBackToSerialEntryWithTheCameraErrorDialog() throws Exception {
        CameraView.setInstalledFacings();
        MainActivity activity = proceedFromJobScreen();
        await(activity, "serial");
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ScreenViews.texts(dialog).contains(context.getString(R.string.message_camera_error)));
    }

    private void show() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        SettingFragment fragment = SettingFragment.Companion.create(new SettingFragment.FaceCheckListener() {
            @Override
            public void onFaceVerified() {
            }

            @Override
            public void onFaceRejected() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "setting").commitNow();
        idleFor(0);
        views = FragmentSettingBinding.bind(fragment.requireView());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A camera picture of the preview's size: the background, with a face filling box if any. */
    public static Bitmap frame(FragmentSettingBinding views, Rect box) {
        int width = views.camera.getWidth();
        int height = views.camera.getHeight();
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, BACKGROUND);
        if (box != null) {
            for (int y = box.top; y < box.bottom; y++) {
                Arrays.fill(pixels, y * width + box.left, y * width + box.right, SKIN);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The largest face box the check accepts: the guide's left and top halved, added as margins. */
    public static Rect acceptedBox(FragmentSettingBinding views) {
        ImageView guide = views.imgSup;
        int marginX = guide.getLeft() / 2;
        int marginY = guide.getTop() / 2;
        return new Rect(marginX, marginY, guide.getRight() + marginX, guide.getBottom() + marginY);
    }

    private void assertFaceAccepted(boolean accepted) {
        assertEquals(accepted, views.btnSetting.isEnabled());
        String message = accepted ? "" : context.getString(R.string.msg_detect_no_face);
        assertEquals(message, views.wrongFace.getText().toString());
    }

    @Test
    public void faceIsCheckedEvery700msAgainstTheGuide() {
        show();
        // No picture yet: the check waits a second and looks again.
        Rect accepted = acceptedBox(views);
        CameraView.setFrame(frame(views, accepted));
        idleFor(1000);
        assertFaceAccepted(true);

        // One pixel past the left margin counts as no face, from the next check on.
        CameraView.setFrame(frame(views, new Rect(accepted.left - 1, accepted.top, accepted.right, accepted.bottom)));
        idleFor(699);
        assertFaceAccepted(true);
        idleFor(1);
        assertFaceAccepted(false);

        CameraView.setFrame(frame(views, new Rect(accepted.left, accepted.top, accepted.right, accepted.bottom + 1)));
        idleFor(700);
        assertFaceAccepted(false);

        CameraView.setFrame(frame(views, accepted));
        idleFor(700);
        assertFaceAccepted(true);

        // A picture of background only holds no face.
        CameraView.setFrame(frame(views, null));
        idleFor(700);
        assertFaceAccepted(false);
    }

    /** A camera opened again after a pause checks on its own schedule, in place of the old one. */
    @Test
    public void reopenedCameraReplacesTheOldCheckLoop() {
        show();
        CameraView.setFrame(frame(views, acceptedBox(views)));
        idleFor(1000);
        assertFaceAccepted(true);
        idleFor(350);
        controller.pause().resume();
        idleFor(0);

        // The old loop would look again 700 ms after its last check, 350 ms from now.
        CameraView.setFrame(frame(views, null));
        idleFor(351);
        assertFaceAccepted(true);
        idleFor(349);
        assertFaceAccepted(false);
    }

    @Test
    public void maskDetectorIsNotMadeWithoutItsModelInTheAssets() {
        // The mask model and its labels are not among the app's assets, so no detector is made and
        // the accepted face above passes with no mask label to look at.
        assertThrows(IOException.class, () -> MaskDetectorFactory.create(context.getAssets(),
                "mask_detector.tflite", "file:///android_asset/mask_labelmap.txt", 224, false));
    }

    @Test
    public void volumeBarTakesANewLevelAndFallsBy5EachUnchangedTick() {
        CameraView.setMicLevel(40);
        show();
        idleFor(100);
        assertEquals(40, views.volumeBar.getProgress());
        assertEquals("40", views.textVolume.getText().toString());
        idleFor(100);
        assertEquals(35, views.volumeBar.getProgress());
        idleFor(600);
        assertEquals(5, views.volumeBar.getProgress());
        idleFor(200);
        assertEquals(0, views.volumeBar.getProgress());

        CameraView.setMicLevel(60);
        idleFor(100);
        assertEquals(60, views.volumeBar.getProgress());
    }

    @Test
    public void portraitHintShowsWhenTheDeviceIsNotUpright() {
        show();
        // Device rotation in degrees -> expected hint rotation, or null for a hidden hint.
        Object[][] bands = {
                {49, null}, {50, -90f}, {130, -90f}, {131, 180f}, {229, 180f},
                {230, 90f}, {310, 90f}, {311, null}, {-1, null},
        };
        for (Object[] band : bands) {
            tilt((Integer) band[0]);
            Float rotation = (Float) band[1];
            String at = "at " + band[0];
            assertEquals(at, rotation == null ? View.GONE : View.VISIBLE, views.viewPortrait.getVisibility());
            assertEquals(at, rotation == null ? 0f : rotation, views.viewPortrait.getRotation(), 0f);
        }
    }

    /** Gravity as the accelerometer reports it when the device is turned by degrees; -1 lies flat. */
    private void tilt(int degrees) {
        float[] values = degrees < 0
                ? new float[] {0f, 0f, SensorManager.GRAVITY_EARTH}
                : new float[] {
                        (float) (-Math.sin(Math.toRadians(degrees)) * SensorManager.GRAVITY_EARTH),
                        (float) (Math.cos(Math.toRadians(degrees)) * SensorManager.GRAVITY_EARTH), 0f};
        shadowOf(context.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values)
                        .setTimestamp(1L).build());
    }
}
