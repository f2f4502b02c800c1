package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.parsel.pvr.ui.activities.LoginActivity;
import in.parsel.pvr.ui.activities.SplashActivity;

/**
 * Starts the app from its launcher as Android does, lets the splash delay pass and reports the
 * screen that shows. This is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppHost {

    @Test
    public void firstStartShowsLoginAfterSplash() throws Exception {
        Activity splash = startApp();
        assertEquals(SplashActivity.class, splash.getClass());
        idleFor(3000);
        Activity screen = start(shadowOf(splash).getNextStartedActivity());
        System.out.println("PVR is showing " + screen.getClass().getSimpleName() + " (backend stand-in at " + stub.url() + ")");
        assertEquals(LoginActivity.class, screen.getClass());
    }
}
