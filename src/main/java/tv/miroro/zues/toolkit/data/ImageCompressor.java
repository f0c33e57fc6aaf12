/*
 * Shrinks image files. compressFile sniffs the format: unknown formats are returned as they are,
 * GIF and animated WebP are copied byte for byte, and other formats are decoded with sampling and
 * optional EXIF rotation, optionally re-encoded down to a byte limit, and saved into the options'
 * cache directory. Each result is a Holder whose value is the file, index the width, count the
 * height and title the format name. Options are normalized in place before use, and a process-wide
 * singleton keeps a weak pool of mutable bitmaps that findReusableBitmap hands to later decodes.
 */
package tv.miroro.zues.toolkit.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.support.annotation.Nullable;


import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.utils.IoUtils;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.StringUtils;

public class ImageCompressor {
    /**
     * In this file it serves only as the default maxPixels: 1024 * 1000 * 10 = 10,240,000 pixels.
     */
    public static final long MAX_FILE_SIZE = 1024 * 1000 * 10;
    private static final int DEFAULT_QUALITY = 100;
    private static final int DEFAULT_MAX_DIMENSION = 1280;
    private static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;
    public static final Converter DEFAULT_FILE_NAME_GENERATOR = new Converter() {
        @Override
        public String convert(String name) {
            // The name is the current time in milliseconds followed by the absolute hash code, so
            // the same source name gives a new name each millisecond; a null name uses 0.
            int nameHashCode = name == null ? 0 : Math.abs(name.hashCode());
            return String.valueOf(System.currentTimeMillis()) + String.valueOf(nameHashCode);
        }
    };

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ImageCompressor instance;
    /**
     * The synchronized wrapper covers single add and remove calls; iterating still needs the set's
     * own lock, which findReusableBitmap takes.
     */
    private final Set<WeakReference<Bitmap>> reusableBitmaps;

    private ImageCompressor() {
        reusableBitmaps = Collections.synchronizedSet(new HashSet<WeakReference<Bitmap>>());
    }

