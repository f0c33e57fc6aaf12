package com.meldavel.drarero.live.view.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;

/**
 * The avatar picker plus a "delete" row. Mode 1 offers replace or delete; any other mode (the last
 * avatar, or the background) only replace.
 */
public class ManageAvatarDialog extends ChooseAvatarDialog {

    public interface AvatarManageListener {
        void onRemoveAvatar();

        void onAvatarChanged(Uri uri);
    }

    private int mode;
    private AvatarManageListener manageListener;

    public static ManageAvatarDialog newInstance(int mode) {
        ManageAvatarDialog dialog = new ManageAvatarDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getInt("mode");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_manage_avatar, container, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        View deleteView = contentView.findViewById(R.id.tv_delete);
        deleteView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (manageListener != null) {
                    manageListener.onRemoveAvatar();
                }
            }
        });
    }

    @Override
    protected void onPicked(Uri uri) {
        if (manageListener != null) {
            manageListener.onAvatarChanged(uri);
        }
    }

    public void setOnDismissListener(AvatarManageListener listener) {
        this.manageListener = listener;
    }
}
