package tv.miroro.zues.widget.fresco.processor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * 居中裁成圆形，圆外透明
 */
public class CirclePostprocessor extends BasePostprocessor {

    private static final CirclePostprocessor INSTANCE = new CirclePostprocessor();
    private static final CacheKey KEY = new SimpleCacheKey("zues_circle");

    public static CirclePostprocessor getInstance() {
        return INSTANCE;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        int size = Math.min(source.getWidth(), source.getHeight());
        CloseableReference<Bitmap> ref = bitmapFactory.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Bitmap dest = ref.get();
        dest.eraseColor(0);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(dest).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return ref;
    }

    @Override
    public String getName() {
        return "CirclePostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return KEY;
    }
}
