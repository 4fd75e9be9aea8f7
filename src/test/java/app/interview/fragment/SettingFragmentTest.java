package app.interview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import app.binding.FragmentSettingBinding;
import app.mask.MaskDetectorFactory;

import com.briteria.kexuemian.R;
import com.flurgle.camerakit.CameraView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/** The rules SettingFragment's face check rests on, with the fragment in a plain activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingFragmentTest {
    private static final int BACKGROUND = 0xFF202020;
    private static final int SKIN = 0xFFE0B090;

    private final List<String> calls = new ArrayList<>();
    private final Context context = ApplicationProvider.getApplicationContext();
    private Sensor accelerometer;
    private FragmentSettingBinding views;

    @Before
    public void setUp() {
        CameraView.setInstalledFacings(CameraView.FACING_BACK, CameraView.FACING_FRONT);
        CameraView.setFrame(null);
        CameraView.setMicLevel(0);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(context.getSystemService(SensorManager.class)).addSensor(accelerometer);
    }

    private void show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingFragment fragment = SettingFragment.Companion.create(new SettingFragment.FaceCheckListener() {
            @Override
            public void onFaceVerified() {
                calls.add("verified");
            }

            @Override
            public void onFaceRejected() {
                calls.add("rejected");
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
    private Bitmap frame(Rect box) {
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
    private Rect acceptedBox() {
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
        Rect accepted = acceptedBox();
        CameraView.setFrame(frame(accepted));
        idleFor(1000);
        assertFaceAccepted(true);

        // One pixel past the left margin counts as no face, from the next check on.
        CameraView.setFrame(frame(new Rect(accepted.left - 1, accepted.top, accepted.right, accepted.bottom)));
        idleFor(699);
        assertFaceAccepted(true);
        idleFor(1);
        assertFaceAccepted(false);

        CameraView.setFrame(frame(new Rect(accepted.left, accepted.top, accepted.right, accepted.bottom + 1)));
        idleFor(700);
        assertFaceAccepted(false);

        CameraView.setFrame(frame(accepted));
        idleFor(700);
        assertFaceAccepted(true);

        // A picture of background only holds no face.
        CameraView.setFrame(frame(null));
        idleFor(700);
        assertFaceAccepted(false);
    }

    @Test
    public void withoutAModelEveryFramedFacePasses() {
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

    @Test
    public void cameraErrorIsReportedAndRejectsTheFace() {
        CameraView.setInstalledFacings();
        show();
        assertEquals(List.of("rejected"), calls);
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").size() == 1);
        assertFalse(views.btnSwitch.isEnabled());
    }
}
