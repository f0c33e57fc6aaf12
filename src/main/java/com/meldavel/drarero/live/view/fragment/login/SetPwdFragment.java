/*
 * Handles the password step of phone registration inside RegistActivity. The watcher enables the
 * next button and the clear icon once the trimmed text is non-empty, and the eye icon swaps the
 * field between masked and plain text. Pressing next or the keyboard's done action runs
 * checkPasswordAndContinue, which enforces a length of 6 to 24 characters, stores the password on
 * the activity and asks it to show the following step. CompleteInfoFragment reads that activity
 * password in its registration path.
 */
package com.meldavel.drarero.live.view.fragment.login;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.view.activity.login.RegistActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;

import org.json.JSONObject;

import tv.miroro.zues.Md5;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public class SetPwdFragment extends BaseFragment implements OnClickListener {

    private TextView titleText;
    private RelativeLayout backLayout;
    private ImageView clearButton, showPwdButton;
    private View hintText;
    private EditText passwordInput;
    private TextView nextButton;

    /**
     * Host cast in createView; the back button and the next step both go through it, so this
     * fragment only works inside RegistActivity.
     */
    RegistActivity registActivity;
    /**
     * Whether the password is currently shown as plain text; starts false to match the masked
     * transformation set in initViews.
     */
    private boolean passwordVisible = false;

    private RelativeLayout titleTopLayout;
    private TextView titleTopText;
    private View titleBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setupActivity(getActivity());
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_set_pwd_oversea, null);
        registActivity = (RegistActivity) getActivity();
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        titleText = (TextView) root.findViewById(R.id.tittle_name);
        backLayout = (RelativeLayout) root.findViewById(R.id.back_icon);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                registActivity.handleBack();
            }
        });

        // Top margin of 3% of the screen height, e.g. a 1920 px tall screen gives (int) 57.6 = 57
        // px.
        RelativeLayout emailLayout = (RelativeLayout) root.findViewById(R.id.user_name_layout);
        Point screenSize = ScreenUtils.getScreenSize(getActivity());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emailLayout.getLayoutParams();
        params.setMargins(0, (int) (screenSize.y * 0.03), 0, 0);
        emailLayout.setLayoutParams(params);
        clearButton = (ImageView) root.findViewById(R.id.iv_pwd_clear);
        clearButton.setOnClickListener(this);
        showPwdButton = (ImageView) root.findViewById(R.id.iv_showpwd);
        passwordInput = (EditText) root.findViewById(R.id.set_pwd);
        showPwdButton.setOnClickListener(this);
        // Starts masked with the hide icon; onClick flips the icon and the transformation
        // together.
        showPwdButton.setImageResource(R.drawable.btn_regist_hide_pwd_selector);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        nextButton = (TextView) root.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false leaves the action unconsumed, so the default done handling also
                // runs.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    checkPasswordAndContinue();
                }
                return false;
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher can fire while the activity is gone or finishing; the views are left
                // untouched then.
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                // Any edit clears the password-length banner shown by checkPasswordAndContinue.
                titleTopLayout.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.VISIBLE);
                // Whitespace-only text counts as empty here, so "   " keeps next disabled, while
                // the length rule later counts the untrimmed text.
                if (editable.toString().trim().length() > 0) {
                    nextButton.setBackgroundResource(R.drawable.login_select_regist_button_background_selector);
                    nextButton.setClickable(true);
                    nextButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
                else {
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                    nextButton.setBackgroundResource(R.drawable.btn_regist_corne_n);
                }
            }
        });

        titleTopLayout = (RelativeLayout) root.findViewById(R.id.title_top);
        titleTopText = (TextView) root.findViewById(R.id.title_top_text);
        titleBar = root.findViewById(R.id.title);
    }

    /**
     * Left empty; all view setup happens in initViews(View), called from createView.
     */
    @Override
    protected void initViews() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pwd_clear:
                passwordInput.setText("");
                break;
            case R.id.iv_showpwd:
                // The toggle does nothing while the field is empty, leaving the icon and
                // passwordVisible unchanged.
                if (passwordInput.getText().toString().length() > 0) {
                    if (!passwordVisible) {
                        showPwdButton.setImageResource(R.drawable.btn_regist_show_pwd_selector);
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    else {
                        showPwdButton.setImageResource(R.drawable.btn_regist_hide_pwd_selector);
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    // Puts the caret after the last character once the transformation has been
                    // swapped.
                    CharSequence text = passwordInput.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
                break;
            case R.id.tv_next:
                checkPasswordAndContinue();
                break;
        }
    }

    /**
     * Length is counted untrimmed and must be 6 to 24 inclusive: 5 shows the banner, 6 and 24
     * pass, 25 shows it again. An accepted password is stored as typed on the activity, the
     * keyboard is hidden, the next step is shown and "REGIST_NEXT_2" is reported.
     */
    private void checkPasswordAndContinue() {
        String sPwd = passwordInput.getText().toString();
        int len = sPwd.length();
        if (len > 24 || len < 6) {
            // The error hides the title bar and shows the message in the top banner, which stays
            // until the next edit.
            titleBar.setVisibility(View.INVISIBLE);
            titleTopLayout.setVisibility(View.VISIBLE);
            titleTopText.setText(R.string.password_length);
        }
        else {
            ((RegistActivity) getActivity()).password = passwordInput.getText().toString();
            KeyboardUtils.hideKeyboard(getActivity());
            registActivity.showCompleteInfoStep();
            EventReporter.reportClick("REGIST_NEXT_2");
        }
    }

    private void registerAccount() {
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showNoRepeat(context, R.string.s_no_wifi);
            return;
        }
        showLoading(true, R.string.regist_ing);

        final String encryptedPassword = Md5.md5Hex(passwordInput.getText().toString());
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
                    ApiResponse response = UserParser.parseUserInfo(json, true);
                    UserInfo2 userInfo = (UserInfo2) response.data;
                    if (response.code == 0 && userInfo != null) {
                        userInfo.password = encryptedPassword;
                        userInfo.username = ((RegistActivity) getActivity()).phoneNumber;
                        userInfo.loginTypeCode = 0;
                        LoginManager.LoginResult loginResult = new LoginManager.LoginResult();
                        loginResult.context = getActivity();
                        loginResult.user = userInfo;
                        LoginManager.getInstance().onLoginSuccess(0, loginResult);
                        getActivity().finish();
                    }
                    else {
                        showErrorRes(response.message, R.string.regist_error);
                    }
                }
                else {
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
        }, FirebaseInstanceId.getInstance().getToken(), ((RegistActivity) getActivity()).phoneNumber,
                ((RegistActivity) getActivity()).verifyCode, encryptedPassword, "", "", "");
    }

    private void showErrorRes(String msgError, int stringRes) {
        showError(msgError, getActivity().getString(stringRes));
    }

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
}
