/*
 * Serializable snapshot of one game: its players, packs, status and move history, plus dates kept
 * as preformatted strings. It also defines the codes for status, game type, player limits, score
 * limits and quit reasons. Apart from plain getters and setters, it has lookups that find the
 * declaring player, the local user's player and the player with the lowest score.
 */
package cc.evvonix.leastscoregame.Models;

import android.content.Context;

import cc.evvonix.leastscoregame.utils.CommonUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

public class Game implements Serializable {

    /**
     * Private status codes 1 to 4. Other classes reach them only through the static getters
     * further down.
     */
    private static final int GAME_STATUS_WAITING = 1;
    private static final int GAME_STATUS_PLAYER_TURN = 2;
    private static final int GAME_STATUS_GAME_FINISHED = 3;
    private static final int GAME_STATUS_CLOSED = 4;

    public static final int GAME_TYPE_SCORE = 1;
    public static final int GAME_TYPE_KNOCKOUT = 2;

    public static final int MIN_PLAYERS = 2;
    public static final int MAX_PLAYERS = 16;

    public static final int MAX_SCORE_25 = 25;
    public static final int MAX_SCORE_50 = 50;
    public static final int MAX_SCORE_100 = 100;
    public static final int DEFAULT_CUT_OFF_SCORE = 100;

    /**
     * Codes 1 to 4 for why a player left. No method in this class reads them.
     */
    public static final int QUIT_REASON_PLAYER_QUIT = 2;
    public static final int QUIT_REASON_BOOTED_BY_HOST = 3;
    public static final int QUIT_REASON_AUTO_BOOT = 4;
    public static final int QUIT_REASON_KNOCKED_OUT = 1;
    private static final int DEFAULT_AUTO_PLAY_TIMEOUT = 30;

    private static final int TIME_OUTS_ALLOWED = 3;
    private static final int AUTO_PLAY_GRACE = 15;
    /**
     * One static formatter shared by every Game instance. It matches the "dd/MMM HH:mm" form noted
     * on gameCreatedDate.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM HH:mm");

    private String gameId;
    /**
     * The list that every player lookup in this class searches, including getWinningPlayer.
     * gamePlayers is kept separately and is never read here.
     */
    private LinkedList<Player> players;
    private List<Player> gamePlayers;
    private Player currentPlayer;
    private int gameTypeId;
    private int cutOffScore;
    private Deck deck;
    private Pack openPack;
    private Pack closedPack;
    /**
     * A Boolean wrapper that is null until it is set.
     */
    private Boolean gameStarted;
    private ArrayList<Card> openCardsList;
    private Pack usedPack;
    /**
     * Free text, kept apart from the numeric code gameStatusId. Nothing in this class keeps the
     * two in step.
     */
    private String gameStatus;
    private int gameStatusId;
    private int gameStartedById;
    private int gameOwnerId;
    private int declaredById;
    private List<Move> moveHistory;
    private int currentRank;
    private String gameTypeString;

    private String gameCreatedDate; // dd/mon hh:mm
    private String gameStartedDate;
    private String gameClosedDate;
    private String lastMoveDate;
    /**
     * Held as a String here, while Deck keeps its own int noOfDecks.
     */
    private String noOfDecks;
    private int moveNo;
    private int deckCount;
    private boolean userWon;
    private int autoPlayTimeOut;

    public int getAutoPlayTimeOut() {
        return autoPlayTimeOut;
    }

    public void setAutoPlayTimeOut(int autoPlayTimeOut) {
        this.autoPlayTimeOut = autoPlayTimeOut;
    }

    public int getGameOwnerId() {
        return gameOwnerId;
    }

    public void setGameOwnerId(int gameOwnerId) {
        this.gameOwnerId = gameOwnerId;
    }

    public boolean isUserWon() {
        return userWon;
    }

    public void setUserWon(boolean userWon) {
        this.userWon = userWon;
    }


