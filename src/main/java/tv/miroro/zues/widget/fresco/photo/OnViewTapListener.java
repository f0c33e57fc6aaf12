package tv.miroro.zues.widget.fresco.photo;

import android.view.View;

/**
 * 点击视图（图片外或未设图片点击时），x/y 为视图坐标
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
