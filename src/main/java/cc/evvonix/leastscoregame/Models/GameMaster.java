/*
 * Serializable container of lookup lists: game types, game statuses, transaction types, max-score
 * options, countries and auto-play timeout values. It has getters and setters for each list and a
 * toString that prints them all.
 */
package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;
import java.util.List;

public class GameMaster implements Serializable {

    /**
     * All six lists are package-private and start out null. Each one is set only through its
     * setter or by direct package access.
     */
    List<GameType> gameTypeList;
    List<GameStatus> gameStatusList;
    /**
     * Its getter and setter use a lowercase "list" suffix, unlike the other five lists, so any
     * mapping by name must match that spelling.
     */
    List<GameTransType> gameTransTypelist;
    List<MaxScoreList> maxScoreList;
    List<Country> countryList;
    /**
     * The list for auto-play timeouts. A single chosen value travels to CreateGame.autoPlayTimeOut
     * and Game.autoPlayTimeOut, which are plain ints.
     */
    List<AutoPlayValue> autoPlayTimeOutList;

    public List<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }

    public List<GameType> getGameTypeList() {
        return gameTypeList;
    }

    public void setGameTypeList(List<GameType> gameTypeList) {
        this.gameTypeList = gameTypeList;
    }

    public List<GameStatus> getGameStatusList() {
        return gameStatusList;
    }

    public void setGameStatusList(List<GameStatus> gameStatusList) {
        this.gameStatusList = gameStatusList;
    }


    public List<MaxScoreList> getMaxScoreList() {
        return maxScoreList;
    }

    public void setMaxScoreList(List<MaxScoreList> maxScoreList) {
        this.maxScoreList = maxScoreList;
    }

    public List<GameTransType> getGameTransTypelist() {
        return gameTransTypelist;
    }

    public void setGameTransTypelist(List<GameTransType> gameTransTypelist) {
        this.gameTransTypelist = gameTransTypelist;
    }

    public List<AutoPlayValue> getAutoPlayTimeOutList() {
        return autoPlayTimeOutList;
    }

    public void setAutoPlayTimeOutList(List<AutoPlayValue> autoPlayTimeOutList) {
        this.autoPlayTimeOutList = autoPlayTimeOutList;
    }

    @Override
    public String toString() {
        // Prints every list in full by calling toString on each of its elements.
        return "GameMaster{" +
                "gameTypeList=" + gameTypeList +
                ", gameStatusList=" + gameStatusList +
                ", gameTransTypelist=" + gameTransTypelist +
                ", maxScoreList=" + maxScoreList +
                ", countryList=" + countryList +
                ", autoPlayTimeOutList=" + autoPlayTimeOutList +
                '}';
    }
}
