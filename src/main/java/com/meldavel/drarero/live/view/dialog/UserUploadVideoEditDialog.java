/*
 * Shows a bottom sheet with three actions for an uploaded video. The take_photo view calls onEdit,
 * photo_album calls onDelete, and tv_cancel closes the sheet. The callbacks go to an
 * UploadActionListener set through setOnDismissListener.
 */
package com.meldavel.drarero.live.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.ThrottledClickListener;

public class UserUploadVideoEditDialog extends BaseDialog {

    public interface UploadActionListener {
        void onEdit();
        void onDelete();
    }

    /**
     * May stay null, and every handler checks it before use.
     */
    private UploadActionListener listener;

    /**
     * Sets the edit and delete callback. With none set, those two taps do nothing.
     */
    public void setOnDismissListener(UploadActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited context field from the hosting activity before views are built.
        context = getActivity();
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside closes the sheet, and the window sits at the bottom with the sheet
        // animation.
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
        return inflater.inflate(R.layout.dlg_user_upload_video_edit, container, false);
    }

    @Override
    public void initViews(View layout) {
        // Edit and delete taps leave the sheet open. Only cancel or a touch outside closes it.
        layout.findViewById(R.id.take_photo).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onEdit();
                }
            }
        });
        // Clicks are handled in onDebouncedClick of ThrottledClickListener, the same as the other
        // two actions.
        layout.findViewById(R.id.photo_album).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        layout.findViewById(R.id.tv_cancel).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart, after the window exists: full width, height wrapping the content.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
