// Stand-in for Google sign-in's GoogleSignInClient (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Task.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "Sign in required"));
        }
        return Task.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.signOut();
        return Task.forResult(null);
    }
}
