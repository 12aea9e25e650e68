// Stand-in for Google Sign-In (play-services-auth) written for this project: the real one needs Google Play services.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** Action of the sign-in intent; the host answers it (see {@link GoogleSignIn}). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        // Only the action here; the library's intent opens its own sign-in screen with these
        // options.
        return new Intent(ACTION_SIGN_IN);
    }

    /** No account is kept here and there is no server to tell, so signing out is done at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
