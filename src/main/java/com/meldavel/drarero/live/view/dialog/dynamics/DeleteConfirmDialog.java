package com.meldavel.drarero.live.view.dialog.dynamics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;

/**
 * Asks before a comment is deleted; only "delete" calls the listener.
 */
public class DeleteConfirmDialog extends BaseDialog {

    public interface DeleteListener {
        void onDelete();
    }

    private DeleteListener deleteListener;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_delete_confirm, container, false);
    }

    @Override
    public void initViews(View contentView) {
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }
}
