// Stand-in for Firebase Cloud Messaging (firebase-messaging) written for this project: the real one needs Firebase servers.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A push as the service gets it: the data map the sender gave. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
