/*
 * Shows the app's settings as a ListView. buildItems fills the shared items list with SettingItem
 * rows, and the inner SettingsAdapter draws each row by position from that list and from the
 * fields quality, betaServer, area and loggedIn. A tapped row is routed by its title resource
 * through handleItemClick to a toggle, a dialog, a web page or another screen. Three quick taps on
 * the title add or remove two hidden rows through toggleBetaItems. Picking a language restarts
 * this screen and sets a flag, so that leaving it relaunches the app. An EventBus subscription
 * keeps the area text current.
 */
package com.meldavel.drarero.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.GetLocationInfo;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.AccountSecurityActivity;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.dialog.ItemSelectDialog;
import tv.miroro.zues.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.ViewUtils;

public class Activity_Settings extends BaseActivity {

    /**
     * Labels for the language dialog's radio buttons. Because they are literals and not resources,
     * they read the same whatever locale is active.
     */
    private final String langEnglish="English",
            langSimplifiedChinese="简体中文",
            langThai="ภาษาไทย",
            langTraditionalChinese="繁體中文";

    /**
     * Loading text passed to showLoading while a language is applied. Each language's click
     * handler uses the text in the language being switched to.
     */
    private final String settingTextEn = "Setting...",
            settingTextZhCn = "设置中...",
            settingTextTh = "กำลังตั้งค่า",
            settingTextZhTw = "設置中...";

    protected ListView listView = null;
    protected BaseListAdapter adapter = null;
    private Dialog qualityDialog;
    private Dialog betaDialog;
    private Dialog languageDialog;
    /**
     * Picture quality code: "biaoqing", "gaoqing" or "chaoqing". It is loaded in buildItems,
     * changed by the quality dialogs and written to preferences by saveQuality only when the
     * activity is finishing.
     */
    private String quality = null;
    /**
     * Server type code: "http", "https" or "rc". The adapter reads it to label the beta row, and
     * the beta dialog reads it to preselect an option.
     */
    private String betaServer = null;
    /**
     * Language code: "th", "en", "zh" or "tw". The language dialog compares it with a button's tag
     * to ignore a tap on the current language.
     */
    private String languageCode = null;
    /**
     * Area text shown on the switch-area row. It is loaded in buildItems and replaced by
     * onMessageEvent.
     */
    private String area = null;
    /**
     * Overlay inflated lazily from a ViewStub by showNotifyArea. A null value means it has never
     * been shown.
     */
    private View notifyView;

    /**
     * Set only in buildItems. When true, the adapter treats the last position as the logout button
     * and not as a normal row.
     */
    private boolean loggedIn;

