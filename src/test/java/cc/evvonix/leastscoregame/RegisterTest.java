/*
 * Drives RegisterActivity under Robolectric. The country spinner is filled from the server, field
 * checks show as EditText errors, and a taken email shows the server's reason as a toast. Signing
 * up before the countries load asks for a country, and Google sign-in is answered with a faked
 * activity result. A successful sign-up starts TutorialActivity with isFromLogin true. The stored
 * account is then read back from the server through a separate Phone. The helpers chain as
 * follows: withCountries waits for the list, fill sets all four fields, and refused fills, submits
 * and reads one field's error.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import cc.evvonix.leastscoregame.utils.CommonUtils;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestCase {

    @Test
    public void signUpWithTheServersCountriesStoresTheTokensAndOpensTheTutorial() {
        RegisterActivity register = withCountries();
        Spinner countries = register.findViewById(R.id.countrySpinner);
        // With this server's list, selecting position 1 is stored as countryId 2 below. In the
        // Google test, the untouched first entry is stored as 1.
        assertEquals("India", countries.getItemAtPosition(0).toString());
        countries.setSelection(1);
        // The email mixes case, a digit, a hyphen and a subdomain. It is asserted back unchanged,
        // so it passes validation and is not lowercased.
        fill(register, "ann@Mail-2.example.com", "secret1", "Ann Lee", "Annie");
        register.findViewById(R.id.btnProceed).performClick();

        Intent next = nextScreen();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        JsonObject held = account(CommonUtils.getUserIdFromSharedPreferences(app));
        assertEquals("ann@Mail-2.example.com", held.get("emailId").getAsString());
        assertEquals("Annie", held.get("nickName").getAsString());
        assertEquals(2, held.get("countryId").getAsInt());
    }

    @Test
    public void fieldChecksMarkTheFieldAndATakenEmailShowsTheServersReason() {
        new Phone(server, "ann@mail.com", "Ann");
        RegisterActivity register = withCountries();
        // Each call fixes the previous call's fault and breaks a later field, so every error comes
        // from the first failing check. For example, "ann@mail" fails the format check, and the
        // five characters of "12345" fail the length check.
        refused(register, R.id.email, "Please enter emailId", "", "secret1", "Ann", "Annie");
        refused(register, R.id.email, "Please enter valid email id", "ann@mail", "secret1", "Ann", "Annie");
        refused(register, R.id.password, "Please enter password", "ann@mail.com", "", "Ann", "Annie");
        refused(register, R.id.password, "Password should be of 6 digits", "ann@mail.com", "12345", "Ann", "Annie");
        refused(register, R.id.playerName, "Please enter your name for game", "ann@mail.com", "secret1", "", "Annie");
        refused(register, R.id.nickName, "Please enter nick name", "ann@mail.com", "secret1", "Ann", "");
        // No dialog was shown, so none of the refused inputs got past the field checks to anything
        // that opens one.
        assertNull(ShadowDialog.getLatestDialog());

        fill(register, "ann@mail.com", "secret1", "Ann", "Annie");
        register.findViewById(R.id.btnProceed).performClick();
        waitForToast("An account with ann@mail.com already exists");
        // The rejected sign-up leaves no access token stored.
        assertNull(CommonUtils.getAccessToken(app));
    }

    @Test
    public void signUpBeforeTheCountriesHaveLoadedAsksForACountry() {
        // An executor that drops every task keeps background AsyncTask work from running, so the
        // spinner is still empty when Proceed is clicked.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        RegisterActivity register = launch(RegisterActivity.class);
        fill(register, "ann@mail.com", "secret1", "Ann", "Annie");
        register.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please select country", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The Google path also asks for the country first and opens no dialog.
        google(register, new Intent().putExtra("email", "bob@mail.com").putExtra("displayName", "Bob"));
        assertEquals("Please select country", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void googleSignUpRegistersTheAccountUnderItsDisplayName() {
        new Phone(server, "ann@mail.com", "Ann");
        RegisterActivity register = withCountries();
        // A null account is answered as RESULT_CANCELED, which only shows the "Sign in cancelled"
        // toast.
        google(register, null);
        assertEquals("Sign in cancelled", ShadowToast.getTextOfLatestToast());

        google(register, new Intent().putExtra("email", "ann@mail.com").putExtra("displayName", "Ann"));
        waitForToast("An account with ann@mail.com already exists");
        // The form's own email check still works after the failed Google attempt.
        refused(register, R.id.email, "Please enter emailId", "", "secret1", "Ann", "Annie");

        google(register, new Intent().putExtra("email", "bob@mail.com").putExtra("displayName", "Bob"));

        assertEquals(TutorialActivity.class.getName(), nextScreen(TutorialActivity.class).getComponent().getClassName());
        JsonObject held = account(CommonUtils.getUserIdFromSharedPreferences(app));
        assertEquals("bob@mail.com", held.get("emailId").getAsString());
        // The Google display name becomes both the name and the nickName, because this path has no
        // nickname field.
        assertEquals("Bob", held.get("name").getAsString());
        assertEquals("Bob", held.get("nickName").getAsString());
        assertEquals(1, held.get("countryId").getAsInt());
    }

    /** Picks a Google account (null: cancels) in answer to the sign-in button. */
    private static void google(RegisterActivity register, Intent account) {
        register.findViewById(R.id.sign_in_button).performClick();
        // The sign-in button must start an activity for result with the Google sign-in action.
        // receiveResult answers it with RESULT_OK and the "email" and "displayName" extras, or
        // with RESULT_CANCELED and no data.
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", pick.getAction());
        shadowOf(register).receiveResult(pick, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
    }

    /** The register screen once its country spinner holds the server's list. */
    private RegisterActivity withCountries() {
        RegisterActivity register = launch(RegisterActivity.class);
        Spinner countries = register.findViewById(R.id.countrySpinner);
        // Waiting for five entries rather than just any adapter makes sure the server's list, not
        // an empty placeholder, is showing. SplashTest stores the same five countries.
        waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 5);
        return register;
    }

    private static void fill(RegisterActivity register, String email, String password, String name, String nickName) {
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText(password);
        ((EditText) register.findViewById(R.id.playerName)).setText(name);
        ((EditText) register.findViewById(R.id.nickName)).setText(nickName);
    }

    private static void refused(RegisterActivity register, int field, String error, String... values) {
        fill(register, values[0], values[1], values[2], values[3]);
        register.findViewById(R.id.btnProceed).performClick();
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing a NullPointerException.
        assertEquals(error, String.valueOf(((EditText) register.findViewById(field)).getError()));
    }

    /** The account as the server holds it, read through another player's phone. */
    private JsonObject account(int userId) {
        // The user id comes from this device's shared preferences, while the read is made through
        // Eve's freshly created account.
        return new Phone(server, "eve@mail.com", "Eve").get("user/" + userId);
    }
}
