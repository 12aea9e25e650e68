/*
 * Records one turn of a game, keyed by an int id. A turn is either a declaration or a play of
 * thrown cards plus one picked card. Incoming Card objects are converted to SimpleCard on entry,
 * so a Move keeps only display data. equals, hashCode and compareTo all use the id alone.
 */
package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class Move implements Serializable, Comparable, Cloneable {

    private final int id;
    private String name;
    ArrayList<SimpleCard> thrownCardList;
    SimpleCard pickedCard;
    private boolean declare;
    private String rank;
    private String totalScore;
    private boolean auto;

    /**
     * Leaves name, both card fields, rank and totalScore null, and declare false.
     */
    public Move(int id) {
        this.id = id;
    }

    /**
     * Builds a declaration: declare is true and the thrown list is empty. pickedCard stays null
     * until setPickedCard is called.
     */
    public Move(int id, String name) {
        this.id = id;
        this.name = name;
        this.declare = true;
        this.thrownCardList = new ArrayList<SimpleCard>();
    }

    /**
     * pickedCard must not be null, because toSimpleCard is called on it right away. The thrown
     * list is copied into new SimpleCards.
     */
    public Move(int id, String name, ArrayList<Card> thrownCardList, Card pickedCard) {
        this.id = id;
        this.name = name;
        this.thrownCardList = getSimpleCardList(thrownCardList);
        this.pickedCard = pickedCard.toSimpleCard();
        this.declare = false;
    }

    public void setPickedCard(SimpleCard pickedCard) {
        this.pickedCard = pickedCard;
    }

    public void setThrownCardList(ArrayList<Card> thrownCardList) {
        this.thrownCardList = getSimpleCardList(thrownCardList);
    }

    /**
     * Makes a new list with one SimpleCard per input card, in the same order. A null list throws a
     * NullPointerException.
     */
    private ArrayList<SimpleCard> getSimpleCardList(ArrayList<Card> thrownCardList) {
        ArrayList<SimpleCard> simpleCardArrayList = new ArrayList<>();
        for (Card s : thrownCardList) {
            simpleCardArrayList.add(s.toSimpleCard());
        }
        return simpleCardArrayList;
    }

    @Override
    public int compareTo(Object o) {
        Move move = (Move) o;
        // Orders by id, the only field equals uses, so the order agrees with equals.
        return Integer.compare(this.id, move.id);
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    @Override
    public Move clone() {
        try {
            return (Move) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SimpleCard> getThrownCardList() {
        return thrownCardList;
    }

    public SimpleCard getPickedCard() {
        return pickedCard;
    }

    public boolean isDeclare() {
        return declare;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, to agree with equals.
        int hash = 7;
        hash = 67 * hash + this.id;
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
        final Move other = (Move) obj;
        // Moves with the same id are equal even if their cards, name or flags differ.
        if (this.id == other.getId()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Move{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", thrownCardList=" + thrownCardList +
                ", pickedCard=" + pickedCard +
                ", declare=" + declare +
                ", rank='" + rank + '\'' +
                ", totalScore='" + totalScore + '\'' +
                ", auto=" + auto +
                '}';
    }
}
