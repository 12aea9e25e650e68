/*
 * Exercises the DAO returned by AndroidDbDatasource directly, together with the app flows that
 * write to it. These are the lookup lists stored on FlashActivity's start, chat rows read per
 * game, and topic rows removed by CommonUtils' unsubscribe helpers. openDatabase runs after
 * AppTestCase.startServer, because JUnit runs superclass @Before methods first.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.ChatMessageModel;
import cc.evvonix.leastscoregame.Models.FirebaseTopics;
import cc.evvonix.leastscoregame.sql.DataSyncDao;
import cc.evvonix.leastscoregame.utils.CommonUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class DatabaseTest extends AppTestCase {

    private DataSyncDao dao;

    @Before
    public void openDatabase() {
        dao = AndroidDbDatasource.getDatabase(app).dataSyncDao();
    }

    @Test
    public void aSecondStoreOfTheLookupListsReplacesTheirRows() {
        // Waiting until FlashActivity has started LoginActivity is taken as the sign that the
        // lists are stored.
        launch(FlashActivity.class);
        nextScreen(LoginActivity.class);
        List<Integer> once = sizes();
        launch(FlashActivity.class);
        nextScreen(LoginActivity.class);
        // The lists are non-empty after the first run and keep the same sizes after the second, so
        // the second store replaced rows instead of appending them.
        assertTrue(once.stream().allMatch(size -> size > 0));
        assertEquals(once, sizes());
    }

    @Test
    public void chatIsReadPerGameOldestFirstAndAllButOneGameCanBeDropped() {
        dao.insertChat(chat("111111", "late", 3000));
        dao.insertChat(chat("222222", "elsewhere", 1000));
        dao.insertChat(chat("111111", "early", 2000));
        // Same timestamp as "late"; the expected order shows that ties come out in insertion
        // order.
        dao.insertChat(chat("111111", "same time, stored later", 3000));
        assertEquals(Arrays.asList("early", "late", "same time, stored later"), texts("111111"));

        dao.deleteAllChatExceptGameId("111111");
        assertEquals(Arrays.asList("early", "late", "same time, stored later"), texts("111111"));
        assertTrue(texts("222222").isEmpty());
    }

    @Test
    public void leftTopicsAreForgottenAndTheirPushesNoLongerArrive() {
        Phone bob = new Phone(server, "bob@mail.com", "Bob");
        String first = bob.createGame(100, -1), second = bob.createGame(100, -1);
        for (String gameId : new String[]{first, second}) {
            // Each game gets both a Firebase subscription and a stored topic row, and the
            // unsubscribe helpers must undo both.
            FirebaseMessaging.getInstance().subscribeToTopic(gameId);
            dao.insertFirebaseTopic(new FirebaseTopics(gameId));
        }

        CommonUtils.unsubscribeFromTopicByTopicId(app, first);
        assertEquals(Arrays.asList(second), topics());
        bob.post("chat", chatMessage(first, bob.userId, "Bob", "to the left game", 1000));
        bob.post("chat", chatMessage(second, bob.userId, "Bob", "to the kept game", 1000));
        // Waits for the kept game's message. The left game's message was posted first, so it would
        // have been stored by now if still subscribed.
        waitFor(() -> !texts(second).isEmpty());
        assertTrue(texts(first).isEmpty());

        CommonUtils.unsubscribeFromAllTopics(app);
        assertTrue(topics().isEmpty());
        bob.post("chat", chatMessage(second, bob.userId, "Bob", "after leaving all", 1000));
        // Nothing can be waited for when a message must not arrive, so queued main-looper work is
        // drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("to the kept game"), texts(second));
    }

    private List<Integer> sizes() {
        return Arrays.asList(dao.getAllGameTypes().size(), dao.getAllMaxScoreList().size(),
                dao.getAllAutoPlayList().size(), dao.getCountryList().size());
    }

    private static ChatMessageModel chat(String gameId, String text, long timestamp) {
        ChatMessageModel m = new ChatMessageModel();
        m.setGameId(gameId);
        m.setSenderId(7);
        m.setSender("Bob");
        m.setMessage(text);
        m.setTimestamp(timestamp);
        return m;
    }

    private List<String> texts(String gameId) {
        return dao.getAllChatList(gameId).stream().map(ChatMessageModel::getMessage).collect(Collectors.toList());
    }

    private List<String> topics() {
        return dao.getAllFirebaseTopics().stream().map(FirebaseTopics::getFirebaseTopic).collect(Collectors.toList());
    }
}
