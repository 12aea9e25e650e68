/*
 * A Room row that pairs a game type id with its description, read back with getAllGameTypes for
 * the game type spinner.
 */
package cc.evvonix.leastscoregame.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class GameType implements Serializable {

    /**
     * Supplied by the server, so inserting the list again replaces each row with the same id
     * instead of adding a new one.
     */
    @PrimaryKey
    private int gameTypeId;
    private String gameTypeDesc;

    public int getGameTypeId() {
        return gameTypeId;
    }

    public void setGameTypeId(int gameTypeId) {
        this.gameTypeId = gameTypeId;
    }

    public String getGameTypeDesc() {
        return gameTypeDesc;
    }

    public void setGameTypeDesc(String gameTypeDesc) {
        this.gameTypeDesc = gameTypeDesc;
    }

    /**
     * The game type spinner shows this text.
     */
    @Override
    public String toString() {
        return gameTypeDesc;
    }
}
