package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;

/**
 * Wraps one topic name. The field is package-visible, so classes in this package can change it
 * without the setter.
 */
public class FirebaseTopics implements Serializable {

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
