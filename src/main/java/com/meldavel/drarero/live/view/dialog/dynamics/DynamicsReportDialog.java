/*
 * Shows a report dialog for one dynamics post. The post id arrives through fragment arguments,
 * four fixed reasons are bound to option views, and tapping one opens a confirmation alert before
 * the report is sent. Control runs through onCreate (reads type and id), createContentView (finds
 * views and caps the scroll height), initViews (binds options), then onClick, confirmReport and
 * submitReport. The Integer tag stored on each option view becomes the reason id passed to
 * reportTimeline. Both request callbacks return early once isDismissed() is true.
 */
package com.meldavel.drarero.live.view.dialog.dynamics;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseDialog;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class DynamicsReportDialog extends BaseDialog implements View.OnClickListener {

    /**
     * This is the only type value newInstance produces. onCreate, initViews and onClick each act
     * only when type equals it.
     */
    private static final int TYPE_DYNAMICS = 1;

    /**
     * 动态id
     */
    private String dynamicsId;
    private String title;
    private int type = TYPE_DYNAMICS;
    /**
     * Maps each reason id (1 to 4) to the string resource shown for it. It is filled in
     * bindOptions.
     */
    private SparseIntArray reportOptions;

    private TextView titleView;
    private TextView[] optionViews;

    /**
     * Stores the type and post id in the arguments bundle so onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static DynamicsReportDialog newInstance(String dynamicsId) {
        DynamicsReportDialog dialog = new DynamicsReportDialog();
        Bundle args = new Bundle();
        args.putInt("type", TYPE_DYNAMICS);
        args.putString("dynamics", dynamicsId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The bundle is read without a null check, so the dialog must be built through newInstance
        // or otherwise given arguments.
        type = bundle.getInt("type", TYPE_DYNAMICS);
        if (type == TYPE_DYNAMICS) {
            dynamicsId = bundle.getString("dynamics");
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dialog_dynamics_report, container, false);
        titleView = (TextView) content.findViewById(R.id.tv_title);
        // There are always four slots. bindOptions hides any slot beyond the number of entries in
        // reportOptions.
        optionViews = new TextView[4];
        optionViews[0] = (TextView) content.findViewById(R.id.tv_report_01);
        optionViews[1] = (TextView) content.findViewById(R.id.tv_report_02);
        optionViews[2] = (TextView) content.findViewById(R.id.tv_report_03);
        optionViews[3] = (TextView) content.findViewById(R.id.tv_report_04);

        ScrollView scrollView = (ScrollView) content.findViewById(R.id.scroll_content);
        // Estimated full height is one title row plus four item rows.
        int contentHeight = context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_title_height) + context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_item_height)*4;
        // limit the option list to three quarters of the screen height
        if (contentHeight > ScreenUtils.getScreenSize(context).y * 3 / 4) {
            // Example: with a 600 px screen, a 100 px title and 120 px items, content is 580 px,
            // which exceeds the 450 px cap. The scroll view then gets (600 - 100) * 3 / 4 = 375
            // px. On taller screens the layout height is left unchanged.
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            params.height = (ScreenUtils.getScreenSize(context).y - context.getResources().getDimensionPixelSize(R.dimen.room_report_dlg_title_height)) * 3 / 4;
            scrollView.setLayoutParams(params);
        }
        return content;
    }

    @Override
    public void initViews(View root) {
        if (type == TYPE_DYNAMICS) {
            bindOptions();
        }
    }

    /**
     * This is read only in bindOptions, so it must be set before initViews runs. A null or empty
     * value falls back to the default title string.
     */
    public void setReportTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        if (type == TYPE_DYNAMICS) {
            // Only option views carry an Integer tag, set in bindOptions. Any other view reaching
            // this listener is ignored.
            final Object tag = view.getTag();
            if (tag instanceof Integer) {
                confirmReport((int)tag);
            }
        }
    }

    private void bindOptions() {
        if (StringUtils.isEmpty(title)) {
            titleView.setText(context.getString(R.string.dynamics_report_title));
        } else {
            titleView.setText(title);
        }
        reportOptions = new SparseIntArray();
        // Keys start at 1 and rise by one per reason, so the view at index i gets key i + 1.
        // SparseIntArray keeps keys sorted, so keyAt and valueAt follow insertion order here.
        int bindId = 1;
        reportOptions.put(bindId++, R.string.dynamics_report_01);
        reportOptions.put(bindId++, R.string.dynamics_report_02);
        reportOptions.put(bindId++, R.string.dynamics_report_03);
        reportOptions.put(bindId++, R.string.dynamics_report_04);

        for (int i = 0; i < optionViews.length; i++) {
            if (i < reportOptions.size()) {
                optionViews[i].setVisibility(View.VISIBLE);
                optionViews[i].setText(reportOptions.valueAt(i));
                optionViews[i].setOnClickListener(this);
                optionViews[i].setTag(reportOptions.keyAt(i));
            } else {
                optionViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The option is submitted only from the confirm button; cancel just closes the alert. The
     * alert width is the screen width minus the horizontal alert margin on both sides.
     */
    private void confirmReport(final int option) {
        SweetAlertDialog dialog = new SweetAlertDialog(context)
                .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        submitReport(option);
                    }
                })
                .setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.alert_dialog_ok))
                .setContentText(context.getString(R.string.dynamics_report_hint));
        Window window = dialog.getWindow();
        window.setLayout(ScreenUtils.getScreenSize(context).x - 2
                * context.getResources()
                .getDimensionPixelSize(R.dimen.alert_margin_h),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Casts context to Activity and skips showing the alert when that activity is finishing.
        if (null != context && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private void submitReport(int reasonId) {
        HttpManager.getInstance().reportTimeline(dynamicsId, reasonId, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String msg, JSONObject jsonobject) {
                // Drops the result once the dialog is closed, because the rest of this method uses
                // context and dismisses.
                if (isDismissed()) {
                    return;
                }

                // A missing body goes to onFailure with an empty message, which becomes the
                // generic report_failed text.
                if (jsonobject == null) {
                    onFailure(-1, "");
                    return;
                }

                int code = jsonobject.optInt("code", -1);
                String message = jsonobject.optString("message", "");
                // Only code 0 counts as success. Any other code, or -1 when the field is absent,
                // goes to onFailure with the server message.
                if (code == 0) {
                    ToastUtils.showShort(context, R.string.report_success);
                    dismiss();
                } else {
                    onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isDismissed()) {
                    return;
                }

                // A 401 hands off to the login-timeout handler and shows no toast.
                if (code == 401) {
                    KasUtil.handleLoginTimeout(context, null);
                    return;
                }

                String message = msg;
                if (StringUtils.isEmpty(message)) {
                    message = context.getString(R.string.report_failed);
                }

                ToastUtils.showShort(context, message);
            }
        });
    }
}
