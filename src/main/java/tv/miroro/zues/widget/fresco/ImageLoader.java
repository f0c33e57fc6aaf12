package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.cache.disk.h;
import com.facebook.common.c.i;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.drawee.backends.pipeline.d;
import com.facebook.imagepipeline.b.j;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.reactivex.BackpressureStrategy;
import io.reactivex.b.g;
import io.reactivex.k;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.y;

import tv.miroro.zues.utils.IoUtils;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.photoview.hugephoto.ImageDownloadSubscriber;
import tv.miroro.zues.widget.photoview.hugephoto.ImageLoadListener;

/**
 * Static helpers around the Fresco pipeline. Callers must run init once before any other method.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    public interface OnBitmapListener {
        void onBitmap(@Nullable Bitmap bitmap);
    }

    public interface OnSaveListener {
        void onSaveResult(boolean succeed, String result);
    }

    /**
     * Both arguments must be non-null. The application context is used so the pipeline does not
     * hold an Activity.
     */
    public static void init(Context context, y okHttpClient) {
        Context c = StringUtils.checkNotNull(context);
        y client = StringUtils.checkNotNull(okHttpClient);

        c = c.getApplicationContext();
        com.facebook.drawee.backends.pipeline.d.a(c, com.facebook.imagepipeline.backends
                .okhttp3.
                        b_2.
                        a(c, client).
                        a(Bitmap.Config.RGB_565).
                        a(true).
                        b(true).
                        a(new com.facebook.common.memory.b_2() {

                            @Override
                            public void a(com.facebook.common.memory.a_2 registry) {
                                registry.a(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                            }

                            @Override
                            public void b(com.facebook.common.memory.a_2 registry) {
                            }
                        }).
                        c());
    }

    public static void pause() {
        d.d().f();
    }

    public static void resume() {
        d.d().e();
    }

    /**
     * Looks in the first disk cache, then the second. Returns null for a null uri or when neither
     * cache has the key.
     */
    public static File getCachedFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        com.facebook.cache.common.b_2 cacheKey = j.a().c(ImageRequest.a(uri), null);
        com.facebook.a.a_2 entry = null;
        if (com.facebook.imagepipeline.c.j.a().h().e(cacheKey)) {
            entry = com.facebook.imagepipeline.c.j.a().h().a(cacheKey);
        } else if (com.facebook.imagepipeline.c.j.a().l().e(cacheKey)) {
            entry = com.facebook.imagepipeline.c.j.a().l().a(cacheKey);
        }
        if (entry != null) {
            return ((com.facebook.a.c) entry).d();
        }
        return null;
    }

    public static void clearMemory() {
        d.d().a();
    }

    /**
     * Blocking network call. Android forbids network on the main thread, so call this from a
     * worker. Any non-200 response, read failure or exception yields null.
     */
    @Nullable
    public static Bitmap fetchBitmap(final String url, int width, int height) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            }
            if (is == null) {
                return null;
            }
            byte[] data = IoUtils.toByteArray(is);
            if (data == null) {
                return null;
            }

            // Reads bounds only first, to pick a sample size before allocating. Subsampling
            // happens only when the source has more pixels than width * height. For example, a
            // 4000x3000 image with an 800x600 target has 12,000,000 > 480,000 pixels.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            if (height > 0 && width > 0) {
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                if (opt.outWidth * opt.outHeight > height * width) {
                    opt.inSampleSize = ImageUtils.calculateInSampleSize(opt, -1, height * width);
                }
            }
            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.b(e);
        } finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * An empty path reports null synchronously. Otherwise the listener receives null on failure or
     * the decoded bitmap on success.
     */
    public static void loadBitmap(final String path, int width, int height, final OnBitmapListener listener) {
        if (StringUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onBitmap(null);
            }
            return;
        }
        com.facebook.imagepipeline.common.a_2 options = com.facebook.imagepipeline.common.a_2
                .b()
                .g();
        ImageRequestBuilder builder = ImageRequestBuilder.a(Uri.parse(path))
                .a(options)
                .a(com.facebook.imagepipeline.common.d.a())
                .c(true)
                .a(ImageRequest.RequestLevel.FULL_FETCH)
                .b(false);
        // Resize applies only when both sizes are positive.
        if (width > 0 && height > 0) {
            com.facebook.imagepipeline.common.c resize = new com.facebook.imagepipeline.common.c(width, height);
            builder.a(resize);
        }
        d.d().c(builder.o(), StringUtils.appContext)
                .a(
                        new com.facebook.imagepipeline.d.b_2() {

                            @Override
                            protected void f(com.facebook.datasource.c<com.facebook.common.references.a_2<com.facebook.imagepipeline.e.d>> dataSource) {
                                if (listener != null) {
                                    listener.onBitmap(null);
                                }
                            }

                            @Override
                            protected void a(Bitmap bitmap) {
                                if (listener != null) {
                                    listener.onBitmap(bitmap);
                                }
                            }
                        },
                        i.c());
    }

    public static void saveImage(final String url, final String directory, final OnSaveListener listener) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(directory)) {
            if (listener != null) {
                listener.onSaveResult(false, null);
            }
            return;
        }
        // The name comes from the url's hashCode. Saving the same url again overwrites the same
        // file, different urls can collide, and the name may start with '-'. The extension is
        // always .jpg, whatever the real format.
        final String fileName = String.valueOf(url.hashCode()) + ".jpg";
        final File target = new File(directory, fileName);
        io.reactivex.i.a(
                new k<Boolean>() {

                    @Override
                    public void subscribe(io.reactivex.j<Boolean> e) throws Exception {
                        // Does nothing once the subscriber is gone.
                        if (e.c()) {
                            return;
                        }
                        File dir = new File(directory);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        boolean result = false;
                        // copy from Fresco's disk cache when possible, otherwise download again
                        File cache = getCachedFile(com.facebook.common.util.f.a(url));
                        // A failed copy is swallowed and reported as false, not retried as a
                        // download.
                        if (cache == null) {
                            result = IoUtils.download(url, target);
                        } else {
                            FileInputStream in = null;
                            FileOutputStream out = null;
                            try {
                                in = new FileInputStream(cache);
                                out = new FileOutputStream(target);
                                IoUtils.copy(in, out);
                                result = true;
                            } catch (Exception ex) {
                            } finally {
                                IoUtils.closeQuietly(in);
                                IoUtils.closeQuietly(out);
                            }
                        }
                        e.a(result);
                        e.a();
                    }
                },
                BackpressureStrategy.BUFFER)
                .c(io.reactivex.e.a_2.b())
                .a(io.reactivex.android.b.a_2.a())
                .b(new g<Boolean>() {

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                        if (aBoolean) {
                            // Asks the media scanner to index the file so it shows up in
                            // galleries. This runs only on success.
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            intent.setData(Uri.fromFile(target));
                            StringUtils.appContext.sendBroadcast(intent);
                            if (listener != null) {
                                listener.onSaveResult(true, target.getAbsolutePath());
                            }
                        } else {
                            if (listener != null) {
                                listener.onSaveResult(false, null);
                            }
                        }
                    }
                },
                new g<Throwable>() {

                    // Stream errors are reported like any other failure: false with a null path.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) {
                            listener.onSaveResult(false, null);
                        }
                    }
                });
    }

    /**
     * A cached file is reported through onCacheHit, and the boolean reflects the image format
     * check. Otherwise onStart and onProgress(0) fire before the download begins. Download
     * failures are only logged.
     */
    public static void loadProgressive(Uri uri, final ImageLoadListener listener) {
        ImageRequest request = ImageRequest.a(uri);
        File cacheFile = getCacheFile(request);
        if (cacheFile.exists()) {
            try {
                if (com.facebook.d.d.b(new FileInputStream(cacheFile)) == com.facebook.d.b_2.c) {
                    listener.onCacheHit(cacheFile, true);
                } else {
                    listener.onCacheHit(cacheFile, false);
                }
            } catch (IOException e) {
                com.google.a.a.a.a.a.a_2.b(e);
            }
        } else {
            listener.onStart();
            listener.onProgress(0);
            d.d().d(request, true).a(new ImageDownloadSubscriber() {

                @Override
                protected void onProgress(int progress) {
                    listener.onProgress(progress);
                }

                @Override
                protected void onSuccess(File file, boolean matched) {
                    listener.onFinish();
                    listener.onDownloaded(file, matched);
                }

                @Override
                protected void onFailure(Throwable throwable) {
                    com.google.a.a.a.a.a.a_2.b(throwable);
                }
            }, i.c());
        }
    }

    /**
     * Checks only the main disk cache. When the key is absent, it returns the file the request
     * itself supplies, which may not exist.
     */
    private static File getCacheFile(final ImageRequest request) {
        h cache = com.facebook.imagepipeline.c.j.a().h();
        com.facebook.cache.common.b_2 key = j.a().c(request, false);
        File file = request.o();
        if (cache.e(key)) {
            com.facebook.a.a_2 ref = cache.a(key);
            if (ref != null) {
                file = ((com.facebook.a.c) ref).d();
            }
        }
        return file;
    }
}
