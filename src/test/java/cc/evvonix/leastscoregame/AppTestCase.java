/*
 * Base for Robolectric tests. Before each test a fresh GameServer is started and
 * AppHost.registerSounds runs; after it the server is stopped, so no test sees another's players
 * or games. Helpers launch screens, wait with a shared limit for conditions driven by background
 * work, pick started activities off the shadow application, and sign this device in. Phone acts as
 * a second device. Its constructor registers a player over HTTP, and it then sends JSON calls with
 * that player's token. Any unsuccessful answer or I/O failure becomes an AssertionError, so the
 * test fails at the call.
 */
package cc.evvonix.leastscoregame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.stubs.AppHost;
import cc.evvonix.leastscoregame.stubs.GameServer;
import cc.evvonix.leastscoregame.utils.CommonUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test runs the app against a fresh game server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected GameServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        AppHost.registerSounds();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Every wait in the tests shares this 10000 limit. The conditions usually depend on HTTP
        // and push work, not only on the main looper.
        AppHost.waitFor(condition, 10000);
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible.
        // Unlike GameTestCase.open, the controller is not kept, so nothing destroys this screen
        // after the test.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(app, screen));
    }

    /** Waits for the next screen that the app starts. */
    protected Intent nextScreen() {
        // A one-element array lets the lambda hand the found intent back, since a captured local
        // must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call moves past the starts
        // already seen.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected Intent nextScreen(Class<? extends Activity> expected) {
        Intent next = nextScreen();
        // Intents for other screens are consumed and dropped until one names the expected class.
        // An intent with no component compares as null and is skipped. Each skipped intent starts
        // a fresh wait.
        while (!expected.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = nextScreen();
        }
        return next;
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast shown after the expected one hides it from
        // this wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a player on the server and signs this device in as that player. */
    protected Phone signedIn(String email, String name) {
        Phone me = new Phone(server, email, name);
        // Only the tokens are stored on this device; the player was already registered over HTTP
        // by the Phone constructor.
        CommonUtils.storeUserTokenPreferences(me.accessToken, me.refreshToken, app);
        return me;
    }

    /** A chat message as the chat head sends it. */
    protected static JsonObject chatMessage(String gameId, int senderId, String sender, String text, long timestamp) {
        JsonObject m = new JsonObject();
        m.addProperty("gameId", gameId);
        m.addProperty("senderId", senderId);
        m.addProperty("sender", sender);
        m.addProperty("message", text);
        m.addProperty("timestamp", timestamp);
        return m;
    }

    /** Another player's phone, talking HTTP to the server. */
    protected static class Phone {
        private static final MediaType JSON = MediaType.get("application/json");
        private final OkHttpClient http = new OkHttpClient();
        private final String base;
        /**
         * Tests read these to sign this device in as the same player; userId is compared with
         * stored senders.
         */
        final String accessToken, refreshToken;
        final int userId;

        Phone(GameServer server, String email, String name) {
            base = server.baseUrl();
            JsonObject user = new JsonObject();
            user.addProperty("emailId", email);
            user.addProperty("password", "secret1");
            user.addProperty("name", name);
            user.addProperty("nickName", name);
            user.addProperty("countryId", 1);
            // accessToken is still null at this point, so call sends the registration without an
            // Authorization header.
            JsonObject tokens = post("user/register", user).getAsJsonObject();
            accessToken = tokens.get("access_token").getAsString();
            refreshToken = tokens.get("refresh_token").getAsString();
            // The user id comes from the token itself. Its second dot-separated segment is
            // base64url-decoded and parsed as JSON holding a userId number.
            userId = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(accessToken.split("\\.")[1])))
                    .getAsJsonObject().get("userId").getAsInt();
        }

        /** Creates a room of the score game type hosted by this phone's player; answers its id. */
        String createGame(int maxScore, int autoPlayTimeOut) {
            JsonObject type = new JsonObject();
            type.addProperty("key", Game.GAME_TYPE_SCORE);
            JsonObject body = new JsonObject();
            body.add("gameType", type);
            body.addProperty("maxScore", maxScore);
            body.addProperty("autoPlayTimeOut", autoPlayTimeOut);
            // The reply must be an object with gameId; without it, get returns null and
            // getAsString throws.
            return post("game/create", body).get("gameId").getAsString();
        }

        JsonObject post(String path, JsonObject body) {
            return call(new Request.Builder().url(base + path)
                    .post(RequestBody.create(JSON, body == null ? "" : body.toString())));
        }

        JsonObject get(String path) {
            return call(new Request.Builder().url(base + path).get());
        }

        private JsonObject call(Request.Builder request) {
            if (accessToken != null) {
                request.header("Authorization", "Bearer " + accessToken);
            }
            // try-with-resources closes the response and frees its connection even when the
            // AssertionError is thrown.
            try (Response response = http.newCall(request.build()).execute()) {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    throw new AssertionError(response.code() + " " + text);
                }
                // An empty success body becomes an empty object, so status-only calls work. A body
                // that is not an object makes getAsJsonObject throw.
                return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
