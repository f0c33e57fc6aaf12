/*
 * Extends Fresco's SimpleDraweeView with loaders that turn a url, local path or drawable resource
 * into a pipeline request. Each public load method leads to loadInternal, unless the url tag shows
 * the url is already loaded. loadInternal sets the placeholder, then calls loadUri when
 * UriUtils.toUri yields a Uri, and otherwise loadResource. Both build the request from fields set
 * beforehand by the setters, so a setter must run before the load it should affect. A view tag
 * remembers the last url loaded through loadUrlWithSizeListener, and failure listeners clear it.
 * The fit modes resize the view's layout params to the decoded image's aspect ratio.
 */
package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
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

public class FrescoThumbnailView extends SimpleDraweeView {
    /**
     * No view resizing after the load; the listener only clears the url tag on failure.
     */
    public static final int MODE_NONE = 0;

    /**
     * After the final image is set, the view's width is recomputed from its layout height and the
     * image's aspect ratio; FIT_HEIGHT does the reverse and keeps the width.
     */
    public static final int MODE_FIT_WIDTH = 1;
    public static final int MODE_FIT_HEIGHT = 2;

    /**
     * Source-only marker for int parameters that take one of the MODE_ constants; it has no effect
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
    public @interface ScaleMode {
        int mode() default MODE_NONE;
    }

    /**
     * Postprocessor settings are checked in a fixed order on each load: postProcessor, then
     * bitmapTransform, then circleCrop, then centerCrop. Only the first one set is applied, so
     * circleCrop has no effect while a processor or transform is set.
     */
    private boolean circleCrop = false;
    private boolean centerCrop = false;

    /**
     * Passed to every controller built by loadResource and loadUri.
     */
    private boolean tapToRetry = false;
    /**
     * Only picks the rotation option for requests: true gives RotationOptions.autoRotate(), false
     * disables rotation.
     */
    private boolean lowResDecode = false;
    /**
     * Read only by loadUri, so resource loads never autoplay; set through setLoop.
     */
    private boolean autoPlayAnimations = false;

    /**
     * Takes precedence over every other postprocessor setting. Each load wraps it in a new
     * BitmapProcessorAdapter together with that load's width and height.
     */
    private BitmapProcessor postProcessor;
    /**
     * Wrapped in a new TransformPostprocessor on each load; used only when postProcessor is null.
     */
    private TransformPostprocessor.Transform bitmapTransform;

