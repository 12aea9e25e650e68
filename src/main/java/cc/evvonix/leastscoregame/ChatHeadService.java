/*
 * Bound service that shows a floating chat head over other apps for a single game's chat. onBind
 * takes gameId and playerName from the binding intent, and the view adapter reads them when it
 * loads history and builds outgoing messages. The adapter inflates one chat view per head key,
 * keeps it in a cache, and fills it once from the local database. A local broadcast receiver on
 * "ChatData" appends other players' messages to the view, and while the chat is closed it raises
 * the badge count and plays a sound at most once per 15 seconds. Outgoing messages go to the
 * server and are stored locally only after a successful response.
 */
package cc.evvonix.leastscoregame;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.ChatMessageModel;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.sql.DataSyncDao;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import co.intentservice.chatui.ChatView;
import co.intentservice.chatui.models.ChatMessage;

import com.flipkart.chatheads.ui.ChatHead;
import com.flipkart.chatheads.ui.ChatHeadViewAdapter;
import com.flipkart.chatheads.ui.MaximizedArrangement;
import com.flipkart.chatheads.ui.MinimizedArrangement;
import com.flipkart.chatheads.ui.container.DefaultChatHeadManager;
import com.flipkart.chatheads.ui.container.WindowManagerContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatHeadService extends Service {
    /**
     * Returned from every onBind. Bound clients call getService on it to reach this instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private WindowManagerContainer windowManagerContainer;
    private DefaultChatHeadManager<String> chatHeadManager;
    /**
     * The current head's key is this value as a string. It is zero before any head exists, so the
     * first head created in onCreate gets the key "1".
     */
    private int chatHeadIdentifier = 0;
    private BroadcastReceiver mMessageReceiver;

    // chat
    ChatView chatView;

    private AndroidDbDatasource db;
    private DataSyncDao dtsyncDao;
    private String gameId,playerName;

    View cachedView;
    /**
     * Keeps each inflated view by head key, so collapsing and expanding again reuses the same view
     * and its messages instead of reloading the history.
     */
    private Map<String, View> viewCache = new HashMap<>();
    /**
     * Set in attachView and cleared in detachView. The receiver uses it to decide whether to play
     * a sound and raise the badge.
     */
    private boolean isChatOpen = false;
    private MediaPlayer chatSound;

    private CountDownTimer countDownTimer;
    /**
     * The sound may play only while this is true. startChatSound clears it, and it is set again
     * after 15 seconds or when the chat is opened.
     */
    private boolean notifySound = true;
    private UserService userService;

    @Override
    public IBinder onBind(Intent intent) {
        // These are read on each bind, and a missing extra gives null.
        gameId = intent.getStringExtra("gameId");
        playerName = intent.getStringExtra("playerName");
        System.out.println("gameId==> " + gameId + " playerName===> " + playerName);
        return mBinder;
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service from the binder.
         */
        ChatHeadService getService() {
            return ChatHeadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.userService = RetrofitClient.getClientWithoutTokenInterceptor("https://www.service.example/api/", this)
                .create(UserService.class);

        windowManagerContainer = new WindowManagerContainer(this);
        chatHeadManager = new DefaultChatHeadManager<>(this, windowManagerContainer);

        // The same player is reused for every notification and is released in onDestroy.
        chatSound = MediaPlayer.create(this, R.raw.chat);

        db = AndroidDbDatasource.getDatabase(this);
        dtsyncDao=db.dataSyncDao();

        chatHeadManager.setViewAdapter(new ChatHeadViewAdapter<String>() {
            @Override
            public View attachView(final String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                // Opening the chat stops any pending sound timer and allows sound again, so the
                // first message after the next close plays right away.
                isChatOpen = true;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                notifySound = true;

                cachedView = viewCache.get(key);
                // reset count

                chatHeadManager.updateCountOfChatHead(String.valueOf(chatHeadIdentifier), false);

                // A view is inflated only when the cache has none for this key. It is cached,
                // chatView is bound from it, and the stored history for this game is added once;
                // while the view exists, the receiver adds the messages that arrive.
                if (cachedView == null) {
                    // History is loaded only when this key has no cached view. Later messages
                    // reach the view through the receiver.
                    List<ChatMessageModel> chatArrayList=dtsyncDao.getAllChatList(gameId);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // attachToRoot is false because the view is added to parent explicitly before
                    // it is returned.
                    cachedView = inflater.inflate(R.layout.activity_chat_test, parent, false);
                    viewCache.put(key, cachedView);

                    // binding chatView from cached view
                    chatView = cachedView.findViewById(R.id.chatMainView);

                    ArrayList<ChatMessage> chat=new ArrayList<>();
                    for (ChatMessageModel message:chatArrayList) {
                        chat.add(message.toChatMessage(ChatHeadService.this));
                    }

                    chatView.addMessages(chat);
                }

                // The listener is set again on every attach, replacing the one from the previous
                // attach on the same view.
                chatView.setOnSentMessageListener(new ChatView.OnSentMessageListener() {
                    @Override
                    public boolean sendMessage(ChatMessage chatMessage) {
                        System.out.println("gameId chatMessage "+chatMessage);
                        // The model joins the UI message with the game, the user id from shared
                        // preferences, and the player name received at bind time.
                        final ChatMessageModel cm = new ChatMessageModel(chatMessage,gameId,CommonUtils.getUserIdFromSharedPreferences(ChatHeadService.this),playerName);
                        System.out.println("gameId==> c send "+cm);
                        sendChatMsg(cm);
                        return true;
                    }
                });

                chatView.setTypingListener(new ChatView.TypingListener() {
                    @Override
                    public void userStartedTyping() {

                    }

                    @Override
                    public void userStoppedTyping() {

                    }
                });

                // The adapter adds the view to parent itself and returns the same instance.
                parent.addView(cachedView);
                return cachedView;
            }

            // Collapsing removes the view from the window but keeps it cached, so its messages are
            // still there on the next attach.
            @Override
            public void detachView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                isChatOpen = false;
                cachedView = viewCache.get(key);
                if (cachedView != null) {
                    parent.removeView(cachedView);
                }
            }

            // Unlike detachView, this removes the entry from the cache, so the next attach for the
            // key inflates a new view and reloads history from the database.
            @Override
            public void removeView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {

                cachedView = viewCache.get(key);
                if (cachedView != null) {
                    viewCache.remove(key);
                    parent.removeView(cachedView);
                }

            }

            // Every key gets the same round chat logo.
            @Override
            public Drawable getChatHeadDrawable(String key) {
                return getResources().getDrawable(R.mipmap.ic_chat_round_logo);
            }
        });

        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sender puts the message in the "chatMessage" extra as a Serializable
                // ChatMessageModel.
                ChatMessageModel chatMessageModel = (ChatMessageModel) intent.getExtras().getSerializable("chatMessage");

                // Messages from this user never cause a sound or badge, and others do so only
                // while the chat is closed.
                if (!isChatOpen && chatMessageModel.getSenderId()!=CommonUtils.getUserIdFromSharedPreferences(ChatHeadService.this)) {
                    startChatSound();
                    chatHeadManager.updateCountOfChatHead(String.valueOf(chatHeadIdentifier), true);
                }
                // Other players' messages are added as RECEIVED with the current device time
                // whenever a chat view has been bound, even while it is collapsed.
                if (chatView != null && chatMessageModel.getSenderId()!=CommonUtils.getUserIdFromSharedPreferences(ChatHeadService.this)) {

                    chatView.addMessage(new ChatMessage(chatMessageModel.getMessage(), System.currentTimeMillis(), ChatMessage.Type.RECEIVED,chatMessageModel.getSender()));
                }

            }
        };
        // Registered with the app-local broadcast manager and unregistered first in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ChatData"));

        // Always true on a fresh onCreate, so exactly one head is added and shown minimized.
        if (chatHeadIdentifier == 0) {
            addChatHead();
            chatHeadManager.setArrangement(MinimizedArrangement.class, null);
            moveToForeground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no broadcast can reach a view or player that is being torn
        // down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        chatSound.release();
        if(cachedView!=null) {
            chatHeadManager.removeAllChatHeads(true);
            windowManagerContainer.removeView(cachedView);
        } else {
            stopForeground(true);
        }
    }

    /**
     * The counter is incremented before the key is built: starting from 1, the new head gets "2"
     * and is brought to the front by that key.
     */
    public void addChatHead() {
        chatHeadIdentifier++;
        chatHeadManager.addChatHead(String.valueOf(chatHeadIdentifier), false, true);
        chatHeadManager.bringToFront(chatHeadManager.findChatHeadByKey(String.valueOf(chatHeadIdentifier)));
    }

    /**
     * Removes the head whose key matches the counter and then decrements it. With heads "1" and
     * "2", this removes "2" and leaves the counter at 1.
     */
    public void removeChatHead() {
        chatHeadManager.removeChatHead(String.valueOf(chatHeadIdentifier), true);
        chatHeadIdentifier--;
    }

    /**
     * After the counter is reset, the next addChatHead creates the key "1" again.
     */
    public void removeAllChatHeads() {
        chatHeadIdentifier = 0;
        chatHeadManager.removeAllChatHeads(true);
    }

    /**
     * Toggles between the minimized and maximized arrangements according to the one now active.
     */
    public void toggleArrangement() {
        if (chatHeadManager.getActiveArrangement() instanceof MinimizedArrangement) {
            chatHeadManager.setArrangement(MaximizedArrangement.class, null);
        } else {
            chatHeadManager.setArrangement(MinimizedArrangement.class, null);
        }
    }

    /**
     * Reloads the drawable only for the head whose key equals the current counter.
     */
    public void updateBadgeCount() {
        chatHeadManager.reloadDrawable(String.valueOf(chatHeadIdentifier));
    }

    public void minimize() {
        chatHeadManager.setArrangement(MinimizedArrangement.class, null);
    }

    public void sendChatMsg(final ChatMessageModel cm) {

        // Success and error responses come to onResponse, and only transport failures come to
        // onFailure.
        CallUtils.enqueueWithRetry(userService.sendChatMessage(cm), new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A message is saved locally only after the server accepts it, so later history
                // loads never include failed sends.
                if (response.isSuccessful()) {
                    // A message is stored locally only after the server accepts it. Failed sends
                    // never reach the history that a newly inflated chat view loads.
                    dtsyncDao.insertChat(cm);
                } else {
                    ResponseFormat responseFormat = RetrofitErrorHelper.parseError(ChatHeadService.this,response);
                    Toast.makeText(ChatHeadService.this, responseFormat.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(ChatHeadService.this, t);
            }
        });
    }

    private void moveToForeground() {
    }


    /**
     * Throttles the sound to one play per 15 seconds. With messages at 0, 5 and 14 seconds only
     * the first plays, while one at 16 seconds plays because onFinish has restored notifySound.
     */
    public void startChatSound() {
        if (notifySound) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            chatSound.start();
            notifySound = false;
            // onTick does nothing: the timer matters only because onFinish sets notifySound back
            // to true.
            countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(15), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    notifySound = true;
                }
            }.start();
        }
    }
}
