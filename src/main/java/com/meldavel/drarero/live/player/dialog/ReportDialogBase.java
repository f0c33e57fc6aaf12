/*
 * Base for report-reason menus that show text in a single TextView. Subclasses supply the reason
 * list through getReasons and their own setup through init. getReportType turns a reason's string
 * resource into a numeric report type, and reportCallback turns the response to a report request
 * into a toast or login-timeout handling.
 */
package com.meldavel.drarero.live.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public abstract class ReportDialogBase {
    protected Context context;
    protected TextView textView;
    protected List<MenuItem> items = new ArrayList<>();

    public ReportDialogBase(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    public void showText(String text) {
        textView.setText(text);
    }

    public void hide() {
        textView.setVisibility(View.GONE);
    }

    public abstract List<MenuItem> getReasons();

    /**
     * Listed reasons map to 1 through 4 and 6 through 8; any other resource id falls through to 5,
     * which has no case of its own.
     */
    public int getReportType(int resoustId) {
        switch (resoustId) {
            case R.string.dialog_drag:
                return 1;
            case R.string.dialog_sex:
                return 2;
            case R.string.dialog_ad:
                return 3;
            case R.string.dialog_thief:
                return 4;
            case R.string.dialog_tagerror:
                return 6;
            case R.string.dialog_plugin:
                return 7;
            case R.string.dialog_long_time:
                return 8;
            default:
                return 5;
        }
    }


    protected ResultCallback reportCallback = new ResultCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String requestId, JSONObject response) {
            // A response with no code field reads as -1 and goes to onFailure, like any other
            // non-zero code.
            int code = response.optInt("code", -1);
            String message = response.optString("message", "");

            if (code == 0) {
                Toast.makeText(context, context.getString(R.string.report_success), Toast.LENGTH_SHORT).show();
            } else {
                onFailure(code, message);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // A 401 goes to the login-timeout handler with no toast; other failures show the
            // server message, or the generic report-failed text when that message is empty.
            if (code == 401) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                if (StringUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.report_failed);
                }
                ToastUtils.showShort(context, msg);
            }
        }
    };

    public abstract void init();

}
