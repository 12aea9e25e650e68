/*
 * Room entity for one transaction type, keyed by gameTransTypeId, with a description and an active
 * flag.
 */
package cc.evvonix.leastscoregame.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class GameTransType implements Serializable {

    @PrimaryKey
    private int gameTransTypeId;
    private String gameTransTypeDesc;
    /**
     * Stored as a plain flag. Nothing in this class filters or checks rows by it.
     */
    private boolean active;

    public int getGameTransTypeId() {
        return gameTransTypeId;
    }

    public void setGameTransTypeId(int gameTransTypeId) {
        this.gameTransTypeId = gameTransTypeId;
    }

    public String getGameTransTypeDesc() {
        return gameTransTypeDesc;
    }

    public void setGameTransTypeDesc(String gameTransTypeDesc) {
        this.gameTransTypeDesc = gameTransTypeDesc;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        // The description is printed without quotes, unlike the toString of the other model
        // classes.
        return "GameTransType{" +
                "gameTransTypeId=" + gameTransTypeId +
                ", gameTransTypeDesc=" + gameTransTypeDesc +
                ", active=" + active +
                '}';
    }
}
