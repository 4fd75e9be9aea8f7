/*
 * Robolectric tests of the splash screen's two-second hand-off to MainActivity. The main looper's
 * clock is moved by hand with idleFor, and the shadow activity reports which activity was started
 * and whether the splash is finishing.
 */
package com.briteria.interviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.briteria.kexuemian.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The splash layout shows at once; MainActivity opens 2 s later and the splash finishes. */
    @Test
    public void showsSplashThenOpensMainActivityAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.guideline));

        // 1990 ms is 10 ms short of the delay, so nothing may have started yet and the splash must
        // still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The last 10 ms brings the clock to exactly 2000 ms, the earliest point at which the
        // hand-off must have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A splash the user closes within the two seconds opens nothing. */
    @Test
    public void closedSplashOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The splash is torn down halfway through the delay, so any pending start must be dropped
        // with it.
        controller.pause().stop().destroy();

        // 2000 more ms takes the clock to 3000 ms, well past the original deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
