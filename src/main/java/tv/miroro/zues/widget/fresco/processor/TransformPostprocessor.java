package tv.miroro.zues.widget.fresco.processor;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * 在解码后的图片副本上直接修改
 */
public class TransformPostprocessor extends BasePostprocessor {

    public interface Transform {
        void transform(Bitmap bitmap);
    }

    private final Transform transform;

    public TransformPostprocessor(Transform transform) {
        this.transform = transform;
    }

    @Override
    public void process(Bitmap bitmap) {
        transform.transform(bitmap);
    }
}
