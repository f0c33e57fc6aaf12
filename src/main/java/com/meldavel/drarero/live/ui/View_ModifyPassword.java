/*
 * Lets a signed-in user change their password using three fields: current, new and confirm. Focus
 * listeners on the later fields and the submit click check the earlier fields first, flagging only
 * the first problem with a toast and a shake through showInputHint. A valid submit passes both the
 * current and new passwords through Md5.md5Hex and sends them with HttpManager.updatePassword. The
 * callback drives one lazily built progress dialog and, on a zero code, closes the activity and
 * stores the new digest in PrefsManager. releaseResources drops the view references and dismisses
 * the dialog.
 */
package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.PrefsManager;

import org.json.JSONObject;

import tv.miroro.zues.Md5;

public class View_ModifyPassword extends View_Base {

    private TextView submitButton; //提交按钮

    private EditText currentPwdEdit; //原密码编辑框

    private EditText newPwdEdit; //新密码编辑框

    private EditText confirmPwdEdit; //确认密码编辑框

    private View contentView = null;

    /**
     * Built on the first showProgress call and reused for every later request; it is set back to
     * null only in releaseResources.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root params are not resolved against a
        // container.
        contentView = inflater.inflate(R.layout.view_modifypassword, null);

        initViews(contentView);

        return contentView;
    }

    //初始化UI
    private void initViews(View view) {
        currentPwdEdit = (EditText) view.findViewById(R.id.et_currentPwd);
        newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
        confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);
        submitButton = (TextView) view.findViewById(R.id.tv_resetPwd);

        // Entering the new-password field checks only the current password. Empty is flagged
        // before too short, and both checks use trimmed text, so a field of spaces counts as
        // empty.
        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (currentPwdEdit.getText().toString().trim().equals("")) {
                        showInputHint(R.string.Current_Password, currentPwdEdit);
                    } else if (currentPwdEdit.getText().toString().trim().length() < 6) {
                        showInputHint(R.string.length6, currentPwdEdit);
                    }
                }
            }
        });
        // Checks run in field order and stop at the first failure, so the user sees one hint at a
        // time: current empty, new empty, current under 6, new under 6.
        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (currentPwdEdit.getText().toString().trim().equals("")) {
                        showInputHint(R.string.Current_Password, currentPwdEdit);
                    } else if (newPwdEdit.getText().toString().trim().equals("")) {
                        showInputHint(R.string.New_Password, newPwdEdit);
                    } else if (currentPwdEdit.getText().toString().trim().length() < 6) {
                        showInputHint(R.string.length6, currentPwdEdit);
                    } else if (newPwdEdit.getText().toString().trim().length() < 6) {
                        showInputHint(R.string.length6, newPwdEdit);
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentPwdEdit.getText().toString().trim().equals("")) {
                    showInputHint(R.string.Current_Password, currentPwdEdit);
                } else if (newPwdEdit.getText().toString().trim().equals("")) {
                    showInputHint(R.string.New_Password, newPwdEdit);
                } else if (confirmPwdEdit.getText().toString().equals("")) {
                    showInputHint(R.string.Confirm_Password, confirmPwdEdit);
                } else if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
                    // A mismatch shakes both fields with the same animation, since either one may
                    // hold the wrong text.
                    Toast.makeText(getActivity(), R.string.Atypism_Password, Toast
                            .LENGTH_SHORT).show();
                    Animation shakeAnim = AnimationUtils.loadAnimation
                            (getActivity(), R.anim.et_translate);
                    newPwdEdit.startAnimation(shakeAnim);
                    confirmPwdEdit.startAnimation(shakeAnim);

                } else {
                    //更改密码
                    String currentPwd = currentPwdEdit.getText().toString();
                    final String newPwd = newPwdEdit.getText().toString();

                    // Kept in a final local because the callback stores this same digest after
                    // success; the current password is hashed inline only for the request.
                    final String newPwdMd5 = Md5.md5Hex(newPwd);
                    HttpManager.getInstance().updatePassword(Md5.md5Hex(currentPwd), newPwdMd5,new ResultCallback() {
                        @Override
                        public void onStart() {
                            // The spinner appears before the request goes out, and every outcome
                            // below hides it first.
                            showProgress();
                        }

                        @Override
                        public void onSuccess(String response, JSONObject result) {
                            hideProgress();
                            // A code of 0 in the JSON body means the change was accepted. Any
                            // other code is treated as a rejection even though the call itself
                            // returned.
                            if (result.optInt("code") == 0) {
                                //成功
                                Activity activity = getActivity();
                                // getActivity is null once the fragment is detached, so the finish
                                // and toast are skipped then; the toast uses the saved activity
                                // reference.
                                if (activity != null) {
                                    activity.finish();
                                    Toast.makeText(activity, R.string.change_tags_success, Toast.LENGTH_SHORT).show();
                                }

                                //更新PrefsManager中密码
                                PrefsManager.getInstance().setPassword(newPwdMd5,null);

                            } else if (getActivity() != null) {
                                //失败: 服务器的提示, 没有时提示原密码错误
                                String message = result.optString("message");
                                // optString gives an empty string when the key is absent, so a
                                // reply without a message falls back to the old-password error
                                // text.
                                if (message.length() > 0) {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.OldPwdError, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            //失败
                            hideProgress();
                            // Transport failures get one generic network toast, whatever errorNo
                            // and strMsg hold.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.netWorkError, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    //弹出输入提示
    private void showInputHint(int resString, EditText editText) {
        // Shared by the focus and submit checks: a short toast naming the problem plus a shake on
        // the field to fix.
        Toast.makeText(getActivity(), resString, Toast.LENGTH_SHORT).show();
        Animation shakeAnim = AnimationUtils.loadAnimation
                (getActivity(), R.anim.et_translate);
        editText.startAnimation(shakeAnim);
    }

    //显示进度条
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getActivity().getText(R.string.update_userinfo_ing));
            progressDialog.setCancelable(true);
        }

        // Shown only when not already visible and when the host activity exists and is not
        // finishing, because a dialog cannot be shown on a finishing activity's window.
        if (!progressDialog.isShowing() && getActivity() != null && !getActivity()
                .isFinishing()) {
            progressDialog.show();
        }

    }

    //隐藏进度条
    private void hideProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * This screen has no list or paged data, so the base class's loading hooks are left empty.
     */
    @Override
    protected void reload() {

    }

    @Override
    protected void onRequestError(int type, String msg) {

    }

    @Override
    protected void onDataLoaded(JSONObject response) {

    }

    @Override
    public void releaseResources() {
        submitButton = null;
        currentPwdEdit = null;
        newPwdEdit = null;
        confirmPwdEdit = null;
        contentView = null;

        // Dismissed before being dropped so a spinner still on screen does not outlive the view.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onNetworkError() {

    }

    @Override
    protected void loadMore() {

    }

}
