/*
 * Display-ready card value holding a label, a colour string, and the rank and suit codes. getCard
 * builds a rank-plus-symbol label afresh from rank and suit; the stored card string is used only
 * by toString.
 */
package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;

public class SimpleCard implements Serializable {

    private static final int SPADES = 1;
    private static final int HEARTS = 2;
    private static final int DIAMONDS = 3;
    private static final int CLUBS = 4;

    private static final int ACE = 1;       // Rank = 1
    // for rank 2-10 int value will be the rank
    private static final int JACK = 11;     // Rank = 11
    private static final int QUEEN = 12;    // Rank = 12
    private static final int KING = 13;

    /**
     * Set only by the constructor, and printed only by toString.
     */
    private String card;
    private String color;
    private int rank;
    private int suit;

    public SimpleCard(String card, String color, int rank, int suit) {
        this.card = card;
        this.color = color;
        this.rank = rank;
        this.suit = suit;
    }

    /**
     * Same suit symbols as Card, but an unknown suit falls back to 'L' here.
     */
    public char getSuitString() {
        char suitString = 'L';
        switch (this.suit) {
            case SPADES:
                suitString = '\u2660';
                break;
            case CLUBS:
                suitString = '\u2663';
                break;
            case HEARTS:
                suitString = '\u2665';
                break;
            case DIAMONDS:
                suitString = '\u2666';
                break;
        }
        return suitString;
    }

    /**
     * Same mapping as in Card: 'T' for ten and digits for 2 to 9. An out-of-range rank gives 'C'.
     */
    private char getRankString() {
        char rankString = 'C';
        switch (this.rank) {
            case ACE:
                rankString = 'A';
                break;
            case JACK:
                rankString = 'J';
                break;
            case QUEEN:
                rankString = 'Q';
                break;
            case KING:
                rankString = 'K';
                break;
            case 10:
                rankString = 'T';
                break;
            default:
                if (this.rank >= 2 && this.rank <= 9) {
                    // Adds the rank to the character code of '0', so rank 4 becomes '4'.
                    rankString = (char) (48 + this.rank);
                } else {
                    rankString = 'C';
                }
        }
        return rankString;
    }


    public String getCard() {
        // Example: rank 1 of suit 1 gives 'A' followed by the spade symbol, whatever string was
        // passed to the constructor.
        return "" + getRankString() + getSuitString();
    }

    /**
     * Returns the colour given to the constructor. Unlike the label, it is not recomputed from the
     * suit.
     */
    public String getColor() {
        return color;
    }

    public int getRank() {
        return rank;
    }

    public int getSuit() {
        return suit;
    }

    @Override
    public String toString() {
        return "SimpleCard{" +
                "card='" + card + '\'' +
                ", color='" + color + '\'' +
                ", rank=" + rank +
                ", suit=" + suit +
                '}';
    }
}