    public String getNoOfDecks() {
        return noOfDecks;
    }

    public void setNoOfDecks(String noOfDecks) {
        this.noOfDecks = noOfDecks;
    }

    public int getDeckCount() {
        return deckCount;
    }

    public String getGameTypeString() {
        return gameTypeString;
    }

    public void setGameTypeString(String gameTypeString) {
        this.gameTypeString = gameTypeString;
    }

    /**
     * Returns the wrapper unchanged. A caller that unboxes it before setGameStarted has run gets a
     * NullPointerException.
     */
    public Boolean isGameStarted() {
        return gameStarted;
    }

    public void setGameStarted(Boolean gameStarted) {
        this.gameStarted = gameStarted;
    }

    public Player getDeclaredPlayer() {
        // Scans players for the id held in declaredById and returns the first match, or null if
        // nobody matches.
        return this.players.stream().filter(p -> p.getId() == this.declaredById).findFirst().orElse(null);
    }

    /**
     * Reads the local user's id through CommonUtils and then returns any player with that id, or
     * null if there is none.
     */
    public Player getPlayerForUserId(Context context) {

        int myUserId = CommonUtils.getUserIdFromSharedPreferences(context);
        return this.players.stream().filter(u -> myUserId == u.getId()).findAny().orElse(null);
    }

    public ArrayList<Card> getOpenCardsList() {
        return openCardsList;
    }

    public void setOpenCardsList(ArrayList<Card> openCardsList) {
        this.openCardsList = openCardsList;
    }

