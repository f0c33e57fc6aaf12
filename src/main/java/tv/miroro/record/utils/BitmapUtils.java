package tv.miroro.record.utils;

import android.graphics.Bitmap;

import tv.miroro.zues.utils.ImageUtils;

/**
 * Bitmap helpers for picked photos and video frames.
 */
public class BitmapUtils {

    /**
     * The clockwise rotation, in degrees, that the photo's EXIF orientation asks for; 0 when the
     * file has none or cannot be read.
     */
    public static int getExifRotation(String path) {
        return ImageUtils.readPictureDegree(path);
    }

    /**
     * Returns the same bitmap when it already has the size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
