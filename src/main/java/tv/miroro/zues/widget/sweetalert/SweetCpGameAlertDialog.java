package tv.miroro.zues.widget.sweetalert;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.miroro.zues.R;

/**
 * 游戏邀请对话框：游戏图标、名字、内容和取消/确定按钮
 */
public class SweetCpGameAlertDialog extends DialogFragment {

    public interface OnDialogClickListener {
        void onClick(SweetCpGameAlertDialog dialog);
    }

    private OnDialogClickListener cancelListener;
    private OnDialogClickListener confirmListener;
    private String cancelText;
    private String confirmText;
    private String gameId;
    private String gameName;
    private String gameIcon;
    private String content;

    public SweetCpGameAlertDialog setCancelListener(OnDialogClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetCpGameAlertDialog setConfirmListener(OnDialogClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetCpGameAlertDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public SweetCpGameAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public SweetCpGameAlertDialog setInviteInfo(String gameId, String gameName, String gameIcon) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.gameIcon = gameIcon;
        return this;
    }

    public SweetCpGameAlertDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.zues_sweet_cp_game_dialog, container, false);
        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.zues_game_icon);
        if (gameIcon != null && gameIcon.length() > 0) {
            icon.setImageURI(gameIcon);
        }
        ((TextView) view.findViewById(R.id.zues_game_name)).setText(gameName);
        ((TextView) view.findViewById(R.id.zues_sweet_content)).setText(content);
        Button cancel = (Button) view.findViewById(R.id.zues_sweet_cancel);
        Button confirm = (Button) view.findViewById(R.id.zues_sweet_confirm);
        if (cancelText != null) {
            cancel.setText(cancelText);
        }
        if (confirmText != null) {
            confirm.setText(confirmText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(SweetCpGameAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetCpGameAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }
}
