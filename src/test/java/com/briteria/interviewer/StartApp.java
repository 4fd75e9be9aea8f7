/*
 * Starts the whole app by hand against a locally spawned interview server and prints what the
 * first screen shows. It points AppConfig at the server through a system property, lets the splash
 * post its MainActivity intent, and builds MainActivity from that intent. It then gives background
 * work time to finish and dumps the fragment and view tree.
 */
package com.briteria.interviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.AppConfig;
import app.interview.fragment.BaseFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches SplashActivity against the interview server stand-in on this
 * machine, runs it until MainActivity shows its first screen and prints that screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ServerProcess server = new ServerProcess();
        try {
            // The property must be set before any activity is built, because the app reads its
            // server address from it.
            System.setProperty(AppConfig.DEFAULT_PROPERTY, server.address);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Two seconds of looper time is exactly the splash delay, so the next started intent
            // is ready.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // MainActivity is built from the splash's own intent, so any extras it carries reach
            // the screen.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Real sleeps interleaved with idle(): network replies arrive on other threads in real
            // time, and each idle delivers what they posted. Fifty rounds of 100 ms give them
            // about five seconds.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Interview server: " + server.address);
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    System.out.println("Screen: " + fragment.getClass().getSimpleName());
                }
            }
            print(main.getWindow().getDecorView());
        } finally {
            // Cleared and stopped in finally, so a failed run leaves neither the property nor the
            // server process behind.
            System.clearProperty(AppConfig.DEFAULT_PROPERTY);
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first. An invisible or gone view is skipped together with its
     * whole subtree, and a TextView with empty text prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
