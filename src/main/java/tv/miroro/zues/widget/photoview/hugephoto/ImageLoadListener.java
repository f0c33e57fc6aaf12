package tv.miroro.zues.widget.photoview.hugephoto;

import java.io.File;

/**
 * 大图加载进度；isGif 表示文件是 GIF
 */
public interface ImageLoadListener {

    void onCacheHit(File image, boolean isGif);

    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onDownloaded(File image, boolean isGif);
}