    public static ImageCompressor getInstance() {
        if (instance == null) {
            synchronized (ImageCompressor.class) {
                if (instance == null) {
                    instance = new ImageCompressor();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.clearReusableBitmaps();
            instance = null;
        }
    }

    private void clearReusableBitmaps() {
        if (this.reusableBitmaps != null) {
            reusableBitmaps.clear();
        }
    }

    /**
     * Shared defaults; maxFileSize -1 disables quality reduction. normalizeOptions returns this
     * very object for a null argument, so writes to quality land here.
     */
    public static volatile CompressOptions defaultOptions = new CompressOptions.Builder()
            .setMaxDimension(DEFAULT_MAX_DIMENSION)
            .setQuality(DEFAULT_QUALITY)
            .setRotateByExif(true)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setMaxFileSize(-1)
            .setCacheDir(new File(DeviceInfo.Paths.COMPRESSED_IMAGE_DIR))
            .setNameGenerator(DEFAULT_FILE_NAME_GENERATOR)
            .setMaxPixels(MAX_FILE_SIZE)
            .build();

    public static void setDefaultOptions(CompressOptions defaultOptions) {
        StringUtils.checkNotNull(defaultOptions);
        // The given options are normalized in place, so the caller's object itself becomes the
        // default.
        ImageCompressor.defaultOptions = normalizeOptions(defaultOptions);
    }

    @Nullable
    public Holder<Bitmap> decodeBitmap(File file, CompressOptions options) {
        if (!file.exists() || file.isDirectory()) {
            return null;
        }

        options = normalizeOptions(options);
        String filePath = file.getAbsolutePath();
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        //get info first
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, decodeOptions);
        if (decodeOptions.outWidth < 0 || decodeOptions.outHeight < 0) {
            return null;
        }

        //count
        int sampleSize = 1;
        int shortSide = Math.min(decodeOptions.outWidth, decodeOptions.outHeight);
        // The short side sets the first sample, e.g. 4000x3000 with maxDimension 1280 gives
        // ceil(3000 / 1280) = 3; the pixel check then sees 1333 * 1000 = 1,333,000, under the
        // default cap of 10,240,000, so 3 stays.
        if (shortSide > options.getMaxDimension()) {
            sampleSize = (int) Math.ceil(shortSide * 1.0 / options.getMaxDimension());
        }
        // The pixel cap samples further by the side ratio, the square root of the pixel ratio. For
        // example, 12000x9000 with maxDimension 10000 keeps sample 1, and 108,000,000 / 10,240,000
        // gives ceil(sqrt(10.55)) = 4. BitmapFactory rounds inSampleSize down to a power of two.
        int containerPixels = decodeOptions.outWidth / sampleSize
                * (decodeOptions.outHeight / sampleSize);
        decodeOptions.inSampleSize = containerPixels > options.getMaxPixels()
                ? sampleSize * (int) Math.ceil(Math.sqrt(1.0 * containerPixels / options.getMaxPixels())) : sampleSize;
        decodeOptions.inJustDecodeBounds = false;

        //decode
        Bitmap bitmap = null;
        // A decode that runs out of memory is caught and ends like a failed decode, returning
        // null.
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return null;
        }

        if (options.isRotateByExif()) {
            int degree = ImageUtils.readPictureDegree(filePath);
            if (degree > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                // createBitmap with a rotation matrix swaps width and height for 90 or 270
                // degrees, so the Holder below reports the rotated size.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }

        if (options.getMaxFileSize() > 0) {
            bitmap = compressBitmap(bitmap, options);
        }

        Holder<Bitmap> holder = new Holder<>();
        holder.setValue(bitmap);
        holder.setIndex(bitmap.getWidth());
        holder.setCount(bitmap.getHeight());
        return holder;
    }

    @Nullable
    public Holder<File> compressFile(String filePath, CompressOptions options) {
        options = normalizeOptions(options);

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        // format keeps ImageFormat.UNKNOWN if reading the header fails, and that value returns the
        // source untouched.
        ImageFormat format = ImageFormat.UNKNOWN;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            format = ImageUtils.getImageFormat(is);
        } catch (Exception e) {
            //ignore
        } finally {
            IoUtils.closeQuietly(is);
        }

        if (format == ImageFormat.UNKNOWN) {
            return describeFile(file, format);
        }

        // Animated formats are copied rather than decoded, since decoding into one Bitmap would
        // keep a single frame.
        if (format == DefaultImageFormats.GIF || format == DefaultImageFormats.WEBP_ANIMATED) {
            return compressToFile(file, options, format);
        }

        Holder<Bitmap> holder = decodeBitmap(file, options);
        if (holder == null || holder.getValue() == null) {
            return describeFile(file, format);
        }
        String fileName;
        // The base name comes from the name generator and the extension from the detected source
        // format, while the bytes are encoded in the options' compress format.
        fileName = options.getNameGenerator().convert(file.getName());
        String extensionName = format.getFileExtension();
        File dir = options.getCacheDir();
        // A cache directory that cannot be created falls back to the application cache directory
        // from StringUtils.appContext.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = StringUtils.appContext.getCacheDir();
        }

        File saved = ImageUtils.saveBitmapWithFormat(holder.getValue(),
                new File(dir, fileName + "." + extensionName),
                options.getCompressFormat(), options.getQuality());
        // After saving, the decoded bitmap is offered to the reuse pool, which takes it only if it
        // is mutable.
        addReusableBitmap(holder.getValue());
        if (saved != null) {
            Holder<File> fileHolder = new Holder<>();
            fileHolder.setIndex(holder.getIndex());
            fileHolder.setCount(holder.getCount());
            fileHolder.setValue(saved);
            fileHolder.setTitle(format.getName());
            return fileHolder;
        } else {
            // When saving fails, the source file is described and returned instead, so a non-null
            // result does not mean a new file was written.
            return describeFile(file, format);
        }
    }

    private Holder<File> compressToFile(File source, CompressOptions options, ImageFormat format) {
        File dir = options.getCacheDir();
        // Unlike compressFile, this path has no fallback directory and returns the source as it
        // is.
        if (!dir.exists() && !dir.mkdirs()) {
            return describeFile(source, format);
        }
        String name = source.getName();
        String fileName;
        fileName = options.getNameGenerator().convert(name);
        String extensionName = format.getFileExtension();
        File dest = new File(dir, fileName + "." + extensionName);
        FileInputStream is = null;
        FileOutputStream fos = null;
        try {
            is = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            IoUtils.copy(is, fos);
            return describeFile(dest, format);
        } catch (IOException e) {
            // On a copy failure the source is returned; the partly written destination is not
            // deleted.
            return describeFile(source, format);
        } finally {
            IoUtils.closeQuietly(is, fos);
        }
    }

