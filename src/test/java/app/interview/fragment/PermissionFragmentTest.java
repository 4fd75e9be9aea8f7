/*
 * Drives the permission screen that MainActivity shows at launch through Robolectric, answering
 * each Dexter permission request by hand. setUp resets the shared session and starts the activity.
 * Each test then taps a permission button, and answer picks up the DexterActivity intent that the
 * tap started, builds that activity and feeds it the system's reply. The tests check the ticks,
 * the delayed swap to the serial screen (including while the activity is stopped) and the settings
 * dialog after a permanent denial. view looks the fragment up by its "permission" tag on every
 * call, so it also asserts that the screen is still there.
 */
package app.interview.fragment;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.api.AppConfig;
import app.session.AppSession;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.briteria.interviewer.MainActivity;
import com.briteria.kexuemian.R;
import com.karumi.dexter.DexterActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * PermissionFragment as MainActivity shows it without CAMERA and RECORD_AUDIO. Dexter's activity
 * is built from the intent Dexter starts and answered as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The version check goes to a closed port on this machine.
        System.setProperty(AppConfig.DEFAULT_PROPERTY, "http://127.0.0.1:1");
        // The session outlives a test: start without an interview and not finished.
        for (String name : new String[] {"interview", "completed", "terminated"}) {
            // AppSession.shared() is one object for the whole test run, so its interview,
            // completed and terminated fields are reset by reflection: boolean fields to false,
            // fields of any other type to null.
            Field field = AppSession.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(AppSession.shared(), field.getType() == boolean.class ? (Object) false : null);
        }
        // setup() takes MainActivity through create, start and resume. The idle after it runs what
        // those steps posted to the main looper, such as the first fragment transaction.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("permission");
        assertNotNull("permission screen shown", fragment);
        return fragment.requireView().findViewById(id);
    }

    /** Answers the request Dexter's activity makes for one permission. */
    private void answer(String permission, boolean granted) {
        // Each call takes the next queued started intent, so it must follow exactly one button tap
        // that started Dexter's activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        // Only create() is run: that is enough for Dexter's activity to ask for the permission,
        // which Robolectric records in place of showing a system prompt.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        // The grant goes into the application's permission state before the result is delivered,
        // so a later permission check agrees with the answer given.
        if (granted) {
            shadowOf(app).grantPermissions(permission);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
        // A Dexter activity that is not finishing would mean the result was not taken as the reply
        // to its request.
        assertTrue("Dexter's activity is done", dexter.isFinishing());
    }

    @Test
    public void eachGrantShowsItsTickAndBothGrantedMoveOnToSerialEntry() {
        // No permission is held at the start, so the camera tick begins invisible.
        assertEquals(View.INVISIBLE, view(R.id.tick_camera).getVisibility());

        view(R.id.btn_camera).performClick();
        answer(Manifest.permission.CAMERA, true);
        assertEquals(View.VISIBLE, view(R.id.tick_camera).getVisibility());
        // A grant marks only its own button: the camera button becomes activated while the
        // microphone tick stays hidden.
        assertTrue(view(R.id.btn_camera).isActivated());
        assertEquals(View.INVISIBLE, view(R.id.tick_microphone).getVisibility());

        view(R.id.btn_microphone).performClick();
        answer(Manifest.permission.RECORD_AUDIO, true);
        assertEquals(View.VISIBLE, view(R.id.tick_microphone).getVisibility());

        // MainActivity waits half a second before it swaps the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the 500 ms the permission fragment has been replaced, not just hidden: its tag is
        // gone and the serial tag is present.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("permission"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("serial"));
    }

    /** Leaving within the half second after the grants swaps nothing then; serial entry shows on return. */
    @Test
    public void leavingRightAfterTheGrantsShowsSerialEntryOnReturn() {
        view(R.id.btn_camera).performClick();
        answer(Manifest.permission.CAMERA, true);
        view(R.id.btn_microphone).performClick();
        answer(Manifest.permission.RECORD_AUDIO, true);
        // The activity is paused and stopped after both grants but before the 500 ms delay runs
        // out.
        controller.pause().stop();
        // What the main thread fails with, which on a device closes the app.
        List<Throwable> crashes = new ArrayList<>();
        // The handler on the test's own thread collects whatever the delayed swap throws while the
        // clock runs forward. It is reset to null in finally so later tests get default handling
        // again.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // Comparing with an empty list through equals makes a failure print the exceptions that
        // were thrown.
        assertEquals(List.of(), crashes);
        // While the activity is stopped the swap does not happen, so the permission screen is
        // still present.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("permission"));

        // Restarting and resuming lets the postponed swap run, and the idle after it applies the
        // transaction.
        controller.restart().resume();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("permission"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("serial"));
    }

    /**
     * A plain denial changes nothing (the next tap passes the rationale step); a permanent one
     * offers the settings dialog, whose yes opens this app's settings and closes the activity.
     */
    @Test
    public void onlyPermanentDenialOffersTheAppSettings() {
        // With a rationale to show, the denial that follows counts as a plain one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        view(R.id.btn_camera).performClick();
        answer(Manifest.permission.CAMERA, false);
        assertEquals(View.INVISIBLE, view(R.id.tick_camera).getVisibility());
        // There may be no dialog at all, so either no latest dialog or one that is no longer
        // showing passes.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(before == null || !before.isShowing());

        // No rationale after a denial is what marks that denial as permanent.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        view(R.id.btn_camera).performClick();
        answer(Manifest.permission.CAMERA, false);
        // The latest dialog is cast to MaterialDialog so that its action buttons can be reached
        // below.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ScreenViews.texts(dialog).contains(app.getString(R.string.message_require_permission_setting)));

        // The positive button is fetched through the dialog's action helper and clicked as a user
        // would.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        // Accepting both finishes the activity and dismisses the dialog.
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
