package tv.miroro.zues.widget.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.zues.R;

/**
 * 提示对话框：标题、内容、取消/确定按钮；类型 {@link #INPUT_TYPE} 多一个输入框
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public static final int NORMAL_TYPE = 0;
    public static final int INPUT_TYPE = 6;

    public interface SweetAlertClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int alertType;
    private TextView titleView;
    private TextView contentView;
    private EditText inputView;
    private Button cancelButton;
    private Button confirmButton;
    private CharSequence titleText;
    private CharSequence contentText;
    private String cancelText;
    private String confirmText;
    private String inputHint;
    private SweetAlertClickListener cancelClickListener;
    private SweetAlertClickListener confirmClickListener;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zues_sweet_alert_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleView = (TextView) findViewById(R.id.zues_sweet_title);
        contentView = (TextView) findViewById(R.id.zues_sweet_content);
        inputView = (EditText) findViewById(R.id.zues_sweet_input);
        cancelButton = (Button) findViewById(R.id.zues_sweet_cancel);
        confirmButton = (Button) findViewById(R.id.zues_sweet_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        inputView.setVisibility(alertType == INPUT_TYPE ? View.VISIBLE : View.GONE);
        setTitleText(titleText);
        setContentText(contentText);
        setCancelText(cancelText);
        setConfirmText(confirmText);
        setInputHint(inputHint);
    }

    public SweetAlertDialog setTitleText(CharSequence text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setContentText(CharSequence text) {
        contentText = text;
        if (contentView != null) {
            contentView.setText(text);
            contentView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * 没有取消文字时不显示取消按钮
     */
    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(text);
            cancelButton.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null && text != null) {
            confirmButton.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setInputHint(String hint) {
        inputHint = hint;
        if (inputView != null) {
            inputView.setHint(hint);
        }
        return this;
    }

    public String getInputText() {
        return inputView == null ? "" : inputView.getText().toString().trim();
    }

    public SweetAlertDialog setCancelClickListener(SweetAlertClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(SweetAlertClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zues_sweet_cancel) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.zues_sweet_confirm) {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                dismiss();
            }
        }
    }
}
