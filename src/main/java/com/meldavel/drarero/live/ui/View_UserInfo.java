/*
 * Shows and edits one user's profile inside a fragment. It reads a uid and an edit-gender flag
 * from its arguments, requests the profile when first resumed, and binds the parsed result into
 * the avatar, nickname, gender, coin and verification rows. Tapping a row opens a photo chooser, a
 * nickname editor activity, a web page or a two-option gender dialog. A picked photo is uploaded,
 * and the upload's response text is then sent as the new avatar, while a gender choice is sent to
 * the server directly. Both update paths write the new value into the held profile, the login user
 * and the preferences.
 */
package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarero.live.analytics.Analytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.toolkit.upload.UploadManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.model.PhotoInfo;

/**
 * Fragment screen that registers itself as the click listener for every profile row and picks the
 * action by view id in onClick.
 */
public class View_UserInfo extends View_Base
        implements View.OnClickListener {
    private final int maxLength = 16;
    private TextView account;
    private TextView nickname;
    private TextView sex;
    private TextView coins;
    /**
     * Profile id read from the arguments. When it is empty, requestUserInfo shows a toast and
     * finishes the host activity instead of sending a request.
     */
    private String uid = null;
    /**
     * Last profile parsed by onDataLoaded. It stays null until the first successful load, and the
     * click handlers and both update callbacks read and change it.
     */
    private UserInfo2 userInfo = null;
    /**
     * Gender row, kept so that bindUserInfo can click it from code when editGender is set.
     */
    private View sexLayout;

    /**
     * Puts uid and the gender flag into the arguments Bundle so they survive re-creation of the
     * fragment. onCreate reads them back under the same keys, "uid" and "isEditGender".
     */
    public static View_UserInfo newInstance(String uid, boolean editGender) {
        View_UserInfo fragment = new View_UserInfo();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBoolean("isEditGender", editGender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the host activity. Dialogs, drawables and strings use it, and it is cast to
        // Activity for the isFinishing checks before any dialog is shown.
        this.context = getActivity();
        Bundle arguments = getArguments();
        // Without arguments, uid stays null and editGender stays false, so the first request ends
        // with the failure toast and the activity finishing.
        if (arguments != null) {
            this.uid = arguments.getString("uid");
            this.editGender = arguments.getBoolean("isEditGender");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initEmptyView must run here because every later bind and
        // click relies on the views it looks up.
        View view = inflater.inflate(R.layout.userinfo_main_layout, null);
        initEmptyView(view);
        return view;
    }

    @Override
    protected void onNetworkError() {
        // Hides the scrolling content and shows the empty layout in its loading state instead of
        // an error message.
        this.rootView.findViewById(R.id.ScrollView).setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.VISIBLE);
        showLoading();
    }

    @Override
    protected void onRequestError(int code, String message) {
        // An empty server message is replaced by the generic busy text, so the empty layout never
        // shows a blank message.
        if (StringUtils.isEmpty(message)) {
            message = getString(R.string.s_network_busy);
        }
        showEmpty(message);
    }

    @Override
    protected void onDataLoaded(JSONObject json) {
        // A code of 0 means success: the data is taken as a UserInfo2, the content is made visible
        // again and the fields are bound.
        ApiResponse response = UserParser.parseUserInfo(json, false);
        if (response.code == 0) {
            this.userInfo = ((UserInfo2) response.data);
            this.emptyLayout.setVisibility(View.GONE);
            this.rootView.findViewById(R.id.ScrollView).setVisibility(View.VISIBLE);
            bindUserInfo(this.userInfo);
        } else if (response.code == 401) {
            String message = response.message;
            if (StringUtils.isEmpty(message)) {
                message = getString(R.string.s_network_busy);
            }
            showEmpty(message);
            KasUtil.handleLoginTimeout(this.context, response.message);
        } else {
            String message = response.message;
            if (StringUtils.isEmpty(message)) {
                message = getString(R.string.s_network_busy);
            }
            showEmpty(message);
        }
    }

    /**
     * Kept empty because this screen loads a single profile object, and only reload sends a new
     * request.
     */
    @Override
    protected void loadMore() {
    }

    @Override
    protected void reload() {
        // Passes true so the request goes past the loading guard in fetchUserInfo.
        fetchUserInfo(true);
    }

    /**
     * Drops the profile and all view references. The profile's collections are cleared before the
     * reference is released. The progress and gender dialogs are dismissed while showing and only
     * then set to null, so neither window stays attached to the activity.
     */
    @Override
    public void releaseResources() {
        this.uid = null;
        if (this.userInfo != null) {
            this.userInfo.clearCollections();
            this.userInfo = null;
        }
        this.photoUri = null;
        this.headIcon = null;
        this.userLevel = null;
        this.account = null;
        this.nickname = null;
        this.sex = null;
        this.coins = null;
        this.phoneLeft = null;
        this.phoneRight = null;
        this.cachedValue = null;
        this.realnameLeft = null;
        this.realnameRight = null;
        this.cardLeft = null;
        this.cardRight = null;
        this.passwordModifyTv = null;
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
        if ((this.sexDialog != null) && (this.sexDialog.isShowing())) {
            this.sexDialog.dismiss();
        }
        this.sexDialog = null;
    }

    @Override
    public void initEmptyView(View view) {
        // Every lookup below goes through rootView, so it has to be assigned before them.
        this.rootView = view;
        super.initEmptyView(view);
        this.headIcon = ((FrescoThumbnailView) this.rootView.findViewById(R.id.user_headicon));
        // The avatar and the level icon start hidden. bindUserInfo makes the avatar visible again.
        this.headIcon.setVisibility(View.GONE);
        this.userLevel = ((ImageView) this.rootView.findViewById(R.id.user_level));
        this.userLevel.setVisibility(View.GONE);
        this.account = ((TextView) this.rootView.findViewById(R.id.user_account));
        this.sex = ((TextView) this.rootView.findViewById(R.id.user_sex));
        this.nickname = ((TextView) this.rootView.findViewById(R.id.user_nickname));
        this.coins = ((TextView) this.rootView.findViewById(R.id.user_chushoubi));
        this.phoneLeft = ((TextView) this.rootView.findViewById(R.id.user_phone_left));
        this.phoneRight = ((TextView) this.rootView.findViewById(R.id.user_phone_right));
        this.realnameLeft = ((TextView) this.rootView.findViewById(R.id.user_realname_left));
        this.realnameRight = ((TextView) this.rootView.findViewById(R.id.user_realname_right));
        this.cardLeft = ((TextView) this.rootView.findViewById(R.id.user_card_left));
        this.cardRight = ((TextView) this.rootView.findViewById(R.id.user_card_right));
        this.passwordModifyTv = ((TextView) this.rootView.findViewById(R.id.password_modify_tv));
        // Each row routes its taps to this fragment's onClick, which switches on the view id.
        this.rootView.findViewById(R.id.user_nickname_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.user_recharge_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.user_phone_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.user_realname_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.user_card_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.password_modify_layout).setOnClickListener(this);
        this.headIcon.setOnClickListener(this);
        // A loginType of 0 labels the last row Modify_Password, and any other value labels it
        // Setting_Phone. onClick repeats the same test to pick the web page title.
        this.loginType = PrefsManager.getInstance().getLoginType();
        if (this.loginType == 0) {
            this.passwordModifyTv.setText(R.string.Modify_Password);
        } else {
            this.passwordModifyTv.setText(R.string.Setting_Phone);
        }
        this.headIcon.setTapToRetry(false);
        this.sexLayout = this.rootView.findViewById(R.id.user_sex_layout);
        this.sexLayout.setOnClickListener(this);
    }

    /**
     * The loading flag lets only the first non-forced call through. onResume passes false, so only
     * its first call reaches the network check, while reload passes true to request again. The
     * flag is set true on every path below, including the offline one.
     */
    public void fetchUserInfo(boolean forceFetch) {
        if ((this.loading) && (!forceFetch)) {
            this.loading = true;
            return;
        }
        // When offline, no request is sent and the empty layout shows the no-network text instead.
        if (ScreenUtils.isNetworkAvailable()) {
            requestUserInfo();
        } else {
            showEmpty(getString(R.string.s_no_available_network));
        }
        this.loading = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Triggers the first profile load. Later resumes stop at the loading guard.
        fetchUserInfo(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the gender dialog so its window is not left attached to a destroyed activity.
        if (this.sexDialog != null) {
            this.sexDialog.dismiss();
            this.sexDialog = null;
        }
    }

    private void requestUserInfo() {
        // An empty or null uid cannot be requested, so the user sees a failure toast and the host
        // activity closes.
        if (TextUtils.isEmpty(this.uid)) {
            Toast.makeText(getActivity(), R.string.get_user_info_falied, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // The response goes to the inherited dataCallback rather than to a callback created here.
        HttpManager.getInstance().getProfileDetail(this.dataCallback, this.uid);
    }

    /**
     * A resource id of 0 leaves that side empty, and the top and bottom drawables are always
     * cleared. For example, setSideDrawables(phoneLeft, R.drawable.userinfo_phone, 0) sets only
     * the left icon and removes any right one.
     */
    public void setSideDrawables(TextView textView, int leftRes, int rightRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(leftRes == 0 ? null : ContextCompat.getDrawable(this.context, leftRes), null, rightRes == 0 ? null : ContextCompat.getDrawable(this.context, rightRes), null);
    }

    private void bindUserInfo(UserInfo2 info) {
        // The avatar starts hidden until the user is bound.
        this.headIcon.setVisibility(View.VISIBLE);
        // Picks the fallback image from gender: "female" uses the female default icon, and any
        // other value, including null, uses the general one.
        this.headIcon.loadFallback(info.avatarUrl, "female".equals(info.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon);
        // A null nickname writes an empty string, so text from an earlier bind is not left behind.
        if (info.nickname != null) {
            this.nickname.setText(info.nickname);
        } else {
            this.nickname.setText("");
        }
        // Only "male" and "female" get a label and side icons. Any other value, or null, clears
        // the text but leaves the icons as they were.
        if (info.gender != null) {
            if (info.gender.equals("male")) {
                this.sex.setText(R.string.male);
                setSideDrawables(this.sex, R.drawable.user_man_big, R.drawable.home_arrow_icon);
            } else if (info.gender.equals("female")) {
                this.sex.setText(R.string.female);
                setSideDrawables(this.sex, R.drawable.user_female_big, R.drawable.home_arrow_icon);
            } else {
                this.sex.setText("");
            }
        } else {
            this.sex.setText("");
        }
        // Opens the gender dialog once through performClick, which leads to toggleSexDialog.
        // userInfo is already set when this runs. The flag is then cleared so that a reload does
        // not open the dialog again.
        if (this.editGender && this.sexLayout != null) {
            this.sexLayout.performClick();
            this.editGender = false;
        }
        // A non-empty status gives the phone row its coloured icon and the authentication mark. An
        // empty one gives the grey icon and an arrow. The right-hand text is cleared in both
        // cases.
        if (!TextUtils.isEmpty(info.status)) {
            this.phoneRight.setText("");
            setSideDrawables(this.phoneLeft, R.drawable.userinfo_phone, 0);
            setSideDrawables(this.phoneRight, 0, R.drawable.userinfo_authentication);
        } else {
            this.phoneRight.setText("");
            setSideDrawables(this.phoneLeft, R.drawable.userinfo_phone_gray, 0);
            setSideDrawables(this.phoneRight, 0, R.drawable.home_arrow_icon);
        }
        // The real-name row follows the same pattern, driven by whether birthday is empty.
        if (!TextUtils.isEmpty(info.birthday)) {
            this.realnameRight.setText("");
            setSideDrawables(this.realnameLeft, R.drawable.userinfo_realname, 0);
            setSideDrawables(this.realnameRight, 0, R.drawable.userinfo_authentication);
        } else {
            this.realnameRight.setText("");
            setSideDrawables(this.realnameLeft, R.drawable.userinfo_realname_gray, 0);
            setSideDrawables(this.realnameRight, 0, R.drawable.home_arrow_icon);
        }
        // The bank-card row shows as verified only when language has at least 16 characters. For
        // example, 15 characters gives the grey icon and an arrow, while 16 gives the coloured
        // icon and the authentication mark.
        if ((TextUtils.isEmpty(info.language)) || (info.language.length() < 16)) {
            this.cardRight.setText("");
            setSideDrawables(this.cardLeft, R.drawable.userinfo_bankcard_gray, 0);
            setSideDrawables(this.cardRight, 0, R.drawable.home_arrow_icon);
        } else {
            this.cardRight.setText("");
            setSideDrawables(this.cardLeft, R.drawable.userinfo_bankcard, 0);
            setSideDrawables(this.cardRight, 0, R.drawable.userinfo_authentication);
        }
        bindCoins(info);
    }

    /**
     * The amount comes from the stored point preference, not from the parsed profile. The result
     * is the label, then ": ", then the yellow-styled amount formatted by NumberFormatUtils; a
     * null or empty point shows " 0 " instead.
     */
    private void bindCoins(UserInfo2 info) {
        String point = PrefsManager.getInstance().getPoint();
        SpanBuilder builder = new SpanBuilder();
        builder.append(this.context.getString(R.string.chushoumoney));
        builder.append(": ");
        if ((point != null) && (point.length() > 0)) {
            builder.appendWithSpan(NumberFormatUtils.format(point), new TextAppearanceSpan(this.context, R.style.littlebig_yellow_normal));
        } else {
            builder.appendWithSpan(" 0 ", new TextAppearanceSpan(this.context, R.style.littlebig_yellow_normal));
        }
        this.coins.setText(builder);
    }

    @Override
    public void onClick(View view) {
        // Ids that are not listed fall into default and return without any action.
        switch (view.getId()) {
            default:
                return;
            case R.id.user_headicon:
                // The chooser is configured to crop to a square of photoCropSize by photoCropSize
                // pixels, 400 by 400 by default, with rotate, edit and preview enabled.
                tv.galleryfinal.GalleryConfig galleryConfig = new tv.galleryfinal.GalleryConfig.GalleryConfigBuilder().setEnableRotate(true).setEnableEdit(true).setCropHeight(photoCropSize).setCropWidth(photoCropSize).setEnablePreview(true).build();
                Dialog dialog = new Dialog(this.context, R.style.alert_dialog);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
                // The dialog is two thirds of the screen width and two list rows high, one row per
                // option. For example, a 1080 px wide screen gives a 720 px dialog.
                int width = (int) (ScreenUtils.getScreenSize(this.context).x / 1.5D);
                int height = this.context.getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height);
                height *= 2;
                View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dlg_choose_photo, null);
                // Each option dismisses the chooser first, then opens the camera or the gallery
                // with the single cached photo callback.
                dialogView.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        GalleryFinal.openCamera(REQUEST_TAKE_PHOTO, galleryConfig, View_UserInfo.this.getPhotoCallback());
                    }
                });
                dialogView.findViewById(R.id.photo_album).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        GalleryFinal.openGallery(REQUEST_PICK_PHOTO, galleryConfig, View_UserInfo.this.getPhotoCallback());
                    }
                });
                dialog.setContentView(dialogView, new ViewGroup.LayoutParams(width, height));
                // The dialog is shown only while the activity is not finishing, which avoids
                // adding a window to an activity that is going away.
                if ((this.context != null) && (!((Activity) this.context).isFinishing())) {
                    dialog.show();
                }
                return;
            case R.id.user_nickname_layout:
                // Builds the editor's parameters: the modify-nickname type and the current
                // nickname. They travel as a JSON string in the "mParameter" extra.
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put(Activity_Common.KEY_PARAM1, Activity_Common.TYPE_MODIFY_NICKNAME);
                    // Without a loaded profile there is no nickname to edit, so the case is
                    // reported to the crash reporter and no editor opens.
                    if (this.userInfo == null) {
                        CrashReport.postCatchedException(new Throwable("mUserInfo == null"));
                        return;
                    }
                    parameter.put(Activity_Common.KEY_PARAM2, this.userInfo.nickname);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Intent intent = new Intent(getActivity(), Activity_Common.class);
                intent.putExtra("mParameter", parameter.toString());
                // Request code 10002 is the one onActivityResult checks before it reads the
                // returned name.
                startActivityForResult(intent, 10002);
                KasUtil.overridePageAnim(this.context, true);
                break;
            // The phone, real-name and bank-card rows each open a web page chosen by an
            // HttpManager page constant, titled with that row's label.
            case R.id.user_phone_layout:
                String detailsPage = HttpManager.getPageUrl(HttpManager.VERIFY_STEP1_PAGE);
                ActivityNavigator.openH5(this.context, detailsPage, this.getString(R.string.user_phone));
                break;
            case R.id.user_realname_layout:
                String realNamePath = HttpManager.getPageUrl(HttpManager.VERIFY_STEP2_PAGE);
                ActivityNavigator.openH5(this.context, realNamePath, this.getString(R.string.user_realname));
                break;
            case R.id.user_card_layout:
                String bankCardPath = HttpManager.getPageUrl(HttpManager.BANK_CARD_PAGE);
                ActivityNavigator.openH5(this.context, bankCardPath, this.getString(R.string.user_card));
                break;
            case R.id.user_recharge_layout:
                String rechargeUrl = HttpManager.getPageUrl(HttpManager.PAY_PAGE);
                JSONObject trackParams = new JSONObject();
                try {
                    // The same "14" value is added to the recharge URL's tracking parameters and
                    // passed to Analytics.trackRecharge below.
                    trackParams.put("_fromView", "14");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                rechargeUrl = KasUtil.appendTrackParams(rechargeUrl, trackParams.toString());
                ActivityNavigator.openH5(this.context, rechargeUrl, this.getString(R.string.str_ownmoney_title));
                Analytics.trackRecharge(this.context, "14", true);
                break;
            case R.id.password_modify_layout:
                String passwordPage = HttpManager.getPageUrl(HttpManager.PASSWORD_PAGE);
                String title;
                // Uses the same loginType test as initEmptyView, so the page title matches the row
                // label.
                if (this.loginType == 0) {
                    title = this.context.getString(R.string.Modify_Password);
                } else {
                    title = this.context.getString(R.string.Setting_Phone);
                }
                ActivityNavigator.openH5(this.context, passwordPage, title);
                break;
            case R.id.user_sex_layout:
                // Tapping the gender row opens the dialog if it is hidden and closes it if it is
                // showing.
                toggleSexDialog();
        }
    }

    /**
     * Creates one gallery callback on first use and reuses it for both the camera and the gallery.
     * Only the first returned photo is uploaded, a null or empty list is ignored, and a failure
     * shows the library's error message as a toast.
     */
    private GalleryFinal.GalleryCallback getPhotoCallback() {
        if (this.photoCallback == null)
            this.photoCallback = new GalleryFinal.GalleryCallback() {
                @Override
                public void onHandlerSuccess(int requestCode, List<PhotoInfo> photos) {
                    if ((photos != null) && (photos.size() > 0)) {
                        // Turns the photo path into a file URI, which uploadPhoto resolves back
                        // into a path.
                        Uri uri = Uri.parse("file:///" + photos.get(0).getPhotoPath());
                        View_UserInfo.this.uploadPhoto(uri);
                    }
                }

                @Override
                public void onHandlerFailure(int requestCode, String errorMessage) {
                    Toast.makeText(View_UserInfo.this.context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            };
        return this.photoCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. The editor returns the new name under "user_name", and both
        // the label and the held profile are updated without a new request.
        if ((resultCode == -1) && (requestCode == 10002) && (data != null)) {
            String name = data.getStringExtra("user_name");
            this.nickname.setText(name);
            this.userInfo.nickname = name;
        }
    }

    /**
     * Stops with a failure toast if the resolved file does not exist. Otherwise it uploads the
     * file with type "2" and the user's uid.
     */
    private void uploadPhoto(Uri uri) {
        String path = View_Upload.getPathFromUri(getActivity(), uri);
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showShort(this.context, R.string.update_userinfo_failed);
            return;
        }
        new UploadManager(this.context).upload("2", this.uid, file, new ResultCallback() {
            @Override
            public void onStart() {
                // The upload start is shown through uiHandler, so the progress dialog is created
                // and displayed by the handler callback.
                if (View_UserInfo.this.uiHandler != null) {
                    View_UserInfo.this.uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                }
            }

            @Override
            public void onSuccess(String response, JSONObject json) {
                // The raw response text is passed on as the new avatar URL. The progress dialog
                // stays up because updateHeadIcon's own callbacks dismiss it, and its start
                // message is ignored while the dialog is already showing.
                View_UserInfo.this.updateHeadIcon(response);
            }

            @Override
            public void onFailure(int code, String message) {
                if (View_UserInfo.this.uiHandler != null) {
                    // On an upload failure the dialog is dismissed and the toast is shown, and the
                    // avatar request is never sent.
                    View_UserInfo.this.uiHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_ON_FAILURE);
                }
                Toast.makeText(View_UserInfo.this.context, R.string.update_userinfo_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the dialog on first use. Later calls dismiss it if it is showing, or otherwise
     * re-check the option for the current gender and show it.
     */
    private void toggleSexDialog() {
        if (this.sexDialog == null) {
            createSexDialog();
        }
        if (this.sexDialog != null) {
            if (!this.sexDialog.isShowing()) {
                // The option listeners read userInfo.gender, so without a profile the case is
                // reported and the dialog stays hidden.
                if (this.userInfo == null) {
                    CrashReport.postCatchedException(new Throwable("mUserInfo == null"));
                    return;
                }
                // Any gender other than "female", including null, checks the male option.
                if ("female".equals(this.userInfo.gender)) {
                    checkFemale(this.sexGroup, this.maleButton, this.femaleButton);
                } else {
                    checkMale(this.sexGroup, this.maleButton, this.femaleButton);
                }
                if ((this.context != null) && (!((Activity) this.context).isFinishing())) {
                    this.sexDialog.show();
                }
            } else {
                this.sexDialog.dismiss();
            }
        }
    }

    /**
     * Checks the male button (cb_shd) and puts the tick drawable on its right. The female button
     * gets only its icon, which removes any tick from an earlier choice.
     */
    private void checkMale(RadioGroup group, RadioButton maleButton, RadioButton femaleButton) {
        group.check(R.id.cb_shd);
        maleButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, R.drawable.user_man_big), null, ContextCompat.getDrawable(this.context, R.drawable.dlg_sex_tick), null);
        femaleButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, R.drawable.user_female_big), null, null, null);
    }

    /**
     * Mirror of checkMale: checks cb_sd and moves the tick to the female button.
     */
    private void checkFemale(RadioGroup group, RadioButton maleButton, RadioButton femaleButton) {
        group.check(R.id.cb_sd);
        femaleButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, R.drawable.user_female_big), null, ContextCompat.getDrawable(this.context, R.drawable.dlg_sex_tick), null);
        maleButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, R.drawable.user_man_big), null, null, null);
    }

    /**
     * Does nothing if the dialog already exists. Otherwise it builds the dialog from a shared
     * radio-list layout.
     */
    private void createSexDialog() {
        if (this.sexDialog != null) {
            return;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.dlg_radio_list, null);
        this.sexGroup = ((RadioGroup) view.findViewById(R.id.rg_defi));
        this.maleButton = ((RadioButton) view.findViewById(R.id.cb_shd));
        this.femaleButton = ((RadioButton) view.findViewById(R.id.cb_sd));
        this.maleButton.setCompoundDrawablePadding(this.context.getResources().getDimensionPixelSize(R.dimen.info_drawable_padding12));
        this.femaleButton.setCompoundDrawablePadding(this.context.getResources().getDimensionPixelSize(R.dimen.info_drawable_padding12));
        // The first check follows the loaded gender. With no profile, or any value other than
        // "female", male is checked.
        if ((this.userInfo != null) && ("female".equals(this.userInfo.gender))) {
            checkFemale(this.sexGroup, this.maleButton, this.femaleButton);
        } else {
            checkMale(this.sexGroup, this.maleButton, this.femaleButton);
        }
        this.maleButton.setText(this.context.getString(R.string.male));
        // The tag holds the gender string that is compared with userInfo.gender and sent to the
        // server in updateSex.
        this.maleButton.setTag("male");
        this.maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                // Picking the current gender only closes the dialog. A different choice moves the
                // tick and sends the update when online, or shows a no-network toast when offline.
                // The dialog is dismissed in both cases.
                if (tag.equals(View_UserInfo.this.userInfo.gender)) {
                    View_UserInfo.this.sexDialog.dismiss();
                } else {
                    if (ScreenUtils.isNetworkAvailable()) {
                        View_UserInfo.this.checkMale(View_UserInfo.this.sexGroup, View_UserInfo.this.maleButton, View_UserInfo.this.femaleButton);
                        View_UserInfo.this.updateSex(tag, View_UserInfo.this.sexGroup);
                    } else {
                        Toast.makeText(View_UserInfo.this.context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                    }
                    View_UserInfo.this.sexDialog.dismiss();
                }
            }
        });
        // Hides the layout's third option and its divider so the dialog offers exactly two
        // choices.
        view.findViewById(R.id.cb_hd).setVisibility(View.GONE);
        view.findViewById(R.id.line).setVisibility(View.GONE);
        this.femaleButton.setText(this.context.getString(R.string.female));
        this.femaleButton.setTag("female");
        this.femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                // Same flow as the male listener, for the "female" tag.
                if (tag.equals(View_UserInfo.this.userInfo.gender)) {
                    View_UserInfo.this.sexDialog.dismiss();
                } else {
                    if (ScreenUtils.isNetworkAvailable()) {
                        View_UserInfo.this.checkFemale(View_UserInfo.this.sexGroup, View_UserInfo.this.maleButton, View_UserInfo.this.femaleButton);
                        View_UserInfo.this.updateSex(tag, View_UserInfo.this.sexGroup);
                    } else {
                        Toast.makeText(View_UserInfo.this.context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                    }
                    View_UserInfo.this.sexDialog.dismiss();
                }
            }
        });
        // Uses the same size as the photo chooser, two thirds of the screen width and two rows
        // high. A tap outside the dialog cancels it.
        this.sexDialog = new Dialog(this.context, R.style.alert_dialog);
        this.sexDialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        this.sexDialog.setCanceledOnTouchOutside(true);
        int i = (int) (ScreenUtils.getScreenSize(this.context).x / 1.5D);
        int j = this.context.getResources().getDimensionPixelSize(R.dimen.popwin_list_item_height);
        j *= 2;
        this.sexDialog.setContentView(view, new ViewGroup.LayoutParams(i, j));
    }

    /**
     * Sends the chosen gender. Each callback does nothing once isActivityInvalid reports true, so
     * no dialog or view of a dead screen is touched.
     */
    private void updateSex(final String gender, final RadioGroup group) {
        HttpManager.getInstance().updateGender(new ResultCallback() {
            @Override
            public void onStart() {
                if (View_UserInfo.this.isActivityInvalid()) {
                    return;
                }
                // Creates the progress dialog on first use as a cancellable spinner with no title,
                // the same settings the uiHandler uses. Style 0 is the spinner and feature 1 is no
                // title.
                if (View_UserInfo.this.progressDialog == null) {
                    View_UserInfo.this.progressDialog = new ProgressDialog(View_UserInfo.this.context);
                    View_UserInfo.this.progressDialog.setProgressStyle(0);
                    View_UserInfo.this.progressDialog.requestWindowFeature(1);
                    View_UserInfo.this.progressDialog.setMessage(View_UserInfo.this.context.getText(R.string.update_userinfo_ing));
                    View_UserInfo.this.progressDialog.setCancelable(true);
                }
                if ((!View_UserInfo.this.progressDialog.isShowing()) && (View_UserInfo.this.context != null) && (!((Activity) View_UserInfo.this.context).isFinishing())) {
                    View_UserInfo.this.progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String response, JSONObject json) {
                if (View_UserInfo.this.isActivityInvalid()) {
                    return;
                }
                if ((View_UserInfo.this.progressDialog != null) && (View_UserInfo.this.progressDialog.isShowing())) {
                    View_UserInfo.this.progressDialog.dismiss();
                }
                ApiResponse apiResponse = UserParser.parseUserInfo(json);
                int code = apiResponse.code;
                String message = apiResponse.message;
                // A code of 0 with data copies the new gender into the login user, the held
                // profile and the preferences. It then posts BusEvent 4 with the gender so other
                // subscribers can update, and refreshes the label and icons here.
                if (code == 0) {
                    UserInfo2 newInfo = (UserInfo2) apiResponse.data;
                    if (newInfo != null) {
                        if (LoginManager.getInstance().getUser() != null)
                            LoginManager.getInstance().getUser().gender = newInfo.gender;
                        View_UserInfo.this.userInfo.gender = newInfo.gender;
                        PrefsManager.getInstance().setGender(newInfo.gender, null);
                        EventBus.post(new BusEvent(4, newInfo.gender));
                        // Any returned gender other than "female" is shown as male.
                        if (newInfo.gender.equals("female")) {
                            View_UserInfo.this.setSideDrawables(View_UserInfo.this.sex, R.drawable.user_female_big, R.drawable.home_arrow_icon);
                            View_UserInfo.this.sex.setText(View_UserInfo.this.context.getString(R.string.female));
                        } else {
                            View_UserInfo.this.sex.setText(View_UserInfo.this.context.getString(R.string.male));
                            View_UserInfo.this.setSideDrawables(View_UserInfo.this.sex, R.drawable.user_man_big, R.drawable.home_arrow_icon);
                        }
                    } else {
                        // Puts the radio group back on the option opposite the one requested. A
                        // request is sent only when the choice differs from the current gender,
                        // and there are two options, so this restores the earlier selection. For
                        // example, a failed "female" request re-checks cb_shd, the male option.
                        if (gender.equals("female")) {
                            group.check(R.id.cb_shd);
                        } else {
                            group.check(R.id.cb_sd);
                        }
                        // Falls back to the generic failure text when the server message is empty.
                        if (StringUtils.isEmpty(message))
                            message = View_UserInfo.this.context.getString(R.string.update_userinfo_failed);
                        Toast.makeText(View_UserInfo.this.context, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-zero code reverts the selection and shows a toast in the same way as a
                    // success with no data.
                    if (gender.equals("female")) {
                        group.check(R.id.cb_shd);
                    } else {
                        group.check(R.id.cb_sd);
                    }
                    if (StringUtils.isEmpty(message))
                        message = View_UserInfo.this.context.getString(R.string.update_userinfo_failed);
                    Toast.makeText(View_UserInfo.this.context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                if (View_UserInfo.this.isActivityInvalid()) {
                    return;
                }
                if (gender.equals("female")) {
                    group.check(R.id.cb_shd);
                } else {
                    group.check(R.id.cb_sd);
                }
                if ((View_UserInfo.this.progressDialog != null) && (View_UserInfo.this.progressDialog.isShowing())) {
                    View_UserInfo.this.progressDialog.dismiss();
                }
                String message = errorMessage;
                if (StringUtils.isEmpty(message))
                    message = View_UserInfo.this.context.getString(R.string.update_userinfo_failed);
                Toast.makeText(View_UserInfo.this.context, message, Toast.LENGTH_SHORT).show();
            }
        }, gender);
    }

    /**
     * Sends the uploaded avatar URL. Its start, success and failure all drive the same progress
     * dialog through uiHandler.
     */
    private void updateHeadIcon(String iconUrl) {
        HttpManager.getInstance().updateAvatar(new ResultCallback() {
            @Override
            public void onStart() {
                if (View_UserInfo.this.uiHandler != null)
                    View_UserInfo.this.uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            }

            @Override
            public void onSuccess(String response, JSONObject json) {
                ApiResponse apiResponse = UserParser.parseUserInfo(json);
                // On code 0 with data, the new URL is copied into the login user, the held profile
                // and the preferences, and the avatar reloads with a default icon that follows the
                // returned gender.
                if (apiResponse.code == 0) {
                    UserInfo2 newInfo = (UserInfo2) apiResponse.data;
                    if (newInfo != null) {
                        Toast.makeText(View_UserInfo.this.context, R.string.update_userinfo_success, Toast.LENGTH_SHORT).show();
                        if (LoginManager.getInstance().getUser() != null)
                            LoginManager.getInstance().getUser().avatarUrl = newInfo.avatarUrl;
                        View_UserInfo.this.userInfo.avatarUrl = newInfo.avatarUrl;
                        PrefsManager.getInstance().setHeadiconUrl(newInfo.avatarUrl, null);
                        if (View_UserInfo.this.headIcon != null) {
                            int defaultIcon = "female".equals(newInfo.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
                            String avatarUrl = newInfo.avatarUrl;
                            View_UserInfo.this.headIcon.loadFallback(avatarUrl, defaultIcon);
                        }
                        if (View_UserInfo.this.uiHandler != null)
                            View_UserInfo.this.uiHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
                    }
                } else {
                    // A non-zero code dismisses the dialog. The toast uses the JSON "message"
                    // field, and optString falls back to the generic failure text when that field
                    // is absent.
                    if (View_UserInfo.this.uiHandler != null)
                        View_UserInfo.this.uiHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_ON_FAILURE);
                    Toast.makeText(View_UserInfo.this.context, json.optString("message", View_UserInfo.this.context.getString(R.string.update_userinfo_failed)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                if (View_UserInfo.this.uiHandler != null)
                    View_UserInfo.this.uiHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_ON_FAILURE);
                Toast.makeText(View_UserInfo.this.context, R.string.update_userinfo_failed, Toast.LENGTH_SHORT).show();
            }
        }, iconUrl);
    }

    /**
     * Message codes handled by uiHandler. Codes 2 and 3 both dismiss the progress dialog if it is
     * showing.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_DISMISS_PROGRESS = 2;
    private static final int MSG_DISMISS_PROGRESS_ON_FAILURE = 3;
    /**
     * Width and height in pixels of the avatar crop set in the gallery configuration.
     */
    public static int photoCropSize = 400;
    private ImageView userLevel;
    private TextView phoneLeft;
    private TextView phoneRight;
    private String cachedValue;
    private TextView realnameLeft;
    private TextView realnameRight;
    private TextView cardLeft;
    private TextView cardRight;
    private Dialog sexDialog;
    private RadioGroup sexGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private FrescoThumbnailView headIcon;
    private int loginType;
    private TextView passwordModifyTv;
    /**
     * Set from the arguments. bindUserInfo uses it to open the gender dialog once after the first
     * bind, then clears it.
     */
    private boolean editGender;
    private Uri photoUri = Uri.parse("file:///" + AppConstants.HEAD_ICON_PATH);
    /**
     * Created and cached by getPhotoCallback, so the camera and the gallery share one instance.
     */
    private GalleryFinal.GalleryCallback photoCallback;
    /**
     * Request codes passed to GalleryFinal when opening the camera or the gallery.
     */
    private final int REQUEST_TAKE_PHOTO = 1000;
    private final int REQUEST_PICK_PHOTO = 1001;
    /**
     * One progress dialog shared by the gender update and the avatar flow. Whichever path runs
     * first creates it with the same settings.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Runs the progress dialog changes posted by the upload and avatar callbacks.
     * MSG_SHOW_PROGRESS creates the dialog on first use and shows it only when it is not already
     * showing and the activity is not finishing.
     */
    private WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case MSG_SHOW_PROGRESS:
                    if (View_UserInfo.this.progressDialog == null) {
                        View_UserInfo.this.progressDialog = new ProgressDialog(View_UserInfo.this.context);
                        View_UserInfo.this.progressDialog.setProgressStyle(0);
                        View_UserInfo.this.progressDialog.requestWindowFeature(1);
                        View_UserInfo.this.progressDialog.setMessage(View_UserInfo.this.context.getText(R.string.update_userinfo_ing));
                        View_UserInfo.this.progressDialog.setCancelable(true);
                    }
                    if ((!View_UserInfo.this.progressDialog.isShowing()) && (View_UserInfo.this.context != null) && (!((Activity) View_UserInfo.this.context).isFinishing())) {
                        View_UserInfo.this.progressDialog.show();
                    }
                    break;
                case MSG_DISMISS_PROGRESS:
                    if ((View_UserInfo.this.progressDialog != null) && (View_UserInfo.this.progressDialog.isShowing())) {
                        View_UserInfo.this.progressDialog.dismiss();
                    }
                    break;
                case MSG_DISMISS_PROGRESS_ON_FAILURE:
                    if ((View_UserInfo.this.progressDialog != null) && (View_UserInfo.this.progressDialog.isShowing())) {
                        View_UserInfo.this.progressDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });
}
