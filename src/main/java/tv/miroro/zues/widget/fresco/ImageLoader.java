/*
 * Static helpers around Fresco's image pipeline. init configures and starts the pipeline and must
 * run before any method that calls into Fresco. getCachedFile and getCacheFile look up a url's
 * encoded bytes in the disk caches. saveImage copies from there or downloads again, and
 * loadProgressive either reports the cached file or streams the image to a file under the app
 * cache. fetchBitmap instead reads over HttpURLConnection on the calling thread, while loadBitmap
 * decodes through the pipeline and reports through a listener.
 */
package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;

import tv.miroro.zues.utils.IoUtils;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.photoview.hugephoto.ImageDownloadSubscriber;
import tv.miroro.zues.widget.photoview.hugephoto.ImageLoadListener;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Gets null when the path is empty or the pipeline fails.
     */
    public interface OnBitmapListener {
        void onBitmap(@Nullable Bitmap bitmap);
    }

    /**
     * On success, result is the saved file's absolute path; on failure it is null.
     */
    public interface OnSaveListener {
        void onSaveResult(boolean succeed, String result);
    }

    /**
     * Pipeline network fetches go through the given OkHttp client.
     */
    public static void init(Context context, OkHttpClient okHttpClient) {
        Context c = StringUtils.checkNotNull(context);
        OkHttpClient client = StringUtils.checkNotNull(okHttpClient);

        // The pipeline keeps the application context, not whatever context was passed.
        c = c.getApplicationContext();
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        // Downsampling and network resize let ResizeOptions shrink images while decoding.
        Fresco.initialize(c, OkHttpImagePipelineConfigFactory.
                        newBuilder(c, client).
                        setBitmapsConfig(Bitmap.Config.RGB_565).
                        setDownsampleEnabled(true).
                        setResizeAndRotateEnabledForNetwork(true).
                        setMemoryTrimmableRegistry(new MemoryTrimmableRegistry() {

                            // Trims each cache once, when it registers, and keeps no list, so
                            // nothing registered here is trimmed again through this registry.
                            @Override
                            public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
                                trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                            }

                            @Override
                            public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
                            }
                        }).
                        build());
    }

    /**
     * Stops the pipeline from submitting new requests until resume is called.
     */
    public static void pause() {
        Fresco.getImagePipeline().pause();
    }

    public static void resume() {
        Fresco.getImagePipeline().resume();
    }

    /**
     * Looks up the uri's encoded cache key in the main disk cache, then in the small-image disk
     * cache. Returns null for a null uri or when neither cache holds the key.
     */
    public static File getCachedFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        BinaryResource entry = null;
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            entry = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
        } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
            entry = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
        }
        if (entry != null) {
            // The cast relies on the disk cache being file-backed, as Fresco's default cache is.
            return ((FileBinaryResource) entry).getFile();
        }
        return null;
    }

    /**
     * Clears memory caches only; disk cache files stay, so getCachedFile still finds them.
     */
    public static void clearMemory() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Blocking network read on the calling thread; Android forbids network access on the main
     * thread, so call it from a worker.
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
            // Any status other than 200 leaves is null, and the method returns null.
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

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads bounds without decoding pixels. A sample size is set only when
            // the image has more pixels than width * height, e.g. 2000x1500 = 3,000,000 against
            // 800x600 = 480,000.
            if (height > 0 && width > 0) {
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                if (opt.outWidth * opt.outHeight > height * width) {
                    opt.inSampleSize = ImageUtils.calculateInSampleSize(opt, -1, height * width);
                }
            }
            // The second pass decodes the pixels, using the sample size if one was set.
            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * An empty path calls back with null at once, on the caller's thread.
     */
    public static void loadBitmap(final String path, int width, int height, final OnBitmapListener listener) {
        if (StringUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onBitmap(null);
            }
            return;
        }
        ImageDecodeOptions options = ImageDecodeOptions
                .newBuilder()
                .build();
        // FULL_FETCH lets the request go to disk or network when the memory cache misses.
        // Progressive rendering is off, so only the final image is delivered.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
                .setImageDecodeOptions(options)
                .setRotationOptions(RotationOptions.autoRotate())
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false);
        if (width > 0 && height > 0) {
            ResizeOptions resize = new ResizeOptions(width, height);
            builder.setResizeOptions(resize);
        }
        // CallerThreadExecutor runs the callbacks on whichever pipeline thread finishes the
        // request, so the listener may be called off the main thread. Fresco releases the bitmap
        // after onNewResultImpl returns, so a listener that keeps it must copy it.
        Fresco.getImagePipeline().fetchDecodedImage(builder.build(), StringUtils.appContext)
                .subscribe(
                        new BaseBitmapDataSubscriber() {

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                if (listener != null) {
                                    listener.onBitmap(null);
                                }
                            }

                            @Override
                            protected void onNewResultImpl(Bitmap bitmap) {
                                if (listener != null) {
                                    listener.onBitmap(bitmap);
                                }
                            }
                        },
                        CallerThreadExecutor.getInstance());
    }

    /**
     * An empty url or directory reports failure at once, on the calling thread.
     */
    public static void saveImage(final String url, final String directory, final OnSaveListener listener) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(directory)) {
            if (listener != null) {
                listener.onSaveResult(false, null);
            }
            return;
        }
        // The name comes from the url's hashCode. Saving the same url again overwrites the same
        // file, different urls can collide, and the name may start with '-'. The extension is the
        // url's own image extension, .jpg when it has none.
        final String fileName = String.valueOf(url.hashCode()) + imageExtension(url);
        final File target = new File(directory, fileName);
        // The copy or download runs on the io scheduler, and the result is delivered on the main
        // thread.
        Flowable.create(
                new FlowableOnSubscribe<Boolean>() {

                    @Override
                    public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                        // A cancelled subscription emits nothing.
                        if (e.isCancelled()) {
                            return;
                        }
                        File dir = new File(directory);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        boolean result = false;
                        // copy from Fresco's disk cache when possible, otherwise download again
                        File cache = getCachedFile(UriUtil.parseUriOrNull(url));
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
                        // Emits a single value followed by completion.
                        e.onNext(result);
                        e.onComplete();
                    }
                },
                BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                        if (aBoolean) {
                            // Asks the media scanner to index the new file so it shows up in
                            // gallery apps.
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
                new Consumer<Throwable>() {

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
     * check. Otherwise onStart and onProgress(0) fire before the download begins. A failed
     * download is logged and ends with onFinish.
     */
    public static void loadProgressive(Uri uri, final ImageLoadListener listener) {
        ImageRequest request = ImageRequest.fromUri(uri);
        // getCacheFile falls back to the request's source file, which for a file uri is the file
        // itself; exists() drops a path that is not on disk.
        File cacheFile = getCacheFile(request);
        if (cacheFile != null && cacheFile.exists()) {
            try {
                // On an IOException, only the stack trace is printed and the listener is not
                // called.
                if (ImageFormatChecker.getImageFormat(new FileInputStream(cacheFile)) == DefaultImageFormats.GIF) {
                    listener.onCacheHit(cacheFile, true);
                } else {
                    listener.onCacheHit(cacheFile, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Both calls run on the caller's thread before the fetch starts.
            listener.onStart();
            listener.onProgress(0);
            Fresco.getImagePipeline().fetchEncodedImage(request, true).subscribe(new ImageDownloadSubscriber(
                    new File(StringUtils.appContext.getCacheDir(), "hugephoto/" + uri.hashCode())) {

                @Override
                protected void onProgress(int progress) {
                    listener.onProgress(progress);
                }

                @Override
                protected void onSuccess(File file, boolean matched) {
                    // onFinish comes before onDownloaded.
                    listener.onFinish();
                    listener.onDownloaded(file, matched);
                }

                @Override
                protected void onFailure(Throwable throwable) {
                    throwable.printStackTrace();
                    listener.onFinish();
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Checks only the main disk cache, unlike getCachedFile. Starts from the request's source
     * file, which is returned when the cache has no entry.
     */
    private static File getCacheFile(final ImageRequest request) {
        FileCache cache = ImagePipelineFactory.getInstance().getMainFileCache();
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, false);
        File file = request.getSourceFile();
        if (cache.hasKey(key)) {
            BinaryResource ref = cache.getResource(key);
            if (ref != null) {
                file = ((FileBinaryResource) ref).getFile();
            }
        }
        return file;
    }

    /**
     * Looks only at the uri path, so a query string is ignored. For example, /img/Cat.PNG gives
     * .png and /img/cat gives .jpg.
     */
    private static String imageExtension(String url) {
        String path = Uri.parse(url).getPath();
        if (path != null) {
            String lower = path.toLowerCase();
            // Matching uses the lowercased path, so the returned extension is always lower case.
            for (String ext : new String[]{".png", ".gif", ".webp", ".jpeg", ".jpg"}) {
                if (lower.endsWith(ext)) {
                    return ext;
                }
            }
        }
        return ".jpg";
    }
}
