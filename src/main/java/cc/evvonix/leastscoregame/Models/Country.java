/*
 * A Room row for one country. Spinners show it by name and find it again by id through equals and
 * hashCode.
 */
package cc.evvonix.leastscoregame.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class Country implements Serializable {

    /**
     * Comes from the server list; insertCountryList replaces a stored row that has the same id.
     */
    @PrimaryKey
    private int countryId;
    private String countryName;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Only countryId takes part, so a country read again from the database equals the one in a
     * spinner's list.
     */
    @Override
    public boolean equals(Object obj) {
        // A null or an object of another class is never equal, so searching a list with such an
        // object finds nothing.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.countryId == ((Country) obj).countryId;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: two countries with id 7 hash
        // alike whatever their names are.
        return countryId;
    }

    /**
     * The country spinner shows the name.
     */
    @Override
    public String toString() {
        return countryName;
    }
}