    @Override
    public void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Assigns the context field that the dialogs, the adapter and the navigation calls use.
         context = Activity_Settings.this;
         // Registers this activity so that onMessageEvent receives bus events. The unregister call
         // in onDestroy must pair with it.
         EventBus.register(this);
    }

    @Override
    public void initData() {
        // The content view must be set first, because the findViewById calls here and in
        // buildItems look up views in this layout.
        setContentView(R.layout.home_settings_page);
        ((TextView) findViewById(R.id.tittle_name)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the title only records a timestamp. Rows change only when three taps
                // fall within the time window checked in toggleBetaItems.
                toggleBetaItems();
            }
        });

        setTitle(R.string.str_settings_title);
        // Must be read before buildItems, which uses betaEnabled to decide whether the beta and
        // country rows are added.
        betaEnabled = PrefsManager.getInstance().isInitDebug();
        buildItems();
    }

    /**
     * Spacing below a row. The adapter gives BOTTOM a tall, full-width gap. CENTER, and a null
     * margin (the first two rows set none), get the shorter gap inset between the icon and the
     * right area.
     */
    private enum MARGIN_V {
        CENTER,
        BOTTOM
    }

    /**
     * What appears on the right of a row. ICON_CHECKBOX shows the toggle button, ICON_ARROW shows
     * the arrow view with no text, and ICON_ARROW_TEXT shows the arrow view with a value, but only
     * for the titles that getView handles.
     */
    private enum RIGHTICON {
        ICON_ARROW,
        ICON_CHECKBOX,
        ICON_ARROW_TEXT
    }

    /**
     * Each row is {title resource, right icon, margin}. buildItems casts by that position.
     */
    private static final Object[][] SETTING_ITEMS = {
            {R.string.str_setting_wlan, RIGHTICON.ICON_CHECKBOX, MARGIN_V.CENTER},
            {R.string.str_setting_about, RIGHTICON.ICON_ARROW_TEXT, MARGIN_V.CENTER},
            {R.string.str_setting_suggest, RIGHTICON.ICON_ARROW, MARGIN_V.CENTER},
            {R.string.str_setting_score, RIGHTICON.ICON_ARROW, MARGIN_V.CENTER},
            {R.string.privacy_notice, RIGHTICON.ICON_ARROW, MARGIN_V.BOTTOM}
    };

    /**
     * One row of the list. titleRes supplies the row's text and also serves as its key for click
     * routing and toggle binding, so two rows must not share a title.
     */
    private class SettingItem{
        MARGIN_V margin;
        RIGHTICON icon;
        int titleRes;
    }

    /**
     * The order of this list is the order on screen. The adapter and the click listener index it
     * by position.
     */
    private ArrayList<SettingItem> items = null;
    /**
     * Mirrors the initDebug preference and decides whether betaItem and countryItem are in items.
     */
    private boolean betaEnabled = false;
    /**
     * These two rows are created on every build, even while hidden, so that toggleBetaItems can
     * insert and remove the same instances.
     */
    private SettingItem betaItem, countryItem;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Quality is persisted once, when the screen is actually closing, and not on every pause.
        if(isFinishing())
        {
            saveQuality();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    private boolean paused = false;

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed before the activity goes away, so no window outlives it. Each
        // field is then nulled so the toggle methods would build a new dialog.
        if(qualityDialog != null) {
            qualityDialog.dismiss();
            qualityDialog = null;
        }
        if(betaDialog != null) {
            betaDialog.dismiss();
            betaDialog = null;
        }
        if(languageDialog != null) {
            languageDialog.dismiss();
            languageDialog = null;
        }
        listView = null;
        adapter = null;
        quality = null;
        area = null;
        if(items != null) {
            items.clear();
            items = null;
        }
        
         // Matches the register in onCreate.
         EventBus.unregister(this);
         super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the notify overlay, if it is visible, and clears its preference
            // flag so it does not show again. The key is then consumed and the screen stays open.
            if(notifyView != null && notifyView.getVisibility() == View.VISIBLE) {
                notifyView.setVisibility(View.GONE);
                PrefsManager.getInstance().setPreKeySettingArea(false);
                return true;
            }
            else {
                // When canFinish returns false, having already relaunched the app, this returns
                // without calling super. The default back handling is skipped.
                if(!canFinish()) {
                    return false;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After a language change (isPushEnabled was set by applyLocale), leaving this screen
     * relaunches MiroRoTV in a new task with the "changeLanguage" extra and closes every
     * activity, so the whole UI picks up the new locale. Returning false keeps this screen from
     * closing itself.
     */
    @Override
    protected boolean canFinish() {
        if (KasConfigManager.getInstance().isPushEnabled) {
            Intent intent = new Intent(context.getApplicationContext(), MiroRoTV.class);
            intent.putExtra("changeLanguage", "changeLanguage");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            MiroRoTVApp.finishAllActivities();
            return false;
        }
        return true;
    }

    /**
     * Appends rows in a fixed order: account security, switch area, subscribe notify, hardware
     * (only when AppConstants.SDK_SUPPORTS_JB), beta (only when betaEnabled), the five
     * SETTING_ITEMS rows, country (only when betaEnabled) and exit login (only when logged in).
     * For example, logged out, with hardware and beta off, gives 3 + 1 + 5 = 9 rows. The list is
     * appended to without being cleared, so this expects to run once per activity.
     */
    protected void buildItems() {
        if(items == null) {
            items = new ArrayList<SettingItem>();
        }
        SettingItem item;

        item = new SettingItem();
        item.titleRes = R.string.setting_account_security;
        item.icon = RIGHTICON.ICON_ARROW;
        items.add(item);

        item = new SettingItem();
        item.titleRes = R.string.setting_switch_area;
        item.icon = RIGHTICON.ICON_ARROW_TEXT;
        items.add(item);

        item = new SettingItem();
        item.titleRes = R.string.str_settings_subnotify;
        item.icon = RIGHTICON.ICON_ARROW;
        item.margin = MARGIN_V.BOTTOM;
        items.add(item);

        if(AppConstants.SDK_SUPPORTS_JB){
            item = new SettingItem();
            item.titleRes = R.string.str_setting_hardware;
            item.icon = RIGHTICON.ICON_CHECKBOX;
            item.margin = MARGIN_V.CENTER;
            items.add(item);
        }

        // betaItem is built even when hidden, because toggleBetaItems later inserts this same
        // object.
        betaItem = new SettingItem();
        betaItem.titleRes = R.string.str_setting_beta;
        betaItem.icon = RIGHTICON.ICON_ARROW_TEXT;
        betaItem.margin = MARGIN_V.CENTER;
        if(betaEnabled) {
            items.add(betaItem);
        }

        // The casts depend on the column order of SETTING_ITEMS. element[0] is an Integer that is
        // unboxed to the resource id.
        for (Object[] element : SETTING_ITEMS) {
            item = new SettingItem();
            item.titleRes = (int) element[0];
            item.icon = (RIGHTICON) element[1];
            item.margin = (MARGIN_V) element[2];
            items.add(item);
        }

        countryItem = new SettingItem();
        countryItem.titleRes = R.string.setting_country;
        countryItem.icon = RIGHTICON.ICON_ARROW_TEXT;
        countryItem.margin = MARGIN_V.CENTER;
        if(betaEnabled) {
            items.add(countryItem);
        }

        // The exit row has to be added last, because the adapter draws the final position with the
        // logout layout whenever loggedIn is true.
        loggedIn = LoginManager.getInstance().hasUser();
        if(loggedIn) {
            item = new SettingItem();
            item.titleRes = R.string.exit_login;
            item.icon = RIGHTICON.ICON_ARROW_TEXT;
            item.margin = MARGIN_V.BOTTOM;
            items.add(item);
        }

        listView = (ListView)findViewById(R.id.setting_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch uses the row's title and not its position, so rows inserted or removed
                // by toggleBetaItems do not shift which action runs.
                handleItemClick(view, items.get(position).titleRes);
            }
        });
        adapter = new SettingsAdapter(context);
        // BaseListAdapter takes its count from setCount and not from items. Every change to items
        // must be followed by setCount, as toggleBetaItems does.
        adapter.setCount(items.size());
        listView.setAdapter(adapter);
        // These are read after the adapter is attached. The adapter reads them when rows are
        // drawn, and the quality and beta dialogs read them when they are built.
        quality = PrefsManager.getInstance().getChooseSource();
        betaServer = PrefsManager.getInstance().getServerType();
        languageCode = PrefsManager.getInstance().getLanguageSettings();
        area = PrefsManager.getInstance().getChooseArea();
        showNotifyArea();
    }

    /**
     * Shows the notify overlay only while its preference flag is set and the activity is not
     * finishing. A ViewStub can be inflated only once, so the inflated view is kept in notifyView
     * and reused. Tapping the overlay hides it and clears the flag, as the back key does.
     */
    private void showNotifyArea() {
        if(!isFinishing() && PrefsManager.getInstance().isPreKeySettingArea()) {
            if(notifyView == null) {
                notifyView = ((ViewStub) findViewById(R.id.vs_notify_area)).inflate();
            }
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setOnClickListener(v -> {
                if(notifyView != null) {
                    notifyView.setVisibility(View.GONE);
                    PrefsManager.getInstance().setPreKeySettingArea(false);
                }
            });
        }
    }

    private void handleItemClick(View view, int titleRes) {
        String url;
        switch (titleRes) {
            case R.string.setting_net_dignose:
                openDiagnose();
                break;
            case R.string.str_setting_wlan:
            // Tapping the row flips the button's look and the stored setting together. The
            // button's own listener, set in bindToggle, does the same when the button itself is
            // tapped.
            case R.string.str_setting_hardware:
                ((ToggleButton) view.findViewById(R.id.btn_toggle)).toggle();
                onToggleSetting(titleRes, null);
                break;
            case R.string.str_setting_suggest:
                openFeedback();
                break;
            case R.string.str_setting_kefu:
                url = HttpManager.getPageUrl(HttpManager.BEAUTIFUL_SYSTEM_PAGE);
                ActivityNavigator.openH5(context, url, context.getResources().getString(R.string.str_setting_kefu));
                break;
            case R.string.str_setting_score:
                Intent intentScore = new Intent(Intent.ACTION_VIEW);
                intentScore.setData(Uri.parse("market://details?id="+context.getPackageName()));
                // Opens a chooser for the market details URI built from this package name, but
                // only when some installed app can handle it.
                if (intentScore.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intentScore,getText(R.string.str_setting_score)));
                }
                break;
            case R.string.str_setting_clean:
                clearCache();
                break;
            case R.string.str_setting_about:
                String versionStr = ScreenUtils.getVersionName(KasConfigManager.application);
                // The version name is appended as a query parameter, for example "?version="
                // followed by the value from getVersionName.
                url = HttpManager.getPageUrl(HttpManager.ABOUT_PAGE) +"?version="+ versionStr;
                ActivityNavigator.openH5(context, url, context.getString(R.string.str_setting_about));
                break;
            case R.string.str_setting_beta:
                toggleBetaDialog(view);
                break;
            case R.string.setting_switch_area:
                ActivityNavigator.showAreaSelectDialog(context, area);
                break;
            case R.string.privacy_notice:
                url = HttpManager.getPageUrl(HttpManager.PRIVACY_PAGE);
                ActivityNavigator.openH5(context, url, context.getResources().getString(R.string.privacy_notice));
                break;
            case R.string.exit_login:
                // Logging out requires a network connection. Without one, a toast is shown and
                // nothing else happens.
                if(!ScreenUtils.isNetworkAvailable()) {
                    ToastUtils.showShort(context,R.string.s_no_wifi);
                    return;
                }
                LoginManager.getInstance().logout(Activity_Settings.this);
                break;
            case R.string.str_settings_subnotify:
                openSubscribeNotify();
                break;
            case R.string.setting_account_security:
                String json = KasUtil.toJsonString(new Object[]{"_fromView", "41"});
                // AccountSecurityActivity is started only when ensureLoggedIn returns true. The
                // JSON built above is passed to that call.
                if(KasUtil.ensureLoggedIn(context, json)){
                    startActivity(new Intent(context,AccountSecurityActivity.class));
                }
                break;
            default:
                break;
        }
    }

    
    private void clearCache() {
    }

    
    /**
     * The options are built from the current quality. On dismiss, a tap on the option that is
     * already selected changes nothing. Otherwise the middle-quality title maps to "biaoqing" and
     * any other title maps to "gaoqing". With quality "chaoqing", for example, the middle option
     * shows as selected, because only "gaoqing" marks the high option.
     */
    private void showQualityDialog() {
        ItemSelectDialog dialog = ItemSelectDialog.newInstance(buildQualityOptions(),
                getString(R.string.setting_play_first_choose));
        dialog.setOnDismissListener((dialog1, bean, index) -> {
            dialog1.dismiss();
            // Rebuilding the options here still reflects the old quality, because nothing has been
            // changed yet, so this detects a tap on the current choice.
            if (buildQualityOptions().get(index).selected) {
                return;
            }

            setQuality(TextUtils.equals(bean.title, getString(R.string.str_rate_middle)) ? "biaoqing" : "gaoqing");
        });
        dialog.show(getSupportFragmentManager(), "definition");
    }

    /**
     * Updates only the in-memory value and redraws. Writing to preferences is left to saveQuality
     * when the activity finishes.
     */
    private void setQuality(String quality) {
        this.quality = quality;
        adapter.notifyDataSetChanged();
    }

    private ArrayList<ItemSelectDialog.SelectBean> buildQualityOptions() {
        ArrayList<ItemSelectDialog.SelectBean> options = new ArrayList<>();

        ItemSelectDialog.SelectBean bean = new ItemSelectDialog.SelectBean();
        bean.title = getString(R.string.str_rate_middle);
        bean.selected = !TextUtils.equals(quality, "gaoqing");
        options.add(bean);

        bean = new ItemSelectDialog.SelectBean();
        bean.title = getString(R.string.str_rate_high);
        bean.selected = TextUtils.equals(quality, "gaoqing");
        options.add(bean);

        return options;
    }

    private void openFeedback() {
        ActivityNavigator.openFeedback(context);
    }

    private void saveQuality() {
        // Writes only when there is a value and it differs from the stored choice. A null quality
        // writes nothing.
        if(quality != null && !quality.equals(PrefsManager.getInstance().getChooseSource())) {
            PrefsManager.getInstance().setChooseSource(context, quality);
        }
    }

    /**
     * Builds the dialog on first use and then alternates between showing and dismissing it. It is
     * not shown once the activity is finishing.
     */
    private void toggleQualityDialog(View view) {
        if (qualityDialog == null) {
            createQualityDialog();
        }
        if (qualityDialog != null) {
            if (!qualityDialog.isShowing()) {
                if(!isFinishing()) {
                    qualityDialog.show();
                }
            } else {
                qualityDialog.dismiss();
            }
        }
    }

    /**
     * Same lazy create and show-or-dismiss pattern as toggleQualityDialog, applied to the language
     * dialog.
     */
    private void toggleLanguageDialog(View view) {
        if (languageDialog == null) {
            createLanguageDialog();
        }
        if (languageDialog != null) {
            if (!languageDialog.isShowing()) {
                if(!isFinishing()) {
                    languageDialog.show();
                }
            } else {
                languageDialog.dismiss();
            }
        }
    }

    private void toggleBetaDialog(View view) {
        if (betaDialog == null) {
            createBetaDialog();
        }
        if (betaDialog != null) {
            if (!betaDialog.isShowing()) {
                betaDialog.show();
            } else {
                betaDialog.dismiss();
            }
        }
    }

    /**
     * Builds the quality dialog once. The radio button matching quality is preselected, and each
     * button's tag holds its quality code. A click stores that code, checks the button, dismisses
     * the dialog and redraws the list. The width is the screen width divided by 1.5, so a
     * 1080-pixel screen gives 720. The height is three list-item heights.
     */
    private void createQualityDialog() {
        if (qualityDialog != null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View qualityView = inflater.inflate(R.layout.dlg_radio_list, null);

        final RadioGroup radioGroup = (RadioGroup) qualityView.findViewById(R.id.rg_defi);
        radioGroup.setTag(quality);
        if (quality.equals("biaoqing")) {
            radioGroup.check(R.id.cb_sd);
        } else if (quality.equals("gaoqing")) {
            radioGroup.check(R.id.cb_hd);
        } else if(quality.equals("chaoqing")){
            radioGroup.check(R.id.cb_shd);
        }

        View item = qualityView.findViewById(R.id.cb_sd);
        item.setTag("biaoqing");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quality = (String) v.getTag();
                radioGroup.check(R.id.cb_sd);
                qualityDialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });

        item = qualityView.findViewById(R.id.cb_hd);
        item.setTag("gaoqing");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quality = (String) v.getTag();
                radioGroup.check(R.id.cb_hd);
                qualityDialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        item = qualityView.findViewById(R.id.cb_shd);
        item.setTag("chaoqing");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quality = (String) v.getTag();
                radioGroup.check(R.id.cb_shd);
                qualityDialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });

        qualityDialog = new Dialog( context , R.style.alert_dialog);
        qualityDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        qualityDialog.setCanceledOnTouchOutside(true);
        int width = (int) (ScreenUtils.getScreenSize(context).x / 1.5);

        int height = getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height) * 3;
        qualityDialog.setContentView(qualityView, new ViewGroup.LayoutParams(width,height));
    }

    /**
     * Builds the language dialog once. Each button's tag holds a language code. A tap on a
     * different language shows a loading message, applies the new locale, which restarts this
     * screen, requests a server logout and clears stored live settings and the user's category.
     */
    private void createLanguageDialog() {
        if (languageDialog != null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View languageView = inflater.inflate(R.layout.dlg_language_list, null);

        final RadioButton cb_sd = (RadioButton) languageView.findViewById(R.id.cb_sd);
        cb_sd.setText(langThai);
        final RadioButton cb_hd = (RadioButton) languageView.findViewById(R.id.cb_hd);
        cb_hd.setText(langEnglish);
        final RadioButton cb_shd = (RadioButton) languageView.findViewById(R.id.cb_shd);
        cb_shd.setText(langSimplifiedChinese);
        final RadioButton cb_ssd = (RadioButton) languageView.findViewById(R.id.cb_ssd);
        cb_ssd.setText(langTraditionalChinese);

        // The simplified Chinese button is hidden. The height check below therefore sizes the
        // dialog for three rows: with an item height of 48 pixels, that is 144.
        languageView.findViewById(R.id.cb_shd).setVisibility(View.GONE);
        final RadioGroup radioGroup = (RadioGroup) languageView.findViewById(R.id.rg_defi);
        radioGroup.setTag(languageCode);
        if (languageCode.equals("th")) {
            radioGroup.check(R.id.cb_sd);
        } else if (languageCode.equals("en")) {
            radioGroup.check(R.id.cb_hd);
        } else if(languageCode.equals("zh")){
            radioGroup.check(R.id.cb_shd);
        } else if(languageCode.equals("tw")){
            radioGroup.check(R.id.cb_ssd);
        }
        // One Resources, DisplayMetrics and Configuration set is captured here and shared by all
        // four click handlers. Each handler sets config.locale before passing it to applyLocale.
        final Resources resources = context.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration config = resources.getConfiguration();
        View item = languageView.findViewById(R.id.cb_sd);
        item.setTag("th");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the language already in use returns at once, so the screen is not
                // restarted and no preferences are cleared.
                if(languageCode.equals((String)v.getTag())) {
                    return;
                }
                languageCode = (String)v.getTag();
                radioGroup.check(R.id.cb_sd);
                languageDialog.dismiss();
                showLoading(true, settingTextTh, 1);
                config.locale = new Locale("th");
                // applyLocale calls finish and starts a new instance of this screen. The calls
                // after it still run in this handler.
                applyLocale(config, dm, "th");
                requestLogout();
                clearLiveSettingPrefs();
                clearUserInfoPrefs();
            }
        });

        item = languageView.findViewById(R.id.cb_hd);
        item.setTag("en");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(languageCode.equals((String)v.getTag())) {
                    return;
                }
                languageCode = (String)v.getTag();
                radioGroup.check(R.id.cb_hd);
                languageDialog.dismiss();
                showLoading(true, settingTextEn, 1);
                config.locale = Locale.ENGLISH;
                applyLocale(config, dm, "en");
                requestLogout();
                clearLiveSettingPrefs();
                clearUserInfoPrefs();
            }
        });
        item = languageView.findViewById(R.id.cb_shd);
        item.setTag("zh");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(languageCode.equals((String)v.getTag())) {
                    return;
                }
                languageCode = (String)v.getTag();
                radioGroup.check(R.id.cb_shd);
                languageDialog.dismiss();
                showLoading(true, settingTextZhCn, 1);
                config.locale = Locale.CHINA;
                applyLocale(config, dm, "zh");
                requestLogout();
                clearLiveSettingPrefs();
                clearUserInfoPrefs();
            }
        });

        item = languageView.findViewById(R.id.cb_ssd);
        item.setTag("tw");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(languageCode.equals((String)v.getTag())) {
                    return;
                }
                languageCode = (String)v.getTag();
                radioGroup.check(R.id.cb_ssd);
                languageDialog.dismiss();
                showLoading(true, settingTextZhTw, 1);
                config.locale = Locale.TRADITIONAL_CHINESE;
                applyLocale(config, dm, "tw");
                requestLogout();
                clearLiveSettingPrefs();
                clearUserInfoPrefs();
            }
        });

        languageDialog = new Dialog( context , R.style.alert_dialog);
        languageDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        languageDialog.setCanceledOnTouchOutside(true);
        int width = (int) (ScreenUtils.getScreenSize(context).x / 1.5);

        int height = getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height);
        if (languageView.findViewById(R.id.cb_shd).getVisibility() == View.VISIBLE) {
            height *= 4;
        } else {
            height *= 3;
        }
        languageDialog.setContentView(languageView, new ViewGroup.LayoutParams(width,height));
    }

    private void openDiagnose() {
        ActivityNavigator.openNetDiagnose(context);
    }

    /**
     * Builds the server-type dialog once, preselecting from betaServer. A choice is stored at once
     * with setServerType. The handler then shows a toast, redraws and posts a System.exit with a
     * delay of 1000, so the process ends and the next launch reads the new server type.
     */
    private void createBetaDialog() {
        if (betaDialog != null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View betaView = inflater.inflate(R.layout.dlg_radio_list, null);

        final RadioButton cb_sd = (RadioButton) betaView.findViewById(R.id.cb_sd);
        cb_sd.setText(getString(R.string.setting_bate_type_Dev));
        final RadioButton cb_hd = (RadioButton) betaView.findViewById(R.id.cb_hd);
        cb_hd.setText(getString(R.string.setting_bate_type_Beta));
        final RadioButton cb_shd = (RadioButton) betaView.findViewById(R.id.cb_shd);
        cb_shd.setText(getString(R.string.setting_bate_type_rc));

        final RadioGroup radioGroup = (RadioGroup) betaView.findViewById(R.id.rg_defi);
        radioGroup.setTag(betaServer);
        if (betaServer.equals("http")) {
            radioGroup.check(R.id.cb_sd);
        } else if (betaServer.equals("https")) {
            radioGroup.check(R.id.cb_hd);
        } else if(betaServer.equals("rc")) {
            radioGroup.check(R.id.cb_shd);
        }

        View item = betaView.findViewById(R.id.cb_sd);
        item.setTag("http");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betaServer = (String) v.getTag();
                // The preference is written before the exit is scheduled, so the choice survives
                // the process ending.
                PrefsManager.getInstance().setServerType(betaServer);
                radioGroup.check(R.id.cb_sd);
                ToastUtils.showShort(context, R.string.str_switch_server);
                betaDialog.dismiss();
                adapter.notifyDataSetChanged();
                RxExecutor.postDelayed(1, 1000, new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                });
            }
        });

        item = betaView.findViewById(R.id.cb_hd);
        item.setTag("https");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betaServer = (String) v.getTag();
                PrefsManager.getInstance().setServerType(betaServer);
                radioGroup.check(R.id.cb_hd);
                ToastUtils.showShort(context, R.string.str_switch_server);
                betaDialog.dismiss();
                adapter.notifyDataSetChanged();
                RxExecutor.postDelayed(1, 1000, new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                });
            }
        });

        item = betaView.findViewById(R.id.cb_shd);
        item.setTag("rc");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betaServer = (String) v.getTag();
                PrefsManager.getInstance().setServerType(betaServer);
                radioGroup.check(R.id.cb_shd);
                ToastUtils.showShort(context, R.string.str_switch_server);
                betaDialog.dismiss();
                adapter.notifyDataSetChanged();
                RxExecutor.postDelayed(1, 1000, new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                });
            }
        });

        betaDialog = new Dialog( context , R.style.alert_dialog);
        betaDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        betaDialog.setCanceledOnTouchOutside(true);
        int width = (int) (ScreenUtils.getScreenSize(context).x / 1.5);

        int height = getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height) * 3;
        betaDialog.setContentView(betaView, new ViewGroup.LayoutParams(width,height));
    }

    /**
     * Applies the new configuration to the resources and persists the language code. It then sets
     * isPushEnabled, which makes canFinish relaunch the app when this screen is left. Finally it
     * finishes this instance and starts a fresh one, so the list is drawn in the new language.
     */
    private void applyLocale(Configuration config, DisplayMetrics dm, String languageCode) {
        context.getResources().updateConfiguration(config, dm);
        PrefsManager.getInstance().setLanguageSettings(languageCode);

        KasConfigManager manager = KasConfigManager.getInstance();
        manager.isPushEnabled = true;

        finish();
        startActivity(new Intent(this, Activity_Settings.class));
    }

    /**
     * The last three title-tap times, from SystemClock.uptimeMillis, oldest first. Each tap shifts
     * them left and stores the new time at the end. If the oldest is within 2000 ms of now, the
     * array is reset and the rows toggle. Taps at 1000, 1800 and 2600 give 2600 - 1000 = 1600, so
     * the rows toggle. Any slower third tap only shifts the window.
     */
    long[] clickTimes = null;
    public void toggleBetaItems() {
        if(clickTimes == null) {
            clickTimes = new long[3];
        }
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if(SystemClock.uptimeMillis()- clickTimes[0] <= 2000) {
            clickTimes = null;
        }
        else {
            return;
        }
        // Hiding the rows also forces the server type back to "rc", so a build with the debug rows
        // off does not keep a dev or beta server.
        if(betaEnabled) {
            items.remove(betaItem);
            items.remove(countryItem);
            adapter.setCount(items.size());
            PrefsManager.getInstance().setServerType("rc");
            adapter.notifyDataSetChanged();
            betaEnabled = false;
        }
        else {
            if (items.indexOf(betaItem) == -1) {
                // Where buildItems puts the beta row: right before the first SETTING_ITEMS row
                // (after the hardware row when that is present).
                int betaIndex = 0;
                while (betaIndex < items.size() && items.get(betaIndex).titleRes != (int) SETTING_ITEMS[0][0]) {
                    betaIndex++;
                }
                items.add(betaIndex, betaItem);
            }
            if(items.indexOf(countryItem) == -1) {
                // Where buildItems puts it: last, or in front of the exit-login row when logged
                // in, which the adapter needs because it draws the final position as the logout
                // button.
                items.add(loggedIn ? items.size()-1 : items.size(), countryItem);
            }
            adapter.setCount(items.size());
            adapter.notifyDataSetChanged();
            betaEnabled = true;
        }
        // Persists the new state, so initData shows or hides the rows the same way next time.
        PrefsManager.getInstance().setInitDebug(betaEnabled);

    }

    private void openSubscribeNotify() {
        ActivityNavigator.openCommonPage(context);
    }

    /**
     * The hardware key flips the stored flag through its setter. The wlan key flips onlyWifi
     * directly and copies it into isAutoPlay. value is used only for the quality key.
     */
    private void onToggleSetting(int key, String value) {
        switch (key) {
        case R.string.str_setting_hardware:
            boolean openHardware = !PrefsManager.getInstance().openHardware;
            PrefsManager.getInstance().setOpenHardware(context, openHardware);
            break;
        case R.string.str_setting_qingxidu:
            quality = value;
            break;
        case R.string.str_setting_wlan:
            PrefsManager.getInstance().onlyWifi = !PrefsManager.getInstance().onlyWifi;
            KasConfigManager.getInstance().isAutoPlay = PrefsManager.getInstance().onlyWifi;
            break;
        default:
            break;
        }
    }

    public void clearLiveSettingPrefs() {
        // Mode 0 is Context.MODE_PRIVATE. Every key in this file is cleared, and commit writes
        // synchronously before returning.
        SharedPreferences pref = getSharedPreferences("live_setting_info", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public void clearUserInfoPrefs() {
        // Unlike clearLiveSettingPrefs, only the "category" key is removed here. Other user info
        // stays.
        SharedPreferences pref = getSharedPreferences("user_info", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("category");
        editor.commit();
    }
    /**
     * Sends the logout request and ignores the result, because all three callbacks are empty. The
     * callers clear local preferences whatever the request's outcome.
     */
    public void requestLogout() {
        HttpManager.getInstance().logout(new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int status, String error) {

            }

            @Override
            public void onSuccess(String result,JSONObject object) {
            }
        });
    }

    /**
     * Draws rows from the activity's items list. When loggedIn is true, the last position uses a
     * separate logout-button layout and gets no other binding.
     */
    private final class SettingsAdapter extends BaseListAdapter {

        public SettingsAdapter(Context context) {
            super(context);
        }

        private int viewTypeNormal = 0;
        private int viewTypeLogout = 1;

        @Override
        public int getItemViewType(int position) {
            // Only the final position is the logout type. This relies on buildItems and
            // toggleBetaItems keeping the exit row last.
            if (loggedIn) {
                return position == items.size() - 1 ? viewTypeLogout : viewTypeNormal;
            }
            return viewTypeNormal;
        }

        @Override
        public int getViewTypeCount() {
            // The type count must cover every value that getItemViewType can return, so ListView
            // only recycles views between rows of the same type.
            return loggedIn ? 2 : 1;
        }

        private int visibleCount;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (loggedIn) {
                if (getItemViewType(position) == viewTypeLogout) {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.layout_logout_button, null);
                    }
                } else {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.home_setting_childview, null);
                    }
                }
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.home_setting_childview, null);
                }
            }

            // visibleCount excludes the logout position, so the binding below runs only for normal
            // rows.
            if (loggedIn) {
                visibleCount = items.size() - 1;
            } else {
                visibleCount = items.size();
            }

            if (position < visibleCount) {
                SettingItem item = items.get(position);
                int height = getResources().getDimensionPixelOffset(R.dimen.subc_list_spac_v_setting);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) ViewUtils.findViewById(convertView, R.id.rl_top).getLayoutParams();
                ViewUtils.findViewById(convertView, R.id.rl_top).setBackgroundColor(
                            getResources().getColor(R.color.subc_item_color));
                ViewUtils.findViewById(convertView, R.id.diliver).setVisibility(View.VISIBLE);
                // The last normal row sits just before the logout row when logged in, or is the
                // very last row otherwise. For example, with nine rows, that is position 7 when
                // logged in and position 8 when logged out.
                int offset = loggedIn ? 2 : 1;

                // The last normal row gets no divider and a spacer only 1 pixel high.
                if(position == getCount() - offset) {
                    ViewUtils.findViewById(convertView, R.id.diliver).setVisibility(View.GONE);
                    layoutParams.height = 1;
                }
                else if (item.margin == MARGIN_V.BOTTOM) {
                    layoutParams.height = height;
                    // An anchor of 0 clears the left and right alignment rules, so the spacer
                    // spans the full row width.
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                } else {
                    // CENTER rows, and rows with no margin, get the default spacer height aligned
                    // between the icon and the right area, which gives an inset separator.
                    ViewUtils.findViewById(convertView, R.id.diliver).setVisibility(View.GONE);
                    layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.subc_list_spac_v_def);
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.iv_icon);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rl_right);
                }

                ((TextView) ViewUtils.findViewById(convertView, R.id.tv_text)).setText(
                        getResources().getString(item.titleRes));

                TextView iv_arrow =
                        (TextView) ViewUtils.findViewById(convertView, R.id.iv_arrow);
                // Recycled views may carry another row's text or toggle, so the arrow text is
                // reset and the toggle hidden before this row's icon type is applied.
                iv_arrow.setVisibility(View.VISIBLE);
                iv_arrow.setText("");
                ViewUtils.findViewById(convertView, R.id.btn_toggle).setVisibility(View.GONE);

                if (item.icon == RIGHTICON.ICON_CHECKBOX) {
                    iv_arrow.setVisibility(View.GONE);
                    bindToggle((ToggleButton)ViewUtils.findViewById(convertView, R.id.btn_toggle), item.titleRes);
                } else if (item.icon == RIGHTICON.ICON_ARROW_TEXT) {
                    if (item.titleRes == R.string.str_setting_qingxidu) {
                        iv_arrow.setText(qualityText());
                    } else if (item.titleRes == R.string.str_setting_beta) {
                        // The rc label is the fallback: "http" shows the Dev label, "https" the
                        // Beta label, and any other value the rc label.
                        String text = getString(R.string.setting_bate_type_rc);
                        if (betaServer.equals("http")) {
                            text = getString(R.string.setting_bate_type_Dev);
                        } else if (betaServer.equals("https")) {
                            text = getString(R.string.setting_bate_type_Beta);
                        }
                        iv_arrow.setText(text);
                    }else if(item.titleRes == R.string.str_setting_about){
                        iv_arrow.setText(String.format(
                                        context.getString(R.string.about_us_version),
                                        ScreenUtils.getVersionName(KasConfigManager.application)));
                    }
                    else if(item.titleRes == R.string.setting_country){
                        GetLocationInfo getLocationInfo = PrefsManager.getInstance().getLocation();
                        if(getLocationInfo != null && !TextUtils.isEmpty(getLocationInfo.localCountry)){
                            iv_arrow.setText(getLocationInfo.localCountry);
                            // Coordinates are appended only when both are non-zero. For example, a
                            // country with longitude 100.5 and latitude 13.7 shows the country
                            // name followed by "[ 100.5,13.7]".
                            if(getLocationInfo.lontitude != 0 && getLocationInfo.latitude != 0) {
                                iv_arrow.setText(getLocationInfo.localCountry +
                                        "[ " + getLocationInfo.lontitude + "," + getLocationInfo.latitude + "]");
                            }
                        }
                        else {
                            iv_arrow.setText("null");
                        }
                    }
                    else if (item.titleRes == R.string.setting_switch_area) {
                        iv_arrow.setText(area);
                    }
                }
            }
            return convertView;
        }

        /**
         * Maps a quality code to its label: "gaoqing" to high, "biaoqing" to middle and "chaoqing"
         * to super. Any other code yields null.
         */
        private String qualityText()
        {
            if (quality.equals("gaoqing")) {
                return getString(R.string.str_rate_high);
            } else if (quality.equals("biaoqing")) {
                return getString(R.string.str_rate_middle);
            } else if(quality.equals("chaoqing")){
                return getString(R.string.str_rate_super);
            }
            return null;
        }

        /**
         * Shows the toggle with the stored state for its key. The quality key has no stored state
         * and stays off. A new click listener replaces the previous one on every bind, because the
         * view may have been recycled from another row. The key is kept in the tag so the listener
         * passes the correct setting to onToggleSetting.
         */
        private void bindToggle(ToggleButton view, int key)
        {
            view.setVisibility(View.VISIBLE);
            boolean turnOn = false;
            
            switch (key) {
            
            case R.string.str_setting_hardware:
                turnOn = PrefsManager.getInstance().openHardware;
                break;
            case R.string.str_setting_qingxidu:
                break;
            case R.string.str_setting_wlan:
                turnOn = PrefsManager.getInstance().onlyWifi;
                break;
            default:
                break;
            }

            if (turnOn) {
                view.setToggleOn();
            } else {
                view.setToggleOff();
            }
            view.setTag(Integer.valueOf(key));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ToggleButton) v).toggle();
                    onToggleSetting(((Integer)v.getTag()).intValue(), null);
                }
            });
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent be) {
        // 71: the selected area has changed
        if (be.type == 71) {
            // Events that arrive while the activity is finishing are ignored.
            if(isFinishing()) return;
            // The new area is kept in memory and the list is redrawn, so the switch-area row shows
            // it.
            area = (String) be.data;
            adapter.notifyDataSetChanged();
        }
    }
}
