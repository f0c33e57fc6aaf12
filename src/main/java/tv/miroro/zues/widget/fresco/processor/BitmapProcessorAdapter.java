package tv.miroro.zues.widget.fresco.processor;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * 把 {@link BitmapProcessor} 接到 Fresco 的后处理上
 */
public class BitmapProcessorAdapter extends BasePostprocessor {

    private final BitmapProcessor processor;
    private final int width;
    private final int height;

    public BitmapProcessorAdapter(BitmapProcessor processor, int width, int height) {
        this.processor = processor;
        this.width = width;
        this.height = height;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        Bitmap result = processor.process(source, width, height);
        if (result == null || result == source) {
            return super.process(source, bitmapFactory);
        }
        return bitmapFactory.createBitmap(result);
    }
}
