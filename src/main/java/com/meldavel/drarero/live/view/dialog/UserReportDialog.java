/*
 * Shows a bottom sheet with four report reasons for the user whose id is passed through
 * newInstance. Tapping a reason closes the sheet and opens a confirmation alert, and confirming
 * sends a report request with that reason's code. A toast then shows the result. createContentView
 * must fill reportOptionViews before initViews binds their clicks.
 */
package com.meldavel.drarero.live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.view.base.BaseDialog;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class UserReportDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Filled in createContentView and read by bindOptionClicks, so it is null until the content
     * view exists.
     */
    private TextView[] reportOptionViews;
    private TextView titleView;
    private String userId;

    /**
     * The "uid" key must match the one read in onCreate.
     */
    public static UserReportDialog newInstance(String userId) {
        UserReportDialog dialog = new UserReportDialog();
        Bundle bundle = new Bundle();
        bundle.putString("uid", userId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance, since it reads arguments that only newInstance
        // sets.
        userId = getArguments().getString("uid");
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside closes the sheet, and the window is pinned to the bottom with the sheet
        // animation.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.share_dialog_animation);
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart because the dialog window exists by then: full width, height wrapping
        // the content.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_user_report, container, false);
        TextView reportOption01 = layout.findViewById(R.id.tv_report_01);
        TextView reportOption02 = layout.findViewById(R.id.tv_report_02);
        TextView reportOption03 = layout.findViewById(R.id.tv_report_03);
        TextView reportOption04 = layout.findViewById(R.id.tv_report_04);
        // Each tag is the report code sent to the server as a string; the four values are 1, 2, 3
        // and 7, so they are not consecutive.
        reportOption01.setTag(1);
        reportOption02.setTag(2);
        reportOption03.setTag(3);
        reportOption04.setTag(7);
        reportOptionViews = new TextView[]{
                reportOption01, reportOption02, reportOption03, reportOption04
        };
        // Cancel has its own listener rather than the shared onClick, so it closes without any
        // report.
        TextView cancel = layout.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return layout;
    }

    @Override
    public void initViews(View layout) {
        bindOptionClicks();
    }

    @Override
    public void onClick(View v) {
        // A view without an Integer tag only dismisses. Otherwise the alert is built and shown
        // before the sheet closes.
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            showReportConfirm((Integer) tag);
        }
        dismiss();
    }

    /**
     * Bind report option click listener
     */
    private void bindOptionClicks() {
        for (int i = 0; i < reportOptionViews.length; i++) {
            reportOptionViews[i].setOnClickListener(this);
        }
    }

    private void showReportConfirm(final int reportType) {
        // The alert width is screen width minus this margin on both sides; with 1080px and a 48px
        // margin it is 984px.
        int margin_h = context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h);
        SweetAlertDialog dialog = new SweetAlertDialog(context)
                .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        // The report is sent after the alert closes, using the reportType captured
                        // when the alert was built.
                        dialog.dismissWithAnimation();
                        submitReport(reportType);
                    }
                })
                .setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.alert_dialog_ok))
                .setContentText((CharSequence) context.getString(R.string.alert_dialog_report_user, userId));
        dialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * margin_h, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The alert shows only while the hosting activity is not finishing; the cast requires
        // context to be an Activity.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private void submitReport(int reportType) {
        // Sends the reported user id, a null third argument and the reason code as text, so 7
        // becomes "7".
        HttpManager.getInstance().report(new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String url, JSONObject ret) {
                // Only code 0 counts as success. A missing code defaults to -1 and is treated as a
                // failure, with the server message added to the failure text.
                int code = ret.optInt("code", -1);
                String msg = ret.optString("message", "");
                if (code == 0) {
                    ToastUtils.showShort(context, R.string.report_success);
                } else {
                    ToastUtils.showShort(context, context.getResources().getString(R.string.report_failed) + msg);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Request failures show the failure text alone, without the status code or error
                // message.
                ToastUtils.showShort(context, R.string.report_failed);
            }
        }, userId, null, ""+reportType);
    }

}
