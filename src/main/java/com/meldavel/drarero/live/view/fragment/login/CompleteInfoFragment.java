/*
 * Collects nickname, gender and an optional avatar as the last step of account creation, for
 * either the phone registration flow or the SNS verification flow chosen by the "type" argument.
 * createView copies phone, code and password from the hosting activity. Typing in the nickname box
 * schedules a delayed server check through nicknameHandler, and a taken name shows a tappable
 * suggestion popup. Picking an avatar uploads it at once and keeps the returned URL in avatarUrl
 * for the final request. submitRegister refuses to send while the suggestion popup is visible;
 * otherwise it registers, hands the user to LoginManager and finishes the activity.
 */
package com.meldavel.drarero.live.view.fragment.login;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.toolkit.upload.UploadManager;
import com.meldavel.drarero.live.ui.View_Upload;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.login.RegistActivity;
import com.meldavel.drarero.live.view.activity.login.SnsVertifyActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.ChooseAvatarDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.Md5;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public class CompleteInfoFragment extends BaseFragment implements OnCheckedChangeListener {

    private TextView titleText;
    private RelativeLayout backLayout;
    private TextView hintText;
    private View placeholderView;
    private RelativeLayout errorPopupLayout;
    private TextView nicknameErrorText;
    private EditText nicknameInput;
    private TextView submitButton;
    private CheckBox womanCheckBox, manCheckBox;
    private FrescoThumbnailView avatarView;
    private ScaleAnimation shakeAnimation;
    private ChooseAvatarDialog avatarDialog;

    private int defaultAvatarRes;

    private RelativeLayout titleTopLayout;
    private TextView titleTopText;
    private View titleBar;

    /**
     * Default only; submitRegister always overwrites it from the checkboxes before sending.
     */
    private String gender = "female";
    private String phoneNumber, verifyCode, password;
    /**
     * Remote URL returned by the avatar upload; it stays null until an upload succeeds and is sent
     * as-is in the register request.
     */
    private String avatarUrl;

    private int fragmentType;
    /**
     * Compared against the "type" argument; TYPE_SNS has no initializer, so it is 0 and a type of
     * 0 selects the SNS path.
     */
    private static int TYPE_REGIST = 1;
    private static int TYPE_SNS;

    /**
     * Message "what" code for the delayed nickname check; the handler ignores any other code.
     */
    private final int defaultTypeCode = 1;
    /**
     * Debounce delay for the nickname check, in milliseconds.
     */
    private final int checkDelayMs = 1000;
    /**
     * Values of response.extra from the nickname check: "0" means the name is free, "1" means
     * taken and comes with suggestions.
     */
    private final String resultAvailable = "0";
    private final String resultTaken = "1";
    /**
     * Set by applyNickname so the text change it causes does not schedule another server check;
     * afterTextChanged clears it when it consumes it on non-empty text.
     */
    private boolean skipNextCheck = false;

    /**
     * Runs checkNickname when the debounced message fires; message.obj carries the trimmed
     * nickname captured when the message was posted, not the current box text.
     */
    private WeakHandler nicknameHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == defaultTypeCode) {
                checkNickname((String) message.obj);
            }
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setupActivity(getActivity());
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_complete_info_oversea, container, false);
        // Requires arguments holding a "type" int, and the host must match that type because it is
        // cast to RegistActivity or SnsVertifyActivity; any other value leaves the phone, code and
        // password fields null.
        this.fragmentType = getArguments().getInt("type");
        if (fragmentType == TYPE_SNS) {
            SnsVertifyActivity activity = (SnsVertifyActivity) getActivity();
            this.phoneNumber = activity.phoneNumber;
            this.verifyCode = activity.verifyCode;
            // The SNS flow carries no password, yet submitRegister still hashes this field for the
            // request.
            this.password = "";
        }
        else if (fragmentType == TYPE_REGIST) {
            RegistActivity activity = (RegistActivity) getActivity();
            this.phoneNumber = activity.phoneNumber;
            this.verifyCode = activity.verifyCode;
            this.password = activity.password;
        }
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        titleText = (TextView) root.findViewById(R.id.tittle_name);
        backLayout = (RelativeLayout) root.findViewById(R.id.back_icon);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragmentType == TYPE_REGIST) {
                    ((RegistActivity) getActivity()).handleBack();
                }
                else if (fragmentType == TYPE_SNS) {
                    ((SnsVertifyActivity) getActivity()).handleBack();
                }
            }
        });
        avatarView = (FrescoThumbnailView) root.findViewById(R.id.iv_head_icon);
        submitButton = (TextView) root.findViewById(R.id.tv_next);
        // Submit starts disabled; the nickname watcher enables it once the trimmed text is
        // non-empty.
        submitButton.setClickable(false);
        submitButton.setEnabled(false);
        if (fragmentType == TYPE_REGIST) {
            submitButton.setText(R.string.complete_regist);
            backLayout.setVisibility(View.VISIBLE);
        }
        else if (fragmentType == TYPE_SNS) {
            submitButton.setText(R.string.submit);
            backLayout.setVisibility(View.GONE);
        }
        womanCheckBox = (CheckBox) root.findViewById(R.id.checkBox_woman);
        manCheckBox = (CheckBox) root.findViewById(R.id.checkBox_man);
        errorPopupLayout = (RelativeLayout) root.findViewById(R.id.rl_popup);
        nicknameErrorText = (TextView) root.findViewById(R.id.tv_error_nickname_text);
        // Tapping the suggestion in the popup copies it into the nickname box through
        // applyNickname.
        nicknameErrorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                applyNickname(tv.getText());
            }
        });
        nicknameInput = (EditText) root.findViewById(R.id.user_name);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears an error banner from showError and, at the end, restores the
                // title bar.
                titleTopLayout.setVisibility(View.INVISIBLE);
                // Debounce: each edit cancels the pending check and posts a new one, so typing
                // "abc" quickly runs a single check, for "abc", 1000 ms after the last key.
                nicknameHandler.removeMessages(defaultTypeCode);
                if (editable.toString().trim().length() > 0) {
                    if (!skipNextCheck) {
                        // check the nickname once typing has paused
                        Message msg = new Message();
                        msg.what = defaultTypeCode;
                        msg.obj = editable.toString().trim();
                        nicknameHandler.sendMessageDelayed(msg, checkDelayMs);
                    }
                    else {
                        // The text came from applyNickname, so this one check is skipped and the
                        // flag is reset.
                        skipNextCheck = false;
                    }
                    submitButton.setBackgroundResource(R.drawable.login_select_regist_button_background_selector);
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                    submitButton.setClickable(true);
                    submitButton.setEnabled(true);
                }
                else {
                    // An empty or whitespace-only nickname disables submit and hides any stale
                    // suggestion popup.
                    submitButton.setClickable(false);
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(getResources().getColor(R.color.transparent_60_white));
                    submitButton.setBackgroundResource(R.drawable.btn_regist_corne_n);
                    hideNicknameError();
                }
                titleBar.setVisibility(View.VISIBLE);
            }
        });
        nicknameInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNicknameError();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                submitRegister();
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarChooser();
            }
        });
        avatarView.setTapToRetry(false);

        manCheckBox.setOnCheckedChangeListener(this);
        womanCheckBox.setOnCheckedChangeListener(this);

        // Looked up last; the watcher above uses these, which works because text only changes
        // after this method returns.
        titleTopLayout = (RelativeLayout) root.findViewById(R.id.title_top);
        titleTopText = (TextView) root.findViewById(R.id.title_top_text);
        titleBar = root.findViewById(R.id.title);
    }

    /**
     * Asks the server whether the nickname is free: "0" hides the popup, "1" shows the first
     * suggested alternative, any other extra changes nothing, and a non-zero response code goes to
     * onFailure, which toasts the server message.
     */
    private void checkNickname(final String nickname) {
        if (nickname.length() > 0) {
            HttpManager.getInstance().checkNickname(new ResultCallback() {
                @Override
                public void onStart() { }

                @Override
                public void onSuccess(String tag, JSONObject json) {
                    // The response can arrive after the fragment lost its context; all UI work is
                    // skipped then.
                    if (isContextGone()) {
                        return;
                    }
                    if (json != null) {
                        ApiResponse response = UserParser.parseCheckNickName(json);
                        if (response.code == 0) {
                            String checkNickResult = (String) response.extra;
                            if (checkNickResult.equals(resultAvailable)) {
                                hideNicknameError();
                            }
                            else if (checkNickResult.equals(resultTaken)) {
                                ArrayList<String> suggestions = (ArrayList) response.data;
                                // A taken name without suggestions shows no popup, so submit is
                                // not blocked in that case.
                                if (suggestions != null && suggestions.size() > 0)
                                    showNicknameError(suggestions.get(0));
                            }
                        }
                        else {
                            onFailure(response.code, response.message);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (isContextGone()) {
                        return;
                    }
                    ToastUtils.showShort(context, msg);
                }
            }, nickname);
        }
    }

    /**
     * The visible popup doubles as the "name taken" state that submitRegister checks before
     * sending.
     */
    private void showNicknameError(String suggestion) {
        errorPopupLayout.setVisibility(View.VISIBLE);
        nicknameErrorText.setText(suggestion);
    }

    private void hideNicknameError() {
        if (errorPopupLayout != null) {
            errorPopupLayout.setVisibility(View.GONE);
        }
    }

    private void shakeNicknameError() {
        // Built once and reused: scales the popup from 105% to 100% around its bottom centre
        // (pivot type 1 is relative to self, at x 0.5, y 1.0), 80 ms and repeated once, so two
        // pulses of about 160 ms in total.
        if (shakeAnimation == null) {
            shakeAnimation = new ScaleAnimation(1.05f, 1.0f, 1.05f, 1.0f, 1, 0.5f, 1, 1.0f);
            shakeAnimation.setDuration(80);
            shakeAnimation.setRepeatCount(1);
        }
        errorPopupLayout.clearAnimation();
        errorPopupLayout.setAnimation(shakeAnimation);
        shakeAnimation.start();
    }

    /**
     * For SNS, prefills avatar, nickname and gender from the suggested profile of the current
     * LoginManager user; setting the nickname fires the watcher, so the prefilled name is checked
     * after the delay and submit becomes enabled. A gender other than "male" or "female" leaves
     * both boxes unchecked.
     */
    @Override
    protected void initViews() {
        defaultAvatarRes = R.drawable.default_user_icons_color;
        if (fragmentType == TYPE_SNS) {
            UserInfo2 userInfo = LoginManager.getInstance().getUser();
            avatarView.loadFallback(userInfo.suggestedProfile.avatar, defaultAvatarRes);
            nicknameInput.setText(userInfo.suggestedProfile.nickname);
            if (userInfo.suggestedProfile.gender.equals("male")) {
                manCheckBox.setChecked(true);
                womanCheckBox.setChecked(false);
            }
            else if (userInfo.suggestedProfile.gender.equals("female")) {
                womanCheckBox.setChecked(true);
                manCheckBox.setChecked(false);
            }
        }
        else {
            avatarView.loadFallback("", defaultAvatarRes);
        }
    }

    /**
     * Checks the suggestion popup, nickname, gender and network in that order, returning at the
     * first failure, and only then sends the register request.
     */
    private void submitRegister() {
        // A visible popup means the last check reported the name as taken; the popup is pulsed
        // instead of submitting.
        if (errorPopupLayout.getVisibility() == View.VISIBLE) {
            shakeNicknameError();
            return;
        }
        if (nicknameInput.getText().toString().trim().length() <= 0) {
            ToastUtils.showNoRepeat(getActivity(), getString(R.string.input_nick_name));
            return;
        }
        if (manCheckBox.isChecked()) {
            gender = "male";
        }
        else if (womanCheckBox.isChecked()) {
            gender = "female";
        }
        else {
            ToastUtils.showNoRepeat(getActivity(), R.string.regist_choose_gender);
            return;
        }
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showNoRepeat(context, R.string.s_no_wifi);
            return;
        }

        KeyboardUtils.hideKeyboard(getActivity());
        showLoading(true, R.string.regist_ing);

        // Hashed once and reused both in the request and on the stored user, so both carry the
        // same value.
        final String encryptedPassword = Md5.md5Hex(password);
        HttpManager.getInstance().register(new ResultCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isContextGone()) {
                    return;
                }
                showLoading(false);
                if (json != null) {
                    // Success needs code 0 and a parsed user; the user then gets the hashed
                    // password, the phone number as username, login type 0 and the device country
                    // code before LoginManager takes over and the activity closes.
                    ApiResponse response = UserParser.parseUserInfo(json, true);
                    UserInfo2 userInfo = (UserInfo2) response.data;
                    if (response.code == 0 && userInfo != null) {
                        EventReporter.reportClick("REGIST_SUCCESS");
                        userInfo.password = encryptedPassword;
                        userInfo.username = phoneNumber;
                        userInfo.loginTypeCode = 0;
                        userInfo.province = KasUtil.getCountryCode();
                        LoginManager.LoginResult loginResult = new LoginManager.LoginResult();
                        loginResult.context = getActivity();
                        loginResult.user = userInfo;
                        LoginManager.getInstance().onLoginSuccess(0, loginResult);
                        Analytics.trackLogin(context, "" + userInfo.coins, 0, userInfo.nickname);
                        getActivity().finish();
                    }
                    else {
                        showErrorRes(response.message, R.string.regist_error);
                    }
                }
                else {
                    // A null body is treated as a failure with no message, so the regist_error
                    // string is shown instead.
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isContextGone()) {
                    return;
                }
                showLoading(false);
                showErrorRes(msg, R.string.regist_error);
            }
        }, FirebaseInstanceId.getInstance().getToken(), phoneNumber, verifyCode, encryptedPassword,
                nicknameInput.getText().toString().trim(), avatarUrl, gender);
    }

    /**
     * Hides the title bar and shows the message in the top banner, falling back to msgSpecial when
     * msgError is empty; the nickname watcher reverses this on the next edit.
     */
    private void showError(String msgError, String msgSpecial) {
        if (StringUtils.isEmpty(msgError)) {
            titleBar.setVisibility(View.INVISIBLE);
            titleTopLayout.setVisibility(View.VISIBLE);
            titleTopText.setText(msgSpecial);
        }
        else {
            titleBar.setVisibility(View.INVISIBLE);
            titleTopLayout.setVisibility(View.VISIBLE);
            titleTopText.setText(msgError);
        }
    }

    private void showErrorRes(String msgError, int stringRes) {
        showError(msgError, getActivity().getString(stringRes));
    }

    /**
     * Keeps the two boxes mutually exclusive: checking one unchecks the other. Unchecking fires
     * with isChecked false and is ignored, so tapping the checked box leaves neither selected and
     * submitRegister then asks for a gender.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBox_woman:
                if (isChecked) {
                    womanCheckBox.setChecked(true);
                    manCheckBox.setChecked(false);
                }
                break;
            case R.id.checkBox_man:
                if (isChecked) {
                    womanCheckBox.setChecked(false);
                    manCheckBox.setChecked(true);
                }
                break;
            }
    }

    /**
     * The listener is set again on every call because the dialog object is reused; calling this
     * while the dialog is showing or added dismisses it instead of showing it twice.
     */
    private void showAvatarChooser() {
        if (avatarDialog == null) {
            avatarDialog = new ChooseAvatarDialog();
        }
        avatarDialog.setOnDismissListener(new ChooseAvatarDialog.AvatarChosenListener() {
            @Override
            public void onAvatarChosen(Uri localPath) {
                uploadAvatar(localPath);
            }
        });
        if (avatarDialog.isShowingOrAdded()) {
            avatarDialog.dismiss();
            return;
        }
        if (!isContextGone()) {
            avatarDialog.show(getFragmentManager(), "choose");
        }
    }

    /**
     * Resolves the chosen Uri to a file, previews it locally and uploads it; only a successful
     * upload with a non-null tag stores the remote URL in avatarUrl.
     */
    private void uploadAvatar(final Uri localPath) {
        Log.d(className, "uploadAvatar: uri" + localPath);
        File file = new File(View_Upload.getPathFromUri(getActivity(), localPath));
        if (!file.exists()) {
            ToastUtils.showShort(context, R.string.update_userinfo_failed);
            return;
        }
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showShort(context, R.string.s_no_wifi);
            return;
        }
        // The local preview appears before the upload finishes; on failure the preview stays while
        // avatarUrl keeps its previous value.
        avatarView.loadFallback("" + localPath, defaultAvatarRes);
        final String key = KasUtil.getDateStamp();
        new UploadManager(context).upload("2", key, file, new ResultCallback() {
            @Override
            public void onStart() {
                if (isContextGone()) {
                    return;
                }
                showLoading(true);
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isContextGone()) {
                    return;
                }
                // The uploaded file's URL arrives in tag; a null tag is handled as a failed
                // upload.
                if (tag != null) {
                    avatarUrl = tag;
                    showLoading(false);
                    avatarView.loadFallback("" + localPath, defaultAvatarRes);
                    dismissAvatarDialog();
                }
                else {
                    onUploadFailed();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isContextGone()) {
                    return;
                }
                onUploadFailed();
            }
        });
    }

    private void onUploadFailed() {
        showLoading(false);
        dismissAvatarDialog();
        ToastUtils.showShort(context, R.string.update_userinfo_failed);
    }

    /**
     * Clearing the field makes the next showAvatarChooser build a fresh dialog;
     * dismissAllowingStateLoss lets this run even after the fragment state was saved.
     */
    private void dismissAvatarDialog() {
        if (avatarDialog != null) {
            avatarDialog.dismissAllowingStateLoss();
            avatarDialog = null;
        }
    }

    /**
     * Text over 20 characters is discarded and the box cleared; otherwise it is inserted with the
     * cursor at the end. In both cases the popup is hidden directly.
     */
    public void applyNickname(CharSequence text) {
        if (text.toString().length() > 20) {
            // Set before setText so the afterTextChanged it triggers does not schedule a check.
            skipNextCheck = true;
            nicknameInput.setText("");
            errorPopupLayout.setVisibility(View.GONE);
        }
        else {
            skipNextCheck = true;
            nicknameInput.setText(text.toString());
            nicknameInput.setSelection(text.toString().length());
            errorPopupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending nickname check so checkNickname cannot run after the fragment is
        // destroyed.
        if (nicknameHandler != null) {
            nicknameHandler.removeCallbacksAndMessages(null);
            nicknameHandler = null;
        }
    }
}
