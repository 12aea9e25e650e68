/*
 * A Room row for one score limit choice, read with getAllMaxScoreList and shown in a spinner by
 * its number.
 */
package cc.evvonix.leastscoregame.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One selectable score limit. name holds the limit itself as a number, e.g. 50.
 */
@Entity
public class MaxScoreList implements Serializable {

    /**
     * The row key, which is separate from the limit held in name; inserting a repeated id replaces
     * the stored row.
     */
    @PrimaryKey
    private int id;
    private int name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    /**
     * The max score spinner shows the limit.
     */
    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
