/*
 * A Room row that pairs a game status id with its description, stored from the server's lookup
 * list.
 */
package cc.evvonix.leastscoregame.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class GameStatus implements Serializable {

    /**
     * Set from server data, not generated; inserting a repeated id replaces the stored row.
     */
    @PrimaryKey
    private int gameStatusId;
    private String gameStatusDesc;

    public int getGameStatusId() {
        return gameStatusId;
    }

    public void setGameStatusId(int gameStatusId) {
        this.gameStatusId = gameStatusId;
    }

    public String getGameStatusDesc() {
        return gameStatusDesc;
    }

    public void setGameStatusDesc(String gameStatusDesc) {
        this.gameStatusDesc = gameStatusDesc;
    }
}
