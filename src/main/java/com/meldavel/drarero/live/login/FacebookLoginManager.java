/*
 * Connects the Facebook SDK session to the app's own login flow. login reads the stored three-slot
 * Facebook auth array. If the SDK already holds an access token, it copies the user id, token and
 * expiry into that array, saves it and hands off to LoginManager.loginByType with type 4.
 * Otherwise it starts the SDK's read-permission login. A token tracker created in login repeats
 * the copy-and-login on every token change, and the static onActivityResult forwards activity
 * results to the shared callback manager.
 */
package com.meldavel.drarero.live.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.meldavel.drarero.live.utils.PrefsManager;

import java.util.Arrays;

public class FacebookLoginManager {

    private static final String TAG = "WeiboManager";

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile FacebookLoginManager sInstance;

    CallbackManager callbackManager = CallbackManager.Factory.create();
    AccessTokenTracker tokenTracker;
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
        tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // The old token is written first and is then overwritten by the current one when
                // present. When the current token is null, the saved array keeps the old values
                // and a silent login is still attempted.
                if (oldAccessToken != null) {
                    auth[1] = oldAccessToken.getToken();
                    auth[0] = oldAccessToken.getUserId();
                    auth[2] = oldAccessToken.getExpires().toString();
                    PrefsManager.getInstance().setFacebookAuth(auth, null);
                }
                if (currentAccessToken != null) {
                    auth[1] = currentAccessToken.getToken();
                    auth[0] = currentAccessToken.getUserId();
                    auth[2] = currentAccessToken.getExpires().toString();
                    PrefsManager.getInstance().setFacebookAuth(auth, null);
                }
                // Silent, so a token refresh needs no progress dialog or login screen.
                LoginManager.getInstance().loginByType(true, context, 4, null);
            }
        };
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !forceLogin) {
            // Slot layout: 0 user id, 1 token, 2 expiry as Date.toString text, the same as in the
            // tracker.
            auth[1] = accessToken.getToken();
            auth[0] = accessToken.getUserId();
            auth[2] = accessToken.getExpires().toString();

            PrefsManager.getInstance().setFacebookAuth(auth, null);
            LoginManager.getInstance().loginByType(false, context, 4, null);
        } else {
            // Here the context must be an Activity, or the cast throws ClassCastException.
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(((Activity) context), Arrays.asList("public_profile", "user_friends"));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void stopTracking() {
        if (tokenTracker != null) {
            tokenTracker.stopTracking();
        }
    }
}
