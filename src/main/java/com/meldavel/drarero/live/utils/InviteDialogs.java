/*
 * Shows game invitation dialogs. showInviteInfoDialog asks the server for invite game details
 * about another user and fills an InviteGameInfo with the caller's icon, group and message. It
 * then opens the invite dialog when the response's isLive flag is true, and the start-live dialog
 * otherwise. Confirming the invite dialog calls sendInviteMessage, which posts the invite and, on
 * success, offers to open the stored group value as a link. Dialogs appear only when the context
 * is a BaseActivity, and server errors end up as toasts.
 */
package com.meldavel.drarero.live.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.InviteGameInfo;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.view.base.BaseActivity;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;
import tv.miroro.zues.widget.sweetalert.SweetCpGameAlertDialog;

public class InviteDialogs {

    /**
     * Needs a stored user id; without one, nothing is requested. The request carries the stored
     * user id and the target uid.
     */
    public static void showInviteInfoDialog(final Context context, final String uid, final String gameGroup, final String gameIcon, final String message) {
        if(TextUtils.isEmpty(PrefsManager.getInstance().getUserId())) {
            return;
        }
        HttpManager.getInstance().getInviteGameInfo(new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String data, JSONObject code) {
                try {
                    // Status and message come from the parsed JSON argument, not from the raw data
                    // string.
                    final int status = code.getInt("code");
                    final String errorMessage = code.optString("message", null);
                    if(status == 0 && code.has("data")) {
                        JSONObject data1 = code.getJSONObject("data");
                        // optBoolean gives false when isLive is missing, which selects the
                        // start-live dialog.
                        boolean isLive = data1.optBoolean("isLive");
                        final InviteGameInfo info = LiveApiParser.parseInviteGameInfo(data1);
                        // A missing icon falls back to a resource string.
                        if (TextUtils.isEmpty(gameIcon)) {
                            info.gameIcon = context.getString(R.string.csrec_invite_dialog_team_game);
                        } else {
                            info.gameIcon = gameIcon;
                        }
                        // gameGroup is kept in inviteTime. sendInviteMessage sends it with the
                        // invite and later opens it as a URI with ACTION_VIEW.
                        info.inviteTime = gameGroup;
                        info.inviteMessage = message;
                        if(isLive) {
                            showInviteDialog(context, info, uid);
                        } else {
                            showLiveStartDialog(context, info);
                        }
                    } else {
                       // A non-zero status or a missing data field goes through onFailure, so only
                       // a non-empty message produces a toast.
                       onFailure(status, errorMessage);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showShort(context, errorMsg);
                }
            }
        }, PrefsManager.getInstance().getUserId(), uid);
    }

    /**
     * Shown when the invite info response reports isLive as false.
     */
    public static void showLiveStartDialog(final Context context, InviteGameInfo info) {
        SweetCpGameAlertDialog dialog = new SweetCpGameAlertDialog()
                .setCancelListener(new SweetCpGameAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(SweetCpGameAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setConfirmListener(new SweetCpGameAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(SweetCpGameAlertDialog dialog) {
                        if(KasUtil.ensureLoggedIn(context, null)) {
                            // Below SDK 19, a not-supported toast is shown and the dialog stays
                            // open. Otherwise the dialog closes and the online live settings open.
                            // Nothing happens unless KasUtil.ensureLoggedIn passes.
                            if (Build.VERSION.SDK_INT < 19) {
                                ToastUtils.showShort(context, R.string.csrec_err_record_sys_not_support);
                            } else {
                                dialog.dismiss();
                                ActivityNavigator.openOnlineLiveSettings(context);
                            }
                        }
                    }
                })
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmText(context.getString(R.string.csrec_invite_dialog_live_start))
                .setInviteInfo(info.gameId, info.gameName, info.gameIcon)
                .setContent(context.getString(R.string.csrec_invite_dialog_live_content));
        // Showing needs a FragmentManager, so for any other context the dialog is built but never
        // displayed. Both dialogs use the tag 111.
        if (context instanceof BaseActivity) {
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "111");
        }
    }

    /**
     * Confirming leaves this dialog open; sendInviteMessage dismisses it only after a successful
     * send.
     */
    public static void showInviteDialog(final Context context, final InviteGameInfo info, final String uid) {
        SweetCpGameAlertDialog dialog = new SweetCpGameAlertDialog()
                .setCancelListener(new SweetCpGameAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(SweetCpGameAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setConfirmListener(new SweetCpGameAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(final SweetCpGameAlertDialog dialog) {
                        sendInviteMessage(context, dialog, uid, info);
                    }
                })
                .setCancelText(context.getString(R.string.csrec_cancel))
                .setConfirmText(context.getString(R.string.csrec_invite_dialog_send_msg))
                .setInviteInfo(info.gameId, info.gameName, info.gameIcon)
                .setContent(context.getString(R.string.csrec_invite_dialog_invite_content));
        if (context instanceof BaseActivity) {
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "111");
        }
    }

    /**
     * Does nothing unless KasUtil.ensureLoggedIn passes. The invite carries the current user's cp
     * id (empty when the user has no cpInfo), the target uid, the icon, group and message, and the
     * user id.
     */
    public static void sendInviteMessage(final Context context, final SweetCpGameAlertDialog dialog,
                                         final String uid, final InviteGameInfo inviteGameInfo) {
        if (KasUtil.ensureLoggedIn(context, null)) {
            String cpId = LoginManager.getInstance().getUser().cpInfo != null ? LoginManager.getInstance().getUser().cpInfo.cpId : "";
            HttpManager.getInstance().sendLiveInvite(new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String data, JSONObject code) {
                    // The result code picks the branch: 0 means success, 401 a login timeout, 403
                    // a short toast, and anything else a long toast through onFailure.
                    ApiResponse response = LiveApiParser.parseApiResult(code);
                    String errMsg = response.message;
                    if (response.code == 0) {
                        //成功
                        dialog.dismiss();

                        // The follow-up dialog offers two choices: return to the game, which opens
                        // inviteTime as a URI with ACTION_VIEW, or stay in the app.
                        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, 9)
                                .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        //返回游戏
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inviteGameInfo.inviteTime));
                                        context.startActivity(intent);

                                    }
                                }).setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setConfirmText(context.getString(R.string.csrec_invite_dialog_back_game))
                                .setCancelText(context.getString(R.string.csrec_invite_dialog_stay_app))
                                .setContentText(context.getString(R.string.csrec_invite_dialog_content));
                        //设置为固定值
                        sweetAlertDialog.getWindow().setLayout(tv.miroro.zues.utils.ScreenUtils.dpToPx(context, 300.0F),
                                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
                        // Showing is skipped for a context that is not a BaseActivity and for an
                        // activity that is already finishing.
                        if (context instanceof BaseActivity && !((BaseActivity)context).isFinishing()) {
                            sweetAlertDialog.show();
                        }
                    } else if (response.code == 401) {
                        KasUtil.handleLoginTimeout(context, errMsg);
                    } else if (response.code == 403) {
                        // A 403 with no message falls back to the blacklist string.
                        if (StringUtils.isEmpty(errMsg)) {
                            errMsg = context.getString(R.string.str_blacklist);
                        }
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        onFailure(response.code, errMsg);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showLong(context, errorMsg);
                    }
                }
            }, cpId, uid, inviteGameInfo.gameIcon, inviteGameInfo.inviteTime, inviteGameInfo.inviteMessage, LoginManager.getInstance().getUser().userId);
        }
    }
}
