package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.MiroRoTV;

import tv.miroro.zues.logger.TaggedLogger;

/**
 * Link entry point. handleDeepLink ignores the link data and always finishes this activity, then
 * brings up the main MiroRoTV activity.
 */
public class Activity_DeepLink extends Activity {


    public static final String PATH_LIST            = "list";
    public static final String PATH_GAMEZONE        = "gamezone";
    public static final String PATH_MAIN            = "main";
    public static final String PATH_H5              = "h5";
    public static final String PATH_ROOM            = "room";
    public static final String PATH_DOWNLOAD        = "download";
    public static final String PATH_PLAYVIDEO       = "playvideo";
    public static final String PATH_USERPROFILE     = "userprofile";
    public static final String PATH_MICROOM         = "micRoom";
    public static final String PATH_DYNAMIC_DETAIL  = "dynamicDetail";
    public static final String PATH_PLAY = "play";

    private TaggedLogger logger = new TaggedLogger(this);
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the first intent through onNewIntent, so a launch and a later link delivery take
        // the same path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String data = intent.getDataString();
        logger.error("data " + data);

        handleDeepLink(data, intent);
    }

    /** Returns the part of the link between the given path and ".htm?". */
    private String extractParam(String data, String path){
        // Takes the text from one character past path up to ".htm?". For example,
        // ".../room/123.htm?x" with path "room" gives "123". The link must contain both path and
        // ".htm?".
        final String t = data.substring(data.indexOf(path) + path.length() + 1, data.indexOf(".htm?"));
        return t;
    }

    private void handleDeepLink(String data, Intent intent) {
        finish();
        launchMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate; later ones return to the main screen
        if (firstResume) {
            firstResume = false;
            return;
        } else {
            finish();
            launchMain();
            Analytics.onResume(this);
        }
    }

    private void finishAndLaunch(){
        finish();
        launchMain();

    }

    private void launchMain() {
        Intent launchRootIntent = new Intent();
        launchRootIntent.setAction(Intent.ACTION_MAIN);
        launchRootIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchRootIntent.setComponent(new ComponentName(this, MiroRoTV.class));
        // The launcher action, category and task flags start MiroRoTV as a launcher would.
        // CLEAR_TOP removes activities above an existing instance rather than stacking a new one.
        launchRootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(launchRootIntent);
    }
}