    public String getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(String gameStatus) {
        this.gameStatus = gameStatus;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(Player currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public String getGameId() {
        return gameId;
    }

    public LinkedList<Player> getPlayers() {
        return players;
    }

    public List<Player> getGamePlayers() {
        return gamePlayers;
    }

    public int getGameTypeId() {
        return gameTypeId;
    }

    public int getCutOffScore() {
        return this.cutOffScore;
    }

    public Deck getDeck() {
        return deck;
    }

    public void setDeck(Deck deck) {
        this.deck = deck;
    }

    public Pack getOpenPack() {
        return this.openPack;
    }

    public Pack getClosedPack() {
        return this.closedPack;
    }

    public Pack getUsedPack() {
        return usedPack;
    }

    public int getGameStatusId() {
        return gameStatusId;
    }

    public void setGameStatusId(int gameStatusId) {
        this.gameStatusId = gameStatusId;
    }

    public int getGameStartedById() {
        return gameStartedById;
    }

    public void setGameStartedById(int gameStartedById) {
        this.gameStartedById = gameStartedById;
    }

    public int getDeclaredById() {
        return declaredById;
    }

    public void setDeclaredById(int declaredById) {
        this.declaredById = declaredById;
    }

    public List<Move> getMoveHistory() {
        return moveHistory;
    }

    public void setMoveHistory(List<Move> moveHistory) {
        this.moveHistory = moveHistory;
    }

    public int getCurrentRank() {
        return currentRank;
    }

    public void setCurrentRank(int currentRank) {
        this.currentRank = currentRank;
    }

    public String getGameCreatedDate() {
        return gameCreatedDate;
    }

    public void setGameCreatedDate(String gameCreatedDate) {
        this.gameCreatedDate = gameCreatedDate;
    }

    public String getGameStartedDate() {
        return gameStartedDate;
    }

    public void setGameStartedDate(String gameStartedDate) {
        this.gameStartedDate = gameStartedDate;
    }


    /**
     * Collections.min throws NoSuchElementException when players is empty. Example: with players
     * scoring 12 (playing), 5 (not playing) and 20 (playing), the 5 is treated as 1000, so the
     * player with 12 is returned.
     */
    public Player getWinningPlayer() {
        // get the player with lowest score.
        return Collections.min(this.players, Comparator.comparing(new Function<Player, Integer>() {
            @Override
            public Integer apply(Player player) {
                if (!player.isPlaying()) {
                    // Players no longer playing get a high score so they cannot win.
                    return 1000;
                }
                return player.getScore();
            }
        }));
    }

    public String getGameClosedDate() {
        return gameClosedDate;
    }

    public void setGameClosedDate(String gameClosedDate) {
        this.gameClosedDate = gameClosedDate;
    }

    public String getLastMoveDate() {
        return lastMoveDate;
    }

    public void setLastMoveDate(String lastMoveDate) {
        this.lastMoveDate = lastMoveDate;
    }

    public int getMoveNo() {
        return moveNo;
    }

    public void setMoveNo(int moveNo) {
        this.moveNo = moveNo;
    }

    public static SimpleDateFormat getSdf() {
        return sdf;
    }

    /**
     * The cut-off counts as a knockout. With cutOffScore 100, a score of 100 returns true and 99
     * returns false.
     */
    public boolean isPlayerKnockout(int cumulativeScore) {
        return (cumulativeScore >= this.cutOffScore);
    }

    public static int getDefaultCutOffScore() {
        return DEFAULT_CUT_OFF_SCORE;
    }

    /**
     * These static accessors expose the private status codes: 1 waiting, 2 player turn, 3
     * finished, 4 closed.
     */
    public static int getGameStatusClosed() {
        return GAME_STATUS_CLOSED;
    }

    public static int getGameStatusGameFinished() {
        return GAME_STATUS_GAME_FINISHED;
    }

    public static int getGameStatusPlayerTurn() {
        return GAME_STATUS_PLAYER_TURN;
    }

    public static int getGameStatusWaiting() {
        return GAME_STATUS_WAITING;
    }

    public static int getGameTypeKnockout() {
        return GAME_TYPE_KNOCKOUT;
    }

    public static int getGameTypeScore() {
        return GAME_TYPE_SCORE;
    }

    public static int getMaxPlayers() {
        return MAX_PLAYERS;
    }

    public static int getMaxScore100() {
        return MAX_SCORE_100;
    }

    public static int getMaxScore25() {
        return MAX_SCORE_25;
    }

    public static int getMaxScore50() {
        return MAX_SCORE_50;
    }

    public static int getMinPlayers() {
        return MIN_PLAYERS;
    }

    @Override
    public String toString() {
        // Prints every field, including nested players, packs and moves. The string grows with the
        // move history.
        return "Game{" +
                "gameId='" + gameId + '\'' +
                ", players=" + players +
                ", gamePlayers=" + gamePlayers +
                ", currentPlayer=" + currentPlayer +
                ", gameTypeId=" + gameTypeId +
                ", cutOffScore=" + cutOffScore +
                ", deck=" + deck +
                ", openPack=" + openPack +
                ", closedPack=" + closedPack +
                ", gameStarted=" + gameStarted +
                ", openCardsList=" + openCardsList +
                ", usedPack=" + usedPack +
                ", gameStatus='" + gameStatus + '\'' +
                ", gameStatusId=" + gameStatusId +
                ", gameStartedById=" + gameStartedById +
                ", gameOwnerId=" + gameOwnerId +
                ", declaredById=" + declaredById +
                ", moveHistory=" + moveHistory +
                ", currentRank=" + currentRank +
                ", gameTypeString='" + gameTypeString + '\'' +
                ", gameCreatedDate='" + gameCreatedDate + '\'' +
                ", gameStartedDate='" + gameStartedDate + '\'' +
                ", gameClosedDate='" + gameClosedDate + '\'' +
                ", lastMoveDate='" + lastMoveDate + '\'' +
                ", noOfDecks='" + noOfDecks + '\'' +
                ", moveNo=" + moveNo +
                ", deckCount=" + deckCount +
                ", userWon=" + userWon +
                ", autoPlayTimeOut=" + autoPlayTimeOut +
                '}';
    }
}
