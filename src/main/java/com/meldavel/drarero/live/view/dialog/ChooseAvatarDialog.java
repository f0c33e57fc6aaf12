package com.meldavel.drarero.live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;

import tv.miroro.zues.utils.ToastUtils;

/**
 * Bottom sheet that picks a picture from the camera or the album and hands its Uri to the
 * listener.
 */
public class ChooseAvatarDialog extends BaseDialog {
    protected static final int REQUEST_CAMERA = 1000;
    protected static final int REQUEST_ALBUM = 1001;

    public interface AvatarChosenListener {
        void onAvatarChosen(Uri uri);
    }

    private AvatarChosenListener chosenListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_choose_adv_photo, container, false);
    }

    @Override
    public void initViews(View contentView) {
        contentView.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        contentView.findViewById(R.id.photo_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
            }
        });
        contentView.findViewById(R.id.photo_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void pick(Intent intent, int requestCode) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.showShort(context, R.string.str_no_app_to_pick);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = null;
        if (requestCode == REQUEST_ALBUM) {
            uri = data.getData();
        } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // Without EXTRA_OUTPUT the camera returns a small bitmap, kept as a cache file.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                File file = new File(context.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    uri = Uri.fromFile(file);
                } catch (Exception e) {
                    uri = null;
                }
            }
        }
        if (uri != null) {
            dismiss();
            onPicked(uri);
        }
    }

    protected void onPicked(Uri uri) {
        if (chosenListener != null) {
            chosenListener.onAvatarChosen(uri);
        }
    }

    public void setOnDismissListener(AvatarChosenListener listener) {
        this.chosenListener = listener;
    }
}
