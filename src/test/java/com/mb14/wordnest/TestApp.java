/*
 * Makes tests wait for the launcher's background work by advancing Robolectric's main looper and
 * real time together. launch builds SplashActivity, polls until it is finishing, then reads the
 * activity it started.
 */
package com.mb14.wordnest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app from its launcher and waits on its background work, as the tests need.
 */
final class TestApp {

    /** Launches the app and returns the intent the launcher opened once its copy finished. */
    static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Runs the main looper, frames included, until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Idling moves the main looper's clock on, and the real sleep gives background threads
            // time to run. 1000 rounds of 10 ms give the ten-second limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
