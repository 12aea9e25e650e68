/*
 * Robolectric tests of the game lobby, in which a host creates a room, other players join it by
 * its ID, and the host's Begin sends everyone to the play screen. Each test signs this device in
 * as one user and uses separate Phone objects to act as other players against the same server.
 * Because server changes reach the screens asynchronously, every check after a remote action polls
 * with waitFor. The private helpers drive a screen until its room view is visible and read back
 * the shown texts and player names.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.stubs.AppHost;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LobbyTest extends AppTestCase {

    @Test
    public void hostCreatesARoomAndBeginsOnceASecondPlayerJoins() {
        Phone ann = signedIn("ann@mail.com", "Ann");
        CreateGameActivity screen = createScreen();
        // The game-type list must be loaded before these lookups mean anything, which createScreen
        // already waits for.
        Spinner type = screen.findViewById(R.id.gameTypeSpinner);
        Spinner score = screen.findViewById(R.id.maxScoreSpinner);
        assertEquals("Score", type.getSelectedItem().toString());
        // Switching to the second game type hides the max-score spinner and switching back shows
        // it again, so both directions of the toggle are checked before a score is picked.
        type.setSelection(1);
        waitFor(() -> score.getVisibility() == View.GONE);
        type.setSelection(0);
        waitFor(() -> score.getVisibility() == View.VISIBLE);
        // The second max-score entry is what the room later reports as 50, both on screen and as
        // the server's cutOffScore.
        score.setSelection(1);

        String id = create(screen);
        assertEquals("Score", text(screen, R.id.gameTypeTxt));
        assertEquals("50", text(screen, R.id.maxScoreTxt));
        assertEquals("Game ID - " + id, text(screen, R.id.shareRoomNo));
        assertEquals(50, ann.get("game/" + id).get("cutOffScore").getAsInt());
        screen.findViewById(R.id.shareRoomNo).performClick();
        // Share starts a chooser, so the text to check lies in the intent wrapped inside it under
        // EXTRA_INTENT rather than in the chooser itself.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("joinGame.htm?gId=" + id));
        View begin = screen.findViewById(R.id.btnBegin);
        // Begin stays disabled while the host is alone in the room.
        assertFalse(begin.isEnabled());

        // The second player joins through the server directly, so the host screen must learn of it
        // with no action on this device.
        new Phone(server, "bob@mail.com", "Bob").post("game/" + id + "/join", null);
        // names ends every name with a newline, so this string means exactly these two players, in
        // this order.
        waitFor(() -> begin.isEnabled() && "Ann\nBob\n".equals(names(screen)));
        begin.performClick();
        // The Game handed to the play screen is already marked started, and the server records the
        // same flag.
        Game game = (Game) nextScreen(PlayActivity.class).getSerializableExtra("Game");
        assertEquals(id, game.getGameId());
        assertTrue(game.isGameStarted());
        assertTrue(ann.get("game/" + id).get("gameStarted").getAsBoolean());
    }

    @Test
    public void backBeforeCreatingClosesAndExitFromTheRoomQuitsIt() {
        signedIn("ann@mail.com", "Ann");
        CreateGameActivity screen = createScreen();
        // With no room created yet, back finishes the screen at once with no confirmation.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A fresh screen is needed because the first one is finishing.
        screen = createScreen();
        String id = create(screen);
        Phone bob = new Phone(server, "bob@mail.com", "Bob");
        bob.post("game/" + id + "/join", null);
        screen.findViewById(R.id.btnExit).performClick();
        // Exit asks for confirmation, and the positive button confirms the quit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // After the host quits, the server keeps the room with only the joiner, who is now first
        // in the player list.
        assertEquals("Bob", bob.get("game/" + id).getAsJsonArray("players").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, bob.get("game/" + id).getAsJsonArray("players").size());
        // Leaving also empties the messaging topics stored in the local database.
        assertTrue(AndroidDbDatasource.getDatabase(app).dataSyncDao().getAllFirebaseTopics().isEmpty());
    }

    @Test
    public void playerJoinsFromALinkAndTheHostsBeginOpensThePlayScreen() {
        Phone ann = new Phone(server, "ann@mail.com", "Ann");
        // The room is created entirely on the server, so this device only has to join it.
        String id = ann.createGame(25, -1);
        signedIn("bob@mail.com", "Bob");
        // The roomName extra fills the room number, as a shared link would.
        JoinGameActivity screen = launch(JoinGameActivity.class, new Intent(app, JoinGameActivity.class).putExtra("roomName", id));
        join(screen);
        assertEquals(id, text(screen, R.id.roomNo));
        assertEquals("Score", text(screen, R.id.gameTypeTxt));
        assertEquals("25", text(screen, R.id.maxScoreTxt));
        waitFor(() -> "Ann\nBob\n".equals(names(screen)));
        // A joining player does not get the Begin button.
        assertEquals(View.GONE, screen.findViewById(R.id.btnBegin).getVisibility());

        ann.post("game/" + id + "/begin", null);
        Game game = (Game) nextScreen(PlayActivity.class).getSerializableExtra("Game");
        assertEquals(id, game.getGameId());
        assertTrue(game.isGameStarted());
    }

    @Test
    public void joinNeedsARoomNameAndTheCurrentPlayerSeesBeginAndCanLeave() {
        Phone ann = new Phone(server, "ann@mail.com", "Ann");
        String id = ann.createGame(25, -1);
        signedIn("bob@mail.com", "Bob");
        JoinGameActivity screen = launch(JoinGameActivity.class);
        EditText roomName = screen.findViewById(R.id.roomName);
        screen.findViewById(R.id.btnJoinGame).performClick();
        // An empty room number is refused with a field error before any join is sent.
        assertEquals("Enter game room no", roomName.getError().toString());

        roomName.setText(id);
        join(screen);
        ann.post("game/" + id + "/quit", null);
        // Once the host has quit, this player is the only one left and is shown the Begin button.
        waitFor(() -> screen.findViewById(R.id.btnBegin).getVisibility() == View.VISIBLE);
        waitFor(() -> "Bob\n".equals(names(screen)));

        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // The last player leaving removes the room, so reading it from the server fails the
        // Phone's own assertion.
        assertThrows(AssertionError.class, () -> ann.get("game/" + id));
        assertTrue(AndroidDbDatasource.getDatabase(app).dataSyncDao().getAllFirebaseTopics().isEmpty());
    }

    @Test
    public void aMessagingTokenAlreadySyncedWithTheServerStillOpensTheRoom() {
        signedIn("ann@mail.com", "Ann");
        // The messaging token is marked as already synced, and the test passes only if both create
        // and join still reach their room views.
        app.getSharedPreferences("leastscore_prefs", Context.MODE_PRIVATE).edit().putBoolean("firebaseTokenSynced", true).commit();
        String id = create(createScreen());
        signedIn("bob@mail.com", "Bob");
        join(launch(JoinGameActivity.class, new Intent(app, JoinGameActivity.class).putExtra("roomName", id)));
    }

    /** The create screen once the lists the splash stores are in its spinners. */
    private CreateGameActivity createScreen() {
        // The splash screen stores the game-type and score lists in the local database, so it is
        // run only while that table is still empty.
        if (AndroidDbDatasource.getDatabase(app).dataSyncDao().getAllGameTypes().isEmpty()) {
            launch(FlashActivity.class);
            nextScreen(MainActivity.class);
        }
        CreateGameActivity screen = launch(CreateGameActivity.class);
        Spinner type = screen.findViewById(R.id.gameTypeSpinner);
        // The spinner's adapter is set after the lists load, and selecting before that would find
        // no items.
        waitFor(() -> type.getAdapter() != null);
        return screen;
    }

    private static String create(CreateGameActivity screen) {
        screen.findViewById(R.id.btnCreate).performClick();
        waitFor(() -> screen.findViewById(R.id.viewGameLayout).getVisibility() == View.VISIBLE);
        String id = text(screen, R.id.roomNo);
        // Passing the ID as the assertion message shows the value actually read when it is not
        // exactly six digits.
        assertTrue(id, id.matches("\\d{6}"));
        return id;
    }

    private static void join(JoinGameActivity screen) {
        screen.findViewById(R.id.btnJoinGame).performClick();
        waitFor(() -> screen.findViewById(R.id.viewGameLayout).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The names in the joined-players list (each row shows initials, then the name). */
    private static String names(Activity screen) {
        StringBuilder names = new StringBuilder();
        for (String line : AppHost.visibleTexts(screen.findViewById(R.id.playersRecyclerView)).split("\n")) {
            // Lines of one character are the initials and are dropped, so rows reading A, Ann, B,
            // Bob give the string with Ann and Bob, each followed by a newline; a one-letter name
            // would be dropped too.
            names.append(line.length() > 1 ? line + "\n" : "");
        }
        return names.toString();
    }
}
