/*
 * Bottom sheet offering phone login or registration. Each row launches its activity from the host
 * activity and reports a click event, and the sheet itself stays open. It closes on an outside
 * touch and spans the full screen width at a fixed height.
 */
package com.meldavel.drarero.live.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.login.RegistActivity;
import com.meldavel.drarero.live.view.activity.login.UserPhoneLoginActivity;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ScreenUtils;

import tv.miroro.zues.ThrottledClickListener;

public class OverseaLoginDialog extends BaseDialog{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before onStart uses it for the height conversion.
        this.context = getActivity();
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.share_dialog_animation);
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_login_select, container, false);
    }

    @Override
    public void initViews(View rootView) {
        rootView.findViewById(R.id.tv_login).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Started with plain startActivity, so no result comes back here; the click event
                // is reported after the launch.
                Intent intent = new Intent(getActivity(), UserPhoneLoginActivity.class);
                getActivity().startActivity(intent);
                EventReporter.reportClick("PHONE_ON_LOGIN");
            }
        });

        rootView.findViewById(R.id.tv_regist).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getActivity(), RegistActivity.class);
                // Launched for a result from the host activity with request code 10006, so the
                // result goes to that activity's onActivityResult, not to this dialog. The intent
                // carries the toRegist action, and KasUtil.overridePageAnim runs right after the
                // launch.
                intent.setAction("toRegist");
                getActivity().startActivityForResult(intent, 10006);
                KasUtil.overridePageAnim(getActivity(), true);
                EventReporter.reportClick("PHONE_SIGN_UP");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full screen width, with a fixed 209dp height converted to pixels.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 209.0F));
    }
}
