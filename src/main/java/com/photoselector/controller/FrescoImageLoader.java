/*
 * Loads local image files into GFImageView instances through Fresco, as one shared loader. Each
 * load call builds a fresh DraweeHolder that uses the placeholder as both its loading and failure
 * image. It hooks that holder to the view through a ViewCallback, then gives the holder a
 * controller for a file URI request downsized to the requested size. The view forwards attach,
 * detach, drawable checks and drawing to that callback, so the holder follows the view's window
 * attachment and paints through it. The two overloads differ only in whether corners are rounded.
 */
package com.photoselector.controller;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import tv.miroro.record.RecordManager;

/**
 * Fresco图片加载器
 */
public class FrescoImageLoader implements ImageLoader {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static FrescoImageLoader instance = new FrescoImageLoader();

    private FrescoImageLoader() {
    }

    public static FrescoImageLoader getInstance() {
        return instance;
    }

    /**
     * 加载圆角的图片
     *
     * @param path
     * @param view
     * @param placeholder
     * @param width
     * @param height
     */
    @Override
    public void loadImage(String path, final GFImageView view, final Drawable placeholder, int width, int height, float borderWidth) {
        // Without an Application there are no Resources to build a hierarchy from, so the call
        // returns and leaves the view and its callback untouched.
        Application application = RecordManager.getInstance().getApplication();
        if (application == null) {
            return;
        }
        Resources resources = application.getResources();
        RoundingParams params = new RoundingParams();
        // The last parameter, borderWidth, is used as the corner radius for all four corners.
        params.setCornersRadius(borderWidth);
        // A new holder is made on every call, with a 300 ms fade from placeholder to image;
        // nothing outside the callback keeps a reference to it.
        final DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(300)
                .setPlaceholderImage(placeholder)
                .setFailureImage(placeholder)
                .setRoundingParams(params)
                .build(), application);
        // Replaces any callback from an earlier load on this view, so only the newest holder
        // receives attach, detach and draw events.
        view.setCallback(new GFImageView.ViewCallback() {
            @Override
            public void onDetach() {
                holder.onDetach();
            }

            @Override
            public void onAttach() {
                holder.onAttach();
            }

            @Override
            public boolean isCurrent(Drawable who) {
                // Lets the view accept invalidations from the holder's drawable, so fades and
                // image arrival redraw the view.
                return who == holder.getHierarchy().getTopLevelDrawable();
            }

            @Override
            public void onDraw(Canvas canvas) {
                // On each draw the view's image is set to the holder's top-level drawable, or to
                // the placeholder while there is none.
                Drawable drawable = holder.getHierarchy().getTopLevelDrawable();
                if (null == drawable) {
                    view.setImageDrawable(placeholder);
                } else {
                    view.setImageDrawable(drawable);
                }
            }
        });
        // The path is used as-is as the path of a file-scheme URI, so it should be a local file
        // path rather than a URI string.
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(path)
                .build();
        // ResizeOptions asks Fresco to decode at roughly width by height instead of the full file
        // size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // Setting the controller starts the request; it is built last, after the callback is in
        // place.
        holder.setController(Fresco.newDraweeControllerBuilder().setOldController(holder.getController()).setImageRequest(request).build());
    }

    /**
     * 加载图片
     *
     * @param path
     * @param view
     * @param placeholder
     * @param width
     * @param height
     */
    @Override
    public void loadImage(String path, final GFImageView view, final Drawable placeholder, int width, int height) {
        Application application = RecordManager.getInstance().getApplication();
        if (application == null) {
            return;
        }
        Resources resources = application.getResources();
        // Same steps as the rounded overload, but the hierarchy has no rounding params, so corners
        // stay square.
        final DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(300)
                .setPlaceholderImage(placeholder)
                .setFailureImage(placeholder)
                .build(), application);
        view.setCallback(new GFImageView.ViewCallback() {
            @Override
            public void onDetach() {
                holder.onDetach();
            }

            @Override
            public void onAttach() {
                holder.onAttach();
            }

            @Override
            public boolean isCurrent(Drawable who) {
                return who == holder.getHierarchy().getTopLevelDrawable();
            }

            @Override
            public void onDraw(Canvas canvas) {
                Drawable drawable = holder.getHierarchy().getTopLevelDrawable();
                if (null == drawable) {
                    view.setImageDrawable(placeholder);
                } else {
                    view.setImageDrawable(drawable);
                }
            }
        });
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(path)
                .build();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        holder.setController(Fresco.newDraweeControllerBuilder().setOldController(holder.getController()).setImageRequest(request).build());
    }


    /**
     * Does nothing: the loader keeps no per-load state to free, since each holder lives only in
     * its view's callback.
     */
    @Override
    public void release() {
    }

}
