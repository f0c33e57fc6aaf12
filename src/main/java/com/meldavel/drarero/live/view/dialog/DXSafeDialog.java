package com.meldavel.drarero.live.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;
import com.obrevo.mobile.captcha.DXCaptchaEvent;
import com.obrevo.mobile.captcha.DXCaptchaListener;
import com.obrevo.mobile.captcha.DXCaptchaView;

import java.util.Map;

/**
 * Hosts the vendor captcha when a login asks for it. A solved captcha reports its token and closes
 * the dialog; closing it any other way reports a cancel.
 */
public class DXSafeDialog extends BaseDialog {

    public interface VerifyResultListener {
        void onVerifySuccess(String token);

        void onVerifyCancelled();
    }

    private VerifyResultListener resultListener;
    private DXCaptchaView captchaView;
    private boolean verified;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_dx_safe, container, false);
    }

    @Override
    public void initViews(View contentView) {
        verified = false;
        captchaView = (DXCaptchaView) contentView.findViewById(R.id.captcha_view);
        captchaView.init(getArguments() == null ? "" : getArguments().getString("appId", ""));
        captchaView.startToLoad(new DXCaptchaListener() {
            @Override
            public void handleEvent(WebView webView, DXCaptchaEvent event, Map<String, String> args) {
                if (event == DXCaptchaEvent.DXCAPTCHA_SUCCESS && !verified) {
                    verified = true;
                    String token = args == null ? null : args.get("token");
                    dismissAllowingStateLoss();
                    if (resultListener != null) {
                        resultListener.onVerifySuccess(token);
                    }
                }
            }
        });
        contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (!verified && resultListener != null) {
            resultListener.onVerifyCancelled();
        }
        if (captchaView != null) {
            captchaView.destroy();
            captchaView = null;
        }
        super.onDestroyView();
    }

    public void setOnDismissListener(VerifyResultListener listener) {
        this.resultListener = listener;
    }
}
