package de.galveno.egmmobil;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the host creates DFBApp, launches MainActivity against the replacement
 * server, and prints what the screen shows. Not part of the test run (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @After
    public void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void start() {
        AppHost.startServer();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        Activity shown = AppHost.launchStarted(activity);
        System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
        System.out.print(AppHost.screenText(shown));
    }
}
