package com.meldavel.drarero.live.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.c_2;
import com.facebook.e_2;
import com.meldavel.drarero.live.utils.PrefsManager;

import java.util.Arrays;

public class FacebookLoginManager {

    private static final String TAG = "WeiboManager";

    private static volatile FacebookLoginManager sInstance;

    e_2 callbackManager = e_2.a_2.a();
    c_2 tokenTracker;
    AccessToken accessToken;
    private boolean forceLogin = false;

    private FacebookLoginManager() {
    }

    public static FacebookLoginManager getInstance() {
        if (sInstance == null) {
            synchronized (FacebookLoginManager.class) {
                if (sInstance == null) {
                    sInstance = new FacebookLoginManager();
                }
            }
        }
        return sInstance;
    }

    public void login(final Context context) {
        final String[] auth = PrefsManager.getInstance().getFacebookAuth();
        tokenTracker = new c_2() {
            @Override
            protected void a(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (oldAccessToken != null) {
                    auth[1] = oldAccessToken.c();
                    auth[0] = oldAccessToken.j();
                    auth[2] = oldAccessToken.d().toString();
                    PrefsManager.getInstance().setFacebookAuth(auth, null);
                }
                if (currentAccessToken != null) {
                    auth[1] = currentAccessToken.c();
                    auth[0] = currentAccessToken.j();
                    auth[2] = currentAccessToken.d().toString();
                    PrefsManager.getInstance().setFacebookAuth(auth, null);
                }
                LoginManager.getInstance().loginByType(true, context, 4, null);
            }
        };
        accessToken = AccessToken.a();
        if (accessToken != null && !forceLogin) {
            auth[1] = accessToken.c();
            auth[0] = accessToken.j();
            auth[2] = accessToken.d().toString();

            PrefsManager.getInstance().setFacebookAuth(auth, null);
            LoginManager.getInstance().loginByType(false, context, 4, null);
        } else {
            com.facebook.login.e.c().a(((Activity) context), Arrays.asList("public_profile", "user_friends"));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.a(requestCode, resultCode, data);
    }

    public void stopTracking() {
        if (tokenTracker != null) {
            tokenTracker.b();
        }
    }
}
