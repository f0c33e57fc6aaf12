package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.galleryfinal.model.PhotoInfo;
import tv.miroro.zues.R;
import tv.miroro.zues.widget.fresco.photo.PhotoDraweeView;

/**
 * 预览已选图片（"photos"，从 "position" 开始）；"key_delete" 为 true 时可删除当前图片。
 * 返回时以 RESULT_OK 带回剩下的 "photos"：ArrayList&lt;PhotoInfo&gt;。
 */
public class PhotoPreviewActivity extends Activity {

    public static final String KEY_DELETE = "key_delete";
    public static final String KEY_POSITION = "position";
    public static final String KEY_PHOTOS = "photos";

    private final ArrayList<PhotoInfo> photos = new ArrayList<>();
    private ViewPager pager;
    private TextView indexText;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoselector_activity_preview);
        Serializable extra = getIntent().getSerializableExtra(KEY_PHOTOS);
        if (extra instanceof List) {
            photos.addAll((List<PhotoInfo>) extra);
        }
        pager = (ViewPager) findViewById(R.id.photoselector_pager);
        indexText = (TextView) findViewById(R.id.photoselector_index);
        View delete = findViewById(R.id.photoselector_delete);
        delete.setVisibility(getIntent().getBooleanExtra(KEY_DELETE, false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        findViewById(R.id.photoselector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pager.setAdapter(new PreviewAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        int position = getIntent().getIntExtra(KEY_POSITION, 0);
        pager.setCurrentItem(Math.max(0, Math.min(position, photos.size() - 1)));
        updateIndex();
    }

    private void updateIndex() {
        indexText.setText(photos.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + photos.size());
    }

    private void deleteCurrent() {
        if (photos.isEmpty()) {
            return;
        }
        int current = pager.getCurrentItem();
        photos.remove(current);
        if (photos.isEmpty()) {
            onBackPressed();
            return;
        }
        pager.setAdapter(new PreviewAdapter());
        pager.setCurrentItem(Math.min(current, photos.size() - 1));
        updateIndex();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(KEY_PHOTOS, new ArrayList<>(photos));
        setResult(RESULT_OK, data);
        finish();
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoDraweeView view = new PhotoDraweeView(container.getContext());
            String path = photos.get(position).getPhotoPath();
            if (path != null) {
                view.setImageUri(android.net.Uri.fromFile(new java.io.File(path)));
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
