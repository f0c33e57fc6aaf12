package com.meldavel.drarero.live.view.dialog.dynamics;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.view.base.BaseDialog;

/**
 * Bottom input bar for a comment on a timeline, or a reply when a comment is given. Sending hands
 * the text to the listener, which posts it and dismisses the dialog.
 */
public class CommentEditDialog extends BaseDialog {

    public interface OnSendListener {
        void onSend(String timelineId, String replyId, String content);
    }

    private String timelineId;
    private CommentBean replyTo;
    private EditText inputEdit;
    private OnSendListener sendListener;

    public static CommentEditDialog newInstance(String timelineId, CommentBean replyTo) {
        CommentEditDialog dialog = new CommentEditDialog();
        Bundle args = new Bundle();
        args.putString("timelineId", timelineId);
        args.putSerializable("replyTo", replyTo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            timelineId = args.getString("timelineId");
            replyTo = (CommentBean) args.getSerializable("replyTo");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_comment_edit, container, false);
    }

    @Override
    public void initViews(View contentView) {
        inputEdit = (EditText) contentView.findViewById(R.id.et_input);
        if (replyTo != null && !TextUtils.isEmpty(replyTo.nickname)) {
            inputEdit.setHint(getString(R.string.str_reply_to, replyTo.nickname));
        }
        contentView.findViewById(R.id.tv_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    sendListener.onSend(timelineId, replyTo == null ? "" : replyTo.commentId,
                            inputEdit.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }
}
