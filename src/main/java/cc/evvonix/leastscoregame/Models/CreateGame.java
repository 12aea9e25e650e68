/*
 * Serializable bean that carries the settings for a new game: the requesting user's id, a name, a
 * game type as a KeyValuePair, a maximum score and an auto-play timeout.
 */
package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;

public class CreateGame implements Serializable {

    private int userId;
    private String name;
    private KeyValuePair gameType;
    private int maxScore;
    /**
     * This value is handed over without change; the class applies no unit or range to it.
     */
    private int autoPlayTimeOut;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KeyValuePair getGameType() {
        return gameType;
    }

    public void setGameType(KeyValuePair gameType) {
        this.gameType = gameType;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public int getAutoPlayTimeOut() {
        return autoPlayTimeOut;
    }

    public void setAutoPlayTimeOut(int autoPlayTimeOut) {
        this.autoPlayTimeOut = autoPlayTimeOut;
    }

    @Override
    public String toString() {
        // Quotes only name, because it is the only plain String field.
        return "CreateGame{" +
                "userId=" + userId +
                ", name='" + name + '\'' +
                ", gameType=" + gameType +
                ", maxScore=" + maxScore +
                ", autoPlayTimeOut=" + autoPlayTimeOut +
                '}';
    }
}
