package cc.evvonix.leastscoregame.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.evvonix.leastscoregame.R;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device that hosts the app, written for this project: what a phone gives the app
 * that Robolectric does not, shared by the start command and the tests. It registers the app's
 * sounds so that MediaPlayer.create finds them, and runs the main looper while the app waits on
 * the game server.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void registerSounds() {
        // Robolectric's MediaPlayer reads no files: each sound needs media info, here 100 ms long
        // with no preparation delay.
        for (int sound : new int[]{R.raw.play, R.raw.error_a, R.raw.error_b, R.raw.chat}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://cc.evvonix.leastscoregame/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after timeoutMs.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // On a phone the main looper runs by itself; Robolectric's paused looper runs what
            // other threads post only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The texts a person sees on the screen, one per line: text views' texts, or hints when empty.
     */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
