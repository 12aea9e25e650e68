/*
 * Tests TutorialActivity in both of its entries. After a new user's login, Next pages through the
 * ViewPager, turns into Start on the last page and hides Skip. Finishing then opens MainActivity,
 * and afterwards the server's login token carries tutorialWatched true. Opened with isFromLogin
 * false, Skip only finishes the screen and starts nothing.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

public class TutorialTest extends AppTestCase {

    @Test
    public void newUserFromLoginWalksThePagesIsReportedAndLandsOnMain() {
        Phone ann = new Phone(server, "ann@mail.com", "Ann");
        ShadowSettings.setCanDrawOverlays(true);
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("ann@mail.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.btnProceed).performClick();
        // The intent that login started, extras included, is the one the tutorial is launched
        // with.
        TutorialActivity tutorial = launch(TutorialActivity.class, nextScreen(TutorialActivity.class));

        Button next = tutorial.findViewById(R.id.btn_next);
        // Three clicks move through items 1 to 3, and Next is shown before each click. After the
        // third click the label is Start, which implies four pages.
        for (int page = 1; page <= 3; page++) {
            assertEquals(app.getString(R.string.next), next.getText().toString());
            next.performClick();
            assertEquals(page, ((ViewPager) tutorial.findViewById(R.id.viewPager)).getCurrentItem());
        }
        assertEquals(app.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, tutorial.findViewById(R.id.btn_skip).getVisibility());

        next.performClick();
        nextScreen(MainActivity.class);
        assertTrue(tutorial.isFinishing());
        JsonObject body = new JsonObject();
        body.addProperty("username", "ann@mail.com");
        body.addProperty("password", "secret1");
        String token = ann.post("user/login", body).get("access_token").getAsString();
        // The token is split on dots, and its second part is read as URL-safe Base64 JSON. This
        // shows whether the server recorded the finished tutorial.
        JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]))).getAsJsonObject();
        assertTrue(claims.get("tutorialWatched").getAsBoolean());
    }

    @Test
    public void fromTheGamesHelpItJustCloses() {
        TutorialActivity tutorial = launch(TutorialActivity.class,
                new Intent(app, TutorialActivity.class).putExtra("isFromLogin", false));
        tutorial.findViewById(R.id.btn_skip).performClick();
        assertTrue(tutorial.isFinishing());
        // Nothing further was started, so the help entry returns only by finishing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
