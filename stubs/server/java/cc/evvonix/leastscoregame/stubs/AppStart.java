package cc.evvonix.leastscoregame.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cc.evvonix.leastscoregame.FlashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host, written for this project: starts the game server stand-in, launches
 * FlashActivity under Robolectric as a phone's launcher would, and prints the screen that the
 * splash leads to with its visible texts. Run with `mvn -q test-compile exec:exec`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        try {
            AppHost.registerSounds();
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(FlashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            Intent[] next = new Intent[1];
            // A phone would start the next activity itself; Robolectric only records the intent,
            // so it is read here and its activity is built by hand.
            AppHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            AppHost.waitFor(() -> true, 0);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.print(AppHost.visibleTexts(screen.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }
}