    /**
     * Reads only the header to report the width as index and the height as count; the sizes are
     * not checked, so an undecodable file gets whatever BitmapFactory leaves there.
     */
    private Holder<File> describeFile(File file, ImageFormat format) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        //get info first
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
        Holder<File> holder = new Holder<>();
        holder.setCount(decodeOptions.outHeight);
        holder.setIndex(decodeOptions.outWidth);
        holder.setValue(file);
        holder.setTitle(format.getName());
        return holder;
    }

    /**
     * Nothing runs until subscription; compressFile then runs on the IO scheduler, and its single
     * result is followed by completion unless the subscriber has already cancelled.
     */
    public Flowable<Holder<File>> compressFileAsync(final String filePath, final CompressOptions options) {
        return Flowable.create(new FlowableOnSubscribe<Holder<File>>() {
            @Override
            public void subscribe(FlowableEmitter<Holder<File>> e) throws Exception {
                if (!e.isCancelled()) {
                    Holder<File> result = compressFile(filePath, options);
                    e.onNext(result);
                    e.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io());
    }

    public void applyReusableBitmap(BitmapFactory.Options decodeOptions) {
        // A decode into inBitmap needs a mutable target, so this is set whether or not a pooled
        // bitmap is found.
        decodeOptions.inMutable = true;
        Bitmap reusableBitmap;
        if (reusableBitmaps != null && (reusableBitmap = findReusableBitmap(decodeOptions)) != null) {
            decodeOptions.inBitmap = reusableBitmap;
        }
    }

    public Bitmap findReusableBitmap(BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
            // The wrapper does not lock its iterator, so the loop holds the set's monitor; cleared
            // or immutable entries are removed as the loop passes them.
            synchronized (reusableBitmaps) {
                Iterator<WeakReference<Bitmap>> iterator = reusableBitmaps.iterator();
                Bitmap item;
                while (iterator.hasNext()) {
                    item = iterator.next().get();
                    if (item != null && item.isMutable()) {
                        if (canReuse(item, options)) {
                            bitmap = item;
                            //remove from list, and no more reused
                            iterator.remove();
                            break;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        return bitmap;
    }

    public static boolean canReuse(Bitmap dest, BitmapFactory.Options options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat a larger allocation can be reused: e.g. 2000x1000 at sample 2 decodes to
            // 1000x500, and if getBytesPerPixel gives 4 it needs 2,000,000 bytes of dest's
            // allocation.
            int decodeWidth = options.outWidth / options.inSampleSize;
            int decodeHeight = options.outHeight / options.inSampleSize;
            int bpp = ImageUtils.getBytesPerPixel(dest.getConfig());
            int byteCount = decodeWidth * decodeHeight * bpp;
            return byteCount <= dest.getAllocationByteCount();
        }

        // Before KitKat only an exact size match at sample 1 qualifies.
        return dest.getWidth() == options.outWidth && dest.getHeight() == options.outHeight &&
                options.inSampleSize == 1;
    }

    public static Bitmap compressBitmap(Bitmap image, CompressOptions options) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int quality = options.getQuality();
            image.compress(options.getCompressFormat(), quality, baos);
            // The first encode uses the options' quality; if it already fits, the original bitmap
            // comes back without being decoded again.
            if (baos.size() <= options.getMaxFileSize()) {
                return image;
            }
            // Quality then drops by 5 per attempt; starting from 100 that is 95, 90 and so on down
            // to 0, at most 20 more encodes, and if even 0 is too big that last output is still
            // used.
            quality = quality - 5;
            while (baos.size() > options.getMaxFileSize() && quality >= 0) {
                baos.reset();
                image.compress(options.getCompressFormat(), quality, baos);
                quality = quality - 5;
            }

            // The source goes to the reuse pool, if mutable, because a new bitmap is decoded from
            // the encoded bytes below.
            addReusableBitmap(image);

            // Resets the quality on the options object itself, which may be the caller's or the
            // shared defaults.
            options.setQuality(DEFAULT_QUALITY);
            return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());

        } finally {
            IoUtils.closeQuietly(baos);
        }
    }

    private static void addReusableBitmap(Bitmap image) {
        if (image != null && image.isMutable()) {
            ImageCompressor.getInstance().reusableBitmaps.add(new WeakReference<>(image));
        }
    }

    private static CompressOptions normalizeOptions(@Nullable CompressOptions options) {
        // A null argument returns defaultOptions itself, not a copy, after setting its quality to
        // 100.
        if (null == options) {
            options = defaultOptions;
            options.setQuality(DEFAULT_QUALITY);
            return options;
        }

        // Otherwise each unset or non-positive field is replaced in the caller's object;
        // maxFileSize and rotateByExif are left as they are.
        if (options.getMaxDimension() <= 0) {
            options.setMaxDimension(DEFAULT_MAX_DIMENSION);
        }
        if (options.getCompressFormat() == null) {
            options.setCompressFormat(DEFAULT_FORMAT);
        }
        if (options.getQuality() <= 0) {
            options.setQuality(DEFAULT_QUALITY);
        }
        if (options.getNameGenerator() == null) {
            options.setNameGenerator(DEFAULT_FILE_NAME_GENERATOR);
        }
        if (options.getCacheDir() == null) {
            options.setCacheDir(new File(DeviceInfo.Paths.COMPRESSED_IMAGE_DIR));
        }
        if (options.getMaxPixels() <= 0) {
            options.setMaxPixels(MAX_FILE_SIZE);
        }
        return options;
    }
}
