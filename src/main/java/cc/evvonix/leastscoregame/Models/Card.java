/*
 * Models a playing card as a cardId with integer suit and rank codes, and turns those codes into a
 * display symbol, a colour and a SimpleCard for the UI. Suits are coded 1 to 4 and ranks 1 to 13.
 * Equality and hashing use only rank and suit. compareTo also checks the cardId.
 */
package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;

public class Card implements Serializable, Comparable {

    private static final int SPADES = 1;
    private static final int HEARTS = 2;
    private static final int DIAMONDS = 3;
    private static final int CLUBS = 4;

    private static final int ACE = 1;       // Rank = 1
    // for rank 2-10 int value will be the rank
    private static final int JACK = 11;     // Rank = 11
    private static final int QUEEN = 12;    // Rank = 12
    private static final int KING = 13;     // Rank = 13

    private Integer cardId;
    private int suit;
    private int rank;

    public Card(int cardId, int suit, int rank) {
        this.cardId = cardId;
        this.suit = suit;
        this.rank = rank;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    private int selectedCardAndroidPosition;

    public int getSelectedCardAndroidPosition() {
        return selectedCardAndroidPosition;
    }

    public void setSelectedCardAndroidPosition(int selectedCardAndroidPosition) {
        this.selectedCardAndroidPosition = selectedCardAndroidPosition;
    }

    public int getSuit() {
        return suit;
    }

    public void setSuit(int suit) {
        this.suit = suit;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Joins the rank digits and then the suit digit, so rank 12 of suit 3 gives "123". equals
     * compares cards through this string.
     */
    public String getRankSuite() {
        String rankSuite = "" + this.rank + this.suit;
        return rankSuite;
    }

    /**
     * Any suit code outside 1 to 4 keeps the "black" default.
     */
    private String getColor() {
        String color = "black";
        switch (this.suit) {
            case DIAMONDS:
            case HEARTS:
                color = "red";
                break;
            case SPADES:
            case CLUBS:
                color = "black";
                break;
        }
        return color;
    }

    /**
     * Returns the Unicode symbol for the suit, or 'U' when the code is outside 1 to 4.
     */
    public char getSuitString() {
        char suitString = 'U';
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
     * Maps each rank to a single character, so a card label is always two characters long.
     */
    private char getRankString() {
        char rankString = 'U';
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
            // Ten is written as 'T' because "10" would need two characters.
            case 10:
                rankString = 'T';
                break;
            default:
                if (this.rank >= 2 && this.rank <= 9) {
                    // Adds the rank to the character code of '0', so rank 7 becomes '7'.
                    rankString = (char) (48 + this.rank);
                } else {
                    rankString = 'U';
                }
        }
        return rankString;
    }

    @Override
    public int compareTo(Object o) {
        Card card = (Card) o;
        // getCardId() returns an int, so this.cardId is unboxed for the == comparison.
        if (card.getCardId() == this.cardId && card.getSuit() == this.suit && card.getRank() == this.rank) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int hashCode() {

        // Uses only rank and suit, like equals, so two cards with different cardIds but the same
        // face still hash alike.
        int hash = 7;
        hash = 67 * hash + this.rank;
        hash = 67 * hash + this.suit;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Card other = (Card) obj;
        if (!this.getRankSuite().equals(other.getRankSuite())) {
            return false;
        }

        return true;
    }

    public SimpleCard toSimpleCard() {
        // Rank 12 of suit 2 gives the label 'Q' plus the heart symbol, with the colour "red".
        return new SimpleCard("" + getRankString() + getSuitString(), getColor(), rank, suit);
    }

    @Override
    public String toString() {
        // Produces the same rank-then-suit digits as getRankSuite, such as "123".
        return "" + getRank() + getSuit();
    }
}
