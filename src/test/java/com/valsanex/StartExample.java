package com.valsanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.BackendServer;

/**
 * The start: the phone launches com.valsanex.Launcher on a fresh install, with the backend
 * stand-in answering, and this prints the screen the app reaches (WelcomeActivity).
 * Run it with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void launch() throws Exception {
        // Clearing the app folder makes the launch see a fresh install.
        PhoneTest.clearAppFolder();
        // Reset so that received() lists only this launch's calls.
        BackendServer.start().reset();

        Robolectric.buildActivity(Launcher.class).setup();
        // The getlimits call is asynchronous; this waits up to 20 × 100 ms = 2 s and then carries
        // on even if it never arrives.
        for (int i = 0; i < 20 && BackendServer.start().last("getlimits") == null; i++) {
            Thread.sleep(100);
        }
        // Runs the posted start of the next screen.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Launcher opened: " + next.getComponent().getClassName());
        System.out.println("The app asked the backend: " + BackendServer.start().received());
    }
}
