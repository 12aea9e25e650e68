/*
 * Holds one player's game state as Gson reads it from the server's game answer, and most fields
 * have getters only. Only the current-player and boot flags have setters, which screens change
 * locally. clone gives a separate object for those flags, while the card list and last move stay
 * shared. getQuitReasonString turns the numeric quitReason into the label shown for the player.
 */
package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One player of a game as the server sends it. score is the round score, while totalScore holds
 * the running total as text. quitReason uses Game's codes, with 0 for a player still in the game.
 */
public class Player implements Serializable, Cloneable {

    private int id;
    private String name;
    private int score;
    /**
     * Kept as text, so it is shown as received and no arithmetic is done with it here.
     */
    private String totalScore;
    private String rank;
    private boolean playing;
    /**
     * Null when the answer has no card list, because Gson leaves missing fields unset.
     */
    private ArrayList<Card> cardList;
    private Move lastMove;
    private boolean currentPlayer;
    private boolean showBootPlayer;
    private int quitReason;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public String getRank() {
        return rank;
    }

    public boolean isPlaying() {
        return playing;
    }

    public ArrayList<Card> getCardList() {
        return cardList;
    }

    public Move getLastMove() {
        return lastMove;
    }

    public boolean isCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(boolean currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public boolean isShowBootPlayer() {
        return showBootPlayer;
    }

    public void setShowBootPlayer(boolean showBootPlayer) {
        this.showBootPlayer = showBootPlayer;
    }

    /**
     * A player still in the game (code 0) has not played yet.
     */
    public String getQuitReasonString() {
        // Any code other than the four Game constants also falls to the default label.
        switch (quitReason) {
            case Game.QUIT_REASON_KNOCKED_OUT:
                return "Knocked out";
            case Game.QUIT_REASON_PLAYER_QUIT:
                return "Quit";
            case Game.QUIT_REASON_BOOTED_BY_HOST:
                return "Booted by host";
            case Game.QUIT_REASON_AUTO_BOOT:
                return "Auto booted";
            default:
                return "Not played yet";
        }
    }

    /**
     * The copy is shallow: the clone shares cardList and lastMove with the original.
     */
    @Override
    public Player clone() {
        // Object.clone could only throw if Cloneable were missing, and the class declares it, so
        // the catch below is never reached.
        try {
            return (Player) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
