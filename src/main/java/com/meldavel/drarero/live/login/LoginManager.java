/*
 * Runs every login and logout path and keeps the single logged-in user and the login state. login
 * picks either a stored account/MD5-password login or a third-party login by the saved login type.
 * loginWithAccount and loginByType send an HttpManager request whose callback fills a LoginResult
 * and ends in onLoginSuccess or onLoginFailed. Those two update user, state, stored credentials
 * and EventBus, and post delayed messages to one WeakHandler. The handler is the only place that
 * shows or dismisses the shared progress dialog, toasts and error dialogs. logout follows the same
 * message pattern and ends by opening the login screen.
 */
package com.meldavel.drarero.live.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.drarero.live.analytics.Analytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.toolkit.fmcpush.FmcPushManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.login.RegistActivity;
import com.meldavel.drarero.live.view.activity.login.UserLoginActivity;
import com.meldavel.drarero.live.view.dialog.DXSafeDialog;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

import tv.miroro.zues.Md5;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * Deal with login logic.
 */
public class LoginManager {
    /**
     * Not login.
     */
    public static final int STATE_NONE = -1;
    /**
     * Logging in.
     */
    public static final int STATE_LOGGING_IN = -2;
    /**
     * Already login.
     */
    public static final int STATE_LOGGED_IN = -3;
    /**
     * Logged out.
     */
    public static final int STATE_LOGGED_OUT = -4;

    public static final int REQUEST_CODE_LOGIN = 21;

    /**
     * Public static counter; onLoginSuccess resets it to 0.
     */
    public static int loginStep = 0;

    private static final String TAG = "LoginManager";

    /**
     * Every UI message uses this same delay, so messages run in the order they were sent. A fast
     * success therefore still arrives after the progress message that created the dialog it
     * dismisses.
     */
    private static final int HANDLER_DELAY_MS = 50;

    /**
     * Message codes the handler switches on; arg1 carries the login type where it is set, and obj
     * is always a LoginResult.
     */
    private static final int MSG_LOGIN_SUCCESS = 11;
    private static final int MSG_LOGIN_FAILED = 12;
    private static final int MSG_SHOW_LOGIN_PROGRESS = 13;
    private static final int MSG_SHOW_LOGOUT_PROGRESS = 15;
    private static final int MSG_LOGOUT_SUCCESS = 16;
    private static final int MSG_LOGOUT_FAILED = 17;

    private static volatile LoginManager sInstance;

    /**
     * The current user; getState treats null as logged out.
     */
    private UserInfo2 user;
    /**
     * Volatile because the HTTP callbacks and UI callers both read and write it.
     */
    private volatile int state = STATE_NONE;
    /**
     * Set to null by destroy, which is why every send checks it first.
     */
    private WeakHandler handler;
    /**
     * ProgressDialog, when click login, load logining view....
     */
    private ProgressDialog progressDialog;
    private DXSafeDialog safeDialog;

