/*
 * A Room row for one auto play option, stored in the local database and shown in a spinner by its
 * label.
 */
package cc.evvonix.leastscoregame.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One auto play choice. id is the timeout in seconds, -1 for no auto play, and name its label.
 */
@Entity
public class AutoPlayValue implements Serializable {

    /**
     * Not generated: the id comes with the list, and inserting a repeated id replaces the stored
     * row.
     */
    @PrimaryKey
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The auto play spinner shows the label.
     */
    @Override
    public String toString() {
        return name;
    }
}
