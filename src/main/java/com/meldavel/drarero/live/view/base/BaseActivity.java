/*
 * Base screen that applies a saved app language, decides whether a launch may proceed, and gives
 * subclasses a fixed setup order plus shared loading and error helpers. attachBaseContext builds
 * localeResources before onCreate, and getResources hands those out everywhere. onCreate either
 * runs initData, initTitleBar, initViews and initExtras and registers the activity with the app,
 * or logs a numeric reason and finishes at once. The context field is set only on the accepted
 * path and cleared in onDestroy, which is why the loading helpers test it before touching dialogs.
 */
package com.meldavel.drarero.live.view.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.LocationHelper;
import com.meldavel.drarero.live.utils.LogCapture;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.dialog.LoadingDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.functions.Consumer;

import java.util.Locale;

import tv.miroro.record.utils.OSUtils;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Trail built from the launching intent's view extras; it stays null when there is no intent
     * or the launch is refused.
     */
    public String viewPath;

    protected Context context;
    protected Resources localeResources;

    protected ProgressDialog progressDialog;
    protected TextView titleView;
    /**
     * The subclass's simple name, used as the tag in the refusal log and crash report.
     */
    protected final String className = getClass().getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Runs before onCreate, so localeResources is ready before any subclass code calls
        // getResources.
        applyLocale();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs for a fresh launch in the main process; a launch failing this whole test goes
        // to the else branch, which reports and finishes.
        if (className.equals("") || (MiroRoTVApp.isMainProcess && savedInstanceState == null)) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(null);
            // Set before the init hooks so that subclasses and the loading helpers see a live
            // context.
            context = this;
            // Paired with removeActivity in onDestroy.
            MiroRoTVApp.addActivity(this);

            // The hooks run in this order, and initTitleBar looks views up, so a subclass must
            // call setContentView in initData for the title and back button to be found.
            initData();
            initTitleBar();
            initViews();
            initExtras();

            if (getIntent() != null) {
                String preViewPath = getIntent().getStringExtra("view_path");
                String preViewPos = getIntent().getStringExtra("view_pos");
                String preDot = getIntent().getStringExtra("view_dot");

                // Pieces join as path, then "-pos", then ",dot", skipping empty ones: path "home",
                // pos "3" and dot "a" give "home-3,a", while pos "3" alone gives "-3".
                StringBuilder builder = new StringBuilder();
                if (!StringUtils.isEmpty(preViewPath)) {
                    builder.append(preViewPath);
                }
                if (!StringUtils.isEmpty(preViewPos)) {
                    builder.append("-");
                    builder.append(preViewPos);
                }

                if (!StringUtils.isEmpty(preDot)) {
                    builder.append(",");
                    builder.append(preDot);
                }

                viewPath = builder.toString();
            }
            LogCapture.logError("BaseActivity", "current path = " + viewPath);
        } else {
            // The reason packs both causes into decimal digits: 1 for a non-main process and 10
            // for restored state, so 11 means both.
            int breakReson = 0;
            if (!MiroRoTVApp.isMainProcess) {
                breakReson += 1;
            }
            if (savedInstanceState != null) {
                breakReson += 10;
            }
            LogCapture.logError("BaseActivity", String.format("break reson %s  : %d", className, breakReson));
            CrashReport.postCatchedException(new Throwable(String.format("break reson %s : %d",className, breakReson)));
            // The activity finishes without running any init hook, so fields such as context stay
            // null for the rest of this instance's life.
            finish();

        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        getStatusBarHeight();
    }

    /**
     * Both outcomes create a LocationHelper; a denial also shows a dialog whose positive button
     * opens this app's system settings page.
     */
    public void requestLocationPermission() {
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            LogUtils.info("","");
                            new LocationHelper(BaseActivity.this);
                        } else {
                            new LocationHelper(BaseActivity.this);
                            new AlertDialog.Builder(context).setMessage(R.string.str_locale_denied)
                                    .setCancelable(true).setNegativeButton(R.string.str_permission_ok,
                                    null).setPositiveButton(R.string.str_configure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OSUtils.openAppSettings(context, "com.meldavel.drarero.live");
                                }
                            }).setTitle(R.string.str_title_permission_denied).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
        // context is cast to Activity here, which relies on the accepted onCreate path having set
        // it.
        KeyboardUtils.hideKeyboard((Activity) context);
        ToastUtils.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().reset();
        // The spinner is dismissed before context is nulled; after this, showLoading calls on this
        // instance return early.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        context = null;
        MiroRoTVApp.ignoreEvent(this);
        MiroRoTVApp.removeActivity(this);
    }

    @Override
    public void finish() {
        // Also reached from the back icon when canFinish allows it, and from the refused-launch
        // path in onCreate.
        KeyboardUtils.hideKeyboard(this);
        super.finish();
        KasUtil.overridePageAnim(context, false);
    }

    @Override
    public Resources getResources() {
        // Always the instance built by applyLocale, so strings, dimensions and layouts follow the
        // saved language rather than the system one.
        return localeResources;
    }

    /**
     * An empty language setting keeps the system resources; any other value gets a copied
     * Configuration with a chosen locale, wrapped in new Resources that reuse the base assets and
     * display metrics.
     */
    private void applyLocale() {
        String lang = PrefsManager.getInstance().getLanguageSettings();
        if (TextUtils.isEmpty(lang)) {
            // use the system config.
            localeResources = super.getResources();
        } else {
            // build resources for the chosen language
            Resources res = super.getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            conf.locale = "".equals(lang) ? Locale.CHINA :
                    "".equals(lang) ? new Locale("") :
                            "".equals(lang) ? Locale.TRADITIONAL_CHINESE :
                                    Locale.ENGLISH;
            localeResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
        }
    }

    public void initTitleBar() {
        // Both views are optional; layouts without them get no title text or back handling.
        titleView = (TextView) findViewById(R.id.tittle_name);

        if (titleView != null) {
            CharSequence title = getTitle();
            // An empty or missing activity title leaves the layout's own text in place.
            if (title != null && title.length() > 0) {
                titleView.setText(getTitle());
            }
        }

        View view = findViewById(R.id.back_icon);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canFinish())
                        finish();
                }
            });
        }
    }

    /**
     * Override and return false to keep the back icon from closing the screen.
     */
    protected boolean canFinish() {
        return true;
    }

    /*******
     * UI element manipulation functions
     */

    public void showLoading(boolean show) {
        // Each overload repeats the finishing and null-context check and funnels into the
        // four-argument version; the defaults are the update_userinfo_ing text, type 0 and
        // cancelable.
        if (isFinishing() || context == null) return;
        showLoading(show, context.getString(R.string.update_userinfo_ing), 0);
    }

    public void showLoading(boolean show, @StringRes int strResId, int type) {
        if (isFinishing() || context == null) return;
        showLoading(show, context.getString(strResId), type);
    }

    public void showLoading(boolean show, @StringRes int strResId) {
        if (isFinishing() || context == null) return;
        showLoading(show, context.getString(strResId), 0);
    }

    public void showLoading(boolean show, String msg, int type) {
        if (isFinishing() || context == null) return;
        showLoading(show, msg, type, true);
    }

    public void showLoading(boolean show, String msg, int type, boolean cancelable) {
        if (isFinishing() || context == null) return;
        if (show) {
            // The dialog class and cancelable flag are fixed only when the dialog is first built:
            // type 0 gives a plain ProgressDialog and any other type gives a LoadingDialog. Later
            // calls reuse that dialog whatever type they pass.
            if (progressDialog == null) {
                if (type == 0) {
                    progressDialog = new ProgressDialog(context);
                } else {
                    progressDialog = new LoadingDialog(context);
                }
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(cancelable);
            }

            // The message is replaced on every show call, so an already visible spinner picks up
            // the new text.
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing())
                progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    protected int getStatusBarHeight() {
        return ScreenUtils.getStatusBarHeight(this);
    }

    public void showViewState(int state) {
    }

    public void showRequestError(boolean isJobHttpFailed,int errorCode,String errorMsg) {
        // A 401 skips all other handling and goes straight to the login-timeout flow.
        if (errorCode == 401) {
            KasUtil.handleLoginTimeout(context, null);
            return;
        }
        if (isJobHttpFailed) {
            // showViewState does nothing here; the mapped state only has an effect in subclasses
            // that override it.
            showViewState(ErrorMessages.getStateForError(errorCode));
        } else {
            // Non-job failures surface as a toast, which falls back to the network-busy text when
            // the server message is empty.
            String msg = StringUtils.isEmpty(errorMsg) ? context.getString(R.string.s_network_busy) : errorMsg;
            ToastUtils.showShort(context, msg);
        }
    }


    protected void initExtras() {
    }

    public abstract void initViews();

    public abstract void initData();

    @Override
    protected void onStart() {
        super.onStart();
        // This changes the DisplayMetrics object of the locale resources in place, so sp sizes
        // equal dp sizes from here on.
        DisplayMetrics displayMetrics  = getResources().getDisplayMetrics();
        // ignore the user's font scale
        displayMetrics.scaledDensity = displayMetrics.density;
    }
}
