/*
 * Serializable holder for a deck's card list, together with its size limits and a count of decks.
 * The constructor sets the standard single-deck sizes, and each field can be read directly or
 * through its getter and setter.
 */
package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;
import java.util.List;

public class Deck implements Serializable {

    /**
     * Stays null until setCardList is called. The constructor does not fill it.
     */
    public List<Card> cardList;
    public int MAX_CARDS;
    public int MAX_SUITS;
    public int MAX_RANK;
    /**
     * Not set by the constructor, so it stays 0 until setNoOfDecks is called.
     */
    public int noOfDecks;

    /**
     * Fills in the sizes of one standard deck: 52 cards, 4 suits and 13 ranks.
     */
    public Deck() {
        MAX_CARDS = 52;
        MAX_SUITS = 4;
        MAX_RANK = 13;
    }

    public List<Card> getCardList() {
        return cardList;
    }

    public void setCardList(List<Card> cardList) {
        this.cardList = cardList;
    }

    public int getMAX_CARDS() {
        return MAX_CARDS;
    }

    public void setMAX_CARDS(int MAX_CARDS) {
        this.MAX_CARDS = MAX_CARDS;
    }

    public int getMAX_SUITS() {
        return MAX_SUITS;
    }

    public void setMAX_SUITS(int MAX_SUITS) {
        this.MAX_SUITS = MAX_SUITS;
    }

    public int getMAX_RANK() {
        return MAX_RANK;
    }

    public void setMAX_RANK(int MAX_RANK) {
        this.MAX_RANK = MAX_RANK;
    }

    public int getNoOfDecks() {
        return noOfDecks;
    }

    public void setNoOfDecks(int noOfDecks) {
        this.noOfDecks = noOfDecks;
    }

    @Override
    public String toString() {
        return "Deck{" +
                "cardList=" + cardList +
                ", MAX_CARDS=" + MAX_CARDS +
                ", MAX_SUITS=" + MAX_SUITS +
                ", MAX_RANK=" + MAX_RANK +
                ", noOfDecks=" + noOfDecks +
                '}';
    }
}
