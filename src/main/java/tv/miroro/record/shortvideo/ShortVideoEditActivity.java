/*
 * Opens the upload screen in edit mode for an existing video. The video's id, screenshot path and
 * description come from intent extras and are handed to a new VideoUploadFragment placed in
 * R.id.fl_fragment.
 */
package tv.miroro.record.shortvideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import tv.miroro.record.R;
import tv.miroro.record.shortvideo.videoupload.VideoUploadFragment;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class ShortVideoEditActivity extends AppCompatActivity {

    private VideoUploadFragment uploadFragment;

    private String videoId;
    public String screenshotPath;
    private String videoDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_fragment_withtittle);

        Intent intent = getIntent();
        // A missing extra comes back as null and is passed on to the fragment as null.
        videoId = intent.getStringExtra("id");
        screenshotPath = intent.getStringExtra("screenshot");
        videoDesc = intent.getStringExtra("desc");

        uploadFragment = new VideoUploadFragment();
        uploadFragment.setEditInfo(videoId,screenshotPath,videoDesc);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_fragment, uploadFragment);
        // The fragment is not put on the back stack, so pressing back leaves the activity.
        fragmentTransaction.commitAllowingStateLoss();
        StatusBarUtils.applyStatusBarStyle(this);
    }
}
