/*
 * Hosts the short-video flow in the single container R.id.fl_fragment, starting on the selection
 * fragment. showEdit, showUpload and showChangeCover each replace the visible fragment and add it
 * to the back stack. Clip duration and watermark state arrive as intent extras and are copied into
 * the edit model. Back presses and errors both go through showErrorAlert, which acts according to
 * the visible fragment.
 */
package tv.miroro.record.shortvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import tv.miroro.record.R;
import tv.miroro.record.shortvideo.base.RecordParams;
import tv.miroro.record.shortvideo.videoedit.VideoEditFragment;
import tv.miroro.record.shortvideo.videoselect.VideoSelectFragment;
import tv.miroro.record.shortvideo.videoupload.VideoChangeCoverFragment;
import tv.miroro.record.shortvideo.videoupload.VideoUploadFragment;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class ShortVideoActivity extends AppCompatActivity {

    public static final String EXTRA_CLIP_DURATION = "video_clip_duration";
    public static final String EXTRA_WATERMARK_STATE = "video_watermark_state";

    public RecordParams editModel;
    public int clipDuration;
    public int watermarkState;

    private VideoEditFragment editFragment;
    private VideoUploadFragment uploadFragment;
    private VideoChangeCoverFragment coverFragment;
    private FragmentTransaction fragmentTransaction;
    private VideoSelectFragment selectFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_fragment_withtittle);

        if (getIntent() != null) {
            // Both values default to 0 when the extra is missing.
            clipDuration = getIntent().getIntExtra(EXTRA_CLIP_DURATION, 0);
            watermarkState = getIntent().getIntExtra(EXTRA_WATERMARK_STATE, 0);
        }

        selectFragment = new VideoSelectFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first fragment is not put on the back stack, so popping the edit screen returns to
        // selection.
        fragmentTransaction.replace(R.id.fl_fragment, selectFragment);
        // commitAllowingStateLoss commits even after the state has been saved. The transaction may
        // then be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
        StatusBarUtils.applyStatusBarStyle(this);
    }

    public void showEdit(RecordParams model) {
        editModel = model;
        // The model is changed in place: the intent's clip duration and watermark state overwrite
        // its clipDuration and outputMode.
        editModel.clipDuration = clipDuration;
        editModel.outputMode = watermarkState;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        editFragment = new VideoEditFragment();
        fragmentTransaction.replace(R.id.fl_fragment, editFragment, "EditVideoFragment");
        fragmentTransaction.addToBackStack("EditVideoFragment");
        fragmentTransaction.commitAllowingStateLoss();

        AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_EDITING_IN");
    }

    public void showUpload(String videoPath) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        uploadFragment = new VideoUploadFragment();
        uploadFragment.setVideoPath(videoPath);
        fragmentTransaction.replace(R.id.fl_fragment, uploadFragment, "VideoUploadFragment");
        fragmentTransaction.addToBackStack("VideoUploadFragment");
        fragmentTransaction.commitAllowingStateLoss();

        AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_PUBLISH_IN");
    }

    public void showChangeCover(RecordParams model) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        coverFragment = new VideoChangeCoverFragment();
        coverFragment.setVideo(model);
        fragmentTransaction.replace(R.id.fl_fragment, coverFragment, "VideoChangeCoverFragment");
        fragmentTransaction.addToBackStack("VideoUploadFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The meaning of result depends on the screen. On the edit screen it is dialog text, and on
     * the cover screen it is a thumbnail path, where null keeps the current thumbnail. On any
     * other screen it is ignored and the activity finishes.
     */
    public void showErrorAlert(String result) {
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        if (visibleFragment instanceof VideoEditFragment) {

            SweetAlertDialog dialog = new SweetAlertDialog(this, 8);
            dialog.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                }
            });
            dialog.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    // Confirming pops the back stack, which leaves the edit screen and shows the
                    // previous fragment again.
                    getSupportFragmentManager().popBackStackImmediate();
                }
            });

            dialog.setCancelText(getString(R.string.csrec_alert_dialog_cancel)).setConfirmText(getString(R.string.csrec_alert_dialog_ok)).setContentText(result);
            if (!visibleFragment.getActivity().isFinishing()) {
                dialog.show();
            }
        } else if (visibleFragment instanceof VideoChangeCoverFragment) {
            // uploadFragment is only set by showUpload. If this activity instance never called it,
            // nothing happens here.
            if (uploadFragment != null) {
                // The synchronous pop makes the upload fragment visible again before its bars are
                // restyled and its thumbnail is updated.
                getSupportFragmentManager().popBackStackImmediate();
                uploadFragment.tintBars();
                if (result != null) uploadFragment.setThumbnailPath(result);
            }
        }else{
            // On the selection and upload screens, back closes the activity without asking.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        String message = getString(R.string.csrec_alertdialog_content);
        // On the cover screen the argument is the chosen cover's path, so back passes none.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment) instanceof VideoChangeCoverFragment) {
            message = null;
        }
        showErrorAlert(message);
    }
}
