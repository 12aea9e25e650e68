// Stand-in for Google Sign-In (play-services-auth) written for this project: the real one needs Google Play services.
package com.google.android.gms.auth.api.signin;

/** Status codes of a failed sign-in, carried by the ApiException of the sign-in task. */
public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;

    private GoogleSignInStatusCodes() {
    }
}
