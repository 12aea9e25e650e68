// Stand-in for Firebase Cloud Messaging (firebase-messaging) written for this project: the real one needs Firebase servers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's messaging service; {@link FirebaseMessaging} creates it and hands it pushes. */
public class FirebaseMessagingService extends Service {

    void attach(Context context) {
        attachBaseContext(context);
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
