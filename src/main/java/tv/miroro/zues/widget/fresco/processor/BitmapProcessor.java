package tv.miroro.zues.widget.fresco.processor;

import android.graphics.Bitmap;

/**
 * 把解码后的图片加工成新图片；width/height 为请求的尺寸（0 表示未指定）
 */
public interface BitmapProcessor {
    Bitmap process(Bitmap source, int width, int height);
}
