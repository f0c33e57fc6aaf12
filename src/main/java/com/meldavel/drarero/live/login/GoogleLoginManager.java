/*
 * Runs Google Sign-In through one process-wide instance that holds a GoogleSignInClient built from
 * the application context. Interactive sign-in first signs out any existing account, then launches
 * the sign-in intent. The hosting activity must pass its result to onActivityResult, which
 * extracts the account. Silent sign-in reaches the same handler without an activity.
 * handleSignInResult stores the account id and ID token in PrefsManager and calls
 * LoginManager.loginByType with type 5. signOut chains into revokeAccess once the sign-out task
 * completes.
 */
package com.meldavel.drarero.live.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.utils.PrefsManager;

import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ToastUtils;

public class GoogleLoginManager {
    private GoogleSignInClient signInClient;
    /**
     * onActivityResult matches on this code, so the sign-in intent must be launched with it.
     */
    private static final int REQUEST_SIGN_IN = 100;
    private static GoogleLoginManager instance;
    private ProgressDialog progressDialog;

    public static GoogleLoginManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton never keeps a reference to an
            // Activity.
            instance = new GoogleLoginManager(context.getApplicationContext());
        }
        return instance;
    }

    private GoogleLoginManager(Context context) {
    	LogUtils.info("lz", "GoogleLoginManager");
        // requestIdToken makes the returned account carry an ID token. Without it, getIdToken in
        // handleSignInResult returns null.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        /*
         * Build a GoogleSignInClient with the options specified by gso.
         */
        signInClient = GoogleSignIn.getClient(context, gso);
    }

    public boolean isSignedIn(Context context) {
        // Reads the account that Play services cached last, not any state of signInClient.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null){
        	LogUtils.info("lz", "account not null");
        } else {
        	LogUtils.info("lz", "account null");
        }
        return account != null;
    }

    public void signIn(Activity activity) {
        if (signInClient != null) {
            // The sign-out is started here but not awaited, so the sign-in intent below launches
            // while sign-out and revoke are still running.
            if (isSignedIn(activity)) {
                signOut();
            }
            /*
             * Start the sign-in flow.
             */
            activity.startActivityForResult(signInClient.getSignInIntent(), REQUEST_SIGN_IN);
        }
    }

    public void silentSignIn(final Context context) {
        if (signInClient != null) {
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            // The task can already be complete when cached credentials are usable, and then the
            // account is handled at once.
            if (task.isSuccessful()) {
            	LogUtils.info("lz", "silentSignIn -- isSuccessful");
                handleSignInResult(true, context, task.getResult());
            } else {
                // No immediate result, wait for the task to complete.
            	LogUtils.info("lz", "silentSignIn -- loading");
            	// If the task completes with a failure, the error is only logged and the user sees
            	// no toast.
            	task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        try {
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            // The silent path passes true for isLogin, while the interactive path
                            // in onActivityResult passes false.
                            handleSignInResult(true, context, account);
                        } catch (ApiException e) {
                            e.printStackTrace();
                            LogUtils.info("lz", "signInResult:failed code=" + e.getStatusCode() + ", exception=" + e.getMessage());
                        }
                    }
                });
            }
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data)  {
    	LogUtils.info("lz", "GoogleLoginManager,requestCode --> " + requestCode + ", resultCode--> " + resultCode);
        // Results with other request codes are ignored, so an activity can pass all of its results
        // here.
        if (requestCode == REQUEST_SIGN_IN) {
        	// A cancelled or non-OK result shows the login-failure toast without reading the
        	// intent.
        	if (resultCode == Activity.RESULT_OK) {
        		try {
        			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                	GoogleSignInAccount account = task.getResult(ApiException.class);
                    handleSignInResult(false, context, account);
                } catch (ApiException e) {
                	ToastUtils.showShort(KasConfigManager.application, R.string.um_fail_login);
                    e.printStackTrace();
                    LogUtils.info("lz", "signInResult:failed code=" + e.getStatusCode() + ", exception=" + e.getMessage());
                }
        	} else {
        		ToastUtils.showShort(KasConfigManager.application, R.string.um_fail_login);
        	}
        }
    }

    /**
     * account must be non-null, because getId is called on it directly. A null context falls back
     * to the application.
     */
    public void handleSignInResult(boolean isLogin, Context context, GoogleSignInAccount account) {
    	LogUtils.info("lz", "handleSignInResult");
    	if (context == null) {
    		context = KasConfigManager.application;
    	}
        String id = account.getId();
        String token = account.getIdToken();
        LogUtils.info("lz", "google success, id = " + id + ", isToken = " + (token != null));
        // Stored as a two-element array of id and token. The token can be null if no ID token was
        // issued.
        PrefsManager.getInstance().setGoogleAuth(new String[]{id , token}, null);
        LoginManager.getInstance().loginByType(isLogin, context, 5, null);
    }

    public void signOut() {
        if (signInClient != null) {
            // onComplete fires whether sign-out succeeds or fails, so access is always revoked
            // afterwards.
            signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                	Log.i("lz","loginout success");
            		revokeAccess();
                }
            });
        }
    }

    public void revokeAccess() {
        // The completion result is only logged, and a failed revoke is not reported to the caller.
        signInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            	LogUtils.info("lz", "google account disconnect success");
            }
        });
    }
}
