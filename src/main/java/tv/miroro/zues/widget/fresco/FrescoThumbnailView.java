package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.f;
import com.facebook.drawee.controller.c;
import com.facebook.drawee.drawable.p;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.e.g;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.zues.widget.fresco.processor.BitmapProcessor;
import tv.miroro.zues.widget.fresco.processor.BitmapProcessorAdapter;
import tv.miroro.zues.widget.fresco.processor.CenterCropPostprocessor;
import tv.miroro.zues.widget.fresco.processor.CirclePostprocessor;
import tv.miroro.zues.widget.fresco.processor.TransformPostprocessor;

/**
 * Drawee view that picks one post-processing path per load from its flags and can resize itself to
 * the loaded image's aspect ratio. The setters only store flags, so they must be called before a
 * load to affect it.
 */
public class FrescoThumbnailView extends SimpleDraweeView {
    public static final int MODE_NONE = 0;

    public static final int MODE_FIT_WIDTH = 1;
    public static final int MODE_FIT_HEIGHT = 2;

    /**
     * Source retention only, so the annotation is not checked at runtime. Callers must pass
     * MODE_NONE, MODE_FIT_WIDTH or MODE_FIT_HEIGHT. Any other value gets no resize controller.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
    public @interface ScaleMode {
        int mode() default MODE_NONE;
    }

    private boolean circleCrop = false;
    private boolean centerCrop = false;

    private boolean tapToRetry = false;
    private boolean lowResDecode = false;
    private boolean autoPlayAnimations = false;

    private BitmapProcessor postProcessor;
    private TransformPostprocessor.Transform bitmapTransform;

    /**
     * Built lazily and reused by every later load with the same mode. Each one reads sizeListener
     * when its callback runs, so it reports to the most recently set listener.
     */
    private c<g> widthController;
    private c<g> heightController;
    private OnSizeChangedListener sizeListener;


