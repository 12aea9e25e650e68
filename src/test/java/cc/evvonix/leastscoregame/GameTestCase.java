/*
 * Gives tests a two-player game begun on the server and tracks every screen opened through open().
 * closeScreens tears those screens down after each test. It runs before AppTestCase.stopServer,
 * because JUnit runs subclass @After methods first.
 */
package cc.evvonix.leastscoregame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cc.evvonix.leastscoregame.Models.Game;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A begun game of Ann (owner, signed in on this device) and Bob, and the game screens it opens.
 */
public abstract class GameTestCase extends AppTestCase {

    protected Phone ann, bob;
    protected String gameId;
    protected JsonObject begun;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // destroying stops the screens' countdowns and 15 s poll
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    protected void begin(int scoreLimit, int autoPlaySeconds) {
        ann = signedIn("ann@mail.com", "Ann");
        bob = new Phone(server, "bob@mail.com", "Bob");
        gameId = ann.createGame(scoreLimit, autoPlaySeconds);
        bob.post("game/" + gameId + "/join", null);
        // begun keeps the begin reply; its dealt hands let tests predict who wins and deals.
        begun = ann.post("game/" + gameId + "/begin", null);
    }

    /** Follows the game's topic as the lobby does and opens the play screen on the begun game. */
    protected PlayActivity play() {
        // Subscribing before opening lets this game's pushes reach the screen from its start.
        FirebaseMessaging.getInstance().subscribeToTopic(gameId);
        // The begin reply becomes the Game that the screen reads from its Game extra.
        return open(PlayActivity.class, new Intent(app, PlayActivity.class).putExtra("Game", new Gson().fromJson(begun, Game.class)));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Adding at the front makes teardown destroy the newest screen first, such as the declare
        // screen before the play screen beneath it.
        screens.add(0, controller);
        // 1.5 s of fake time lets startup work and first updates run before the test reads the
        // screen.
        settle();
        return controller.get();
    }

    protected JsonObject state() {
        return ann.get("game/" + gameId);
    }

    protected static JsonObject player(JsonObject state, int seat) {
        return state.getAsJsonArray("players").get(seat).getAsJsonObject();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Moves the fake clock: countdowns, delayed row updates, layout passes and animations. */
    protected static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    protected static void settle() {
        idle(Duration.ofMillis(1500));
    }

    protected static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
