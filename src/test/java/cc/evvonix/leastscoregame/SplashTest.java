package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;

import org.junit.Test;

public class SplashTest extends AppTestCase {

    @Test
    public void newUserLandsOnLoginAfterTheListsAreStored() {
        launch(FlashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(AndroidDbDatasource.getDatabase(app).dataSyncDao().getAllGameTypes().isEmpty());
    }

    @Test
    public void signedInUserOpensAJoinLinkOnTheJoinScreen() {
        signedIn("ann@mail.com", "Ann");
        launch(FlashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://cardgame.example/web/joinGame.htm?gId=123456")));
        Intent next = nextScreen();
        assertEquals(JoinGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("123456", next.getStringExtra("roomName"));
    }
}
