package com.meldavel.drarero.live.toolkit.fmcpush;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.PrefsManager;

import org.json.JSONObject;

import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.utils.FileUtils;

/**
 * Runs when the instance token changes. The token goes to the app server and to AppsFlyer's uninstall tracking.
 */
public class FMCTokenRefreshServer  extends FirebaseInstanceIdService {
    private String tag = "FMCTokenRefreshServer";

    // Uploads the refreshed token to the app server and the attribution SDK
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(tag, "Refreshed token: " + refreshedToken);
        // When isInitDebug is set, the token is also saved to "googleUid" under PUSH_DIR.
        if (PrefsManager.getInstance().isInitDebug()) {
            FileUtils.saveText(DeviceInfo.Paths.PUSH_DIR + "googleUid", refreshedToken);
        }

        // All callbacks are empty, so a failed upload is neither logged nor retried here.
        HttpManager.getInstance().refreshGoogleUid(new ResultCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String result, JSONObject response) {
            }

            @Override
            public void onFailure(int code, String msg) {}
        }, refreshedToken);
        // Runs right after the upload starts, without waiting for its result.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(),refreshedToken);
    }
  
}
