/*
 * Tests of the play screen for a two-player game begun on the server, with this device as the
 * first player. The inherited begin and play set up the game and open the screen. state returns
 * the server's view of the game, and idle and settle advance time and layout. Screen contents are
 * compared with server state by turning the server's cards into drawable names with cards and
 * reading the drawables the lists show with shown. Moves by either player are posted from Phone
 * objects, so the screen must pick them up by push message or by polling.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.stubs.AppHost;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class PlayTest extends GameTestCase {

    @Test
    public void showsTheDealtBoardAndCountsDownOnMyTurn() {
        PlayActivity play = play(60);
        JsonObject state = state();
        // The hand and the open table cards must match the server's lists card for card and in the
        // same order.
        assertEquals(cards(player(state, 0).getAsJsonArray("cardList")), shown(play, R.id.recyclerview));
        assertEquals(cards(state.getAsJsonArray("openCardsList")), shown(play, R.id.deckRecylerView));
        assertEquals("Deck(37)", text(play, R.id.deckTxt));
        assertEquals("0", text(play, R.id.movesText));
        assertTrue(row(play, 0).startsWith("Ann\n1\n0\nCurrent player"));
        assertTrue(row(play, 1).startsWith("Bob\n1\n0\nNot played yet"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.playingView).getVisibility());
        // Over ten idle seconds the label drops from 58 to 48, one per second.
        assertEquals("Move(58)", text(play, R.id.playGame));
        idle(Duration.ofSeconds(10));
        assertEquals("Move(48)", text(play, R.id.playGame));
    }

    @Test
    public void countdownEndAsksTheServerForAnAutoMove() {
        PlayActivity play = play(15);
        // Idling 14 of the 15 seconds and then waiting lets the countdown run out, after which the
        // server records the last move as automatic.
        idle(Duration.ofSeconds(14));
        waitFor(() -> "1".equals(text(play, R.id.movesText)));
        assertTrue(player(state(), 0).getAsJsonObject("lastMove").get("auto").getAsBoolean());
        assertEquals(View.GONE, play.findViewById(R.id.playingView).getVisibility());
        // settle lets the history list rebind before its rows are read.
        settle();
        assertTrue(row(play, 0).contains("Auto"));
    }

    @Test
    public void aMoveNeedsAHandCardAndOneSource() {
        PlayActivity play = play(60);
        play.findViewById(R.id.playGame).performClick();
        assertEquals("Please select a card to discard", ShadowToast.getTextOfLatestToast());
        tap(play, R.id.recyclerview, 0);
        play.findViewById(R.id.playGame).performClick();
        assertEquals("Please select a card to Add", ShadowToast.getTextOfLatestToast());
        tap(play, R.id.deckRecylerView, 0);
        // Resetting the toasts makes sure the one asserted next comes from this click and not an
        // earlier one.
        ShadowToast.reset();
        play.findViewById(R.id.deckCard).performClick();
        assertEquals("Only 1 card can be picked from closed deck or table", ShadowToast.getTextOfLatestToast());
        // Tapping the table card again deselects it, so the closed deck can then be raised, and
        // after that a table card is refused.
        tap(play, R.id.deckRecylerView, 0);
        play.findViewById(R.id.deckCard).performClick();
        ShadowToast.reset();
        tap(play, R.id.deckRecylerView, 0);
        assertEquals("Only 1 card can be picked from closed deck or table", ShadowToast.getTextOfLatestToast());

        // the hand card and the raised deck make a move that picks from the closed deck
        JsonArray hand = player(state(), 0).getAsJsonArray("cardList");
        play.findViewById(R.id.playGame).performClick();
        waitFor(() -> "1".equals(text(play, R.id.movesText)));
        settle();
        assertEquals("Deck(36)", text(play, R.id.deckTxt));
        // After picking from the closed deck, the table holds only the card just thrown, which was
        // the first in the hand.
        assertEquals(cards(hand).subList(0, 1), shown(play, R.id.deckRecylerView));
        assertEquals(cards(player(state(), 0).getAsJsonArray("cardList")), shown(play, R.id.recyclerview));
        // the thrown hand card and the taken table card slid away, were recycled and can show again
        recycled(play, R.id.recyclerview);
        recycled(play, R.id.deckRecylerView);
    }

    @Test
    public void aMoveShowsTheHandAndTableTheServerComputed() {
        PlayActivity play = play(60);
        tap(play, R.id.recyclerview, 0);
        // Two hand cards are thrown together with one table card taken.
        tap(play, R.id.recyclerview, 2);
        tap(play, R.id.deckRecylerView, 0);
        play.findViewById(R.id.playGame).performClick();
        waitFor(() -> "1".equals(text(play, R.id.movesText)));
        settle();
        JsonObject state = state();
        assertEquals(cards(player(state, 0).getAsJsonArray("cardList")), shown(play, R.id.recyclerview));
        assertEquals(cards(state.getAsJsonArray("openCardsList")), shown(play, R.id.deckRecylerView));
        assertEquals(View.GONE, play.findViewById(R.id.playingView).getVisibility());
        // two cards lie on the table now, but only one of them can be picked
        tap(play, R.id.deckRecylerView, 0);
        tap(play, R.id.deckRecylerView, 1);
        // Two cards now lie on the table, and selecting a second one is refused.
        assertEquals("Only 1 card can be selected from Deck", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherPlayersMovesArriveByPushAndByPoll() {
        PlayActivity play = play(60);
        move(ann);
        // The first moves arrive by push message on the game's topic.
        waitFor(() -> "1".equals(text(play, R.id.movesText)));
        move(bob);
        waitFor(() -> "2".equals(text(play, R.id.movesText)));
        // After the other player's move it is this device's turn again, so the playing view shows.
        assertEquals(View.VISIBLE, play.findViewById(R.id.playingView).getVisibility());
        settle();
        assertTrue(row(play, 1).contains("Thrown"));
        move(ann);
        waitFor(() -> "3".equals(text(play, R.id.movesText)));
        // With the topic unsubscribed, the fourth move can only arrive by polling, hence the
        // longer 20-second wait.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(gameId);
        move(bob);
        AppHost.waitFor(() -> "4".equals(text(play, R.id.movesText)), 20000);
        assertEquals(View.VISIBLE, play.findViewById(R.id.playingView).getVisibility());
    }

    @Test
    public void declareOpensTheDeclareScreenAndStopsTheCountdown() {
        PlayActivity play = play(15);
        idle(Duration.ofSeconds(7));
        play.findViewById(R.id.declare).performClick();
        yes();
        // The Game handed to the declare screen is finished and names this user as the one who
        // declared.
        Game declared = (Game) nextScreen(DeclareGameActivity.class).getSerializableExtra("Game");
        assertEquals("GameFinished", declared.getGameStatus());
        assertEquals(ann.userId, declared.getDeclaredById());
        // a countdown that runs out disables the Move button as it asks for an auto move
        idle(Duration.ofSeconds(10));
        // Move staying enabled after the countdown's end shows that declaring stopped the
        // countdown.
        assertTrue(play.findViewById(R.id.playGame).isEnabled());
    }

    @Test
    public void ownerBootsAPlayer() {
        PlayActivity play = play(60);
        // Boot shows boot controls on the history rows, and row 1 is the other player.
        play.findViewById(R.id.btnBoot).performClick();
        settle();
        historyRow(play, 1).findViewById(R.id.bootLayout).performClick();
        yes();
        Game closed = (Game) nextScreen(DeclareGameActivity.class).getSerializableExtra("Game");
        assertEquals("Closed", closed.getGameStatus());
        // The server records the booted player with the booted-by-host quit reason.
        assertEquals(Game.QUIT_REASON_BOOTED_BY_HOST, player(state(), 1).get("quitReason").getAsInt());
    }

    @Test
    public void aGameClosedBehindTheDeclareScreenShowsItsEnd() {
        PlayActivity play = play(60);
        // This move ends on the declare screen, and the play screen stays underneath it.
        ann.post("game/" + gameId + "/move?thrown=D&picked=0", null);
        nextScreen(DeclareGameActivity.class);
        ann.post("game/" + gameId + "/boot/" + bob.userId, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Booting the other player closes the game, and the play screen still shows a Game Ended
        // dialog, which finishes it once confirmed.
        assertEquals("Game Ended", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        yes();
        waitFor(play::isFinishing);
    }

    @Test
    public void leavingBeforeTheChatHeadConnectsStopsItsService() {
        begin(100, -1);
        ShadowSettings.setCanDrawOverlays(true);
        // The activity is created and destroyed at once with overlays allowed, before the chat
        // head service can connect.
        Robolectric.buildActivity(PlayActivity.class, new Intent(app, PlayActivity.class)
                .putExtra("Game", new Gson().fromJson(begun, Game.class))).create().destroy();
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void quitReturnsToMainActivity() {
        PlayActivity play = play(60);
        play.findViewById(R.id.btnQuit).performClick();
        yes();
        Intent main = nextScreen(MainActivity.class);
        // Clearing the task means back from main cannot return to the game.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(play.isFinishing());
        // The quit reaches the server asynchronously, so the test waits for the player-quit
        // reason.
        waitFor(() -> player(state(), 0).get("quitReason").getAsInt() == Game.QUIT_REASON_PLAYER_QUIT);
    }

    @Test
    public void helpOpensTheRulesOrTheTutorial() {
        PlayActivity play = play(60);
        play.findViewById(R.id.btnHelp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRule).performClick();
        RulesActivity rules = launch(RulesActivity.class, nextScreen(RulesActivity.class));
        assertTrue(AppHost.visibleTexts(rules.getWindow().getDecorView()).contains("Declare: instead of moving you may Declare."));
        play.findViewById(R.id.btnHelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.btnTutorial).performClick();
        // getBooleanExtra defaults to true here, so a false result proves that the extra was
        // present and false.
        assertFalse(nextScreen(TutorialActivity.class).getBooleanExtra("isFromLogin", true));
        // Picking the tutorial also dismisses the help dialog.
        assertFalse(help.isShowing());
    }

    /** This device is Ann, whose turn comes first, with the given auto-play countdown. */
    private PlayActivity play(int autoPlaySeconds) {
        // begin sets the game up on the server before play opens the screen for it.
        begin(100, autoPlaySeconds);
        return play();
    }

    /** A player's phone throws its first card and picks from the closed deck. */
    private void move(Phone player) {
        player.post("game/" + gameId + "/move?thrown=1&picked=C", null);
    }

    private static View historyRow(PlayActivity play, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so only
        // laid-out positions can be read.
        return ((RecyclerView) play.findViewById(R.id.historyRecyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String row(PlayActivity play, int position) {
        return AppHost.visibleTexts(historyRow(play, position));
    }

    private static void tap(PlayActivity play, int list, int position) {
        RecyclerView view = play.findViewById(list);
        // The click goes to the card image inside the row, which is the view that handles
        // selection.
        view.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardImage).performClick();
    }

    private static void recycled(PlayActivity play, int list) {
        RecyclerView view = play.findViewById(list);
        // Every item has a child view, so no view that slid away is still attached; the one in the
        // pool must then have its visibility, alpha and translation reset.
        assertEquals(view.getAdapter().getItemCount(), view.getChildCount());
        View pooled = view.getRecycledViewPool().getRecycledView(0).itemView;
        assertEquals(View.VISIBLE, pooled.getVisibility());
        assertEquals(1f, pooled.getAlpha(), 0f);
        assertEquals(0f, pooled.getTranslationX() + pooled.getTranslationY(), 0f);
    }

    /** The card images a list shows, as drawable names. */
    private List<String> shown(PlayActivity play, int list) {
        RecyclerView view = play.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            ImageView image = view.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cardImage);
            // The name comes from the resource ID recorded when the drawable was created, which
            // lets it be compared with the names that cards builds.
            names.add(app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));
        }
        return names;
    }

    private static List<String> cards(JsonArray list) {
        List<String> names = new ArrayList<>();
        for (JsonElement c : list) {
            // A card with suit 2 and rank 11 becomes card_2_11.
            names.add("card_" + c.getAsJsonObject().get("suit").getAsInt() + "_" + c.getAsJsonObject().get("rank").getAsInt());
        }
        return names;
    }
}
