package com.garritia.schoolconnect;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a fresh install: mvn -q test -Dtest=AppStart. The application is built by
 * Robolectric, the launcher SplashActivity routes on by itself, and the activity it opens is
 * started, printed and drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        advance(1500);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened nothing", next);
        ActivityController<?> shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        waitFor(() -> true);
        System.out.println("Showing: " + shown.get().getClass().getName());
        System.out.println("Screenshot: " + screenshot(shown.get(), "start").getAbsolutePath());
    }
}