    /**
     * Clears the url tag when a load fails, so binding the same url again retries it.
     */
    private final ControllerListener<ImageInfo> retryListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFailure(String id, Throwable throwable) {
            setTag(R.id.zues_fresco_url_tag, null);
        }
    };
    /**
     * Created lazily by createResizeController and then reused for every FIT_WIDTH load;
     * heightController does the same for FIT_HEIGHT.
     */
    private ControllerListener<ImageInfo> widthController;
    private ControllerListener<ImageInfo> heightController;
    /**
     * The fit listeners read this field when the image arrives, not when the load starts. A later
     * loadUrlWithSizeListener call therefore redirects the callback of a load still in flight.
     */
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

    public FrescoThumbnailView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * Shows a drawable resource with no url: loadInternal gets no url to turn into a Uri and loads
     * the resource itself, at full size.
     */
    public void showResource(int resource) {
        loadInternal(null, null, resource, 0, 0, MODE_NONE);
    }


    /**
     * Width and height 0 mean no resize options.
     */
    public void loadUrl(String url, int placeholder) {
        loadUrlResized(url, placeholder, 0, 0);
    }

    public void loadUrlResized(String url, int resource, int width, int height) {
        if (url == null || url.length() == 0) {
            loadInternal(null, null, resource, width, height, MODE_NONE);
        } else {
            String local = url;
            if (url.startsWith("/")) {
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

    /**
     * Goes through loadUrlWithSizeListener, so the url tag check applies and any earlier size
     * listener is replaced with null.
     */
    public void loadUrlWithDefault(String url, int resource, int width, int height) {
        loadUrlScaled(url, resource, width, height, MODE_NONE);
    }

    /**
     * Same as loadUrlWithDefault with no resize.
     */
    public void loadUrlWithPlaceholder(String url, int placeholder) {
        loadUrlWithDefault(url, placeholder, 0, 0);
    }

    /**
     * Passes a null listener, so a fit mode still resizes the view but no callback reports the new
     * size.
     */
    public void loadUrlScaled(String url, int placeholder, int width, int height, @ScaleMode int mode) {
        loadUrlWithSizeListener(url, placeholder, width, height, mode, null);
    }

    /**
     * Skips the load when the url equals the one stored in the view tag, so rebinding the same url
     * does not flash the placeholder. A failed load clears the tag, so the same url is tried again.
     * The listener is replaced even when the load is skipped.
     */
    public void loadUrlWithSizeListener(String url, int placeholder, int width, int height, @ScaleMode int mode, OnSizeChangedListener listener) {
        // Only this method writes the tag on load; the other load methods neither read nor set it,
        // so a url they loaded is not recognized here.
        Object tag = getTag(R.id.zues_fresco_url_tag);
        // A null url never counts as the same, so it always reaches loadInternal.
        boolean same = tag != null && tag.equals(url);

        sizeListener = listener;
        if (!same) {
            // The tag is written after loadInternal; a failed load clears it again.
            loadInternal(null, url, placeholder, width, height, mode);
            setTag(R.id.zues_fresco_url_tag, url);
        }
    }

    /**
     * Applies to later loads only; nothing is reloaded here. Unlike setCircle, it works through
     * CirclePostprocessor in the request rather than through the hierarchy's rounding.
     */
    public void setCircleCrop(boolean crop) {
        circleCrop = crop;
    }

    /**
     * Used only when postProcessor, bitmapTransform and circleCrop are all unset.
     */
    public void setCenterCrop(boolean crop) {
        centerCrop = crop;
    }

    /**
     * Takes effect on the next load and outranks every other postprocessor setting.
     */
    public void setPostProcessor(BitmapProcessor processor) {
        postProcessor = processor;
    }

    public void setBitmapTransform(TransformPostprocessor.Transform transform) {
        bitmapTransform = transform;
    }

    public void setLowResDecode(boolean decode) {
        lowResDecode = decode;
    }

    /**
     * Tap to retry lets the user tap a failed image to reload it; it applies to the next
     * controller built.
     */
    public void setTapToRetry(boolean retry) {
        tapToRetry = retry;
    }

    /**
     * Replaces any earlier rounding, including a circle from setCircle or setOverlayColor. Fresco
     * orders the radii top-left, top-right, bottom-right, bottom-left.
     */
    public void setCornerRadii(float radius1, float radius2, float radius3, float radius4) {
        RoundingParams rounding = RoundingParams.fromCornersRadii(radius1, radius2,
                radius3, radius4);
        getHierarchy().setRoundingParams(rounding);
    }

    /**
     * Draws a circle by painting the area outside it with the color instead of clipping the image;
     * replaces any earlier rounding.
     */
    public void setOverlayColor(int color) {
        RoundingParams rounding = RoundingParams.asCircle().setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR).setOverlayColor(color);
        getHierarchy().setRoundingParams(rounding);
    }

    /**
     * Always installs fresh rounding params, so setCircle(false) also drops corner radii or an
     * overlay color set earlier.
     */
    public void setCircle(boolean circle) {
        RoundingParams rounding = new RoundingParams();
        rounding.setRoundAsCircle(circle);
        getHierarchy().setRoundingParams(rounding);
    }

    /**
     * A later load with a positive placeholder id replaces this drawable on the hierarchy.
     */
    public void setPlaceholder(Drawable place) {
        getHierarchy().setPlaceholderImage(place, ScalingUtils.ScaleType.CENTER_CROP);
    }

    /**
     * Shown with CENTER_CROP scaling when a load fails.
     */
    public void setFailureImage(Drawable failure) {
        getHierarchy().setFailureImage(failure, ScalingUtils.ScaleType.CENTER_CROP);
    }

    public void setOverlay(Drawable overlay) {
        getHierarchy().setOverlayImage(overlay);
    }

    /**
     * Animated images of later loadUri loads play (and loop) by themselves. loadResource never
     * reads this flag.
     */
    public void setLoop(boolean loop) {
        autoPlayAnimations = loop;
    }

    /**
     * Any Throwable is swallowed, so a failure while building the request ends the load silently.
     * With no Uri and no positive placeholder, nothing is loaded and the current controller stays
     * in place.
     */
    private void loadInternal(String small, String large, int placeholder, int width, int height, @ScaleMode int mode) {
        try {
            // Resource ids are positive; 0 or less means no placeholder, and the hierarchy keeps
            // its current one.
            if (placeholder > 0) {
                getHierarchy().setPlaceholderImage(placeholder);
            }
            Uri largeUri = UriUtils.toUri(large);
            if (largeUri == null) {
                if (placeholder > 0) {
                    // The placeholder resource itself is loaded as the actual image through
                    // loadResource.
                    loadResource(placeholder, width, height);
                }
            } else {
                Uri smallUri = UriUtils.toUri(small);
                // When small yields a request, loadUri shows it first as a low-res preview.
                loadUri(smallUri, largeUri, width, height, mode);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds a request for a drawable resource with the same postprocessor order as loadUri. It
     * sets no controller listener and no autoplay, so fit modes, the url tag reset and setLoop do
     * not apply to resources.
     */
    private void loadResource(int resId, int width, int height) {
        // loadInternal only reaches here with a positive id; the guard stops any other id from
        // building a request.
        if (resId <= 0) {
            return;
        }
        if (postProcessor != null) {
            BitmapProcessorAdapter post = new BitmapProcessorAdapter(postProcessor, width, height);
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithResourceId(resId)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setPostprocessor(post);
            // Both sizes must be positive; width 200 with height 0 decodes at full size.
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            // Passing the current controller lets Fresco reuse it instead of allocating a new one;
            // setController then swaps in the new request.
            controller.setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            setController(controller.build());
        } else if (bitmapTransform != null) {
            TransformPostprocessor transform = new TransformPostprocessor(bitmapTransform);
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithResourceId(resId)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setPostprocessor(transform);
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            controller.setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            setController(controller.build());
        } else if (circleCrop) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithResourceId(resId)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setPostprocessor(CirclePostprocessor.getInstance());
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            controller.setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            setController(controller.build());
        } else if (centerCrop) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithResourceId(resId)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setPostprocessor(CenterCropPostprocessor.getInstance());
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            controller.setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            setController(controller.build());
        } else {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithResourceId(resId)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation());
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            controller.setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            setController(controller.build());
        }
    }

    /**
     * Uses the same branch order as loadResource. Each branch builds a request from large and
     * applies the shared flags. It then attaches a listener chosen by mode and an optional low-res
     * request from small, and swaps the controller in.
     */
    private void loadUri(Uri small, Uri large, int width, int height, @ScaleMode int mode) {
        // loadInternal already checks this; the guard keeps a null uri away from the request
        // builder.
        if (large == null) {
            return;
        }
        if (postProcessor != null) {
            BitmapProcessorAdapter post = new BitmapProcessorAdapter(postProcessor, width, height);
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(large)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setPostprocessor(post);
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            // Autoplay matters only for animated images and is set only on url loads.
            controller.setAutoPlayAnimations(autoPlayAnimations)
                    .setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            // createResizeController returns null for unknown modes; MODE_NONE only clears the
            // url tag on failure.
            controller.setControllerListener(mode != MODE_NONE ? createResizeController(mode) : retryListener);
            // ImageRequest.fromUri returns null for a null uri, so no low-res request is attached
            // in that case.
            if (ImageRequest.fromUri(small) != null) {
                controller.setLowResImageRequest(ImageRequest.fromUri(small));
            }
            setController(controller.build());
        } else if (bitmapTransform != null) {
            TransformPostprocessor transform = new TransformPostprocessor(bitmapTransform);
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(large)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setPostprocessor(transform);
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            controller.setAutoPlayAnimations(autoPlayAnimations)
                    .setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            controller.setControllerListener(mode != MODE_NONE ? createResizeController(mode) : retryListener);
            if (ImageRequest.fromUri(small) != null) {
                controller.setLowResImageRequest(ImageRequest.fromUri(small));
            }
            setController(controller.build());
        } else if (circleCrop) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(large)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setPostprocessor(CirclePostprocessor.getInstance());
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            controller.setAutoPlayAnimations(autoPlayAnimations)
                    .setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            controller.setControllerListener(mode != MODE_NONE ? createResizeController(mode) : retryListener);
            if (ImageRequest.fromUri(small) != null) {
                controller.setLowResImageRequest(ImageRequest.fromUri(small));
            }
            setController(controller.build());
        } else if (centerCrop) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(large)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setPostprocessor(CenterCropPostprocessor.getInstance());
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            controller.setAutoPlayAnimations(autoPlayAnimations)
                    .setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            controller.setControllerListener(mode != MODE_NONE ? createResizeController(mode) : retryListener);
            if (ImageRequest.fromUri(small) != null) {
                controller.setLowResImageRequest(ImageRequest.fromUri(small));
            }
            setController(controller.build());
        } else {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(large)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setRotationOptions(lowResDecode ? RotationOptions.autoRotate() : RotationOptions.disableRotation());
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build());
            controller.setAutoPlayAnimations(autoPlayAnimations)
                    .setTapToRetryEnabled(tapToRetry)
                    .setOldController(getController());
            controller.setControllerListener(mode != MODE_NONE ? createResizeController(mode) : retryListener);
            if (ImageRequest.fromUri(small) != null) {
                controller.setLowResImageRequest(ImageRequest.fromUri(small));
            }
            setController(controller.build());
        }
    }

    /**
     * Returns one cached listener per fit mode, created on first use. Unknown modes give null,
     * which leaves the controller without a listener. Both listeners also clear the url tag on
     * failure, as retryListener does.
     */
    private ControllerListener<ImageInfo> createResizeController(@ScaleMode int mode) {
        if (mode == MODE_FIT_WIDTH) {
            if (widthController == null) {
                // keeps the view's height and derives the width from the image's aspect ratio
                widthController = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        setTag(R.id.zues_fresco_url_tag, null);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // The image height is the divisor below, so missing info or a zero height
                        // leaves the layout untouched.
                        if (imageInfo == null || imageInfo.getHeight() <= 0) {
                            return;
                        }
                        int height = imageInfo.getHeight();
                        int width = imageInfo.getWidth();

                        ViewGroup.LayoutParams lp = getLayoutParams();
                        // Example: layout height 300 and a 1200x800 image give width 300 * 1200 /
                        // 800 = 450. The multiplication comes first, so integer division loses
                        // only the final fraction.
                        lp.width = lp.height * width / height;
                        // setLayoutParams requests a new layout with the changed size.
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
                heightController = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        setTag(R.id.zues_fresco_url_tag, null);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // Here the image width is the divisor, so a zero width skips the resize.
                        if (imageInfo == null || imageInfo.getWidth() <= 0) {
                            return;
                        }
                        int height = imageInfo.getHeight();
                        int width = imageInfo.getWidth();

                        ViewGroup.LayoutParams lp = getLayoutParams();
                        // Example: layout width 600 and a 1200x800 image give height 800 * 600 /
                        // 1200 = 400.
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
     * Receives the single dimension a fit mode just set: the width for FIT_WIDTH, the height for
     * FIT_HEIGHT.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(int pix);
    }
}