    public FrescoThumbnailView(Context context) {
        super(context);
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FrescoThumbnailView(Context context, com.facebook.drawee.generic.a_2 hierarchy) {
        super(context, hierarchy);
    }

    public void showResource(int resource) {
        loadInternal(null, null, resource, 0, 0, MODE_NONE);
    }


    public void loadUrl(String url, int placeholder) {
        loadUrlResized(url, placeholder, 0, 0);
    }

    public void loadUrlResized(String url, int resource, int width, int height) {
        if (url == null || url.length() == 0) {
            loadInternal(null, null, resource, width, height, MODE_NONE);
        } else {
            String local = url;
            if (!url.startsWith("file://")) {
                local = "file://" + url;
            }
            loadInternal(null, local, resource, width, height, MODE_NONE);
        }
    }

    public void loadFallback(String url, int placeholder) {
        loadInternal(null, url, placeholder, 0, 0, MODE_NONE);
    }

    public void loadFallbackResized(String url, int resource, int width, int height) {
        loadInternal(null, url, resource, width, height, MODE_NONE);
    }

    public void loadUrlWithDefault(String url, int resource, int width, int height) {
        loadUrlScaled(url, resource, width, height, MODE_NONE);
    }

    public void loadUrlWithPlaceholder(String url, int placeholder) {
        loadUrlWithDefault(url, placeholder, 0, 0);
    }

    public void loadUrlScaled(String url, int placeholder, int failure, int reload, @ScaleMode int mode) {
        loadUrlWithSizeListener(url, placeholder, failure, reload, mode, null);
    }

    /**
     * Skips the load when the url equals the one stored in the view tag, so rebinding the same url
     * does not flash the placeholder. The listener is replaced even when the load is skipped.
     */
    public void loadUrlWithSizeListener(String url, int placeholder, int failure, int reload, @ScaleMode int mode, OnSizeChangedListener listener) {
        Object tag = getTag(R.id.zues_fresco_url_tag);
        boolean same = tag != null && tag.equals(url);

        sizeListener = listener;
        if (!same) {
            // The tag is written after loadInternal. loadInternal swallows every throwable, so the
            // tag is set even when the load failed.
            loadInternal(null, url, placeholder, failure, reload, mode);
            setTag(R.id.zues_fresco_url_tag, url);
        }
    }

    public void setCircleCrop(boolean crop) {
        circleCrop = crop;
    }

    public void setCenterCrop(boolean crop) {
        centerCrop = crop;
    }

    public void setPostProcessor(BitmapProcessor processor) {
        postProcessor = processor;
    }

    public void setBitmapTransform(TransformPostprocessor.Transform transform) {
        bitmapTransform = transform;
    }

    public void setLowResDecode(boolean decode) {
        lowResDecode = decode;
    }

    public void setTapToRetry(boolean retry) {
        tapToRetry = retry;
    }

    /**
     * Each of these builds new RoundingParams and passes them on, replacing whatever rounding an
     * earlier call set.
     */
    public void setCornerRadii(float radius1, float radius2, float radius3, float radius4) {
        RoundingParams rounding = RoundingParams.b(radius1, radius2,
                radius3, radius4);
        a().a(rounding);
    }

    public void setOverlayColor(int color) {
        RoundingParams rounding = RoundingParams.e().a(RoundingParams.RoundingMethod.OVERLAY_COLOR).a(color);
        a().a(rounding);
    }

    public void setCircle(boolean circle) {
        RoundingParams rounding = new RoundingParams();
        rounding.a(circle);
        a().a(rounding);
    }

    public void setPlaceholder(Drawable place) {
        a().d(place, p.c.e_3);
    }

    public void setFailureImage(Drawable failure) {
        a().b(failure, p.c.e_3);
    }

    /**
     * Side effect: every later loadUri load requests animation autoplay. loadResource never reads
     * this flag.
     */
    public void setOverlay(Drawable overlay) {
        autoPlayAnimations = true;
        a().c(overlay, p.c.e_3);
    }

    /**
     * A positive placeholder is installed first. If large yields no Uri, the placeholder resource
     * itself becomes the image. Nothing is loaded when both are absent.
     */
    private void loadInternal(String small, String large, int placeholder, int failure, int reload, @ScaleMode int mode) {
        try {
            if (placeholder > 0) {
                a().b(placeholder);
            }
            Uri largeUri = UriUtils.toUri(large);
            if (largeUri == null) {
                if (placeholder > 0) {
                    loadResource(placeholder, failure, reload);
                }
            } else {
                Uri smallUri = UriUtils.toUri(small);
                loadUri(smallUri, largeUri, failure, reload, mode);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Non-positive ids are ignored. Exactly one processor is applied, in priority order:
     * postProcessor, bitmapTransform, circleCrop, centerCrop, none. No resize controller or
     * low-res request is attached here.
     */
    private void loadResource(int resId, int width, int height) {
        if (resId <= 0) {
            return;
        }
        if (postProcessor != null) {
            // The adapter gets the same width and height used for the resize hint, including 0
            // when no size is given.
            BitmapProcessorAdapter post = new BitmapProcessorAdapter(postProcessor, width, height);
            ImageRequestBuilder builder = ImageRequestBuilder.a(resId)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b())
                    .a(post);
            // A resize hint is added only when both sizes are positive. A single zero or negative
            // size keeps full decode size.
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.c(tapToRetry)
                    .a(d());
            a(controller.r());
        } else if (bitmapTransform != null) {
            TransformPostprocessor transform = new TransformPostprocessor(bitmapTransform);
            ImageRequestBuilder builder = ImageRequestBuilder.a(resId)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b())
                    .a(transform);
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.c(tapToRetry)
                    .a(d());
            a(controller.r());
        } else if (circleCrop) {
            ImageRequestBuilder builder = ImageRequestBuilder.a(resId)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b())
                    .a(CirclePostprocessor.getInstance());
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.c(tapToRetry)
                    .a(d());
            a(controller.r());
        } else if (centerCrop) {
            ImageRequestBuilder builder = ImageRequestBuilder.a(resId)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b())
                    .a(CenterCropPostprocessor.getInstance());
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.c(tapToRetry)
                    .a(d());
            a(controller.r());
        } else {
            ImageRequestBuilder builder = ImageRequestBuilder.a(resId)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b());
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.c(tapToRetry)
                    .a(d());
            a(controller.r());
        }
    }

    /**
     * Same priority order as loadResource. In addition, this sets animation autoplay, optionally a
     * resize controller, and optionally a low-res request from small that is shown until large
     * arrives.
     */
    private void loadUri(Uri small, Uri large, int width, int height, @ScaleMode int mode) {
        if (large == null) {
            return;
        }
        if (postProcessor != null) {
            BitmapProcessorAdapter post = new BitmapProcessorAdapter(postProcessor, width, height);
            ImageRequestBuilder builder = ImageRequestBuilder.a(large)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b())
                    .a(post);
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.a(autoPlayAnimations)
                    .c(tapToRetry)
                    .a(d());
            // createResizeController returns null for unknown modes, so only the two FIT modes
            // attach a listener.
            if (mode != MODE_NONE) {
                controller.a(createResizeController(mode));
            }
            // The low-res request is attached only when building a request from small yields one.
            if (ImageRequest.a(small) != null) {
                controller.c(ImageRequest.a(small));
            }
            a(controller.r());
        } else if (bitmapTransform != null) {
            TransformPostprocessor transform = new TransformPostprocessor(bitmapTransform);
            ImageRequestBuilder builder = ImageRequestBuilder.a(large)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b())
                    .a(transform);
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.a(autoPlayAnimations)
                    .c(tapToRetry)
                    .a(d());
            if (mode != MODE_NONE) {
                controller.a(createResizeController(mode));
            }
            if (ImageRequest.a(small) != null) {
                controller.c(ImageRequest.a(small));
            }
            a(controller.r());
        } else if (circleCrop) {
            ImageRequestBuilder builder = ImageRequestBuilder.a(large)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b())
                    .a(CirclePostprocessor.getInstance());
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.a(autoPlayAnimations)
                    .c(tapToRetry)
                    .a(d());
            if (mode != MODE_NONE) {
                controller.a(createResizeController(mode));
            }
            if (ImageRequest.a(small) != null) {
                controller.c(ImageRequest.a(small));
            }
            a(controller.r());
        } else if (centerCrop) {
            ImageRequestBuilder builder = ImageRequestBuilder.a(large)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b())
                    .a(CenterCropPostprocessor.getInstance());
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.a(autoPlayAnimations)
                    .c(tapToRetry)
                    .a(d());
            if (mode != MODE_NONE) {
                controller.a(createResizeController(mode));
            }
            if (ImageRequest.a(small) != null) {
                controller.c(ImageRequest.a(small));
            }
            a(controller.r());
        } else {
            ImageRequestBuilder builder = ImageRequestBuilder.a(large)
                    .c(true)
                    .a(lowResDecode ? com.facebook.imagepipeline.common.d.a() : com.facebook.imagepipeline.common.d.b());
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.common.c(width, height));
            }
            f controller = com.facebook.drawee.backends.pipeline.d.b()
                    .b(builder.o());
            controller.a(autoPlayAnimations)
                    .c(tapToRetry)
                    .a(d());
            if (mode != MODE_NONE) {
                controller.a(createResizeController(mode));
            }
            if (ImageRequest.a(small) != null) {
                controller.c(ImageRequest.a(small));
            }
            a(controller.r());
        }
    }

    /**
     * Returns the cached controller for the mode, or null for MODE_NONE and unknown values.
     */
    private c<g> createResizeController(@ScaleMode int mode) {
        if (mode == MODE_FIT_WIDTH) {
            if (widthController == null) {
                // keeps the view's height and derives the width from the image's aspect ratio
                widthController = new com.facebook.drawee.controller.b_2<g>() {
                    @Override
                    public void a(String id, g imageInfo, Animatable anim) {
                        super.a(id, imageInfo, anim);
                        // Height is the divisor below, so an image with zero or negative height
                        // leaves the layout untouched.
                        if (imageInfo == null || imageInfo.g() <= 0) {
                            return;
                        }
                        int height = imageInfo.g();
                        int width = imageInfo.f();

                        // Requires fixed pixel layout params, since lp.height is used directly.
                        // Example: lp.height 300, image 800x600 gives width 300 * 800 / 600 = 400.
                        // The multiplication happens first, so integer division truncates only
                        // once.
                        ViewGroup.LayoutParams lp = getLayoutParams();
                        lp.width = lp.height * width / height;
                        setLayoutParams(lp);

                        if (sizeListener != null) {
                            // Reports the new width in pixels.
                            sizeListener.onSizeChanged(lp.width);
                        }
                    }
                };
            }
            return widthController;
        } else if (mode == MODE_FIT_HEIGHT) {
            if (heightController == null) {
                // keeps the view's width and derives the height from the image's aspect ratio
                heightController = new com.facebook.drawee.controller.b_2<g>() {
                    @Override
                    public void a(String id, g imageInfo, Animatable anim) {
                        super.a(id, imageInfo, anim);
                        // Width is the divisor below, so an image with zero or negative width
                        // leaves the layout untouched.
                        if (imageInfo == null || imageInfo.f() <= 0) {
                            return;
                        }
                        int height = imageInfo.g();
                        int width = imageInfo.f();

                        // Requires a fixed pixel lp.width. Example: lp.width 400, image 800x600
                        // gives height 600 * 400 / 800 = 300.
                        ViewGroup.LayoutParams lp = getLayoutParams();
                        lp.height = height * lp.width / width;
                        setLayoutParams(lp);

                        if (sizeListener != null) {
                            // Reports the new height in pixels.
                            sizeListener.onSizeChanged(lp.height);
                        }
                    }
                };
            }
            return heightController;
        }
        return null;
    }

    /**
     * Receives the derived dimension in pixels: width for MODE_FIT_WIDTH, height for
     * MODE_FIT_HEIGHT.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(int pix);
    }
}
