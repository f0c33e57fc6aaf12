// Stand-in for Google sign-in's GoogleSignIn (play-services-auth): signs in one stand-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;
    /** CommonStatusCodes.SIGN_IN_REQUIRED */
    static final int SIGN_IN_REQUIRED = 4;
    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.from(data);
        if (account == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return Task.forResult(account);
    }

    /** Signs the stand-in account in; its ID token is new on every sign-in. */
    static synchronized GoogleSignInAccount signInStandInAccount() {
        lastSignedIn = new GoogleSignInAccount("110000000000000000001",
                "standin-google-" + UUID.randomUUID().toString().replace("-", ""),
                "standin@example.com", "Stand-in User");
        return lastSignedIn;
    }

    static synchronized void signOut() {
        lastSignedIn = null;
    }
}
