/*
 * Checks how pushes on a game's topic reach this device, which is signed in as Bob. Posts made
 * through the server by two Phones should arrive at a local broadcast receiver as "MyData" intents
 * carrying the Game and "ChatData" intents carrying the chat message. Only chat written by other
 * players is kept in the DAO. The second test delivers hand-built payloads straight to the topic
 * and expects the malformed ones to produce neither a broadcast nor a stored row. listenTo must
 * run before anything is posted, and stopListening unregisters the receiver after each test.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.ChatMessageModel;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.sql.DataSyncDao;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

public class PushTest extends AppTestCase {

    /**
     * Intents are appended in arrival order. The index checks below rely on each waitFor seeing
     * exactly one more intent before the next post is made.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    /**
     * Unregistering after every test keeps the receiver from staying registered with the manager
     * once the test is over.
     */
    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void snapshotsAndChatReachTheOpenScreenAndOthersChatIsStored() {
        Phone ann = new Phone(server, "ann@mail.com", "Ann");
        String id = ann.createGame(100, -1);
        Phone bob = signedIn("bob@mail.com", "Bob");
        // Listening starts only after Ann has created the game and Bob has signed in, so the
        // counts below include only the join and the chats.
        listenTo(id);

        // Bob joining makes the server push a game snapshot. It arrives as a "MyData" intent whose
        // "firebaseMessage" extra is the Game, which by then lists both players.
        bob.post("game/" + id + "/join", null);
        waitFor(() -> received.size() == 1);
        assertEquals("MyData", received.get(0).getAction());
        Game game = (Game) received.get(0).getSerializableExtra("firebaseMessage");
        assertEquals(id, game.getGameId());
        assertEquals(2, game.getPlayers().size());

        ann.post("chat", chatMessage(id, ann.userId, "Ann", "hello", System.currentTimeMillis()));
        waitFor(() -> received.size() == 2);
        assertEquals("ChatData", received.get(1).getAction());
        assertEquals("hello", ((ChatMessageModel) received.get(1).getSerializableExtra("chatMessage")).getMessage());
        // Bob's own message is still broadcast as the third intent, but the stored list below
        // holds only Ann's "hello". Messages from the device's own user are therefore shown but
        // not stored.
        bob.post("chat", chatMessage(id, bob.userId, "Bob", "mine", System.currentTimeMillis()));
        waitFor(() -> received.size() == 3);
        assertEquals("mine", ((ChatMessageModel) received.get(2).getSerializableExtra("chatMessage")).getMessage());
        List<ChatMessageModel> stored = dao().getAllChatList(id);
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).getMessage());
    }

    @Test
    public void payloadsThatDoNotDecodeAreDropped() {
        Phone ann = new Phone(server, "ann@mail.com", "Ann");
        String id = ann.createGame(100, -1);
        signedIn("bob@mail.com", "Bob");
        listenTo(id);

        // Only the last of the four payloads is well formed. The first gameJson is not gzip and
        // Base64. The second unpacks to truncated JSON. The third has no "type". Getting one
        // intent and one stored row shows the first three were dropped.
        FirebaseMessaging.deliverToTopic(id, Map.of("type", "1", "gameJson", "not packed"));
        FirebaseMessaging.deliverToTopic(id, Map.of("type", "3", "chatMsg", pack("{\"message\":")));
        FirebaseMessaging.deliverToTopic(id, Map.of("chatMsg", pack(chatMessage(id, ann.userId, "Ann", "untyped", System.currentTimeMillis()).toString())));
        FirebaseMessaging.deliverToTopic(id, Map.of("type", "3", "chatMsg", pack(chatMessage(id, ann.userId, "Ann", "hello", System.currentTimeMillis()).toString())));
        waitFor(() -> received.size() == 1);
        assertEquals("hello", ((ChatMessageModel) received.get(0).getSerializableExtra("chatMessage")).getMessage());
        assertEquals(1, dao().getAllChatList(id).size());
    }

    /** The device holds the game's topic and the open screen listens for both actions. */
    private void listenTo(String id) {
        FirebaseMessaging.getInstance().subscribeToTopic(id);
        // Both actions go on one filter so that a single receiver records snapshots and chat in
        // one ordered list.
        IntentFilter filter = new IntentFilter("MyData");
        filter.addAction("ChatData");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    private DataSyncDao dao() {
        return AndroidDbDatasource.getDatabase(app).dataSyncDao();
    }

    /**
     * Gzips the UTF-8 text and Base64-encodes the result, which is the form the payload fields are
     * sent in. An IOException becomes an AssertionError, so callers need no throws clause.
     */
    private static String pack(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
