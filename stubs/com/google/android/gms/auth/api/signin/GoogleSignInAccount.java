// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth): the stand-in account and its ID token.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    Intent putInto(Intent intent) {
        return intent.putExtra("googleSignInAccount.id", id).putExtra("googleSignInAccount.idToken", idToken)
                .putExtra("googleSignInAccount.email", email).putExtra("googleSignInAccount.displayName", displayName);
    }

    static GoogleSignInAccount from(Intent intent) {
        String id = intent == null ? null : intent.getStringExtra("googleSignInAccount.id");
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, intent.getStringExtra("googleSignInAccount.idToken"),
                intent.getStringExtra("googleSignInAccount.email"), intent.getStringExtra("googleSignInAccount.displayName"));
    }
}
