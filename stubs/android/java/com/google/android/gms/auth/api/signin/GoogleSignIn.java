// Stand-in for Google Sign-In (play-services-auth) written for this project: the real one needs Google Play services.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The sign-in intent from {@link GoogleSignInClient#getSignInIntent()} is answered by the host with a
 * result Intent carrying the extras "email" and "displayName"; no data or no email is a cancelled sign-in.
 * The account's ID token is a JWT naming the email, as Google issues one, but unsigned.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The context is ignored here; the library's client uses it to reach Google Play services.
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("email", email);
        Base64.Encoder jwt = Base64.getUrlEncoder().withoutPadding();
        String idToken = jwt.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + jwt.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra("displayName"), idToken));
    }
}
