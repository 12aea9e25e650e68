/*
 * Turns each received push message into a local broadcast. Type 3 carries a compressed chat
 * message, sent out as a ChatMessageModel on the "ChatData" action, and any other type carries a
 * compressed game, sent out as a Game on "MyData". Chat messages from another user are first
 * stored in the local database. Every message uses the broadcaster set in onCreate. A
 * Handler-driven task can post a high-priority notification every 20 seconds and stops itself
 * after its third run.
 */
package cc.evvonix.leastscoregame.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.ChatMessageModel;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.R;
import cc.evvonix.leastscoregame.sql.DataSyncDao;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final int INTERVAL = 20000;
    private final Handler handler = new Handler();
    private Runnable mHandlerTask ;
    private int counter=0;
    private LocalBroadcastManager broadcaster;
    private DataSyncDao dtsyncDao;
    private AndroidDbDatasource db;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Firebase Leastscore",remoteMessage.getData().toString());
        Map<String, String> map = remoteMessage.getData();
          // A missing or non-numeric "type", or a payload that fails to decompress or parse,
          // throws inside this try, so the stack trace is printed by the catch and the message is
          // dropped with no broadcast.
          try {
            // type 3 carries a chat message, anything else a game update
            if(Integer.parseInt(map.get("type"))==3){
                Intent intent = new Intent("ChatData");
                ChatMessageModel message= new Gson().fromJson(CommonUtils.decompress(map.get("chatMsg")),ChatMessageModel.class);
                System.out.println("c===> "+message);
                intent.putExtra("chatMessage", message);
                db = AndroidDbDatasource.getDatabase(this);
                dtsyncDao = db.dataSyncDao();
                // A message whose sender is the user stored in shared preferences is still
                // broadcast but not inserted, so this path stores only other users' messages.
                final boolean otherUserMessage=message.getSenderId()!=CommonUtils.getUserIdFromSharedPreferences(this);
                if(otherUserMessage)
                    dtsyncDao.insertChat(message);
                broadcaster.sendBroadcast(intent);

            }else {
                Intent intent = new Intent("MyData");
                intent.putExtra("firebaseMessage", new Gson().fromJson(CommonUtils.decompress(map.get("gameJson")), Game.class));
                broadcaster.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void startRepeatTask(){
        if(mHandlerTask ==null){
            mHandlerTask = new Runnable() {
                @Override
                public void run() {
                    counter++;
                    handler.postDelayed(this, INTERVAL);
                    showNotification();
                    // On the third run the post made just above is removed, so one start shows
                    // three notifications before the task stops rescheduling itself.
                    if(counter>=3){
                        handler.removeCallbacks(mHandlerTask);
                    }
                }
            };
        }
    }

    private void showNotification() {
        // Below Android O the empty channel ID is left as is, since NotificationCompat ignores
        // channels there.
        String NOTIFICATION_CHANNEL_ID = "";
        NotificationManager mNotificationManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID=CommonUtils.createGetNotificationChannel(this,"leastscore_mst_sync");
        }

        Notification notification = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle("Leastscore")
                .setContentText("Leastscore data...")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID is random in 0 to 199, so a repeated number replaces an earlier notification.
        mNotificationManager.notify(new Random().nextInt(200),notification);
    }
}
