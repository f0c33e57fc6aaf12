// Stand-in for GalleryFinal (repackaged cn.finalteam GalleryFinal, not served): picks the newest pictures from the device's MediaStore, or takes one with the camera app.
package tv.galleryfinal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import tv.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    /** The request code PhotoEditActivity reports an edited selection under. */
    public static int editRequestCode;
    static GalleryConfig appConfig;
    static GalleryCallback callback;
    static int requestCode;

    public interface GalleryCallback {
        void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHandlerFailure(int requestCode, String errorMsg);
    }

    public static void init(GalleryConfig config) {
        appConfig = config;
    }

    public static void release() {
        callback = null;
    }

    /** Picks the newest MediaStore pictures: one, or up to the config's maximum (after its selected ones) when multi-select. */
    public static void openGallery(int requestCode, GalleryConfig config, GalleryCallback callback) {
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.callback = callback;
        if (appConfig == null) {
            fail("GalleryFinal is not initialised");
            return;
        }
        int max = config.multiSelect ? Math.max(config.maxSelect, 1) : 1;
        List<PhotoInfo> picked = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        if (config.multiSelect) {
            for (PhotoInfo photo : config.selected) {
                if (picked.size() < max) {
                    picked.add(photo);
                    paths.add(photo.getPhotoPath());
                }
            }
        }
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        try (Cursor cursor = appConfig.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && picked.size() < max && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || paths.contains(path)) {
                    continue;
                }
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoId(cursor.getInt(0));
                photo.setPhotoPath(path);
                photo.setWidth(cursor.getInt(2));
                photo.setHeight(cursor.getInt(3));
                picked.add(photo);
                paths.add(path);
            }
        } catch (RuntimeException e) {
            fail("Cannot read the photo library: " + e.getMessage());
            return;
        }
        if (picked.isEmpty()) {
            fail("No photo found");
        } else {
            succeed(requestCode, picked);
        }
    }

    /** Takes a picture with the device's camera app, through PhotoEditActivity. */
    public static void openCamera(int requestCode, GalleryConfig config, GalleryCallback callback) {
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.callback = callback;
        if (appConfig == null) {
            fail("GalleryFinal is not initialised");
            return;
        }
        Context context = appConfig.context;
        context.startActivity(new Intent(context, PhotoEditActivity.class)
                .putExtra(PhotoEditActivity.EXTRA_TAKE_PHOTO, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static void succeed(final int code, final List<PhotoInfo> photos) {
        final GalleryCallback target = callback;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onHandlerSuccess(code, photos);
            }
        });
    }

    static void fail(final String message) {
        final GalleryCallback target = callback;
        final int code = requestCode;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onHandlerFailure(code, message);
            }
        });
    }
}
