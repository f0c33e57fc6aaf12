// Stand-in for the Facebook Android SDK's LoginManager (facebook-login): signs in a stand-in account and makes its token current.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    /** The stand-in Facebook account that every sign-in answers with. */
    public static final String STANDIN_USER_ID = "100000000000001";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String token = "standin-fb-" + UUID.randomUUID().toString().replace("-", "");
        Date expires = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        AccessToken.setCurrentAccessToken(new AccessToken(token, STANDIN_USER_ID, permissions, expires));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
