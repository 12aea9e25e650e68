/*
 * Drives ChatHeadService as the play screen does. The service is created by hand and registered as
 * the binding target for its intent, and play() then opens the play screen, which binds it.
 * Messages posted by other Phones travel through the server's push to the service. The assertions
 * read the head's unread count, the state of the service's sound player, and the lines in the
 * overlay window found through the shadow window manager. The second test checks that a destroyed
 * service stops reacting to ChatData broadcasts.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.ChatMessageModel;
import cc.evvonix.leastscoregame.sql.DataSyncDao;

import co.intentservice.chatui.ChatView;

import com.flipkart.chatheads.ui.ChatHead;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

public class ChatHeadTest extends GameTestCase {

    @Test
    public void chatHeadShowsHistorySendsAndRaisesTheBadgeForOthersOnly() {
        begin(100, -1);
        ShadowSettings.setCanDrawOverlays(true);
        DataSyncDao dao = AndroidDbDatasource.getDatabase(app).dataSyncDao();
        // One stored row belongs to this game and one to another id, so the opened chat shows
        // whether it filters by gameId.
        dao.insertChat(new Gson().fromJson(chatMessage(gameId, bob.userId, "Bob", "hello", 1000), ChatMessageModel.class));
        dao.insertChat(new Gson().fromJson(chatMessage("999999", bob.userId, "Bob", "other game", 500), ChatMessageModel.class));

        // the phone's part: the service that the play screen binds, made and bound as the system would
        Intent intent = new Intent(app, ChatHeadService.class).putExtra("gameId", gameId).putExtra("playerName", "Ann");
        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class, intent).create();
        ChatHeadService service = controller.get();
        // The play screen's bindService receives this service's onBind binder, so screen and test
        // work on the same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ChatHeadService.class), service.onBind(intent));
        play();
        // chatSound is private and is read by reflection, so its shadow can report started and
        // completed playback.
        ShadowMediaPlayer sound = shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "chatSound"));
        // The overlay holds a single chat head.
        ChatHead<?> head = find(window(service), ChatHead.class).get(0);

        // minimised: another player's messages raise the badge, the sound rings once per 15 s
        bob.post("chat", chatMessage(gameId, bob.userId, "Bob", "one", 2000));
        waitFor(() -> head.getUnreadCount() == 1);
        // The first message rings at once; one second of fake time then lets the shadow player
        // complete.
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, sound.getState());
        bob.post("chat", chatMessage(gameId, bob.userId, "Bob", "two", 3000));
        waitFor(() -> head.getUnreadCount() == 2);
        // A second message inside the quiet period raises the badge but leaves the player
        // completed. It was stamped about 1 s after the first ring.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, sound.getState());
        // Moving 15 s on ends the quiet period. The third message, about 16 s after the first
        // ring, starts playback again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        bob.post("chat", chatMessage(gameId, bob.userId, "Bob", "three", 4000));
        waitFor(() -> head.getUnreadCount() == 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // opening shows this game's stored messages only, oldest first, and clears the badge
        head.performClick();
        View window = window(service);
        ChatView chatView = find(window, ChatView.class).get(0);
        // Rows come out sorted by timestamp (1000, 2000, 3000, 4000), and the row for game 999999
        // is absent.
        assertEquals("Bob: hello\nBob: one\nBob: two\nBob: three\n", texts(chatView));
        assertEquals(0, head.getUnreadCount());

        // sending reaches the server (whose push comes back) and is stored; own messages are not shown twice
        find(chatView, EditText.class).get(0).setText("hi all");
        find(chatView, Button.class).get(0).performClick();
        // Five means the four stored messages plus the sent one. Waiting for it makes sure the
        // push round trip has finished before Bob answers.
        waitFor(() -> dao.getAllChatList(gameId).size() == 5);
        // Stamped one second after now, so in timestamp order it follows everything sent so far.
        bob.post("chat", chatMessage(gameId, bob.userId, "Bob", "welcome", System.currentTimeMillis() + 1000));
        waitFor(() -> texts(chatView).endsWith("Bob: welcome\n"));
        assertEquals("Bob: hello\nBob: one\nBob: two\nBob: three\nhi all\nBob: welcome\n", texts(chatView));
        assertEquals(0, head.getUnreadCount());
        // With the chat open, Bob's reply neither rings nor counts.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, sound.getState());
        List<ChatMessageModel> stored = dao.getAllChatList(gameId);
        assertEquals(6, stored.size());
        // Index 4 in timestamp order is the own message, between "three" and "welcome".
        ChatMessageModel mine = stored.get(4);
        assertEquals("hi all", mine.getMessage());
        assertEquals(ann.userId, mine.getSenderId());
        assertEquals("Ann", mine.getSender());

        // an own message arriving while minimised neither counts nor rings
        head.performClick();
        ann.post("chat", chatMessage(gameId, ann.userId, "Ann", "from my other phone", System.currentTimeMillis() + 2000));
        bob.post("chat", chatMessage(gameId, bob.userId, "Bob", "bye", System.currentTimeMillis() + 3000));
        waitFor(() -> head.getUnreadCount() > 0);
        // Draining the main looper gives any late handling of Ann's own push a chance to show. The
        // count must stay 1, from "bye" alone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, head.getUnreadCount());
        assertFalse(texts(chatView).contains("from my other phone"));
        // A message sent as Ann from elsewhere is neither shown nor stored.
        assertTrue(dao.getAllChatList(gameId).stream().noneMatch(m -> m.getMessage().equals("from my other phone")));

        // reopening shows the same chat again, each message once
        head.performClick();
        // Reopening reuses the same ChatView instead of adding a second one, and no line appears
        // twice.
        assertEquals(List.of(chatView), find(window(service), ChatView.class));
        assertEquals("Bob: hello\nBob: one\nBob: two\nBob: three\nhi all\nBob: welcome\nBob: bye\n", texts(chatView));
        controller.destroy();
    }

    @Test
    public void aChatHeadGoneUnopenedHearsNoMoreMessages() {
        begin(100, -1);
        // Built without an intent and destroyed without ever being bound or opened.
        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class).create();
        ShadowMediaPlayer sound = shadowOf((MediaPlayer) ReflectionHelpers.getField(controller.get(), "chatSound"));
        controller.destroy();
        // Sends a ChatData broadcast with a chatMessage extra straight to the local broadcast
        // manager, skipping the server. After destroy nothing should start the sound.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ChatData").putExtra("chatMessage",
                new Gson().fromJson(chatMessage(gameId, bob.userId, "Bob", "late", 1000), ChatMessageModel.class)));
        shadowOf(Looper.getMainLooper()).idle();
        // assertNotEquals passes both for a player never started and for one that has completed.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
    }

    /** The chat head's window over other apps. */
    private static View window(Context service) {
        // The shadow window manager lists every view added through it. The chat head's window is
        // the first of them containing a ChatHead, and get() throws if none does.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.stream().filter(v -> !find(v, ChatHead.class).isEmpty()).findFirst().get();
    }

    /**
     * Depth-first, with each parent before its children, so matches come out in layout order.
     */
    private static <T> List<T> find(View view, Class<T> kind) {
        List<T> found = new ArrayList<>();
        if (kind.isInstance(view)) {
            found.add(kind.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), kind));
            }
        }
        return found;
    }

    /** The chat lines, one a line. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (TextView line : find(view, TextView.class)) {
            // An exact class match skips TextView subclasses such as EditText and Button, which
            // leaves only the message lines.
            if (line.getClass() == TextView.class) {
                out.append(line.getText()).append('\n');
            }
        }
        return out.toString();
    }
}