    private LoginManager() {
        // All dialog and toast work happens here on the handler's thread. Any exception is
        // swallowed, so a failing message never crashes the app.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // Replaces any earlier progress dialog, so only one spinner is ever
                        // referenced.
                        case MSG_SHOW_LOGIN_PROGRESS: {
                            Object tag = msg.obj;
                            if (tag != null && (tag instanceof LoginResult)) {
                                LoginResult result = (LoginResult) tag;
                                Context context = result.context;
                                if (context != null && context instanceof Activity) {
                                    if (progressDialog != null && !((Activity) context).isFinishing()) {
                                        progressDialog.dismiss();
                                    }
                                    // A new dialog is built even for a finishing Activity, but the
                                    // next check keeps it from being shown.
                                    progressDialog = new ProgressDialog(context);
                                    if (progressDialog != null && !((Activity) context).isFinishing()) {
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        progressDialog.setMessage(context.getText(R.string.um_logining));
                                        progressDialog.setCancelable(true);
                                        progressDialog.show();
                                    }
                                } else {
                                    // A non-Activity context, such as the application context,
                                    // gets no dialog because it cannot host a window.
                                    progressDialog = null;
                                }
                            }
                            break;
                        }
                        case MSG_SHOW_LOGOUT_PROGRESS: {
                            Object tag = msg.obj;
                            if (tag != null && tag instanceof LoginResult) {
                                LoginResult result = (LoginResult) tag;
                                Context context = result.context;
                                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    progressDialog = new ProgressDialog(context);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    progressDialog.setMessage(context.getText(R.string.login_out_ing));
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                } else {
                                    progressDialog = null;
                                }
                            }
                            break;
                        }
                        // Dismisses only while the Activity is alive; the toast is skipped for
                        // silent logins.
                        case MSG_LOGIN_SUCCESS: {
                            Object tag = msg.obj;
                            if (tag != null && (tag instanceof LoginResult)) {
                                LoginResult result = (LoginResult) tag;
                                if (progressDialog != null && isActivityAlive(result.context)) {
                                    progressDialog.dismiss();
                                }
                                if (!result.silent && result.context != null) {
                                    ToastUtils.showShort(result.context, R.string.um_succeed_login);
                                }
                            }
                            break;
                        }
                        case MSG_LOGIN_FAILED: {
                            Object tag = msg.obj;
                            if (tag != null && tag instanceof LoginResult) {
                                LoginResult result = (LoginResult) tag;
                                if (isActivityAlive(result.context)) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // These three server codes get a guiding dialog instead of a
                                    // toast, and this break leaves the switch. This happens only
                                    // when the Activity is alive; otherwise the toast path below
                                    // runs.
                                    if (result.code == 1100 || result.code == 1112 || result.code == 1111) {
                                        showErrorDialog(result);
                                        break;
                                    }
                                }
                                if (!result.silent && result.context != null) {
                                    if (!StringUtils.isEmpty(result.message)) {
                                        // A server message is also reported to the crash service
                                        // before it is shown.
                                        CrashReport.postCatchedException(new Throwable("Login failed : " + result.message));
                                        ToastUtils.showShort(result.context, result.message);
                                    } else {
                                        ToastUtils.showShort(result.context, R.string.um_fail_login);
                                    }
                                }
                            }
                            break;
                        }
                        // Logout messages always toast when a context exists, because a logout has
                        // no silent mode.
                        case MSG_LOGOUT_SUCCESS: {
                            Object tag = msg.obj;
                            if (tag != null && (tag instanceof LoginResult)) {
                                LoginResult result = (LoginResult) tag;
                                if (progressDialog != null && isActivityAlive(result.context)) {
                                    progressDialog.dismiss();
                                }
                                if (result.context != null) {
                                    ToastUtils.showShort(result.context, R.string.um_logout_successful);
                                }
                            }
                            break;
                        }
                        case MSG_LOGOUT_FAILED: {
                            Object tag = msg.obj;
                            if (tag != null && tag instanceof LoginResult) {
                                LoginResult result = (LoginResult) tag;
                                if (progressDialog != null && isActivityAlive(result.context)) {
                                    progressDialog.dismiss();
                                }
                                if (result.context != null) {
                                    ToastUtils.showShort(result.context, R.string.um_logout_fail);
                                }
                            }
                            break;
                        }

                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
    }

    /**
     * Lazily built singleton using double-checked locking on the class.
     */
    public static LoginManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * After release, the next getInstance builds a fresh manager, and the earlier user and state
     * are dropped with the old instance.
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.destroy();
        }
        sInstance = null;
    }

    /**
     * Unlike destroy, this keeps the handler, so the manager stays usable after pending messages
     * and the dialog are cleared.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Judge whether user is existed.
     */
    public boolean hasUser() {
        // True from the moment onLoginSuccess assigns the user, which is before any safety-check
        // dialog finishes.
        return user != null;
    }

    /**
     * Clear login user.
     * <p>
     * Note: Only call this interface when logout.
     */
    public void clearUser() {
        this.user = null;
    }

    public UserInfo2 getUser() {
        return user;
    }

    public void setUser(UserInfo2 user) {
        this.user = user;
    }

    public int getState() {
        // A null user overrides the stored value. During a first login, for example, a caller sees
        // STATE_LOGGED_OUT and the stored -2 is replaced.
        if (user == null) {
            state = STATE_LOGGED_OUT;
        }
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Login from local, that is start auto login.
     *
     * @param context
     */
    public void login(boolean silent, Context context, String fromView) {
        // Auto login: a nonzero stored type goes to loginByType, and type 0 uses the saved account
        // name and MD5 hash.
        state = STATE_LOGGING_IN;
        int type = PrefsManager.getInstance().getLoginType();
        // 0 means login by account and password
        if (type != 0) {
            loginByType(silent, context, type, fromView);
        } else {
            //Login by user name and md5 password from Local
            String username = PrefsManager.getInstance().getUserName();
            String md5 = PrefsManager.getInstance().getPassword();
            // A missing name or hash fails silently with type 0, or else opens the login screen.
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(md5)) {
                if (silent) {
                    LoginResult result = new LoginResult();
                    result.context = context;
                    result.silent = true;
                    onLoginFailed(0, result);
                } else {
                    ActivityNavigator.openLogin(context, fromView, true);
                }
            } else {
                loginWithAccount(context, silent, username, md5, fromView);
            }
        }
    }
    /**account*/
    /**
     * Login by account
     * <p>
     * Login by user name and password.
     *
     * @param context
     * @param userName
     * @param pwd
     */
    public void loginWithPassword(final String userName, final String pwd, final Context context, String fromView) {
        // Hashes the raw password once and always runs non-silently; the stored-credentials path
        // in login passes the already-hashed value straight to loginWithAccount.
        String md5 = Md5.md5Hex(pwd);
        loginWithAccount(context, false, userName, md5, fromView);
    }

    private void loginWithAccount(final Context context, final boolean silent, final String account, final String password, String fromView) {
        // One LoginResult is shared by the progress message and the request callback, so both
        // refer to the same context and silent flag.
        state = STATE_LOGGING_IN;
        final LoginResult result = new LoginResult();
        result.context = context;
        result.silent = silent;
        if (handler != null) {
            if (!silent) {
                Message m = handler.obtainMessageWhat(MSG_SHOW_LOGIN_PROGRESS);
                m.arg1 = 0;
                m.obj = result;
                handler.sendMessageDelayed(m, HANDLER_DELAY_MS);
            }
        }

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseString, JSONObject jsonObject) {
                // Success needs both server code 0 and a parsed user; anything else is treated as
                // a failure carrying the server's code and message.
                ApiResponse apiResponse = UserParser.parseUserInfo(jsonObject, true);
                UserInfo2 resultUser = (UserInfo2) apiResponse.data;

                if (apiResponse.code == 0 && resultUser != null) {
                    //Clear facebook login state.
                    com.facebook.login.LoginManager fbLoginManager = com.facebook.login.LoginManager.getInstance();
                    // An account login clears the Facebook SDK session and stores an empty
                    // three-slot Facebook auth, so no Facebook credentials remain beside the
                    // account login.
                    fbLoginManager.logOut();
                    PrefsManager.getInstance().setFacebookAuth(new String[3], null);

                    // The user handed to onLoginSuccess carries the account name, the MD5 hash and
                    // login type 0.
                    resultUser.password = password;
                    resultUser.username = account;
                    resultUser.loginTypeCode = 0;
                    result.user = resultUser;
                    onLoginSuccess(0, result);
                } else {
                    result.message = apiResponse.message;
                    result.code = apiResponse.code;
                    // Type 0 makes onLoginFailed clear the saved password.
                    onLoginFailed(0, result);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String errString) {
                result.message = errString;
                // A transport failure leaves code at its default 0, so no guiding dialog is shown,
                // only a toast.
                onLoginFailed(0, result);
            }
        };
        HttpManager manager = HttpManager.getInstance();
        manager.login(resultCallback, account, password, MiroRoTVApp.defaultValue, FirebaseInstanceId.getInstance().getToken(), fromView);
    }

    /**login_*/
    public void loginByType(boolean silent, Context context, final int type, String fromView) {
        // Logs in with stored third-party credentials for the given type. Missing or blank
        // credentials end as a failure when silent, or open the login screen otherwise. Only types
        // 4 and 5 reach the server (see requestLoginByType). For example, type -1 reads the WeChat
        // auth and continues as type 2.
        Context activity = context;
        String[] authArr = null;
        int t = type;
        // Pick the stored third-party auth for the login type; -1 falls back to type 2
        switch (t) {
            case -1:
                authArr = PrefsManager.getInstance().getWechatAuth();
                t = 2;
                break;
            case 1:
                authArr = PrefsManager.getInstance().getQqAuth();
                break;
            case 2:
                authArr = PrefsManager.getInstance().getWechatAuth();
                break;
            case 3:
                authArr = PrefsManager.getInstance().getSinaAuth();
                break;
            case 4:
                authArr = PrefsManager.getInstance().getFacebookAuth();
                break;
            case 5:
                // When Google reports no signed-in account, the stored Google auth is blanked and
                // silent is forced off. The blank slot 0 then opens the login screen.
                boolean isSigned = GoogleLoginManager.getInstance(activity).isSignedIn(context);
                LogUtils.info("lz", "KasGlobalDef.SNSTYPE_GOOGLE -- getLastSignedInAccount = " + isSigned);

                if (!isSigned) {
                    PrefsManager.getInstance().setGoogleAuth(new String[2], null);
                    silent = false;
                }

                authArr = PrefsManager.getInstance().getGoogleAuth();
                break;
            default:
                break;
        }
        // With no context the application context is used, so no progress dialog can be shown.
        Context context2 = activity == null ? KasConfigManager.application : activity;
        final LoginResult result = new LoginResult();
        result.context = context2;
        result.silent = silent;
        // A null array fails with type -1, which skips the password clearing and the Facebook
        // clearing in onLoginFailed.
        if (authArr == null) {
            if (!silent) {
                ActivityNavigator.openLogin(context2, fromView, true);
            } else {
                onLoginFailed(-1, result);
            }
            return;
        }
        if (authArr.length == 0) {
            if (silent) {
                onLoginFailed(-1, result);
            } else {
                ActivityNavigator.openLogin(context2, fromView, true);
            }
        } else if (StringUtils.isEmpty(authArr[0])) {
            if (silent) {
                onLoginFailed(type, result);
            } else {
                setState(STATE_LOGGED_OUT);
                ActivityNavigator.openLogin(context2, fromView, true);
            }
        } else {
            // The first slot is sent as the token and the second as the openid; for Facebook only,
            // the third slot is sent as the appId.
            String token = authArr[0];
            String openid = authArr[1];
            String appId = "";
            //FB has this arg.
            if (t == 4) {
                appId = authArr[2];
            }

            if (handler != null) {
                if (!silent) {
                    Message m = handler.obtainMessageWhat(MSG_SHOW_LOGIN_PROGRESS);
                    m.arg1 = t;
                    m.obj = result;
                    handler.sendMessageDelayed(m, HANDLER_DELAY_MS);
                }
            }

            // Copy of the resolved type for the callbacks, so type -1 is reported to
            // onLoginSuccess and onLoginFailed as 2.
            final int loginType = t;
            ResultCallback resultCallback = new ResultCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String responseString, JSONObject jsonObject) {
                    ApiResponse apiResponse = UserParser.parseUserInfo(jsonObject, true);
                    UserInfo2 resultUser = (UserInfo2) apiResponse.data;

                    if (apiResponse.code == 0 && resultUser != null) {
                        resultUser.loginTypeCode = loginType;
                        result.user = resultUser;
                        onLoginSuccess(loginType, result);
                    } else {
                        result.code = apiResponse.code;
                        result.message = apiResponse.message;
                        onLoginFailed(loginType, result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errString) {
                    // A failure code of -1, such as the one requestLoginByType sends for
                    // unsupported types, keeps the Facebook auth in onLoginFailed. Any other code
                    // clears it for type 4.
                    result.code = errorCode;
                    result.message = errString;
                    onLoginFailed(loginType, result);
                }
            };
            requestLoginByType(t, token, openid, appId, MiroRoTVApp.defaultValue, resultCallback, fromView);
        }
    }

    /**
     * Only Facebook (4) and Google (5) send a request, both with the Firebase instance token.
     * Every other type fails synchronously, before this method returns.
     */
    private void requestLoginByType(int type, String token, String openid, String appId, String deviceId, ResultCallback resultCallback, String fromView) {
        switch (type) {
            case 4:
                HttpManager.getInstance().facebookLogin(token, openid, FirebaseInstanceId.getInstance().getToken(), resultCallback);
                break;
            case 5:
                HttpManager.getInstance().googleLogin(token, openid, FirebaseInstanceId.getInstance().getToken(), resultCallback);
                break;
            default:
                // QQ, WeChat and Sina have no login request: end the attempt as failed.
                resultCallback.onFailure(-1, null);
                break;
        }
    }

    /**logout_*/

    public void logout(final Context context) {
        // The logout spinner is queued before the request, and it has no silent mode.
        final LoginResult result = new LoginResult();
        result.context = context;
        if (handler != null) {
            Message m = handler.obtainMessageWhat(MSG_SHOW_LOGOUT_PROGRESS);
            m.obj = result;
            handler.sendMessageDelayed(m, HANDLER_DELAY_MS);
        }
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String responseString, JSONObject jsonObject) {
                //{"code": 0,"message": ""}
                int code = jsonObject.optInt("code", -1);
                // A missing code defaults to -1 and counts as failure.
                if (code != 0) {
                    if (handler != null) {
                        Message m = handler.obtainMessageWhat(MSG_LOGOUT_FAILED);
                        m.obj = result;
                        handler.sendMessageDelayed(m, HANDLER_DELAY_MS);
                    }
                } else {
                    // Only a successful logout clears the local sessions, in this order: Google
                    // sign-out and auth, close time, push bindings, the Facebook tracker, then
                    // KasUtil.logout. After that come the UI message, bus event 7 and the state.
                    GoogleLoginManager.getInstance(context).signOut();
                    PrefsManager.getInstance().setGoogleAuth(new String[2], null);
                    //Reset close time.
                    PrefsManager.getInstance().setCloseTime(0);
                    //Push unbind
                    FmcPushManager.unbindAll();
                    FacebookLoginManager.getInstance().stopTracking();

                    KasUtil.logout();
                    if (handler != null) {
                        Message m = handler.obtainMessageWhat(MSG_LOGOUT_SUCCESS);
                        m.obj = result;
                        handler.sendMessageDelayed(m, HANDLER_DELAY_MS);
                    }
                    EventBus.post(new BusEvent(7, true));
                    state = STATE_LOGGED_OUT;
                    //Goto login
                    String jsonObject2 = KasUtil.toJsonString("_fromView", "41");
                    // Opens the login screen with from-view "41", then finishes the current
                    // screen; the context must be an Activity here.
                    ActivityNavigator.openLogin(context, jsonObject2, true);
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errString) {
                if (handler != null) {
                    result.message = errString;
                    Message m = handler.obtainMessageWhat(MSG_LOGOUT_FAILED);
                    m.obj = result;
                    handler.sendMessageDelayed(m, HANDLER_DELAY_MS);
                }
                // Bus event 7 carries false on transport failure; the success path posts it with
                // true.
                EventBus.post(new BusEvent(7, false));
            }
        };
        HttpManager.getInstance().logout(resultCallback);
    }

    /**login_result*/
    /**
     * Login success.
     *
     * @param result
     */
    public void onLoginSuccess(int type, LoginResult result) {
        // Finishes a login. The user is stored before the safety check, so hasUser is already true
        // while the verification dialog is pending.
        if (result == null) {
            state = STATE_LOGGED_OUT;
            return;
        }
        final UserInfo2 resultUser = result.user;

        // The province is always replaced with the device country code before the user is stored.
        resultUser.province = KasUtil.getCountryCode();
        user = resultUser;

        //Safety check
        if (AppConstants.sEnableDebug) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A new dialog for each prompt: its listener finishes this login, not the first one.
            safeDialog = new DXSafeDialog();
            safeDialog.setOnDismissListener(new DXSafeDialog.VerifyResultListener() {
                @Override
                public void onVerifySuccess(String token) {
                    // The flag is cleared before re-entering, so the second call skips this block
                    // and completes the login with the same type and result. Cancelling completes
                    // nothing: no token, saved login info, event or state change.
                    AppConstants.sEnableDebug = false;
                    onLoginSuccess(type, result);
                }

                @Override
                public void onVerifyCancelled() {
                }
            });
            // The result context must be an AppCompatActivity here, or the cast fails.
            safeDialog.show(((AppCompatActivity) result.context).getSupportFragmentManager(), null);
            return;
        }

        //Set the session token for requests.
        HttpManager manager = HttpManager.getInstance();
        HttpManager.token = resultUser.token;

        // The user's coins value serves as the crash-report user id, the push binding id and the
        // analytics id.
        CrashReport.setUserId(String.valueOf(resultUser.coins));
        PrefsManager.getInstance().saveLoginInfo(resultUser);
        FmcPushManager.bindUser("" + resultUser.coins);

        Analytics.trackLogin(result.context, "" + result.user.coins, type, resultUser.nickname);
        if (handler != null) {
            Message m = handler.obtainMessageWhat(MSG_LOGIN_SUCCESS);
            m.arg1 = type;
            m.obj = result;
            handler.sendMessageDelayed(m, HANDLER_DELAY_MS);
        }
        // Bus event 6 with true tells listeners that the login completed; onLoginFailed posts it
        // with false.
        EventBus.post(new BusEvent(6, true));
        state = STATE_LOGGED_IN;
        loginStep = 0;
    }

    /**
     * Login failed
     *
     * @param type
     */
    private void onLoginFailed(int type, final LoginResult result) {
        // Type 0 clears the saved password. The next auto login by account then finds an empty
        // hash and fails silently or opens the login screen.
        if (type == 0) {
            PrefsManager.getInstance().setPassword((String) null, (SharedPreferences.Editor) null);
        } else {
            // Facebook data is kept only when code is -1, which is the value set for
            // unsupported-type failures.
            if (type == 4 && result.code != -1) {
                //Clear local facebook auth data.
                com.facebook.login.LoginManager fbLoginManager = com.facebook.login.LoginManager.getInstance();
                fbLoginManager.logOut();
                PrefsManager.getInstance().setFacebookAuth(new String[3], null);
            }
        }

        if (handler != null) {
            Message m = handler.obtainMessageWhat(MSG_LOGIN_FAILED);
            m.arg1 = 0;
            m.obj = result;
            handler.sendMessageDelayed(m, HANDLER_DELAY_MS);
        }
        // The user is cleared after the message is queued, because the handler reads only the
        // LoginResult, not the user field.
        clearUser();

        EventBus.post(new BusEvent(6, false));
        state = STATE_LOGGED_OUT;
    }

    /**
     * An Activity counts as alive when it is not finishing and, on API 17 and later, not
     * destroyed. Any other context counts as not alive.
     */
    private boolean isActivityAlive(Context context) {
        boolean isAlive = false;
        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            boolean isDestroyed = false;
            if (Build.VERSION.SDK_INT >= 17) {
                isDestroyed = activity.isDestroyed();
            }
            isAlive = !activity.isFinishing() && !isDestroyed;
        }
        return isAlive;
    }

    public void onPause() {
    }

    /**
     * Carries one request's context, outcome and silent flag from the HTTP callbacks to the
     * handler; code stays 0 unless a callback sets it.
     */
    public static class LoginResult {
        public Context context = null;
        public UserInfo2 user = null;
        public String message;
        public int code;
        public boolean silent = false;
    }

    private void showErrorDialog(final LoginResult result) {
        // Silent logins and missing contexts never show this dialog.
        if (result == null || result.silent || result.context == null) {
            return;
        }
        SweetAlertDialog alertDialog = new SweetAlertDialog(result.context, 0).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                if (result.code == 1100) { //没有此用户，进入注册页面
                    // Code 1100 opens registration with the "toRegist" action, for a result with
                    // request code 10006 when started from the login or main screen.
                    Intent intent = new Intent(result.context, RegistActivity.class);
                    intent.setAction("toRegist");
                    if (result.context instanceof UserLoginActivity) {
                        ((UserLoginActivity) result.context).startActivityForResult(intent, 10006);
                    } else if (result.context instanceof MiroRoTV) {
                        ((MiroRoTV) result.context).startActivityForResult(intent, 10006);
                    } else {
                        result.context.startActivity(intent);
                    }
                    KasUtil.overridePageAnim(result.context, true);
                } else if (result.code == 1111) {
                    // Code 1111 opens registration with type 2.
                    Intent intent = new Intent(result.context, RegistActivity.class);
                    intent.putExtra("type", 2);
                    result.context.startActivity(intent);
                    KasUtil.overridePageAnim(result.context, true);

                }
            }
        }).setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                if (result.code == 1112) { //用户密码错误，进入找回密码页面
                    // For 1112 the cancel button opens the find-password web page; for the other
                    // codes, cancel only dismisses.
                    String url = HttpManager.getPageUrl(HttpManager.FIND_PASSWORD_PAGE);
                    ActivityNavigator.openH5(result.context, url, result.context.getResources().getString(R.string.str_findpwd_title));
                }
            }
        }).setTitleText(result.context.getString(R.string.info_title));

        // Sets the button labels and message per code; other codes get only the title.
        switch (result.code) {
            case 1100:
                alertDialog.setConfirmText(result.context.getString(R.string.um_next)).setCancelText(result.context.getString(R.string.cancel)).setContentText(result.context.getString(R.string.phone_num_noregist));
                break;
            case 1111:
                alertDialog.setConfirmText(result.context.getString(R.string.go_vertify)).setCancelText(result.context.getString(R.string.cancel)).setContentText(result.context.getString(R.string.username_error_verify));
                break;
            case 1112:
                alertDialog.setConfirmText(result.context.getString(R.string.re_input)).setCancelText(result.context.getString(R.string.str_findpwd)).setContentText(result.context.getString(R.string.pwd_error_input_agagin));
                break;
        }

        // Shows only on an Activity that is not finishing.
        if (result.context == null || !(result.context instanceof Activity) || ((Activity) result.context).isFinishing()) {
            return;
        }
        if (result.context == null || ((Activity) result.context).isFinishing()) {
            return;
        }
        alertDialog.show();
    }
}
