/*
 * Drives one phone-number verification screen that serves four modes chosen by the "type"
 * argument: verify, register, activate, and third-party verify. The user types a number, confirms
 * a dialog to have a code sent, waits out a 60-second resend countdown, then submits the code.
 * Both requests go through HttpManager with a requestType picked in createView. On success,
 * onVerifyPassed either hands the number and code to the host activity's next step or finishes the
 * host. Errors replace the title bar with a red-style banner via showError, and any later edit in
 * a watched field swaps the title back.
 */
package com.meldavel.drarero.live.view.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.ui.Activity_Country;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.login.RegistActivity;
import com.meldavel.drarero.live.view.activity.login.SnsVertifyActivity;
import com.meldavel.drarero.live.view.activity.login.UserLoginActivity;
import com.meldavel.drarero.live.view.activity.login.UserPhoneLoginActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * 手机号验证码校验
 */
public class VerifyPhoneNumFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Mode values matched against the "type" argument; they line up with the 0..3 meanings listed
     * on the type field.
     */
    private static int TYPE_VERIFY = 0, TYPE_REGIST = 1, TYPE_ACTIVE = 2, TYPE_SNS_VERIFY = 3;
    private EditText etCode, etPhone;
    private TextView tvGetCode, tvCountryName, tvTitleName;
    private TextView tvNext;
    private ImageView ivClearPhone;
    /**
     * 0是验证，1是注册，2是激活，3是第三方验证
     */
    private int type;
    /**
     * True while the resend countdown runs; the phone watcher checks it so typing does not
     * re-enable or restyle the get-code button mid-count.
     */
    public boolean isCounting = false;

    private View viewTitle;
    private RelativeLayout rlTitleTop;
    private RelativeLayout rlBackIcon;
    private TextView tvTitleTopText;
    private TextView tvPhoneNumber;

    /**
     * Host activity cast in createView for the verify and register modes; the activate mode leaves
     * it unassigned.
     */
    Activity activity;
    /**
     * Sent to both sendSmsCode and verifyCode; createView sets it to 5 for either verify mode, 1
     * for register and 7 for activate, and 1 is kept when the type matches none of these.
     */
    private int requestType = 1;

    /**
     * Resend countdown: 60 seconds with one-second ticks, started only from the send-confirmation
     * dialog. Callers that want to end it early call onFinish() first to restore the button and
     * clear isCounting, then cancel() so no further tick disables it again.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
            if (tvGetCode != null) {
                // Integer division drops the fraction, so 58600 ms left shows as "58s".
                tvGetCode.setText((millisUntilFinished / 1000) + "s");
                tvGetCode.setBackgroundResource(R.drawable.bg_getcode_normal);
                tvGetCode.setTextColor(getResources().getColor(R.color.kas_blue_send_n));
                tvGetCode.setGravity(Gravity.CENTER);
                tvGetCode.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            isCounting = false;
            if (tvGetCode != null) {
                tvGetCode.setEnabled(true);
                tvGetCode.setBackgroundResource(R.drawable.bg_item_regist_send_btn);
                tvGetCode.setTextColor(getResources().getColorStateList(R.color.color_btn_send_msg));
                tvGetCode.setGravity(Gravity.CENTER);
                tvGetCode.setText(R.string.text_get_veritfy_again);
            }
        }
    };
    private RelativeLayout rlHasAccount;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The mode must be in the arguments; each branch picks the host cast, the requestType and
        // whether the skip header is shown.
        View view = inflater.inflate(R.layout.fragment_verify_phone_num_oversea, null);
        type = getArguments().getInt("type");
        if (type == TYPE_VERIFY || type == TYPE_SNS_VERIFY) {
            //验证
            SnsVertifyActivity snsVerifyActivity = (SnsVertifyActivity) getActivity();
            activity = snsVerifyActivity;
            requestType = 5;
            view.findViewById(R.id.rl_head_jump).setVisibility(View.GONE);
            //设置状态栏颜色
            StatusBarUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.orage_verify));
        } else if (type == TYPE_REGIST) {
            //注册
            RegistActivity registActivity = (RegistActivity) getActivity();
            activity = registActivity;
            requestType = 1;
            view.findViewById(R.id.rl_head_jump).setVisibility(View.GONE);
            ScreenUtils.hideStatusBar(getActivity());
        } else if (type == TYPE_ACTIVE) {
            //激活
            requestType = 7;
            // Only the activate mode shows the skip header, whose tv_jump button calls back into
            // RegistActivity.handleBack.
            view.findViewById(R.id.rl_head_jump).setVisibility(View.VISIBLE);
            ScreenUtils.hideStatusBar(getActivity());
        }
        initViews(view);
        return view;
    }

    /**
     * Looks up every view and attaches listeners. The watchers refer to rlTitleTop, tvGetCode and
     * tvNext, which are assigned further down, so they rely on no text change firing before this
     * method returns.
     */
    private void initViews(View view) {
        viewTitle = view.findViewById(R.id.title);
        tvTitleName = (TextView) view.findViewById(R.id.tittle_name);
        rlBackIcon = (RelativeLayout) view.findViewById(R.id.back_icon);
        rlBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handled only for register and activate; in the verify modes this click
                // does nothing.
                if (type == TYPE_REGIST || type == TYPE_ACTIVE) {
                    ((RegistActivity) getActivity()).handleBack();
                }
            }
        });
        view.findViewById(R.id.tv_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistActivity) getActivity()).handleBack();

            }
        });

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.user_layout);
        LinearLayout llSelect = (LinearLayout) view.findViewById(R.id.select_country_layout);
        llSelect.setOnClickListener(this);
        tvCountryName = (TextView) view.findViewById(R.id.tv_country_name);
        tvPhoneNumber = (TextView) view.findViewById(R.id.add_country_phone_number);
        tvPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the shown country code clears an error banner and brings the
                // normal title back.
                rlTitleTop.setVisibility(View.INVISIBLE);
                viewTitle.setVisibility(View.VISIBLE);
            }
        });
        ivClearPhone = (ImageView) view.findViewById(R.id.iv_clear_phonenub);
        ivClearPhone.setOnClickListener(this);
        Point point = ScreenUtils.getScreenSize(getActivity()); //获取屏幕宽高
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // Top margin is 3% of the screen height, truncated; on a 1920-pixel-tall screen that is 57
        // pixels.
        lp.setMargins(0, (int) (point.y * 0.03), 0, 0);
        linearLayout.setLayoutParams(lp);
        //用户名
        etPhone = (EditText) view.findViewById(R.id.user_name);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comparison is between two fixed strings, so the formatting call below it
                // never runs and the phone text stays unformatted.
                if ("".equals("sampleapp")) {
                    NumberFormatUtils.formatInput(s, start, before, etPhone);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                rlTitleTop.setVisibility(View.INVISIBLE);
                viewTitle.setVisibility(View.VISIBLE);
                // Whitespace-only input counts as empty: the clear icon hides and, unless
                // counting, the get-code button is disabled and greyed.
                if (s.toString().trim().length() > 0) {
                    ivClearPhone.setVisibility(View.VISIBLE);
                    if (!isCounting) {
                        tvGetCode.setTextColor(getResources().getColorStateList(R.color.color_btn_send_msg));
                        tvGetCode.setBackgroundResource(R.drawable.bg_item_regist_send_btn);
                        tvGetCode.setClickable(true);
                        tvGetCode.setEnabled(true);
                    }
                } else {
                    ivClearPhone.setVisibility(View.GONE);
                    if (!isCounting) {
                        tvGetCode.setClickable(false);
                        tvGetCode.setEnabled(false);
                        tvGetCode.setTextColor(getResources().getColor(R.color.kas_blue_send_n));
                        tvGetCode.setBackgroundResource(R.drawable.bg_getcode_normal);
                    }
                }
            }
        });
        //验证码
        etCode = (EditText) view.findViewById(R.id.input_code);
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits just like the next button; returning false
                // leaves the editor's default Done handling in place.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    submitVerifyCode();
                }
                return false;
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                rlTitleTop.setVisibility(View.INVISIBLE);
                viewTitle.setVisibility(View.VISIBLE);
                // The next button is enabled by any non-blank code; length and digits are not
                // checked here but by the server.
                if (s.toString().trim().length() > 0) {
                    tvNext.setBackgroundResource(R.drawable.login_select_regist_button_background_selector);
                    tvNext.setClickable(true);
                    tvNext.setEnabled(true);
                } else {
                    tvNext.setClickable(false);
                    tvNext.setEnabled(false);
                    tvNext.setBackgroundResource(R.drawable.btn_regist_corne_n);
                }
            }
        });
