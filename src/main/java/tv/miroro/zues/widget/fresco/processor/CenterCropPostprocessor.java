package tv.miroro.zues.widget.fresco.processor;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * 居中裁成正方形
 */
public class CenterCropPostprocessor extends BasePostprocessor {

    private static final CenterCropPostprocessor INSTANCE = new CenterCropPostprocessor();
    private static final CacheKey KEY = new SimpleCacheKey("zues_center_crop");

    public static CenterCropPostprocessor getInstance() {
        return INSTANCE;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        int size = Math.min(source.getWidth(), source.getHeight());
        return bitmapFactory.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
    }

    @Override
    public String getName() {
        return "CenterCropPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return KEY;
    }
}
