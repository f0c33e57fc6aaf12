package tv.miroro.zues.widget.fresco.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可缩放、拖动的图片视图
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private PhotoAttacher attacher;

    public PhotoDraweeView(Context context) {
        super(context);
        attacher = new PhotoAttacher(this);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoAttacher(this);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoAttacher(this);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setImageUri(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .build());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(attacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
