/*
 * Tests of the login screen: password sign-in and where it leads, the overlay-permission request,
 * local field checks, the server's error replies, and Google sign-in through the account picker.
 * Login starts activities besides the next app screen, so appScreen and pickGoogleAccount skip
 * started intents until they reach the one a test wants. Phone objects create the server accounts
 * the logins use.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import cc.evvonix.leastscoregame.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    @Test
    public void signInStoresTheTokensAndOpensTheTutorialUntilItIsWatched() {
        // Creating the Phone registers the account on the server with the password that the
        // sign-ins below use.
        Phone ann = new Phone(server, "ann@Mail-2.example.com", "Ann");
        // The mixed-case email with a hyphenated domain must pass both the local email check and
        // the server lookup.
        Intent next = signIn(launch(LoginActivity.class), "ann@Mail-2.example.com", "secret1");
        // The tutorial opens while the server says it has not been watched, and the isFromLogin
        // extra tells it that it came from a login.
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        assertEquals(ann.userId, CommonUtils.getUserIdFromSharedPreferences(app));

        // Once the server marks the tutorial as watched, the next login goes straight to
        // MainActivity.
        ann.post("user/tutorial", null);
        next = signIn(launch(LoginActivity.class), "ann@Mail-2.example.com", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", CommonUtils.getUserDetailsFromtoken(app).getName());
    }

    @Test
    public void asksToDrawOverOtherAppsOnlyWhileNotAllowed() {
        // Without the overlay permission, launching login starts the overlay settings screen for a
        // result, using request code 16.
        ShadowActivity.IntentForResult ask = shadowOf(launch(LoginActivity.class)).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(16, ask.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission granted, no activity is started for a result at all.
        assertNull(shadowOf(launch(LoginActivity.class)).getNextStartedActivityForResult());
    }

    @Test
    public void fieldChecksMarkTheFieldAndSendNothing() {
        LoginActivity login = launch(LoginActivity.class);
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        // Each attempt fails a different local check and sets that field's error.
        proceed(login, "", "secret1");
        assertEquals("Please enter emailId", email.getError().toString());
        proceed(login, "ann@mail", "secret1");
        assertEquals("Please enter valid email id", email.getError().toString());
        proceed(login, "ann@mail.com", "");
        assertEquals("Please enter password", password.getError().toString());
        // No dialog was ever shown, so none of the three attempts went on to a server request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownUserIsSentToRegisterAndAWrongPasswordShowsTheServersReason() {
        new Phone(server, "ann@mail.com", "Ann");
        LoginActivity login = launch(LoginActivity.class);
        proceed(login, "ann@mail.com", "wrong1");
        // A wrong password shows the server's reason as a toast and stores no access token.
        waitForToast("The password is wrong");
        assertNull(CommonUtils.getAccessToken(app));

        Intent next = signIn(login, "bob@mail.com", "secret1");
        // An email the server does not know sends the user to RegisterActivity with a toast.
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("User does not exist. Register now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSignInThroughTheAccountPickerAndItsCancel() {
        new Phone(server, "ann@mail.com", "Ann");
        LoginActivity login = launch(LoginActivity.class);
        Intent pick = pickGoogleAccount(login);
        shadowOf(login).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // Cancelling the picker leaves the login screen open with a toast, so the same screen can
        // start a second pick.
        waitForToast("Sign in cancelled");

        pick = pickGoogleAccount(login);
        // The returned email and display name are what the app signs in with, and since this user
        // has not watched the tutorial, it opens next.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("email", "ann@mail.com").putExtra("displayName", "Ann"));
        assertEquals(TutorialActivity.class.getName(), appScreen().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    private static void proceed(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnProceed).performClick();
    }

    private Intent signIn(LoginActivity login, String email, String password) {
        proceed(login, email, password);
        return appScreen();
    }

    /** The next screen of this app, past the overlay permission request that the login screen makes. */
    private Intent appScreen() {
        Intent next = nextScreen();
        // Intents with no component, such as the overlay settings action, are skipped until an app
        // screen is found.
        while (next.getComponent() == null) {
            next = nextScreen();
        }
        return next;
    }

    private static Intent pickGoogleAccount(LoginActivity login) {
        login.findViewById(R.id.sign_in_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        // Activities started earlier for a result, such as the overlay request, are skipped until
        // the Google sign-in intent appears.
        while (!"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(next.getAction())) {
            next = shadowOf(login).getNextStartedActivityForResult().intent;
        }
        return next;
    }
}
