package com.meldavel.drarero.live.widget.smartImage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 按 URL 加载图片的 ImageView (如验证码图片)
 */
public class SmartImageView extends SimpleDraweeView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Fresco.getImagePipeline().evictFromCache(uri);
        setImageURI(uri);
    }

    /**
     * 清空所有图片缓存
     */
    public static void clearCache() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearCaches();
        }
    }
}
