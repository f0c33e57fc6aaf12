package com.meldavel.drarero.live.view.dialog.dynamics;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ToastUtils;

/**
 * The "more" menu of a timeline detail: report it, or copy its share link.
 */
public class DynamicsOperationDialog extends BaseDialog {
    private TimeLine timeLine;

    public static DynamicsOperationDialog newInstance(TimeLine timeLine) {
        DynamicsOperationDialog dialog = new DynamicsOperationDialog();
        Bundle args = new Bundle();
        args.putSerializable("timeLine", timeLine);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeLine = (TimeLine) getArguments().getSerializable("timeLine");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_dynamics_operation, container, false);
    }

    @Override
    public void initViews(View contentView) {
        contentView.findViewById(R.id.tv_operate_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // TimeLine.text holds the timeline id.
                DynamicsReportDialog.newInstance(timeLine.text).show(getFragmentManager(), "dynamicsReport");
            }
        });
        View copyView = contentView.findViewById(R.id.tv_operate_copy);
        copyView.setVisibility(timeLine.shareInfo == null ? View.GONE : View.VISIBLE);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                copy.setText(timeLine.shareInfo.url);
                ToastUtils.showShort(context, R.string.str_copy_success);
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
