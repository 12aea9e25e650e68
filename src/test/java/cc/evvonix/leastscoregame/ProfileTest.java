/*
 * Tests that Main's buttons open their screens and that the profile screen loads its details from
 * the server, checks its fields and saves. The profile test holds back the country list by queuing
 * AsyncTask work in a list, so the profile details arrive before the countries. It then releases
 * the queue and checks the fields, the local validation and the saved values on the server and in
 * the stored token.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.evvonix.leastscoregame.Models.Country;
import cc.evvonix.leastscoregame.utils.CommonUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

    @Test
    public void mainOpensCreateGameJoinGameAndProfile() {
        MainActivity main = launch(MainActivity.class);
        // Each button must start its own screen, and nextScreen checks the class of the started
        // activity.
        main.findViewById(R.id.btnCreateGame).performClick();
        nextScreen(CreateGameActivity.class);
        main.findViewById(R.id.btnJoinGame).performClick();
        nextScreen(JoinGameActivity.class);
        main.findViewById(R.id.btnProfile).performClick();
        nextScreen(ProfileActivity.class);
    }

    @Test
    public void profileShowsTheServersDetailsChecksTheNamesAndSaves() {
        Phone ann = signedIn("ann@mail.com", "Ann");
        JsonObject uk = new JsonObject();
        uk.addProperty("countryId", 3);
        // The country set on the server here is the one the spinner must select once its list
        // loads.
        ann.post("user/update", uk);
        // The splash screen runs first so the local lists exist, and Main is launched from the
        // intent it started.
        launch(FlashActivity.class);
        MainActivity main = launch(MainActivity.class, nextScreen(MainActivity.class));
        main.findViewById(R.id.btnProfile).performClick();
        List<Runnable> countryTask = new ArrayList<>();
        // AsyncTask work is queued in the list instead of run, so the country list stays out until
        // it is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(countryTask::add);
        ProfileActivity profile = launch(ProfileActivity.class, nextScreen(ProfileActivity.class));

        // the profile comes before the country list reaches the spinner
        TextView initial = profile.findViewById(R.id.initial);
        Spinner country = profile.findViewById(R.id.countrySpinner);
        waitFor(() -> initial.getText().length() > 0);
        profile.findViewById(R.id.btnDone).performClick();
        // Done before the country list has loaded is refused, because no country is selected.
        assertEquals("Please select country", ShadowToast.getTextOfLatestToast());
        // Running the queued task lets the country list reach the spinner.
        countryTask.forEach(Runnable::run);
        waitFor(() -> country.getAdapter() != null);
        EditText name = profile.findViewById(R.id.pName);
        EditText nickName = profile.findViewById(R.id.nickName);
        // The initial is the first letter of the name.
        assertEquals("A", initial.getText().toString());
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.playerName)).getText().toString());
        assertEquals("Ann", name.getText().toString());
        assertEquals("Ann", nickName.getText().toString());
        assertEquals("ann@mail.com", ((EditText) profile.findViewById(R.id.email)).getText().toString());
        assertEquals("United Kingdom", country.getSelectedItem().toString());

        name.setText("");
        profile.findViewById(R.id.btnDone).performClick();
        assertEquals("Enter player name", String.valueOf(name.getError()));
        name.setText("Annie");
        nickName.setText("");
        profile.findViewById(R.id.btnDone).performClick();
        assertEquals("Enter nick name", String.valueOf(nickName.getError()));
        // Both refusals happened locally, so the server still holds the old name.
        assertEquals("Ann", ann.get("user/" + ann.userId).get("name").getAsString());

        nickName.setText("Nan");
        for (int i = 0; i < country.getCount(); i++) {
            // Canada is found by its name rather than by a fixed position in the list.
            if (((Country) country.getItemAtPosition(i)).getCountryName().equals("Canada")) {
                country.setSelection(i);
            }
        }
        profile.findViewById(R.id.btnDone).performClick();
        waitFor(profile::isFinishing);
        JsonObject held = ann.get("user/" + ann.userId);
        assertEquals("Annie", held.get("name").getAsString());
        assertEquals("Nan", held.get("nickName").getAsString());
        // The server stores the ID of the chosen country.
        assertEquals(5, held.get("countryId").getAsInt());
        // Saving also updates the user details read from the stored token.
        assertEquals("Nan", CommonUtils.getUserDetailsFromtoken(app).getNickName());
    }
}
