package tv.miroro.zues.widget.fresco.photo;

import android.view.View;

/**
 * 点击图片，x/y 为点在图片上的比例（0-1）
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
