/*
 * Checks where FlashActivity sends the user. On first start it stores game types and five
 * countries in the database and moves to LoginActivity. Once signed in, it moves to MainActivity.
 * A VIEW intent for a join link moves to JoinGameActivity with the gId query value as "roomName".
 * When the server cannot be reached, it shows a dialog whose positive button fetches again. The
 * last test points RetrofitClient at a free loopback port through a system property. Only after
 * the dialog is up does it open a relay on that port to the real server.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.sql.DataSyncDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTestCase {

    @Test
    public void newUserLandsOnLoginAndSignedInUserOnMainAfterTheListsAreStored() {
        launch(FlashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        DataSyncDao dao = AndroidDbDatasource.getDatabase(app).dataSyncDao();
        assertFalse(dao.getAllGameTypes().isEmpty());
        assertEquals(5, dao.getCountryList().size());

        // Signing in is enough for the second launch to go to MainActivity.
        signedIn("ann@mail.com", "Ann");
        launch(FlashActivity.class);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void signedInUserOpensAJoinLinkOnTheJoinScreen() {
        signedIn("ann@mail.com", "Ann");
        launch(FlashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://cardgame.example/web/joinGame.htm?gId=123456")));
        Intent next = nextScreen();
        assertEquals(JoinGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("123456", next.getStringExtra("roomName"));

        launch(FlashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://cardgame.example/web/joinGame.htm")));
        // A link without gId gives an empty roomName rather than null.
        assertEquals("", nextScreen(JoinGameActivity.class).getStringExtra("roomName"));
    }

    /**
     * The splash is pointed at a loopback port where nothing listens; once the no-internet dialog is
     * up, a relay to the game server opens on that port and the dialog's button fetches again.
     */
    @Test
    public void unreachableServerShowsADialogWhoseButtonFetchesAgain() throws IOException {
        int port;
        // Port 0 makes the system pick a free port. Closing the probe leaves nothing listening
        // there, so the splash's first fetch fails.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // Set before the launch so the splash's requests go to the silent port.
        System.setProperty(RetrofitClient.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/api/");
        launch(FlashActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The relay forwards to the real server's port, taken from baseUrl. Closing it at the end
        // of the try makes accept throw, which ends the relay thread.
        try (ServerSocket relay = relay(port, URI.create(server.baseUrl()).getPort())) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !dialog.isShowing());
            assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        }
        // The same dialog is still the latest one, so the retry dismissed it without raising a
        // second one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(AndroidDbDatasource.getDatabase(app).dataSyncDao().getAllGameTypes().isEmpty());
    }

    /** Passes every connection made to port on to the target port, both ways. */
    private static ServerSocket relay(int port, int target) throws IOException {
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                // Each accepted connection gets a fresh outgoing socket and two pipe threads, one
                // for each direction. The loop runs until the front socket is closed.
                while (true) {
                    Socket in = front.accept();
                    Socket out = new Socket(InetAddress.getLoopbackAddress(), target);
                    pipe(in.getInputStream(), out.getOutputStream());
                    pipe(out.getInputStream(), in.getOutputStream());
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // Daemon threads keep leftover relays from holding the JVM open.
        accept.setDaemon(true);
        accept.start();
        return front;
    }

    private static void pipe(InputStream from, OutputStream to) {
        Thread t = new Thread(() -> {
            try {
                // transferTo copies until the input ends. Closing a socket's stream closes that
                // socket, so the end of either direction shuts that side down.
                from.transferTo(to);
                to.close();
            } catch (IOException ignored) {
                // one side closed
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
