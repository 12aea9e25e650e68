/*
 * Tests DeclareGameActivity as either player. declared() signs this device in as one Phone, opens
 * the play screen, and has Ann throw a declare move. The play screen then starts the declare
 * screen, which is opened for real. Expectations come from the server's state and the begun reply,
 * so the dealt cards decide who wins and who deals. idle() moves the fake clock through the deal
 * countdown. The last test launches the separate DeclareActivity without any game.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.stubs.AppHost;
import cc.evvonix.leastscoregame.utils.CommonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

public class DeclareTest extends GameTestCase {

    private PlayActivity play;

    @Test
    public void showsWhoDeclaredAndEachHandWithItsScore() {
        begin(100, -1);
        // The device plays the player who does not deal next, so the Deal button stays hidden.
        DeclareGameActivity screen = declared(lowerHand() == ann ? bob : ann);
        JsonObject state = state();
        assertEquals("Ann declared", text(screen, R.id.declaredText));
        // The win or loss text follows the server's userWon flag for the device's player.
        assertEquals(state.get("userWon").getAsBoolean() ? "Ann Won" : "Ann loses", text(screen, R.id.isWinnerText));
        RecyclerView rows = screen.findViewById(R.id.playerDeclareHistory);
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int seat = 0; seat < 2; seat++) {
            // Each row must show the same lines that hand() builds from the state's player at that
            // seat.
            assertEquals(hand(player(state, seat)), AppHost.visibleTexts(rows.findViewHolderForAdapterPosition(seat).itemView));
        }
        assertEquals(View.GONE, screen.findViewById(R.id.btnDeal).getVisibility());
    }

    @Test
    public void roundWinnersCountdownDealsAndPlayerTurnReturnsToPlay() {
        begin(100, -1);
        // The dealer is signed in, so the screen shows the deal countdown.
        DeclareGameActivity screen = declared(lowerHand());
        TextView deal = screen.findViewById(R.id.btnDeal);
        // The button starts at 8 and disabled. After 4 s it reads 4 and is enabled, and 5 s more
        // take it past its end. The deal then goes out and the screen finishes.
        assertEquals("Deal(8)", deal.getText().toString());
        assertFalse(deal.isEnabled());
        idle(Duration.ofSeconds(4));
        assertEquals("Deal(4)", deal.getText().toString());
        assertTrue(deal.isEnabled());
        idle(Duration.ofSeconds(5));
        waitFor(screen::isFinishing);
        assertEquals("PlayerTurn", state().get("gameStatus").getAsString());
        // The play screen, still open beneath, shows 0 moves for the new round.
        assertEquals("0", text(play, R.id.movesText));
    }

    @Test
    public void anotherUpdateOnTheDealersTurnRestartsTheCountdown() {
        begin(100, -1);
        DeclareGameActivity screen = declared(lowerHand());
        TextView deal = screen.findViewById(R.id.btnDeal);
        String status = state().get("gameStatus").getAsString();
        idle(Duration.ofSeconds(3));
        // Re-sends the same game as a MyData broadcast 3 s into the countdown, the way a pushed
        // update arrives.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("MyData").putExtra("firebaseMessage", screen.getIntent().getSerializableExtra("Game")));
        idle(Duration.ofSeconds(6));
        // past the first countdown's end: no deal went out and the new one still counts
        assertTrue(deal.isEnabled());
        assertEquals("Deal(4)", deal.getText().toString());
        assertEquals(status, state().get("gameStatus").getAsString());
    }

    @Test
    public void ownerBootsAPlayerAndTheClosedGameShowsItsEnd() {
        begin(100, -1);
        DeclareGameActivity screen = declared(ann);
        // Boot opens a history list. Row 1 is the player at seat 1, whose quitReason is checked
        // afterwards, and its boot control asks for the confirmation that yes() accepts.
        screen.findViewById(R.id.btnBoot).performClick();
        settle();
        RecyclerView history = screen.findViewById(R.id.historyRecyclerview);
        history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bootLayout).performClick();
        yes();
        waitFor(() -> screen.findViewById(R.id.gameEndText).getVisibility() == View.VISIBLE);
        assertEquals(Game.QUIT_REASON_BOOTED_BY_HOST, player(state(), 1).get("quitReason").getAsInt());
        assertEquals(View.GONE, screen.findViewById(R.id.btnDeal).getVisibility());
    }

    @Test
    public void aDeclareThatKnocksPlayersOutShowsTheGameEnd() {
        // A score limit of 25 is low enough that the declare closes the game at once, so neither
        // Deal nor Boot is offered.
        begin(25, -1);
        DeclareGameActivity screen = declared(ann);
        assertEquals("Closed", state().get("gameStatus").getAsString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gameEndText).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnDeal).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnBoot).getVisibility());
    }

    @Test
    public void quitReturnsToMainActivity() {
        begin(100, -1);
        DeclareGameActivity screen = declared(ann);
        screen.findViewById(R.id.btnQuit).performClick();
        yes();
        Intent main = nextScreen(MainActivity.class);
        // MainActivity opens in a new task with the old one cleared, and both game screens finish.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(screen.isFinishing());
        assertTrue(play.isFinishing());
        assertEquals(Game.QUIT_REASON_PLAYER_QUIT, player(state(), 0).get("quitReason").getAsInt());
    }

    @Test
    public void declareActivityShowsNineRowsOfTheSameSampleCards() {
        // its own list starts empty; the adapter shows 9 rows of a fixed 3 of clubs whatever it holds
        DeclareActivity screen = launch(DeclareActivity.class);
        RecyclerView rows = screen.findViewById(R.id.playerDeclareHistory);
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals(String.join("", Collections.nCopies(10, "3\u2663\n")), AppHost.visibleTexts(rows.getChildAt(0)));
    }

    /** This device plays as the given player; Ann declares on the first turn and the play screen opens the declare screen. */
    private DeclareGameActivity declared(Phone device) {
        // The tokens are switched before play(), so the screens act as this player, while Ann's
        // Phone keeps posting as Ann.
        CommonUtils.storeUserTokenPreferences(device.accessToken, device.refreshToken, app);
        play = play();
        // A null body posts empty. The move's result reaches the device only through the server's
        // push.
        ann.post("game/" + gameId + "/move?thrown=D&picked=0", null);
        // nextScreen only reads the started intent; open builds the activity from it so it
        // actually runs.
        return open(DeclareGameActivity.class, nextScreen(DeclareGameActivity.class));
    }

    /** The player who wins Ann's declare and deals next: the lower hand, Ann on a tie. */
    private Phone lowerHand() {
        // Compares raw rank totals of the dealt hands; the <= gives a tie to Ann.
        return sum(player(begun, 0)) <= sum(player(begun, 1)) ? ann : bob;
    }

    private static int sum(JsonObject player) {
        int sum = 0;
        for (JsonElement card : player.getAsJsonArray("cardList")) {
            // Ranks are added as they are, so a rank of 13 adds 13.
            sum += card.getAsJsonObject().get("rank").getAsInt();
        }
        return sum;
    }

    /** A declare row: the name, each card as rank and suit sign, and the round score. */
    private static String hand(JsonObject player) {
        StringBuilder row = new StringBuilder(player.get("name").getAsString()).append('\n');
        for (JsonElement card : player.getAsJsonArray("cardList")) {
            JsonObject c = card.getAsJsonObject();
            // Rank r picks character r - 1 of the rank string (1 gives A, 10 gives T, 13 gives K),
            // and suit s picks character s - 1 of the four signs.
            row.append("A23456789TJQK".charAt(c.get("rank").getAsInt() - 1)).append("\u2660\u2665\u2666\u2663".charAt(c.get("suit").getAsInt() - 1)).append('\n');
        }
        return row.append(player.get("score").getAsInt()).append('\n').toString();
    }
}
