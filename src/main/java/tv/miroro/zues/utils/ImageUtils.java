package tv.miroro.zues.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件工具
 */
public class ImageUtils {

    /**
     * EXIF 中的旋转角度：0/90/180/270
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static ImageFormat getImageFormat(InputStream is) throws IOException {
        return ImageFormatChecker.getImageFormat(is);
    }

    /**
     * 保存失败返回 null
     */
    public static File saveBitmapWithFormat(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (bitmap.compress(format, quality, out)) {
                out.flush();
                return file;
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 4;
    }

    /**
     * 采样率：短边不小于 minSideLength（-1 不限）且像素数不超过 maxNumOfPixels（-1 不限），
     * 取 2 的幂（大于 8 时取 8 的倍数）
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        if (initialSize <= 8) {
            int size = 1;
            while (size < initialSize) {
                size <<= 1;
            }
            return size;
        }
        return (initialSize + 7) / 8 * 8;
    }
}
