/*
 * Tests of the password screen reached from login's forgot-password link, covering both the
 * reset-email flow and the password change. Each flow first checks local field errors, which block
 * any request, and then the server's answer, shown as a toast. Every test opens the screen with
 * the intent the login link produced.
 */
package cc.evvonix.leastscoregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

public class PasswordTest extends AppTestCase {

    @Before
    public void allowOverlays() {
        // Granting overlays first keeps login from starting its permission request, so the
        // forgot-password intent is the next screen.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The screen a user reaches from Login's "Forgot password?". */
    private Intent fromLogin() {
        launch(LoginActivity.class).findViewById(R.id.forgotPass).performClick();
        // The intent is returned so that the screen can be launched with whatever extras login put
        // on it.
        return nextScreen(ChangePasswordActivity.class);
    }

    private static CharSequence enterAndPress(ChangePasswordActivity screen, int field, int button, String text) {
        EditText edit = screen.findViewById(field);
        edit.setText(text);
        screen.findViewById(button).performClick();
        // The error is null when the field passed its check; callers use String.valueOf, which
        // turns null into the text null.
        return edit.getError();
    }

    @Test
    public void forgotPasswordChecksTheEmailSendsItAndGoesToLogin() {
        new Phone(server, "ann@Mail-2.example.com", "Ann");
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class, fromLogin());

        assertEquals("Please enter email", String.valueOf(enterAndPress(screen, R.id.email, R.id.btnSendEmail, "")));
        assertEquals("Please enter valid email", String.valueOf(enterAndPress(screen, R.id.email, R.id.btnSendEmail, "ann@mail")));

        enterAndPress(screen, R.id.email, R.id.btnSendEmail, "bob@mail.com");
        // An unknown email brings the server's reason as a toast, and the screen stays open with
        // Send enabled for another try.
        waitForToast("No account with the email bob@mail.com");
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.btnSendEmail).isEnabled());

        enterAndPress(screen, R.id.email, R.id.btnSendEmail, "ann@Mail-2.example.com");
        // A known email sends the reset, opens login and finishes this screen.
        nextScreen(LoginActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordChecksTheFieldsAndShowsTheServersAnswer() {
        Phone ann = new Phone(server, "ann@mail.com", "Ann");
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class, fromLogin());
        ((EditText) screen.findViewById(R.id.email)).setText("ann@mail.com");

        // The checks run in order: empty recent password, a new password shorter than six
        // characters (the five-character one below), then a confirmation that differs.
        assertEquals("Enter recent password", String.valueOf(enterAndPress(screen, R.id.recentPass, R.id.btnUpdate, "")));
        ((EditText) screen.findViewById(R.id.recentPass)).setText("wrong1");
        assertEquals("Password should be of 6 digits", String.valueOf(enterAndPress(screen, R.id.newPass, R.id.btnUpdate, "new12")));
        ((EditText) screen.findViewById(R.id.newPass)).setText("newpass");
        assertEquals("Password is mismatch", String.valueOf(enterAndPress(screen, R.id.confirmPass, R.id.btnUpdate, "newpas")));

        // With every field passing locally, the request reaches the server, which refuses the
        // wrong recent password.
        enterAndPress(screen, R.id.confirmPass, R.id.btnUpdate, "newpass");
        waitForToast("The recent password does not match");

        enterAndPress(screen, R.id.recentPass, R.id.btnUpdate, "secret1");
        waitForToast("Password updated successfully");
        JsonObject login = new JsonObject();
        login.addProperty("username", "ann@mail.com");
        login.addProperty("password", "newpass");
        // The change is proven by logging in on the server directly with the new password and
        // getting an access token.
        assertTrue(ann.post("user/login", login).has("access_token"));
    }
}
