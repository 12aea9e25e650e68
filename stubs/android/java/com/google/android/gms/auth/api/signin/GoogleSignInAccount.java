// Stand-in for Google Sign-In (play-services-auth) written for this project: the real one needs Google Play services.
package com.google.android.gms.auth.api.signin;

/** The account the host answered the sign-in intent with. */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getIdToken() {
        // Never null here; the library's is null unless requestIdToken was asked for.
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{email='" + email + "', displayName='" + displayName + "'}";
    }
}
