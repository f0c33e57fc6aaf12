/*
 * Lets the user edit their nickname and warns first when the change has a cost. On the first
 * resume, loadUserInfo asks the server for that cost; onDataLoaded stores nicknameCost and shows
 * either the priced warning or the free notice. The save button skips unchanged names, rejects
 * blank ones and asks for confirmation when nicknameCost is above zero before submitNickname sends
 * the new name. A successful update writes the name into the logged-in user and prefs, returns it
 * to the caller with RESULT_OK and posts a bus event.
 */
package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.utils.PrefsManager;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class View_ModifyNickname extends View_Base {

    // 和 fragment 和 view 相关的成员变量
    private ProgressDialog progressDialog = null;
    /**
     * Hidden while the cost request is loading or has failed, and shown once onDataLoaded gets
     * code 0.
     */
    private RelativeLayout contentLayout;
    private TextView notifyText;
    private EditText nicknameInput;

    // 业务相关的成员变量
    public String originalNickname;
    /**
     * Price of a nickname change from the cost request; stays 0 until a response carries a
     * positive nicknameCost, and 0 skips the confirmation dialog.
     */
    private int nicknameCost = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // getArguments must be non-null here; the starting nickname is read from the
        // "mOrgNickname" key and is null when that key is absent.
        originalNickname = getArguments().getString("mOrgNickname");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_modifynickname, null);

        initEmptyView(rootView);

        return rootView;
    }

    @Override
    public void initEmptyView(View rootView) {
        super.initEmptyView(rootView);
        // Reset so the first onResume after the view is built may request the cost in
        // loadUserInfo.
        loading = false;
        this.rootView = rootView;

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        ((TextView) rootView.findViewById(R.id.tv_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input is captured as final so the dialog's confirm listener submits
                // exactly the text checked here.
                final String nickname = nicknameInput.getText().toString().trim();
                // An unchanged, non-empty name closes the screen with RESULT_CANCELED and sends no
                // request; because the input is trimmed first, "Bob " against "Bob" also counts as
                // unchanged.
                if (!StringUtils.isEmpty(nickname) && !StringUtils.isEmpty(originalNickname) && originalNickname.equals(nickname)) {
                    ((Activity) context).setResult(Activity.RESULT_CANCELED);
                    ((Activity) context).finish();
                    return;
                }
                // Blank or whitespace-only input stops here with a minimum-size hint.
                if (nicknameInput.getText().toString().trim().length() <= 0) {
                    Toast.makeText(context, context.getString(R.string.nickname_min_size), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ScreenUtils.isNetworkAvailable()) {
                    // A positive cost needs confirmation; the plural warning uses nicknameCost
                    // both to pick the quantity form and as the number shown.
                    if (nicknameCost > 0) {
                        SweetAlertDialog dialog = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The nickname is submitted only from the confirm button; cancel
                                // just dismisses the dialog.
                                sweetAlertDialog.dismissWithAnimation();
                                // execute submit task
                                submitNickname(nickname);
                            }
                        }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok)).setContentText(
                                (CharSequence) context.getResources().getQuantityString(R.plurals.str_modify_warning, nicknameCost, nicknameCost));

                        // The dialog is as wide as the screen less a horizontal margin on each
                        // side, e.g. 1080 - 2 * 48 = 984 pixels, and its height wraps the content.
                        dialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - (2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h)), WindowManager.LayoutParams.WRAP_CONTENT);
                        // Showing a dialog on a finishing activity fails, so the show is skipped
                        // in that case.
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        dialog.show();
                    } else {
                        submitNickname(nickname);
                    }
                } else {
                    Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        notifyText = (TextView) rootView.findViewById(R.id.tv_notify);
        nicknameInput = (EditText) rootView.findViewById(R.id.et_nickname);

        if (!StringUtils.isEmpty(originalNickname)) {
            nicknameInput.setText(originalNickname);
            nicknameInput.setSelection(originalNickname.length());
        }
    }

    private void submitNickname(final String nickname) {
        HttpManager.getInstance().updateNickname(
                new ResultCallback() {
                    @Override
                    public void onStart() {
                        if (isActivityInvalid()) {
                            return;
                        }

                        // The progress dialog is built once and reused for later submissions.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            progressDialog.setMessage(context.getText(R.string.update_userinfo_ing));
                            progressDialog.setCancelable(true);
                        }

                        if (!progressDialog.isShowing()) {
                            if (context == null || ((Activity) context).isFinishing()) {
                                return;
                            }
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(String raw, JSONObject jsonObj) {
                        if (isActivityInvalid()) {
                            return;
                        }

                        // The spinner is dismissed before either outcome is handled.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        ApiResponse apiResponse = UserParser.parseUserInfo(jsonObj);
                        int errCode = apiResponse.code;
                        String errMessage = apiResponse.message;
                        // Code 0 with user data commits the change; code 0 without data and any
                        // non-zero code both show the server message, or a generic failure text
                        // when that message is empty.
                        if (errCode == 0) {
                            UserInfo2 user = (UserInfo2) apiResponse.data;
                            if (user != null) {
                                // save to prefs
                                if (LoginManager.getInstance().getUser() != null) {
                                    LoginManager.getInstance().getUser().nickname = user.nickname;
                                }
                                PrefsManager.getInstance().setNickName(user.nickname, null);

                                // notify update
                                Intent data = new Intent();
                                // The new name goes back to the caller under the "user_name"
                                // extra.
                                data.putExtra("user_name", user.nickname);
                                ((Activity) context).setResult(Activity.RESULT_OK, data);//resultCode为固定常量
                                ((Activity) context).finish();

                                // Event type 3 carries the new nickname to bus subscribers after
                                // the activity is told to finish.
                                EventBus.post(new BusEvent(3, user.nickname));
                            } else {
                                if (StringUtils.isEmpty(errMessage)) {
                                    errMessage = context.getString(R.string.update_userinfo_failed);
                                }
                                Toast.makeText(context, errMessage, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (StringUtils.isEmpty(errMessage)) {
                                errMessage = context.getString(R.string.update_userinfo_failed);
                            }
                            Toast.makeText(context, errMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int errStatus, String errMsg) {
                        if (isActivityInvalid()) {
                            return;
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (StringUtils.isEmpty(errMsg)) {
                            errMsg = context.getString(R.string.update_userinfo_failed);
                        }
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                },
                nickname
        );
    }

    private void loadUserInfo() {
        // Runs the cost request once per view build; initEmptyView resets the flag, and later
        // resumes return here.
        if (loading) {
            return;
        }

        loading = true;
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().getCost(dataCallback);
        } else {
            showEmpty(context.getString(R.string.s_no_available_network));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        this.loadUserInfo();
    }

    @Override
    public void releaseResources() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        notifyText = null;
        nicknameInput = null;
        contentLayout = null;
    }

    // ********************************************* Override
    @Override
    protected void loadMore() {
        // no load more
    }

    @Override
    protected void onNetworkError() {
        // The null checks let this run before the views are bound or after releaseResources has
        // nulled contentLayout.
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            showLoading();
        }
    }

    @Override
    protected void onRequestError(int reqId, String errMsg) {
        String errTips = "";
        if (StringUtils.isEmpty(errMsg)) {
            errTips = context.getString(R.string.s_network_busy);
        } else {
            errTips = errMsg;
        }

        showEmpty(errTips);
    }

    @Override
    protected void onDataLoaded(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Reads the response fields directly: a missing code counts as -1 and a missing
            // message as null.
            int code = jsonObject.optInt("code", -1);
            String errMsg = jsonObject.optString("message", null);
            if (code == 0) {
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }

                JSONObject apiData = jsonObject.optJSONObject("data");
                if (apiData != null) {
                    // optInt yields 0 when nicknameCost is absent, which selects the free notice;
                    // a missing data object leaves both the cost and the notice unchanged.
                    nicknameCost = apiData.optInt("nicknameCost");
                    if (nicknameCost > 0) {
                        if (notifyText != null) {
                            notifyText.setVisibility(View.VISIBLE);
                            notifyText.setText(context.getResources().getQuantityString(R.plurals.str_modify_warning, nicknameCost, nicknameCost));
                        }
                    } else {
                        if (notifyText != null) {
                            notifyText.setVisibility(View.VISIBLE);
                            notifyText.setText(context.getString(R.string.str_modify_free));
                        }
                    }
                }
            } else {
                // Any non-zero code is reported as -1 together with the server message, which
                // onRequestError shows when it is non-empty.
                onRequestError(-1, errMsg);
            }
        } else {
            onRequestError(-1, null);
        }
    }

    @Override
    public void reload() {
        // Unlike loadUserInfo, this ignores the loading flag and requests the cost again whenever
        // the network is up; offline it only shows a toast.
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().getCost(dataCallback);
        } else {
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }
}
