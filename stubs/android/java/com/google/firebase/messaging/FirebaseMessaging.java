// Stand-in for Firebase Cloud Messaging (firebase-messaging) written for this project: the real one needs Firebase servers.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the topics this device holds. The game server stand-in pushes with {@link #deliverToTopic}; a
 * push to a held topic reaches the app's messaging service on the main thread.
 */
public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    // the app's messaging service, made on the first push it gets; used on the main thread only
    private FirebaseMessagingService service;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Subscribed at once here; the library's task completes only once the subscription reaches
        // the server.
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** Entry for the game server stand-in, callable from any thread. */
    public static void deliverToTopic(String topic, Map<String, String> data) {
        if (!INSTANCE.topics.contains(topic)) {
            return;
        }
        final RemoteMessage message = new RemoteMessage(data);
        // Posted to the main thread here; the library calls onMessageReceived on a background
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            FirebaseMessagingService target = INSTANCE.service();
            if (target != null) {
                target.onMessageReceived(message);
            }
        });
    }

    private FirebaseMessagingService service() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            // a host that starts a new application (as each Robolectric test does) gets a new service
            if (service != null && service.getBaseContext() == app) {
                return service;
            }
            Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) {
                Log.w(TAG, "no service declared for " + ACTION_MESSAGING_EVENT);
                return null;
            }
            FirebaseMessagingService created = (FirebaseMessagingService) Class.forName(
                    found.get(0).serviceInfo.name, true, app.getClassLoader()).getDeclaredConstructor().newInstance();
            created.attach(app);
            created.onCreate();
            service = created;
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the messaging service", e);
        }
    }
}
