/*
 * Covers shared app helpers. RetrofitErrorHelper.parseError is tested on a 502 error body.
 * CallUtils.enqueueWithRetry should retry network failures but not HTTP errors. CommonUtils reads
 * claims from the stored token and forgets them on clear. Move orders by id, TextCardAdapter
 * rebinds a row, and SlideUpItemAnimator must end every animation. countingService builds the
 * app's Retrofit with an OkHttp client that counts attempts, and into puts the callback outcome, a
 * Response or a Throwable, where waitFor can poll it.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Card;
import cc.evvonix.leastscoregame.Models.CustomUserDetails;
import cc.evvonix.leastscoregame.Models.Move;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.TextCardAdapter;
import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.TextCardHolder;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.ErrorConstant;
import cc.evvonix.leastscoregame.utils.ResponseFormat;
import cc.evvonix.leastscoregame.utils.SlideUpItemAnimator;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilsTest extends AppTestCase {

    /**
     * A 502 error whose status text is "Bad Gateway". parseError falls back to that text when the
     * body gives no reason.
     */
    private static Response<Object> errorAnswer(String body) {
        return Response.error(ResponseBody.create(MediaType.get("application/json"), body), new okhttp3.Response.Builder()
                .code(502).message("Bad Gateway").protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://127.0.0.1/").build()).build());
    }

    @Test
    public void errorBodyGivesTheServersReasonElseTheStatusText() {
        ResponseFormat json = RetrofitErrorHelper.parseError(app, errorAnswer("{\"failedValue\":6,\"failedReason\":\"No luck\"}"));
        assertEquals(6, json.getFailedValue());
        assertEquals("No luck", json.getFailedReason());
        // With failedValue but no failedReason, the value is kept and the reason becomes the
        // status text.
        ResponseFormat noReason = RetrofitErrorHelper.parseError(app, errorAnswer("{\"failedValue\":10}"));
        assertEquals(10, noReason.getFailedValue());
        assertEquals("Bad Gateway", noReason.getFailedReason());
        // A body that is not JSON gives ErrorConstant.EXCEPTION_OCCURED, plus the status text as
        // the reason.
        ResponseFormat html = RetrofitErrorHelper.parseError(app, errorAnswer("<html>gateway</html>"));
        assertEquals(ErrorConstant.EXCEPTION_OCCURED, html.getFailedValue());
        assertEquals("Bad Gateway", html.getFailedReason());
    }

    /** The app's client for baseUrl, counting the calls it makes. */
    private UserService countingService(String baseUrl, AtomicInteger attempts) {
        // Every attempt passes through this interceptor once, retries included, so the count is
        // the number of tries made.
        OkHttpClient counting = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    attempts.incrementAndGet();
                    return chain.proceed(chain.request());
                }).build();
        // newBuilder keeps the app client's configuration and swaps in only the base URL and the
        // counting client.
        return RetrofitClient.getClient(baseUrl, app).newBuilder().baseUrl(baseUrl).client(counting).build()
                .create(UserService.class);
    }

    /**
     * The outcome is set on Retrofit's callback thread and read on the test thread, which is why
     * it is an AtomicReference.
     */
    private static <T> Callback<T> into(AtomicReference<Object> outcome) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                outcome.set(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                outcome.set(t);
            }
        };
    }

    @Test
    public void networkFailuresAreRetriedButHttpErrorsAreNot() throws IOException {
        int refusedPort;
        // The port is free once the probe closes, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            refusedPort = socket.getLocalPort();
        }
        AtomicInteger attempts = new AtomicInteger();
        AtomicReference<Object> outcome = new AtomicReference<>();
        CallUtils.enqueueWithRetry(countingService("http://127.0.0.1:" + refusedPort + "/api/", attempts)
                .getUserDetails("1"), into(outcome));
        waitFor(() -> outcome.get() != null);
        // A refused connection ends in onFailure with an IOException after three attempts in all.
        assertTrue(outcome.get() instanceof IOException);
        assertEquals(3, attempts.get());

        attempts.set(0);
        outcome.set(null);
        CallUtils.enqueueWithRetry(countingService(server.baseUrl(), attempts).getUserDetails("99"), into(outcome));
        waitFor(() -> outcome.get() != null);
        // A missing user gives a 404, which goes to onResponse after a single attempt.
        assertEquals(404, ((Response<?>) outcome.get()).code());
        assertEquals(1, attempts.get());
    }

    @Test
    public void storedTokenGivesTheUsersClaimsUntilCleared() {
        // The odd name makes the token's payload Base64 contain '-' or '_'. Reading it back
        // therefore needs URL-safe Base64 decoding and UTF-8.
        Phone zoe = signedIn("zoe@mail.com", "Zoë ~?>");
        assertTrue(zoe.accessToken.split("\\.")[1].matches(".*[-_].*"));
        assertTrue(CommonUtils.isLoggedIn(app));
        assertEquals(zoe.userId, CommonUtils.getUserIdFromSharedPreferences(app));
        CustomUserDetails details = CommonUtils.getUserDetailsFromtoken(app);
        assertEquals("Zoë ~?>", details.getName());
        assertEquals("Zoë ~?>", details.getNickName());
        assertFalse(details.isTutorialWatched());

        // After clearing, the device reads as logged out, with user id 0 and no details.
        CommonUtils.clearSharedPreferences(app);
        assertFalse(CommonUtils.isLoggedIn(app));
        assertEquals(0, CommonUtils.getUserIdFromSharedPreferences(app));
        assertNull(CommonUtils.getUserDetailsFromtoken(app));
    }

    @Test
    public void movesSortByIdAndACardRowOnceBlankShowsItsNextCard() {
        Move one = new Move(1, "Ann"), two = new Move(2, "Bob");
        // compareTo returns exactly -1 and 1 by id, and a TreeSet given Bob's move first still
        // iterates Ann's first.
        assertEquals(-1, one.compareTo(two));
        assertEquals(1, two.compareTo(one));
        assertEquals(Arrays.asList(one, two), new ArrayList<>(new TreeSet<>(Arrays.asList(two, one))));

        // The same holder is bound first to the null entry and then to the card. Binding the card
        // must undo whatever the blank bind did to layoutView, and it shows "3" with the club
        // sign.
        TextCardAdapter cards = new TextCardAdapter(new ArrayList<>(Arrays.asList(null, new Card(1, 4, 3).toSimpleCard())), app);
        TextCardHolder row = cards.onCreateViewHolder(new FrameLayout(app), 0);
        cards.onBindViewHolder(row, 0);
        cards.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.layoutView.getVisibility());
        assertEquals("3\u2663", row.rctextView.getText().toString());
    }

    @Test
    public void slideUpAnimatorHandsEveryAnimatedRowBack() {
        Activity screen = launch(Activity.class);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setItemAnimator(new SlideUpItemAnimator(screen, list));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(screen)) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        screen.setContentView(list);
        // Idling lays out all three rows before the changes below, so those changes animate.
        shadowOf(Looper.getMainLooper()).idle();
        // the first row goes, the next one changes and moves up, the last moves up, and one comes
        list.getAdapter().notifyItemRemoved(0);
        list.getAdapter().notifyItemChanged(0);
        list.getAdapter().notifyItemInserted(2);
        // One second of looper time lets every animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            // RecyclerView keeps a holder unrecyclable while it animates. All three being
            // recyclable shows the animator reported each animation as finished.
            assertTrue(list.getChildViewHolder(list.getChildAt(i)).isRecyclable());
        }
        // The removed row's view waits in the pool for view type 0. Its scaleX times scaleY must
        // be exactly 1, or a reused row would show up scaled.
        View removed = list.getRecycledViewPool().getRecycledView(0).itemView;
        assertEquals(1f, removed.getScaleX() * removed.getScaleY(), 0f);
    }
}
