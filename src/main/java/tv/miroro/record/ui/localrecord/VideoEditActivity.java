/*
 * Lets the user trim a recorded video and then upload it. onStart takes the video path from the
 * first Uri path segment, surfaceCreated prepares a MediaPlayer once and seeds endPosition and
 * totalDuration, and the slider callbacks move startPosition and endPosition and seek the player.
 * Playback progress is driven by progressHandler ticks that advance the play thumb and pause at
 * endPosition. The clip button either passes the untouched file to VideoUploadActivity or has
 * VideoClipper cut the range first, with clipCallback opening the upload screen on success. A
 * successful upload result deletes the source file when it was trimmed.
 */
package tv.miroro.record.ui.localrecord;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clip.video.MessageHandler;
import com.clip.video.VideoClipper;

import java.io.File;
import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.VideoEditSlidLayout;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.MiroRoLoadingDialog;
import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.utils.AppUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;

/**
 * 视频编辑界面
 */

public class VideoEditActivity extends BaseDialogActivity implements SurfaceHolder.Callback,
        View.OnClickListener {
    private static final String TAG = " VideoEditActivity";

    /**
     * Message code for progress ticks; both scheduling and removal in progressHandler use it.
     */
    private static final int PROGRESS_MSG = 17;
    //最小裁剪视频为5s
    private static final int MIN_CLIP_MS = 5000;
    //视频上传的请求code
    private static final int REQUEST_UPLOAD = 0x1;

    /**
     * Created in surfaceCreated and released in onDestroy. It is null before the surface exists,
     * which is why the slider callbacks check it.
     */
    private MediaPlayer mediaPlayer = null;
    //视频画布
    private SurfaceView surfaceView = null;
    //开始时间
    private TextView startTimeView = null;
    //结束时间
    private TextView endTimeView = null;
    //总时间
    private TextView totalTimeView = null;
    //拖动器
    private VideoEditSlidLayout slidLayout = null;
    private ImageView playButton = null;
    //返回按钮
    private ImageButton backButton = null;
    //标题
    private TextView titleView = null;
    //裁剪按钮
    private Button clipButton = null;

    /**
     * Whatever path segments remain after the first is removed; confirmExit deletes each of them
     * as a file on exit.
     */
    private ArrayList<String> pathSegments = null;
    //等待对话框
    private MiroRoLoadingDialog loadingDialog = null;

    private boolean released = false;
    /**
     * When true, the next play restarts from startPosition. Moving a handle or reaching
     * endPosition sets it, and pausePlayback clears it so play resumes where it stopped.
     */
    private boolean seekOnPlay = true;
    /**
     * Keeps surfaceCreated from building and preparing the player again when the surface is
     * recreated.
     */
    private boolean prepared = false;

    private String videoPath = null;
    /**
     * Set only by the slider callbacks. They stay null until a handle moves, and isEdited treats
     * null as unchanged.
     */
    private String startTimeText = null;
    private String endTimeText = null;
    private String clipLengthText = null;
    /**
     * Positions are in milliseconds. endPosition and totalDuration come from the player duration
     * in surfaceCreated, and clipDuration comes from updateClipLength.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    private int totalDuration = 0;
    private int clipDuration = 0;

    private int unusedCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_edit_video_layout);
        initViews();
        ScreenUtils.init(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            // Without an action nothing is loaded and videoPath stays null.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            //开始编辑
            if (action.equals("com.jalvebex.miroro.lu.action.record_to_video_edit")) {
                Uri uri = intent.getData();
                // LocalRecordActivity builds the Uri with appendPath, so remove(0) yields the
                // recorded file path. pathSegments keeps any further segments.
                pathSegments = new ArrayList<>(uri.getPathSegments());
                videoPath = pathSegments.remove(0);
                // Thumbnails load here, before the surface and the player exist.
                slidLayout.loadThumbnails(videoPath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }


    private void initViews() {
        surfaceView = (SurfaceView) this.findViewById(R.id.csrec_video_suface_view);

        slidLayout = (VideoEditSlidLayout) this.findViewById(R.id.csrec_slid_edit_progress);
        playButton = (ImageView) this.findViewById(R.id.csrec_play_resume_btn);
        startTimeView = (TextView) this.findViewById(R.id.csrec_start_position);
        endTimeView = (TextView) this.findViewById(R.id.csrec_end_position);

        totalTimeView = (TextView) this.findViewById(R.id.csrec_edited_all_time);

        // Both show zero until surfaceCreated fills in the durations.
        totalTimeView.setText(RecordHelper.formatShortDuration(0));
        startTimeView.setText(RecordHelper.formatShortDuration(0));

        backButton = (ImageButton) this.findViewById(R.id.csrec_back_btn);
        backButton.setBackgroundResource(R.drawable.csrec_close_edit_video_btn);
        backButton.setOnClickListener(this);

        titleView = (TextView) this.findViewById(R.id.csrec_title_content);
        titleView.setText(R.string.csrec_edit_video);

        clipButton = (Button) this.findViewById(R.id.csrec_clip_video_btn);
        clipButton.setOnClickListener(this);

        playButton.setOnClickListener(this);

        // Registering the callback makes surfaceCreated the place where the player is built.
        surfaceView.getHolder().addCallback(this);
        slidLayout.setSlideListener(new VideoEditSlidLayout.SlideListener() {
            @Override
            public void onStartChanged(int startPosition) {
                // Slider events that arrive before the player exists are ignored, so the positions
                // stay unchanged.
                if (null != mediaPlayer) {
                    RecordLogger.debug(TAG, "startPosition = " + startPosition);
                    mediaPlayer.seekTo(startPosition);
                    VideoEditActivity.this.startPosition = startPosition;
                    // Milliseconds become whole seconds by truncation, so 12,750 ms shows as 12 s.
                    startTimeText = RecordHelper.formatShortDuration(startPosition / 1000);
                    startTimeView.setText(startTimeText);
                    // 更新剪切长度
                    updateClipLength(VideoEditActivity.this.startPosition, VideoEditActivity.this.endPosition);
                    //start position then seek
                    seekOnPlay = true;
                }
            }

            @Override
            public void onEndChanged(int endPosition) {
                if (null != mediaPlayer) {
                    RecordLogger.debug(TAG, "endPosition = " + endPosition);
                    mediaPlayer.seekTo(endPosition);
                    VideoEditActivity.this.endPosition = endPosition;
                    endTimeText = RecordHelper.formatShortDuration(endPosition / 1000);
                    //update end position
                    endTimeView.setText(endTimeText);
                    // 更新剪切长度
                    updateClipLength(VideoEditActivity.this.startPosition, VideoEditActivity.this.endPosition);
                    //end position then seek
                    seekOnPlay = true;
                }
            }

            @Override
            public void onPlayChanged(int seekPosition) {
                if (null != mediaPlayer) {
                    RecordLogger.debug(TAG, "seekPosition = " + seekPosition);
                    LogUtils.debug(TAG, " seek position comming posistion == " + seekPosition);
                    // Dragging the play thumb only seeks; it leaves startPosition, endPosition and
                    // seekOnPlay alone.
                    mediaPlayer.seekTo(seekPosition);
                }
            }

        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch pauses playback. Returning false leaves the event to the view's other
                // handling.
                pausePlayback();
                return false;
            }
        });

    }

    private void updateClipLength(int startPosition, int endPosition) {
        // Only a positive range updates the length. Equal or crossed handles keep the previous
        // value.
        if (endPosition > startPosition) {
            // Each end is truncated to seconds before subtracting: start 1,900 and end 7,100 give
            // 7 − 1 = 6 s and clipDuration 6000, though the real range is 5,200 ms.
            int clipSecond = endPosition / 1000 - startPosition / 1000;
            clipDuration = clipSecond * 1000;
            clipLengthText = RecordHelper.formatShortDuration(clipSecond);
            totalTimeView.setText(clipLengthText);
        }
    }

    private boolean isEdited() {
        // The defaults are formatted the same way as the handle texts, so edits are detected only
        // at whole-second resolution.
        long defaultStartPosition = 0;
        long defaultEndPosition = totalDuration / 1000;
        String defaultStartTimeText = RecordHelper.formatShortDuration(defaultStartPosition);
        String defaultEndTimeText = RecordHelper.formatShortDuration(defaultEndPosition);
        boolean isEdited = false;

        if (!TextUtils.isEmpty(startTimeText)) {
            isEdited |= !startTimeText.equals(defaultStartTimeText);
        }
        if (!TextUtils.isEmpty(endTimeText)) {
            isEdited |= !endTimeText.equals(defaultEndTimeText);
        }
        return isEdited;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_play_resume_btn) {
            if (null != mediaPlayer && !(mediaPlayer.isPlaying())) {
                // The range must be over 5000 ms; exactly 5000 is rejected.
                if (endPosition - startPosition <= MIN_CLIP_MS) {
                    RecordHelper.showToast(this, getString(R.string.csrec_clip_video_time_more_than_5s));
                    return;
                }
                mediaPlayer.start();
                playButton.setVisibility(View.GONE);
                // Chooses between restarting from startPosition and resuming where playback
                // paused.
                if (seekOnPlay) {
                    RecordLogger.debug(TAG, " middle thumb test = start position === " + startPosition);
                    mediaPlayer.seekTo(startPosition);
                    slidLayout.setPlayProgress(VideoEditSlidLayout.SlideType.PLAY, startPosition);
                }
                slidLayout.showPlayThumb();

                // The first tick comes after 200 ms; handleMessage then reposts every 100 ms.
                progressHandler.sendEmptyMessageDelayed(PROGRESS_MSG, 200);
            }
        } else if (id == R.id.csrec_back_btn) {
            confirmExit();
        } else if (id == R.id.csrec_clip_video_btn) {
            if (endPosition - startPosition <= MIN_CLIP_MS) {
                RecordHelper.showToast(this, getString(R.string.csrec_clip_video_time_more_than_5s));
                return;
            }
            // Computed once and used for both the space check and the branch below.
            boolean isClipped = isEdited();
            //存储空间不足
            if (!TextUtils.isEmpty(videoPath) && isClipped) {
                File root = AppUtils.getRecordDir();
                long length = new File(videoPath).length();
                // Usable space is checked against the full source size, which bounds the size of
                // the clip.
                if (null != root && root.getUsableSpace() < length) {
                    RecordHelper.showToast(this, getString(R.string.csrec_str_free_space_not_enough));
                    return;
                }
            }
            // Playback is paused before clipping or leaving for upload.
            pausePlayback();
            if (isClipped) {
                //提示等待界面
                showMessageDialog(getString(R.string.csrec_edit_video_progress));
                // clipCallback receives the saved clip's path in params[0] and uploads from there.
                String savePath = AppUtils.getClipPath(null);
                VideoClipper.getInstance().extractFrames(videoPath, savePath,
                        startPosition, endPosition, clipCallback);
            } else {
                //没有剪切,直接上传原视频
                openUpload(videoPath);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful upload result is handled; otherwise this screen stays open.
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK) {
            //已进行裁剪,删除原视频
            if (isEdited()) {
                File file = new File(videoPath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
            finish();
        }
    }

    private void openUpload(String videoFile) {
        //文件是否存在
        if (TextUtils.isEmpty(videoFile)) {
            RecordHelper.showToast(this, getString(R.string.csrec_str_video_not_found));
            return;
        }
        File mediaData = new File(videoFile);
        if (!mediaData.exists()) {
            RecordHelper.showToast(this, getString(R.string.csrec_file_error));
            return;
        }
        NoPubVideoInfo videoInfo = new NoPubVideoInfo();
        videoInfo.mVideoFilePath = videoFile;
        videoInfo.mVideoName = mediaData.getName();
        boolean _isEdited = isEdited();
        videoInfo.mVideoSize = mediaData.length();
        if (_isEdited) {
            // The clip length is a whole-second multiple from updateClipLength; the unedited case
            // uses the player's millisecond duration.
            videoInfo.mVideoDuration = clipDuration;
        } else {
            videoInfo.mVideoDuration = totalDuration;
        }

        Intent intent = new Intent(this, VideoUploadActivity.class);
        intent.putExtra("mode", VideoUploadActivity.modeEdit);
        intent.putExtra("videoInfo", videoInfo);
        // Started for result so onActivityResult can delete the source and finish.
        startActivityForResult(intent, REQUEST_UPLOAD);
    }


    private void confirmExit() {
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithButtons(
                getString(R.string.csrec_cancel),
                getString(R.string.csrec_confirm),
                getString(R.string.csrec_quit_edit_video_tip));

        dialog.setButtonListener(new MiroRoDialog.ButtonClickListener() {
            @Override
            public void onNegativeClick() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositiveClick() {
                dialog.dismissAllowingStateLoss();
                // finish is requested first, then the leftover segment files are deleted;
                // videoPath itself is not deleted here.
                VideoEditActivity.this.finish();
                //在退出视频编辑的裁剪界面后，要删掉那些视频切片
                if (null != pathSegments) {
                    for (String path : pathSegments) {
                        File file = new File(path);
                        file.delete();
                    }
                }
            }
        });

        // The dialog is shown only when the activity is not already finishing.
        if (!isFinishing()) {
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
            // Clearing seekOnPlay makes the next play continue from the paused spot, and removing
            // ticks stops progress updates.
            seekOnPlay = false;
            progressHandler.removeMessages(PROGRESS_MSG);
        }
    }

    //恢复拖动条位置
    @Override
    protected void onResume() {
        super.onResume();
        if (null != slidLayout) {
            // Puts the handles back at the stored positions whenever the screen resumes.
            slidLayout.setPlayProgress(VideoEditSlidLayout.SlideType.START, startPosition);
            slidLayout.setPlayProgress(VideoEditSlidLayout.SlideType.END, endPosition);
        }
    }

    private void resumePlayback() {
        if (null != mediaPlayer && !(mediaPlayer.isPlaying())) {
            mediaPlayer.start();
            playButton.setVisibility(View.GONE);
            progressHandler.sendEmptyMessage(PROGRESS_MSG);
        }
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                RecordLogger.debug(TAG, " media completing invoke" + mediaPlayer.getCurrentPosition() + " duration == " + mediaPlayer.getDuration());
                // On completion the play thumb is moved to the very end and hidden, and the play
                // button is shown again.
                slidLayout.setPlayProgress(VideoEditSlidLayout.SlideType.PLAY, mediaPlayer.getDuration());
                playButton.setVisibility(View.VISIBLE);
                slidLayout.hidePlayThumb();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning false means MediaPlayer goes on to call the completion listener after
                // an error.
                return false;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
                // A zero size means the size is not yet known and would also divide by zero below.
                if (videoWidth == 0 || videoHeight == 0) {
                    return;
                }
                RelativeLayout.LayoutParams surfaceViewLayoutParams =
                        (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

                // Compares aspect ratios by cross-multiplying. Surface 1080x1920 and video
                // 1280x720 give 1920·1280 = 2,457,600, not less than 1080·720 = 777,600, so height
                // becomes 1080·720/1280 = 607.
                if (surfaceView.getHeight() * videoWidth <
                        surfaceView.getWidth() * videoHeight) {
                    surfaceViewLayoutParams.width = (surfaceView.getHeight() * videoWidth)
                            / videoHeight;
                } else {
                    surfaceViewLayoutParams.height = (surfaceView.getWidth() * videoHeight)
                            / videoWidth;
                }
                surfaceView.setLayoutParams(surfaceViewLayoutParams);
            }
        });
    }

    private void releaseMediaPlayer() {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // prepare is synchronous, so the duration can be read right after it.
            if (!prepared) {
                createMediaPlayer();
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepare();
                slidLayout.setDuration(mediaPlayer.getDuration());
                // The default range is the whole video, from 0 to the full duration.
                endPosition = mediaPlayer.getDuration();
                totalDuration = endPosition;
                endTimeView.setText(RecordHelper.formatShortDuration(
                        mediaPlayer.getDuration() / 1000));
                mediaPlayer.seekTo(0);
                totalTimeView.setText(RecordHelper.formatShortDuration(
                        endPosition / 1000));
                prepared = true;
            }
        } catch (Exception e) {
        }
        // Attaches the player to the current surface each time one is created.
        mediaPlayer.setDisplay(surfaceHolder);
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        try {
            surfaceView.setKeepScreenOn(true);
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } catch (Exception e) {
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed before release so handleMessage never runs on a released
        // player.
        progressHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        super.onDestroy();
    }

    //播放状态下会有生命周期变化
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground pauses playback and stops the ticks.
        pausePlayback();
    }

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_MSG:
                    // Ticks continue only while playing; otherwise no new tick is scheduled.
                    if (mediaPlayer.isPlaying()) {
                        int position = mediaPlayer.getCurrentPosition();
                        // The special situation where you need to separately deal with the time display when playing the last thumbnail
                        if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) > 100) {
                            RecordLogger.debug(TAG, " middle thumb test pos == " + position);
                            sendEmptyMessageDelayed(PROGRESS_MSG, 100);
                        } else {
                            return;
                        }
                        // Stops at endPosition with a 100 ms tolerance: endPosition 8000 and
                        // position 7,920 differ by 80, so playback pauses and seekOnPlay makes the
                        // next play restart from startPosition.
                        if (endPosition - mediaPlayer.getCurrentPosition() <= 100) {
                            pausePlayback();
                            seekOnPlay = true;
                            // hide the indicator
                            slidLayout.hidePlayThumb();
                        } else if (position > startPosition) {
                            // Positions not past startPosition leave the play thumb where it is.
                            slidLayout.setPlayProgress(VideoEditSlidLayout.SlideType.PLAY, position);
                        }
                    }
                    break;
            }
        }
    };

    private MessageHandler clipCallback = new MessageHandler() {
        @Override
        protected void onRun(Object... params) {
            //关闭等待对话框
            dismissMessageDialog();
            // params[0] is the clip's saved path.
            String savePath = params[0].toString();
            //打开视频上传界面
            openUpload(savePath);
        }

        @Override
        protected void onError(Object... params) {
            // On failure the waiting dialog closes and the user stays on the edit screen with a
            // toast.
            dismissMessageDialog();
            RecordHelper.showToast(VideoEditActivity.this,
                    getString(R.string.csrec_str_video_clip_failure));
        }
    };
}
