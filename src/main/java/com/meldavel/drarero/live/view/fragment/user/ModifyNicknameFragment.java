/*
 * Runs the screen where the user changes their nickname. On resume it fetches the rename cost once
 * through costCallback, which drives the EmptyLoadingView and shows either the cost or a free
 * notice. Typing is debounced through a WeakHandler: one second after the last edit, the trimmed
 * text goes to a server check that may show a popup with a suggested name. Tapping the suggestion
 * fills it in without starting a new check. Saving submits the name, after a confirmation dialog
 * when the cost is positive. On success it updates the logged-in user and prefs, returns the name
 * as the activity result and posts a bus event.
 */
package com.meldavel.drarero.live.view.fragment.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class ModifyNicknameFragment extends BaseFragment {
    public EmptyLoadingView emptyLoadingView;
    public String orgNickname;
    private ProgressDialog progressDialog2 = null;
    private TextView notifyText, errorNicknameText, lengthNotifyText;
    private EditText nicknameEdit;
    /**
     * Stays 0 until a cost response sets it; a value above 0 makes saving ask for confirmation
     * first.
     */
    private int nicknameCost = 0;
    /**
     * Set by setNickname so that the afterTextChanged caused by its own setText does not schedule
     * a check; afterTextChanged clears it again.
     */
    private boolean ignoreNextChange = false;
    private RelativeLayout popupLayout, contentLayout;
    private ScaleAnimation shakeAnimation;
    /**
     * Message code for the debounced check, which afterTextChanged cancels and reschedules.
     */
    private final int checkMessageWhat = 1;
    /**
     * Debounce delay in milliseconds.
     */
    private final int debounceDelay = 1000;
    /**
     * resultHide and resultShow are compared with the extra field of the check response.
     */
    private final String resultHide = "0";
    private final String resultShow = "1";
    /**
     * Guards requestNicknameCost so the cost is fetched only once until initViews resets it.
     */
    protected boolean costRequested = false;
    private WeakHandler handler;
    /**
     * Shared by requestNicknameCost and onRetryClick, so a retry goes through the same start,
     * success and error handlers.
     */
    protected ResultCallback costCallback;

    public static ModifyNicknameFragment newInstance(String orgNickname) {
        ModifyNicknameFragment fragment = new ModifyNicknameFragment();
        Bundle args = new Bundle();
        args.putString("mOrgNickname", orgNickname);
        fragment.setArguments(args);
        return fragment;
    }

    public ModifyNicknameFragment() {
        // The handler and callback are built in the constructor, so they exist before any view or
        // lifecycle callback can use them. The handler only acts on checkMessageWhat.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == checkMessageWhat) {
                    checkNickname((String) msg.obj);
                }
                return false;
            }
        });

        costCallback = new ResultCallback() {
            @Override
            public void onStart() {
                // Each cost callback returns early when isContextGone reports true, so no views
                // are touched once the context is gone.
                if (isContextGone()) {
                    return;
                }
                onCostLoadStart();
            }

            @Override
            public void onSuccess(String tag, JSONObject data) {
                if (isContextGone()) {
                    return;
                }
                onCostResponse(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isContextGone()) {
                    return;
                }
                onCostError(errorCode, message);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later code casts context to Activity to set the result and finish.
        context = getActivity();
        orgNickname = getArguments().getString("mOrgNickname");
        LogUtils.debug(className, "mOrgNickname = " + orgNickname);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_modifynickname, null);
        initViews(view);
        return view;
    }

    public void initViews(final View view) {
        // Resetting the guard means a recreated view fetches the cost again on the next onResume.
        costRequested = false;
        popupLayout = (RelativeLayout) view.findViewById(R.id.rl_popup);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.emptyview);
        lengthNotifyText = (TextView) view.findViewById(R.id.tv_notify_length);

        emptyLoadingView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        });
        errorNicknameText = (TextView) view.findViewById(R.id.tv_error_nickname_text);
        // Tapping the suggested name copies it into the edit box through setNickname.
        errorNicknameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView tempView = (TextView) v;
                setNickname(tempView.getText());
            }
        });

        TextView popupView = (TextView) view.findViewById(R.id.tv_save);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a suggestion popup is showing, saving is blocked and the popup shakes
                // instead.
                if (popupLayout.getVisibility() == View.VISIBLE) {
                    playShakeAnimation();
                    return;
                }
                final String nickStr = nicknameEdit.getText().toString().trim();
                // An unchanged name closes the screen with RESULT_CANCELED and sends no request.
                if (!StringUtils.isEmpty(nickStr) && !StringUtils.isEmpty(orgNickname) && orgNickname.equals(nickStr)) {
                    ((Activity) context).setResult(Activity.RESULT_CANCELED);
                    ((Activity) context).finish();
                } else {
                    // A name that is empty after trimming only shows the minimum-size toast.
                    if (nicknameEdit.getText().toString().trim().length() <= 0) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.nickname_min_size),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (ScreenUtils.isNetworkAvailable()) {
                            if (nicknameCost > 0) {
                                // The dialog text is the cost formatted into str_modify_warning.
                                // Confirming submits nickStr, the trimmed text captured before the
                                // dialog opened.
                                SweetAlertDialog sad = new SweetAlertDialog(context)
                                        .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sad) {
                                                sad.dismiss();
                                            }
                                        }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sad) {
                                                sad.dismissWithAnimation();
                                                submitNickname(nickStr);
                                            }
                                        }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok))
                                        .setContentText(String.format(context.getString(R.string.str_modify_warning), nicknameCost));
                                // Dialog width is the screen width minus twice alert_margin_h; for
                                // example, 1080 px with a 48 px margin gives 984 px.
                                sad.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), ViewGroup.LayoutParams.WRAP_CONTENT);
                                sad.show();

                            } else {
                                submitNickname(nickStr);
                            }
                        } else {
                            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        notifyText = (TextView) view.findViewById(R.id.tv_notify);

        nicknameEdit = (EditText) view.findViewById(R.id.et_nickname);
        // The edit box is prefilled before the TextWatcher is added, so the original name does not
        // trigger a check.
        if (!StringUtils.isEmpty(orgNickname)) {
            nicknameEdit.setText(orgNickname);
            nicknameEdit.setSelection(orgNickname.length());
        }
        // The counter shows the trimmed length, both here and after every edit.
        lengthNotifyText.setText(String.format(context.getString(R.string.edit_notify_length), nicknameEdit.getText().toString().trim().length()));
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pending checks are cancelled on each edit, so only text left unchanged for 1000
                // ms is checked. Typing "a" at 0 ms and "ab" at 400 ms gives one check of "ab" at
                // 1400 ms.
                handler.removeMessages(checkMessageWhat);
                if (s.toString().trim().length() > 0) {
                    if (!ignoreNextChange) {
                        Message message = new Message();
                        message.what = checkMessageWhat;
                        message.obj = s.toString().trim();
                        handler.sendMessageDelayed(message, debounceDelay);
                    } else {
                        // Skips one check for text set by setNickname and clears the flag.
                        ignoreNextChange = false;
                    }
                } else {
                    // Clearing the field hides the popup without a server check.
                    hideNicknameError();
                }

                lengthNotifyText.setText(String.format(context.getString(R.string.edit_notify_length), s.toString().trim().length()));
            }

        });
        nicknameEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking the field hides the suggestion popup.
                hideNicknameError();
            }
        });
        LogUtils.debug(className, "init() ----->");
    }

    private void checkNickname(String nickname) {
        if (nickname.length() > 0) {
            // The nickname arrives already trimmed from the debounce message.
            HttpManager.getInstance().checkNickname(new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String tag, JSONObject data) {
                    if (isContextGone()) {
                        return;
                    }
                    // A null response body changes nothing.
                    if (data != null) {
                        ApiResponse response = UserParser.parseCheckNickName(data);
                        // Code 0 with extra "0" hides the popup. Extra "1" shows the first
                        // suggested name from the data list; an empty list leaves the popup as it
                        // was, and other extras are ignored.
                        if (response.code == 0) {
                            String result = (String) response.extra;
                            if (result.equals(resultHide)) {
                                hideNicknameError();
                            } else if (result.equals(resultShow)) {
                                ArrayList<String> nicknames = (ArrayList<String>) response.data;
                                if (nicknames != null && nicknames.size() > 0) {
                                    showNicknameError(nicknames.get(0));
                                }
                            }
                        } else {
                            // A non-zero code goes to this callback's own onFailure, which toasts
                            // the server message.
                            onFailure(response.code, response.message);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (isContextGone()) {
                        return;
                    }
                    ToastUtils.showShort(context, message);
                }
            }, nickname);
        }
    }

    private void submitNickname(final String nick) {
        HttpManager.getInstance().updateNickname(new ResultCallback() {
            @Override
            public void onStart() {
                if (isContextGone()) {
                    return;
                }
                // One progress dialog is created lazily and reused for later submissions.
                if (progressDialog2 == null) {
                    progressDialog2 = new ProgressDialog(context);
                    progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog2.setMessage(context.getText(R.string.update_userinfo_ing));
                    progressDialog2.setCancelable(true);
                }
                if (!progressDialog2.isShowing()) {
                    progressDialog2.show();
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject data) {
                if (isContextGone()) {
                    return;
                }
                // The spinner is dismissed before the response is parsed, whatever the outcome.
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                }
                ApiResponse res = UserParser.parseUserInfo(data);
                int errorCode = res.code;
                String errorMessage = res.message;
                // On code 0 with a user, the in-memory login user (when present) and prefs get the
                // new name. The name goes back as the "user_name" extra with RESULT_OK, the
                // activity finishes, and BusEvent type 3 carries the name.
                if (errorCode == 0) {
                    UserInfo2 user = (UserInfo2) res.data;
                    if (user != null) {
                        if (LoginManager.getInstance().getUser() != null) {
                            LoginManager.getInstance().getUser().nickname = user.nickname;
                        }
                        PrefsManager.getInstance().setNickName(user.nickname, null);
                        Intent intent = new Intent();
                        intent.putExtra("user_name", user.nickname);//操作成功，回传昵称
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                        EventBus.post(new BusEvent(3, user.nickname));//发送消息
                    } else {
                        // Code 0 with no user, or a non-zero code, shows the server message or the
                        // generic update-failed text.
                        if (StringUtils.isEmpty(errorMessage)) {
                            errorMessage = context.getString(R.string.update_userinfo_failed);
                        }
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (StringUtils.isEmpty(errorMessage)) {
                        errorMessage = context.getString(R.string.update_userinfo_failed);
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isContextGone()) {
                    return;
                }
                if (progressDialog2 != null) {
                    if (progressDialog2.isShowing()) {
                        progressDialog2.dismiss();
                    }
                }
                // An empty failure message falls back to the generic update-failed text.
                if (StringUtils.isEmpty(message)) {
                    message = context.getString(R.string.update_userinfo_failed);
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }, nick);
    }

    private void requestNicknameCost() {
        if (costRequested) {
            return;
        }
        // The flag is set before the network check, so a failed first attempt is retried only
        // through onRetryClick, which ignores the flag.
        costRequested = true;
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().getCost(costCallback);
        } else {
            // With no network, state 3 is passed straight to EmptyLoadingView through
            // showViewState.
            showViewState(3);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume calls this, but the costRequested guard limits it to one request per view.
        requestNicknameCost();
    }

    @Override
    public void onCleanup() {
        // Drops the dialog and view references. The null checks on contentLayout and notifyText in
        // the cost handlers cover responses that arrive afterwards.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
        progressDialog2 = null;
        notifyText = null;
        nicknameEdit = null;
        contentLayout = null;
    }

    protected void onCostLoadStart() {
        // The editing content stays hidden while loading and is shown again only on a code-0 cost
        // response.
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        showViewState(1);
    }

    /**
     * A missing message becomes the network-busy text. The loader is hidden, then showRequestError
     * reports the error.
     */
    protected void onCostError(int errorCode, String message) {
        if (StringUtils.isEmpty(message)) {
            message = context.getString(R.string.s_network_busy);
        }
        showViewState(2);
        showRequestError(true, errorCode, message);
    }

    protected void onCostResponse(JSONObject data) {
        // The loader is hidden before the body is examined, whatever the outcome.
        showViewState(2);
        if (data != null) {
            // A missing "code" reads as -1, so it is treated as an error.
            int code = data.optInt("code", -1);
            String message = data.optString("message", null);
            LogUtils.debug(className, "getcost response=" + data);
            if (code == 0) {
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                // Without a "data" object the content is shown, but nicknameCost keeps its
                // previous value.
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    // A missing nicknameCost reads as 0, which counts as free.
                    nicknameCost = obj.optInt("nicknameCost");
                    if (nicknameCost > 0) {
                        if (notifyText != null) {
                            notifyText.setVisibility(View.VISIBLE);
                            notifyText.setText(String.format(context.getString(R.string.str_modify_warning), nicknameCost));
                        }
                    } else {
                        if (notifyText != null) {
                            notifyText.setVisibility(View.VISIBLE);
                            notifyText.setText(context.getString(R.string.str_modify_free));
                        }
                    }
                }
            } else {
                // A non-zero server code is reported as -1 together with the server's message.
                onCostError(-1, message);
            }
        } else {
            onCostError(-1, null);
        }
    }

    @Override
    public void showViewState(int type) {
        // Type 1 means loading and type 2 hidden. Types 3 to 6 are passed through unchanged as
        // EmptyLoadingView states, and any other value does nothing.
        switch (type) {
            case 1:
                emptyLoadingView.setState(EmptyLoadingView.STATE_LOADING);
                break;
            case 2:
                emptyLoadingView.setState(EmptyLoadingView.STATE_HIDDEN);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                emptyLoadingView.setState(type);
                break;
            default:
                break;
        }
    }

    public void onRetryClick() {
        // Unlike requestNicknameCost, this asks again each time and is not limited by
        // costRequested.
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().getCost(costCallback);
        } else {
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void showNicknameError(String nickname) {
        popupLayout.setVisibility(View.VISIBLE);
        errorNicknameText.setText(nickname);
    }

    private void hideNicknameError() {
        if (popupLayout != null) {
            // INVISIBLE keeps the popup's layout space; the null check lets this run after the
            // view is gone.
            popupLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setNickname(CharSequence nickname) {
        // Names longer than 20 characters clear the field instead of being inserted; for example,
        // a 25-character suggestion leaves it empty. Both branches set ignoreNextChange before
        // setText. afterTextChanged clears the flag only when the new text is non-empty.
        if (nickname.toString().length() > 20) {
            ignoreNextChange = true;
            nicknameEdit.setText("");
            popupLayout.setVisibility(View.INVISIBLE);
        } else {
            ignoreNextChange = true;
            nicknameEdit.setText(nickname.toString());
            nicknameEdit.setSelection(nickname.toString().length());
            popupLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void playShakeAnimation() {
        if (shakeAnimation == null) {
            // Scales from 1.05 to 1.0 around the popup's bottom centre, for 80 ms repeated once
            // (about 160 ms in total). It is built once and reused.
            shakeAnimation = new ScaleAnimation(1.05f, 1.0f, 1.05f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            shakeAnimation.setDuration(80);
            shakeAnimation.setRepeatCount(1);
        }
        popupLayout.clearAnimation();
        popupLayout.setAnimation(shakeAnimation);
        shakeAnimation.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes any pending debounced check and drops the handler when the fragment is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