//      下一步
        tvNext = (TextView) view.findViewById(R.id.tv_next);
        // Starts disabled until a code is typed, since etCode's watcher is the only thing that
        // enables it.
        tvNext.setClickable(false);
        tvNext.setEnabled(false);
        // Register mode keeps the normal title visible; the verify and activate modes hide it.
        if (type == TYPE_REGIST) {
            tvNext.setText(getString(R.string.text_next));
            view.findViewById(R.id.title).setVisibility(View.VISIBLE);
        } else if (type == TYPE_VERIFY || type == TYPE_SNS_VERIFY) {
            tvNext.setText(R.string.text_veritfy);
            view.findViewById(R.id.title).setVisibility(View.GONE);
        } else if (type == TYPE_ACTIVE) {
            tvNext.setText(R.string.text_active);
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }
        tvNext.setOnClickListener(this);
//      获取验证码
        tvGetCode = (TextView) view.findViewById(R.id.tv_getcode);
        // Disabled until the phone watcher sees a non-blank number.
        tvGetCode.setClickable(false);
        tvGetCode.setEnabled(false);
        tvGetCode.setOnClickListener(this);

        rlTitleTop = (RelativeLayout) view.findViewById(R.id.title_top);
        tvTitleTopText = (TextView) view.findViewById(R.id.title_top_text);
        rlHasAccount = (RelativeLayout) view.findViewById(R.id.rl_has_account);
        rlHasAccount.setOnClickListener(this);
    }

    /**
     * Registers for bus events, paired with the unregister in onDestroy, and fills the country
     * name and code if PrefsManager holds non-empty values.
     */
    @Override
    protected void initViews() {
        //注册事件
        EventBus.register(this);
        if (!TextUtils.isEmpty(PrefsManager.getInstance().getCountryName()))
            tvCountryName.setText(PrefsManager.getInstance().getCountryName());
        if (!TextUtils.isEmpty(PrefsManager.getInstance().getCountryNumber()))
            tvPhoneNumber.setText(PrefsManager.getInstance().getCountryNumber());
    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown so onMessageEvent is not called on a destroyed fragment; the
        // timer is then cancelled and nulled, and the HTTP callbacks that touch it check for null.
        EventBus.unregister(this);
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_getcode) {
            // Spaces are removed before validation, so "123 456 78" is checked as "12345678".
            final String phone = etPhone.getText().toString().replaceAll(" ", "").trim();
            if (!isValidPhone(phone)) {
                showError(R.string.regist_top_wrong_phone);
                return;
            }

            if (!(ScreenUtils.isNetworkAvailable())) {
                showError(R.string.s_no_wifi);
                return;
            }

            // Asks the user to confirm the country code and number before anything is sent; only
            // the confirm button starts the countdown and the request.
            SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 8)
                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The timer starts before the request so the button is locked at once;
                            // the failure paths in requestVerifyCode reset it.
                            countDownTimer.start();
                            requestVerifyCode(phone);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText(getString(R.string.alert_dialog_cancel)).setConfirmText(getString(R.string.text_ok)).setTitleText(getString(R.string.regist_phone_title)).setContentText(getString(R.string.have_send_code_to_phone) + "\n" + tvPhoneNumber.getText().toString().trim() + " " + etPhone.getText().toString().trim());
            // The dialog is shown only while the host exists and is not finishing, so it is never
            // attached to a window that is going away.
            if (null != getActivity() && !getActivity().isFinishing())
                dialog.show();
        } else if (v.getId() == R.id.tv_next) {
            submitVerifyCode();
        } else if (v.getId() == R.id.iv_clear_phonenub) {
            etPhone.setText("");
        } else if (v.getId() == R.id.select_country_layout) {
            // Opens the country picker; the chosen values are read back from PrefsManager in
            // onResume.
            Intent intent = new Intent(getActivity(), Activity_Country.class);
            startActivity(intent);
            KasUtil.overridePageAnim(getActivity(), true);
        }else if (v.getId() == R.id.rl_has_account) {
            Intent intent = new Intent(getActivity(), UserPhoneLoginActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Asks the server to send an SMS code for the phone using requestType. A response with code 0
     * leaves the countdown running; any other code shows a dialog or an error and then resets the
     * button so the user can try again.
     */
    private void requestVerifyCode(final String phone) {
        HttpManager.getInstance().sendSmsCode(new ResultCallback() {
            @Override
            public void onStart() {
                // The check here leads to nothing either way, so onStart has no effect.
                if (isContextGone()) {
                    return;
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (isContextGone()) {
                    return;
                }

                // A null body is routed to onFailure with no message, which shows the generic
                // send-failed text.
                if (null != response) {
                    int code = response.optInt("code");
                    final String message = response.optString("message");
                    if (code != 0) {
                        // For 1105 the dialog offers to log in with this number, and cancelling it
                        // just resets the countdown.
                        if (code == 1105) {
                            SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 8)
                                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            countDownTimer.onFinish();
                                            countDownTimer.cancel();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            String action = getActivity().getIntent().getAction();
                                            // When the host was opened with the action "toRegist",
                                            // the number is returned to the caller as result 10007
                                            // instead of opening a new login screen.
                                            if (action != null && action.equals("toRegist")) {
                                                Intent intent = new Intent();
                                                intent.putExtra("phonenum", phone);
                                                getActivity().setResult(10007, intent);
                                                getActivity().finish();
                                            } else {
                                                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                                                intent.putExtra("phonenum", phone);
                                                startActivity(intent);
                                                getActivity().finish();
                                            }
                                        }
                                    })
                                    .setCancelText(getString(R.string.alert_dialog_cancel))
                                    .setConfirmText(getString(R.string.um_login))
                                    .setTitleText(getString(R.string.info_title))
                                    .setContentText(getString(R.string.this_phonenum_hava_regist_1) + "\n" + getString(R.string.this_phonenum_hava_regist_2));
                            if (null != getActivity() && !getActivity().isFinishing())
                                dialog.show();
                        } else if (code == 1107) {//请务加前置的“0”
                            // With an empty message this returns before the timer reset below, so
                            // the countdown keeps running.
                            if (TextUtils.isEmpty(message)) {
                                return;
                            }
                            SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 8)
                                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            String string = etPhone.getText().toString().trim();
                                            // Removes exactly one leading '0' and puts the cursor
                                            // at the end, so "0912345678" becomes "912345678" and
                                            // "00123" becomes "0123".
                                            if (!TextUtils.isEmpty(string) && string.charAt(0) == '0') {
                                                String stringforPhone = string.substring(1);
                                                etPhone.setText(stringforPhone);
                                                etPhone.setSelection(stringforPhone.length());
                                            }
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .setCancelText(getString(R.string.alert_dialog_cancel))
                                    .setConfirmText(getString(R.string.str_register_remove_tip))
                                    .setTitleText(getString(R.string.str_dialog_tip_title))
                                    .setContentText(getString(R.string.str_register_prefix_0));
                            if (null != getActivity() && !getActivity().isFinishing())
                                dialog.show();
                        } else {
                            showError(message);
                        }
                        // Runs for every non-zero code, after whichever dialog or error was chosen
                        // above, except the empty-message 1107 case.
                        if (countDownTimer != null) {
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        }
                    }
                } else {
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isContextGone()) {
                    return;
                }
                // Falls back to a fixed string when the failure carries no message, as in the
                // null-response path above.
                if (StringUtils.isEmpty(message)) {
                    showError(R.string.get_verify_code_failed);
                } else {
                    showError(message);
                }
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }
            }
        }, phone, requestType);
    }


    /**
     * Checks the phone (5 to 15 digits after removing spaces), a non-empty code and the network,
     * in that order, stopping at the first failure with a banner; then it hides the keyboard and
     * posts requestType, number and code.
     */
    private void submitVerifyCode() {
        if (!isValidPhone(etPhone.getText().toString().replaceAll(" ", "").trim())) {
            showError(R.string.um_username_info);
            return;
        }
        // The code is sent as typed, without trimming, while onVerifyPassed stores a trimmed copy.
        String vcode = etCode.getText().toString();
        if (StringUtils.isEmpty(vcode)) {
            showError(R.string.please_input_veritfy_code);
            return;
        }
        if (!(ScreenUtils.isNetworkAvailable())) {
            showError(R.string.s_no_wifi);
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity());
        final String phoneNumber = etPhone.getText().toString().replaceAll(" ", "").trim();

        HttpManager.getInstance().verifyCode(requestType, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (isContextGone()) {
                    return;
                }
                if (null != response) {
                    int code = response.optInt("code");
                    String message = response.optString("message");
                    // Only code 0 counts as success; onVerifyPassed runs before the timer reset,
                    // and any other code shows the server's message and leaves the countdown as it
                    // is.
                    if (code == 0) {
                        onVerifyPassed();
                        if (countDownTimer != null) {
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        }
                    } else {
                        showError(message);
                    }
                } else {
                    // A null body reuses onFailure with no message, so the generic verify-failed
                    // text is shown.
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isContextGone()) {
                    return;
                }
                if (StringUtils.isEmpty(message)) {
                    showError(R.string.verfit_code_failed);
                } else {
                    showError(message);
                }
            }
        }, phoneNumber, vcode);
    }

    /**
     * Reports the click, then acts by mode. Third-party verify and register write the cleaned
     * number and trimmed code into the host's fields before moving it to its next step, so those
     * fields are set first. Activate and plain verify show a toast and close the host.
     */
    private void onVerifyPassed() {
        EventReporter.reportClick("REGIST_NEXT_1");
        if (type == TYPE_SNS_VERIFY) {
            SnsVertifyActivity snsVerifyActivity = (SnsVertifyActivity) getActivity();
            snsVerifyActivity.phoneNumber = etPhone.getText().toString().replaceAll(" ", "").trim();
            snsVerifyActivity.verifyCode = etCode.getText().toString().trim();
            snsVerifyActivity.showCompleteInfoStep();
        } else if (type == TYPE_REGIST) {
            RegistActivity registActivity = (RegistActivity) getActivity();
            registActivity.phoneNumber = etPhone.getText().toString().replaceAll(" ", "").trim();
            registActivity.verifyCode = etCode.getText().toString().trim();
            registActivity.showSetPwdStep();
        } else if (type == TYPE_ACTIVE) {
            ToastUtils.showNoRepeat(getActivity(), getString(R.string.active_success));
            getActivity().finish();
        } else if (type == TYPE_VERIFY) {
            ToastUtils.showNoRepeat(getActivity(), getString(R.string.verfit_code_success));
            getActivity().finish();
        }
    }


    /**
     * Shows a no-network toast, or hides the keyboard when a connection exists.
     */
    private void checkNetwork() {
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showNoRepeat(context, R.string.s_no_wifi);
            return;
        } else {
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Whole-string match of 5 to 15 ASCII digits: "12345" passes, while "1234", "+123456" and a
     * 16-digit string fail. Callers strip spaces first.
     */
    private boolean isValidPhone(String phone) {
        Pattern pattern = Pattern.compile("[0-9]{5,15}");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Hides the title and shows the message in the top banner; the next edit in any watched field
     * hides the banner again.
     */
    private void showError(String message) {
        viewTitle.setVisibility(View.INVISIBLE);
        rlTitleTop.setVisibility(View.VISIBLE);
        tvTitleTopText.setText(message);
    }

    /**
     * Same as the string overload but takes a string resource id.
     */
    private void showError(int message) {
        viewTitle.setVisibility(View.INVISIBLE);
        rlTitleTop.setVisibility(View.VISIBLE);
        tvTitleTopText.setText(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty stored country code returns early, leaving both the code and the name as they
        // were; otherwise both are refreshed, including after the country picker closes.
        String string = PrefsManager.getInstance().getCountryNumber();
        if (TextUtils.isEmpty(string)) {
            return;
        }
        tvPhoneNumber.setText(PrefsManager.getInstance().getCountryNumber());
        tvCountryName.setText(PrefsManager.getInstance().getCountryName());
    }
    /**
     * Bus handler: an event of type 6 whose data is Boolean true closes the host activity; other
     * types or payloads are ignored.
     */
    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isContextGone()) {
            return;
        }
        if (event.type == 6) {
            if (event.data != null && event.data instanceof Boolean && (Boolean) event.data) {
                getActivity().finish();
            }
        }
    }
}
