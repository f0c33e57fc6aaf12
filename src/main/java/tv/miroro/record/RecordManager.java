/*
 * Acts as the single process-wide entry point through which the host configures the recording
 * module. init stores the Application, and dispatch routes integer action codes with variadic
 * arguments into the HTTP, API-path and logging singletons. updateUserInfo syncs the signed-in
 * user into preferences. The resource getters, getDeviceId and updateUserInfo all depend on the
 * stored Application, and before init they return null or a default, or do nothing. A non-debug
 * user setup also runs loadConfigFile, which can override timer and capture settings from a
 * properties file on external storage.
 */
package tv.miroro.record;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import jalvebex.core.KSDevice;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import host.plugin.api.record.RecordModule;
import tv.miroro.record.event.EventSubscriber;
import tv.miroro.record.monitor.MonitorListener;
import tv.miroro.record.customview.view.OnlineRestTimer;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.ApiPaths;
import tv.miroro.record.network.b.HttpRequester;
import tv.miroro.record.db.UploadDbHelper;
import tv.miroro.record.ui.floatingwindow.FloatingWindowManager;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.bus.EventBus;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class RecordManager implements RecordModule {

    /**
     * These are the action codes that dispatch accepts. Most branches also check the argument
     * count, but ACTION_SET_DEVICE is taken for any count and reads params[0].
     */
    public static int INSTANCE_ACTION_HTTP_CLIENT = 1;
    public static int ACTION_SET_USER = 2;
    public static int ACTION_SET_BASE_URL = 3;
    public static int ACTION_SET_FLAG = 4;
    public static int ACTION_SET_DEVICE = 6;

    /**
     * Only a non-debug ACTION_SET_USER dispatch sets this to true, and a debug one resets it to
     * false.
     */
    public static boolean isConfigured = false;

    /**
     * The instance is created eagerly when the class loads, so the constructor's bus registration
     * happens then.
     */
    private static RecordManager instance = new RecordManager();
    private Application application = null;
    /**
     * getDeviceId fills this lazily and keeps it for the life of the instance.
     */
    private String cachedDeviceId = null;

    private MonitorListener recordState;

    private RecordManager() {
        // Registers the handler for context and share events on the bus. The constructor is
        // private and only the static instance calls it, so this runs once.
        EventBus.register(new EventSubscriber());
    }

    public static RecordManager getInstance() {
        return instance;
    }

    @Override
    public void init(Application application) {
        // A null application is ignored, and any previously stored one stays in place.
        if (application == null) {
            return;
        }
        this.application = application;

        // Reads the stored room id and discards the result, which touches the preferences
        // singleton at init time.
        AppPreferences.getInstance().getRoomId();
    }

    @Override
    public void dispatch(int action, Object... params) {
        // params must not be null. A call with no varargs still passes an empty array of length 0.
        int length = params.length;
        // Branches match on action code and argument count, and a call that matches none does
        // nothing. For example, ACTION_SET_FLAG with two arguments is ignored.
        if (action == INSTANCE_ACTION_HTTP_CLIENT && length == 1) {
            HttpRequester.getInstance().setClient((OkHttpClient) params[0]);
        } else if (action == ACTION_SET_DEVICE) {
            HttpRequester.getInstance().setDevice((KSDevice) params[0]);
        } else if (action == ACTION_SET_USER && length == 4) {
            // The arguments are, in order, a Boolean debug flag and then the API, chat and site
            // base URLs. An argument of the wrong type throws ClassCastException.
            boolean isDebug = ((Boolean) params[0]).booleanValue();
            String mApiBase = (String) params[1];
            String mChatBase = (String) params[2];
            String mWebBase = (String) params[3];

            // Both branches install the same three URLs. They differ only in the value of
            // isConfigured and in the non-debug branch reading the external config file.
            if (isDebug) {
                ApiPaths.apiBaseUrl = mApiBase;
                ApiPaths.chatBaseUrl = mChatBase;
                ApiPaths.siteUrl = mWebBase;
                isConfigured = false;
            } else {
                ApiPaths.apiBaseUrl = mApiBase;
                ApiPaths.chatBaseUrl = mChatBase;
                ApiPaths.siteUrl = mWebBase;
                isConfigured = true;
                loadConfigFile();
            }
        } else if (action == ACTION_SET_FLAG && length == 1) {
            RecordLogger.setDebugEnabled(((Boolean) params[0]).booleanValue());
        } else if (action == ACTION_SET_BASE_URL && length == 1) {
            // Passes the one string argument to the API client's setChannel.
            ApiClient.getInstance().setChannel((String) params[0]);
        }
    }

    public String getDeviceId() {
        // The value is computed once from the application's version name. While application is
        // null this returns null and tries again on the next call.
        if (application != null && cachedDeviceId == null) {
            cachedDeviceId = RecordHelper.getVersionName(application);
        }
        return cachedDeviceId;
    }

    /**
     * Returns null before init instead of throwing.
     */
    public String getString(@StringRes int id) {
        if (application != null) {
            return application.getString(id);
        }
        return null;
    }

    /**
     * defValue is returned only before init. After init, a resource id that does not exist makes
     * the Resources lookup throw instead of falling back.
     */
    public int getDimensionPixelSize(@DimenRes int id, int defValue) {
        if (application != null) {
            return application.getResources().getDimensionPixelSize(id);
        }
        return defValue;
    }

    public Application getApplication() {
        return application;
    }

    @Override
    public void updateUserInfo(JSONObject response) {
        // Does nothing for a null response or before init, so no user change is detected in that
        // state.
        if (response == null || application == null) {
            return;
        }
        String oldUid = AppPreferences.getInstance().getUid();
        JSONObject user = response.optJSONObject("user");
        String newUid = null;
        if (user != null) {
            newUid = user.optString("uid", null);
        }
        // The uid counts as changed when no uid was stored, or when both uids exist and differ.
        // For example, stored "42" with new "43" clears the data, while stored "42" with no new
        // uid keeps it.
        boolean uidModified = true;
        if (oldUid != null) {
            if (newUid == null || oldUid.equals(newUid)) {
                uidModified = false;
            }
        }
        if (uidModified) {
            // On a user change, preferences are cleared and every upload row is deleted before the
            // new data is written, so the previous user's queued uploads do not carry over. A null
            // where clause deletes all rows.
            AppPreferences.getInstance().clearAll();
            SQLiteDatabase sqLiteDatabase = new UploadDbHelper(this.application).getWritableDatabase();
            String whereClause = null;
            String[] whereArgs = null;
            sqLiteDatabase.delete(UploadDbHelper.TABLE_UPLOAD, whereClause, whereArgs);
            sqLiteDatabase.close();
        }
        // This runs whenever the guard passes, after any clearing, so the new user's fields are
        // not wiped.
        AppPreferences.getInstance().updateFromJson(response);
    }

    /**
     * Overrides the timing settings from an optional properties file on external storage.
     */
    public void loadConfigFile() {
        String configPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/chushoulu.kas";
        File file = new File(configPath);
        Properties properties = new Properties();
        // The defaults in milliseconds are 15 min rest, 60 min period, 60 s buffering, 5 s end tip
        // and 10 min rule. The capture delay of 600 has no unit shown. These values act only as
        // fallbacks for keys missing from the file.
        long restTime = 900000L;
        long periodTime = 3600000L;
        long bufferingTime = 60000L;
        long timeEndTip = 5000L;
        int waitTime = 600;
        long ruleTime = 600000L;

        // When the file does not exist no setter is called, so the timers keep whatever values
        // they already had.
        if (file.exists()) {
            try {
                properties.load(new FileInputStream(file));
                // A key missing from the file falls back to its default, so a partial file changes
                // only the keys it names.
                String rest = properties.getProperty("DEFAULT_REST_TIME_MS", String.valueOf(restTime));
                String period = properties.getProperty("DEFAULT_PERIOD_TIME_MS", String.valueOf(periodTime));
                String buffering = properties.getProperty("BUFFERING_TIME", String.valueOf(bufferingTime));
                String timeEnd = properties.getProperty("TIME_END_TIP", String.valueOf(timeEndTip));
                String capture = properties.getProperty("CAPTURE_DELAY", String.valueOf(waitTime));
                String rule = properties.getProperty("RULE_TIME", String.valueOf(ruleTime));

                // Every value is parsed before any setter runs. One malformed number throws before
                // anything is applied, so none of the values take effect.
                restTime = Long.valueOf(rest);
                periodTime = Long.valueOf(period);
                bufferingTime = Long.valueOf(buffering);
                timeEndTip = Long.valueOf(timeEnd);
                waitTime = Integer.parseInt(capture);
                ruleTime = Long.valueOf(rule);
                OnlineRestTimer.setPeriodDurationMs(periodTime);
                OnlineRestTimer.setRestPeriodMs(restTime);
                // The buffering time goes to the tip threshold and the end-tip time goes to the
                // tip trigger, through chained setters.
                FloatingWindowManager.getInstance().setTipThresholdMs(bufferingTime).setTipTriggerMs(timeEndTip);
                ScreenRecorderService.setCaptureDelay(waitTime);
            } catch (IOException | NumberFormatException e) {
                // On an I/O or parse failure the existing timer settings stay as they were.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Returns the listener set last, or null if setRecordState has never been called.
     */
    public MonitorListener getRecordState() {
        return recordState;
    }

    public void setRecordState(MonitorListener recordState) {
        this.recordState = recordState;
    }
}
