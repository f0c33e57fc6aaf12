package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.upload.AbstractUploader;
import com.meldavel.drarero.live.toolkit.upload.UploadManager;

import org.json.JSONObject;

import java.io.File;

/**
 * 网页发起的文件上传 (Activity_Common type 7): 参数 mParam 是上传类型 (AbstractUploader.TYPE_XXX),
 * 选择文件后上传, 成功后关闭页面
 */
public class View_Upload extends Fragment {

    private static final int REQUEST_PICK_FILE = 10020;

    private String uploadType;
    private TextView statusText;
    private Button chooseButton;

    /**
     * content:// 或 file:// 的 Uri 转成本地路径; 解析不到时返回 ""
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath() == null ? "" : uri.getPath();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadType = getArguments() == null ? "" : getArguments().getString("mParam", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        statusText = new TextView(getActivity());
        statusText.setText(R.string.upload_choose_hint);
        chooseButton = new Button(getActivity());
        chooseButton.setText(R.string.upload_choose_file);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(AbstractUploader.TYPE_AUDIO.equals(uploadType) ? "audio/*" : "image/*");
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });
        root.addView(statusText);
        root.addView(chooseButton);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FILE && resultCode == Activity.RESULT_OK && data != null) {
            upload(new File(getPathFromUri(getActivity(), data.getData())));
        }
    }

    private void upload(File file) {
        UserInfo2 user = LoginManager.getInstance().getUser();
        String uid = user == null ? "" : String.valueOf(user.coins);
        new UploadManager(getActivity()).upload(uploadType, uid, file, new ResultCallback() {
            @Override
            public void onStart() {
                if (isAdded()) {
                    statusText.setText(R.string.upload_uploading);
                    chooseButton.setEnabled(false);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), R.string.upload_success, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded()) return;
                statusText.setText(R.string.upload_failed);
                chooseButton.setEnabled(true);
            }
        });
    }
}
