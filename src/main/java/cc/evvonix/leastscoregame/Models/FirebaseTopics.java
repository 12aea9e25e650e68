/*
 * Room entity that stores one topic name per row, with the name itself as the primary key.
 */
package cc.evvonix.leastscoregame.Models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class FirebaseTopics implements Serializable {

    /**
     * Room needs a String primary key to be non-null, so the constructor and setter must never
     * receive null.
     */
    @PrimaryKey
    @NonNull
    String firebaseTopic;

    public FirebaseTopics(String firebaseTopic) {
        this.firebaseTopic = firebaseTopic;
    }

    public String getFirebaseTopic() {
        return firebaseTopic;
    }

    public void setFirebaseTopic(String firebaseTopic) {
        this.firebaseTopic = firebaseTopic;
    }

    @Override
    public String toString() {
        return "{" +
                "firebaseTopic='" + firebaseTopic + '\'' +
                '}';
    }
}
