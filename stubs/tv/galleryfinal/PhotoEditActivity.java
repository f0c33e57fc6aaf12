// Stand-in for GalleryFinal's PhotoEditActivity (repackaged cn.finalteam GalleryFinal, not served): takes a camera picture, or hands an edited selection back unchanged (no edit screen).
package tv.galleryfinal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.galleryfinal.model.PhotoInfo;

public class PhotoEditActivity extends Activity {
    static final String EXTRA_TAKE_PHOTO = "take_photo";
    private static final int REQUEST_CAPTURE = 1;
    private Uri output;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra(EXTRA_TAKE_PHOTO, false)) {
            List<PhotoInfo> photos = (List<PhotoInfo>) getIntent().getSerializableExtra("select_map");
            GalleryFinal.succeed(GalleryFinal.editRequestCode, new ArrayList<>(photos == null ? Collections.<PhotoInfo>emptyList() : photos));
            finish();
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        output = capture.resolveActivity(getPackageManager()) == null ? null
                : getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (output == null) {
            GalleryFinal.fail("No camera available");
            finish();
            return;
        }
        startActivityForResult(capture.putExtra(MediaStore.EXTRA_OUTPUT, output), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        if (resultCode == RESULT_OK) {
            try (Cursor cursor = getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
        }
        if (path == null) {
            getContentResolver().delete(output, null, null);
            GalleryFinal.fail("Taking the photo was cancelled");
        } else {
            PhotoInfo photo = new PhotoInfo();
            photo.setPhotoPath(path);
            GalleryFinal.succeed(GalleryFinal.requestCode, Collections.singletonList(photo));
        }
        finish();
    }
}
