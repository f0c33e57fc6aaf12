/*
 * Shows a captcha image fetched from the API host with the current token, lets the user type the
 * code, and hands it to a CaptchaListener. The constructor builds the whole dialog and wires its
 * paths. The keyboard send action and the confirm button both lead to submit. The refresh text
 * reloads the image. A cancel, such as the back key or a touch outside, calls onCancelled. submit
 * passes on only a non-empty trimmed code and then dismisses. release both dismisses and clears
 * the image cache.
 */
package com.meldavel.drarero.live.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.widget.smartImage.SmartImageView;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public class CaptchaDialog {

    /**
     * The token is read on every call, so a refresh uses whatever HttpManager.token holds at that
     * moment, not the value present when the dialog was built.
     */
    public static String getCaptchaUrl() {
        return HttpManager.apiHost + "captcha.jpg?token=" + HttpManager.token;
    }

    public interface CaptchaListener {
        void onCodeEntered(String code);
        void onCancelled();
    }

    private Dialog dialog = null;
    private Context context;
    private CaptchaListener listener;

    private EditText input;
    private SmartImageView captchaView;
    private TextView refreshView;
    private Button confirmButton;

    public CaptchaDialog(final Context context, CaptchaListener listener) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.Theme_Dialog_Alert);
        dialog.setCanceledOnTouchOutside(true);
        this.listener = listener;

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dlg_checkcode, null);

        dialog.setContentView(contentView);

        input = (EditText) contentView.findViewById(R.id.et_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action submits; every action returns false, so the editor still
                // runs its default handling.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    submit();
                }

                return false;
            }
        });

        captchaView = (SmartImageView) contentView.findViewById(R.id.iv_checkcode);
        captchaView.loadImage(getCaptchaUrl());

        refreshView = (TextView) contentView.findViewById(R.id.tv_checkcode);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaView.loadImage(getCaptchaUrl());
            }
        });

        confirmButton = (Button) contentView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Android calls this listener on cancel but not on dismiss, so the dismiss at the end of
        // submit does not also report onCancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (CaptchaDialog.this.listener != null) {
                    CaptchaDialog.this.listener.onCancelled();
                }
            }
        });
    }

    private void submit() {
        // Input made only of whitespace trims to empty, so it gets the error toast and the dialog
        // stays open.
        String code = input.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            Toast.makeText(context, R.string.verifycode_size_error, Toast.LENGTH_SHORT).show();
        } else {
            // The keyboard is hidden before dismiss, while the focused view still belongs to a
            // showing window.
            if (dialog.getCurrentFocus() != null) {
                KeyboardUtils.hideKeyboard(dialog.getCurrentFocus());
            }
            // The code is delivered before the dialog closes; a null listener just skips delivery
            // and the dialog still closes.
            if (listener != null) {
                listener.onCodeEntered(code);
            }

            this.dialog.dismiss();
        }
    }

    public void show() {
        // Requires that context is an Activity, because of the cast. No window is shown for an
        // activity that is already finishing.
        if (dialog != null && context != null && !((Activity) context).isFinishing()) {
            this.dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void release() {
        this.dismiss();
        // clearCache is called on the SmartImageView class, not on captchaView, so it is not tied
        // to this dialog's image.
        SmartImageView.clearCache();
    }
}
