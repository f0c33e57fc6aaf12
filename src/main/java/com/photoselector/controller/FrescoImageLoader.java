package com.photoselector.controller;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.d;
import com.facebook.drawee.backends.pipeline.f;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.b_2;
import com.facebook.imagepipeline.common.c;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import tv.miroro.record.RecordManager;

/**
 * Fresco图片加载器
 */
public class FrescoImageLoader implements ImageLoader {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to obtain a
     * loader.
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
        Application application = RecordManager.getInstance().getApplication();
        // Without an Application there are no Resources to build the holder from, so the call does
        // nothing and the view keeps its current image.
        if (application == null) {
            return;
        }
        Resources resources = application.getResources();
        RoundingParams params = new RoundingParams();
        params.a(borderWidth);
        final b_2 holder = b_2.a(new com.facebook.drawee.generic.b_2(resources)
                .a(300)
                .a(placeholder)
                .c(placeholder)
                .a(params)
                .u(), application);
        // This replaces any callback the view already had, so only the latest loadImage call on a
        // view drives its attach, detach and drawing.
        view.setCallback(new GFImageView.ViewCallback() {
            @Override
            public void onDetach() {
                holder.d();
            }

            @Override
            public void onAttach() {
                holder.b();
            }

            @Override
            public boolean isCurrent(Drawable who) {
                // Claiming the holder's drawable lets the view accept invalidations from a
                // drawable it does not hold as its own image.
                return who == ((com.facebook.drawee.generic.a_2) holder.f()).a();
            }

            @Override
            public void onDraw2(Canvas canvas) {
                // On each draw the view's image is swapped for the holder's drawable, or for the
                // placeholder while that is null.
                Drawable drawable = ((com.facebook.drawee.generic.a_2) holder.f()).a();
                if (null == drawable) {
                    view.setImageDrawable(placeholder);
                } else {
                    view.setImageDrawable(drawable);
                }
            }
        });
        // path is taken as a local filesystem path under the file scheme, not as a URL.
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(path)
                .build();
        ImageRequest request = ImageRequestBuilder.a(uri)
                .a(new c(width, height))
                .o();
        // The controller is set last, after the view callback is in place.
        holder.a(((f) ((f) d.b().a(holder.e())).b(request)).r());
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
        // This is the same holder as the rounded overload, only without RoundingParams.
        final b_2 holder = b_2.a(new com.facebook.drawee.generic.b_2(resources)
                .a(300)
                .a(placeholder)
                .c(placeholder)
                .u(), application);
        view.setCallback(new GFImageView.ViewCallback() {
            @Override
            public void onDetach() {
                holder.d();
            }

            @Override
            public void onAttach() {
                holder.b();
            }

            @Override
            public boolean isCurrent(Drawable who) {
                return who == ((com.facebook.drawee.generic.a_2) holder.f()).a();
            }

            @Override
            public void onDraw2(Canvas canvas) {
                Drawable drawable = ((com.facebook.drawee.generic.a_2) holder.f()).a();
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
        ImageRequest request = ImageRequestBuilder.a(uri)
                .a(new c(width, height))
                .o();
        holder.a(((f) ((f) d.b().a(holder.e())).b(request)).r());
    }


    /**
     * Nothing is held here; each holder is kept only by the callback of its view.
     */
    @Override
    public void release() {
    }

}
