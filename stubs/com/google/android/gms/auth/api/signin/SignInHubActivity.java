// Stand-in for Google sign-in's SignInHubActivity (play-services-auth): signs the stand-in account in and returns it as RESULT_OK.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, GoogleSignIn.signInStandInAccount().putInto(new Intent()));
        finish();
    }
}
