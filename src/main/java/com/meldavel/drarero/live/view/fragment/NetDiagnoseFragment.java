/*
 * Runs a network diagnosis from one button and shows its text output in a scrolling view. The
 * first click builds the diagnoser with app, channel and user details and then starts it, or shows
 * the log of a run already in progress. Every later click copies the shown text, and asks first
 * while a run is still going. The diagnoser calls back into the two listener methods, which update
 * resultView and scroll to the bottom. The diagnosing flag is read by the click handler, the copy
 * prompt and confirmExit, and only the finish callback clears it.
 */
package com.meldavel.drarero.live.view.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseFragment;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * Receives the diagnosis output through OnNetDiagnoFinished() and OnNetDiagnoUpdated(). The latter
 * streams status text into resultBuilder, and the former replaces the view with the final text.
 */
public class NetDiagnoseFragment extends BaseFragment implements com.netease.LDNetDiagnoService.LDNetDiagnoListener {
    /**
     * Obtained in startDiagnose; OnNetDiagnoFinished frees the service through the static
     * release() rather than through this reference.
     */
    private com.netease.LDNetDiagnoService.LDNetDiagnoService diagnoser;
    //界面控件
    private TextView diagnoseButton;
    private TextView resultView;
    private ScrollView scrollView;
    //SDK使用的参数
    private final String apiHost = "api.livecast.example";
    //诊断输出信息汇总
    private StringBuilder resultBuilder = new StringBuilder();

    /**
     * True from startDiagnose until the finish callback reaches a live context; while true,
     * copying and exiting both ask for confirmation first.
     */
    private boolean diagnosing = false;
    /**
     * Set once and never cleared in this class, so after the first click the button only copies.
     */
    private boolean diagnoseStarted = false;

    /**
     * Nothing to set up here; all views are bound in createView.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化界面
        View contentView = inflater.inflate(R.layout.fragment_net_diagnose, container, false);
        scrollView = (ScrollView) contentView.findViewById(R.id.scroll_view);
        resultView = (TextView) contentView.findViewById(R.id.tv_result);
        diagnoseButton = (TextView) contentView.findViewById(R.id.tv_net_diagnose);
        // Clicks go through onDebouncedClick, so the throttling listener filters rapid taps before
        // either branch runs.
        diagnoseButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Both flags are false only before the first run; after that the same button acts
                // as a copy action.
                if (!diagnosing && !diagnoseStarted) {
                    startDiagnose();
                } else {
                    onActionClick();
                }
            }
        });
        return contentView;
    }

    private void startDiagnose() {
        // Returns without touching the diagnoser if a run is already marked as in progress.
        if (diagnosing) {
            return;
        }
        // The flags are set before startNetDiagnosis at the end of this method, so a finish
        // callback that clears diagnosing cannot be followed by a stale true.
        diagnoseStarted = true;
        diagnosing = true;
        //初始化网络诊断工具参数项
        diagnoser = com.netease.LDNetDiagnoService.LDNetDiagnoService.getInstance(getActivity().getApplicationContext(),
                "Livecast",
                context.getString(R.string.app_name),
                ScreenUtils.getVersionName(context),
                KasUtil.getChannel(KasConfigManager.application),
                PrefsManager.getInstance().getUserId(),
                "",
                apiHost,
                "",
                "",
                "",
                "",
                this);

        diagnoser.setIfUseJNICTrace(true);

        //初始化结果显示控件
        resultBuilder = new StringBuilder();
        // Output from an earlier run is cleared before new status lines arrive, and the button
        // switches to its copy label straight away.
        resultView.setText("");
        diagnoseButton.setText(context.getString(R.string.str_copy_result));

        // When a run is already going, its log so far is routed through the same status path as
        // streamed output, and no new run is started.
        if (diagnoser.isRunning()) {
            // getLog() can be null for a running service; then nothing is shown until the next
            // update callback.
            if (diagnoser.getLog() != null) {
                OnNetDiagnoUpdated(diagnoser.getLog().toString());
            }
        } else {
            // Results come back through the two listener callbacks, because this fragment was
            // passed as the listener to getInstance.
            diagnoser.startNetDiagnosis();
        }
    }

    private void onActionClick() {
        // While a run is going the text is partial, so the user must confirm before copying; once
        // it has finished, the text is copied at once.
        if (diagnosing) {
            SweetAlertDialog dialog = new SweetAlertDialog(context, 0)
                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog alertDialog) {
                            alertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog alertDialog) {
                            alertDialog.dismiss();
                            // The dialog closes first, then the copy takes whatever resultView
                            // shows at the moment of the tap.
                            copyResult();
                        }
                    })
                    .setCancelText(getString(R.string.alert_dialog_cancel))
                    .setConfirmText(getString(R.string.alert_dialog_ok))
                    .setContentText(getString(R.string.str_in_diagnose_copy));
            dialog.show();
        } else {
            copyResult();
        }
    }

    private void copyResult() {
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the displayed text rather than resultBuilder, so after a finish it takes the
        // final result and not the streamed status lines.
        ClipData data = ClipData.newPlainText(null, resultView.getText());
        cm.setPrimaryClip(data);
        ToastUtils.showShort(context, context.getString(R.string.str_copy_success));
    }

    @Override
    public void OnNetDiagnoFinished(String result) {
        // Released before the context check, so the service is freed even when the fragment has
        // gone; in that case diagnosing stays true.
        com.netease.LDNetDiagnoService.LDNetDiagnoService.release();
        if (isContextGone()) {
            return;
        }
        // The final result replaces the streamed text in the view; resultBuilder is left as it
        // was.
        resultView.setText(result);
        diagnosing = false;
        // Posted so the scroll runs after the new text has been laid out and the bottom matches
        // its full height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void OnNetDiagnoUpdated(String status) {
        if (isContextGone()) {
            return;
        }
        //回调检测处理状态, 和检测结果log
        if (resultBuilder.length() > 0 && resultBuilder.substring(resultBuilder.length() - 1).equals("\n")) {
            // Drops one trailing newline before appending, so the builder always ends with exactly
            // one. Trace: a builder holding A plus a newline, given status B, becomes A, then AB
            // plus a single newline.
            resultBuilder.deleteCharAt(resultBuilder.length() - 1);
        }
        resultBuilder.append(status).append("\n");
        // The whole builder is set on each update, so every status re-renders all text gathered so
        // far.
        resultView.setText(resultBuilder);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Returns true when a run is going and the exit dialog has been shown; returns false when no
     * run is going.
     */
    public boolean confirmExit() {
        if (diagnosing) {
            SweetAlertDialog dialog = new SweetAlertDialog(context, 0)
                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog alertDialog) {
                            alertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog alertDialog) {
                            alertDialog.dismiss();
                            // Confirming finishes the whole host activity, not just this fragment;
                            // the diagnosis is not stopped here.
                            getActivity().finish();
                        }
                    })
                    .setCancelText(getString(R.string.alert_dialog_cancel))
                    .setConfirmText(getString(R.string.alert_dialog_ok))
                    .setContentText(getString(R.string.str_in_diagnose_exit));
            dialog.show();
            return true;
        }
        return false;
    }
}
