package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.photoselector.model.ItemType;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 从系统相册（MediaStore）选图，最多 "key_max" 张；"key_show_camera" 为 true 时第一格是拍照。
 * 完成时以 RESULT_OK 返回 "photos"：ArrayList&lt;PhotoModel&gt;。
 */
public class PhotoSelectorActivity extends Activity {

    public static final String KEY_MAX = "key_max";
    public static final String KEY_SHOW_CAMERA = "key_show_camera";
    public static final String KEY_PHOTOS = "photos";

    private static final int REQUEST_CAMERA = 1;

    private int maxCount;
    private boolean showCamera;
    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private File cameraFile;
    private Button doneButton;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoselector_activity_select);
        maxCount = Math.max(1, getIntent().getIntExtra(KEY_MAX, 9));
        showCamera = getIntent().getBooleanExtra(KEY_SHOW_CAMERA, false);

        GridView grid = (GridView) findViewById(R.id.photoselector_grid);
        doneButton = (Button) findViewById(R.id.photoselector_done);
        findViewById(R.id.photoselector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        loadPhotos();
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getItemType(position) == ItemType.CAMERA) {
                    openCamera();
                } else {
                    toggle((String) adapter.getItem(position));
                }
            }
        });
        updateDoneButton();
    }

    private void loadPhotos() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            ToastUtils.showShort(this, getString(R.string.photoselector_max, maxCount));
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.photoselector_done, selected.size(), maxCount));
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void openCamera() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            // 拍的照片加入已选并直接返回
            ArrayList<String> result = new ArrayList<>(selected);
            if (result.size() >= maxCount) {
                result.remove(result.size() - 1);
            }
            result.add(cameraFile.getAbsolutePath());
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
            finishWith(result);
        }
    }

    private void finishWith(List<String> picked) {
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (String path : picked) {
            photos.add(new PhotoModel(path));
        }
        Intent data = new Intent();
        data.putExtra(KEY_PHOTOS, photos);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {

        private int offset() {
            return showCamera ? 1 : 0;
        }

        ItemType getItemType(int position) {
            return position < offset() ? ItemType.CAMERA : ItemType.PHOTO;
        }

        @Override
        public int getCount() {
            return paths.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            return position < offset() ? null : paths.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemType(position).ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemType(position) == ItemType.CAMERA) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.photoselector_item_camera, parent, false);
                }
                return convertView;
            }
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photoselector_item_photo, parent, false);
            }
            String path = (String) getItem(position);
            FrescoThumbnailView image = (FrescoThumbnailView) convertView.findViewById(R.id.photoselector_image);
            TextView check = (TextView) convertView.findViewById(R.id.photoselector_check);
            image.loadUrlResized(path, 0, 200, 200);
            int index = selected.indexOf(path);
            check.setSelected(index >= 0);
            check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            return convertView;
        }
    }
}
