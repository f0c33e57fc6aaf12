/*
 * Runs the recording screen: on start it binds to ScreenRecorderService, and on connection it
 * either starts a new recording, stops one, or resyncs the elapsed-time display with one already
 * running. Starting is a chain: write-storage permission, then audio permission, then, where the
 * native helper reports it, a screen-capture consent request whose result comes back through
 * onActivityResult and calls startRecording again. The activity is itself the Runnable that the
 * handler reposts each second to redraw the time elapsed since startTime. When the service reports
 * final stats, the file is either deleted or passed to VideoEditActivity as a path segment of a
 * Uri.
 */
package tv.miroro.record.ui.localrecord;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.jalvebex.miroro.record.video.VideoWorker;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.event.FlagEvent;
import tv.miroro.record.event.Message2;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.utils.AppUtils;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLabels;
import tv.miroro.record.utils.ScreenCaptureManager;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * 录屏界面
 */

public class LocalRecordActivity extends BaseDialogActivity implements View.OnClickListener, Runnable {
    /**
     * 默认的横屏竖屏模式
     */
    int orientation;
    //录制时间显示
    private TextView timeText = null;
    //handler对象
    private Handler handler = new Handler();
    //开始录制的时间
    private long startTime = -1;
    //隐私模式开关
    private CheckBox privacyToggle = null;
    //录屏服务
    private ScreenRecorderService recorderService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a launching intent there is no orientation extra to read, so the screen closes
        // before any layout is inflated.
        if (getIntent() == null) {
            finish();
            return;
        }
        // The field's current value (0 on a fresh instance) is the fallback. Only
        // SCREEN_ORIENTATION_PORTRAIT picks the portrait layout, so a missing extra or any other
        // value falls to the landscape branch.
        orientation = getIntent().getIntExtra(ScreenRecorderService.EXTRA_ORIENTATION, orientation);
        //支持横屏和竖屏录制模式
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The orientation requested here is read back in startRecording as the video config
            // orientation, so the requested orientation and the layout must stay paired.
            this.setContentView(R.layout.csrec_activity_recording);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.setContentView(R.layout.csrec_activity_recording_land);
        }
        findViewById(R.id.csrec_btn_stop_record).setOnClickListener(this);
        timeText = (TextView) this.findViewById(R.id.csrec_tv_time);
        privacyToggle = (CheckBox) this.findViewById(R.id.csrec_cb_privacy_toggle);
        privacyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new privacy state goes out on the event bus rather than straight to the
                // service, and the box is then handed to ClickThrottle.
                EventBus.post(new FlagEvent(isChecked));
                ClickThrottle.getInstance().disableClick(buttonView);
            }
        });
        ScreenUtils.init(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始拉起录屏服务
        this.bindService(new Intent(this, ScreenRecorderService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // Together with the post in onStop, listeners receive 0 while this screen is visible and
        // the recording start time, or -1 when none, once it is hidden.
        EventBus.post(new Message2<Long>(0L));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding pairs with the bind in onStart. The ticker is removed so it stops redrawing
        // while hidden, and the next onServiceConnected restarts it through syncWithRecorder.
        this.unbindService(serviceConnection);
        handler.removeCallbacks(this);
        EventBus.post(new Message2<Long>(startTime));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recorderService is null if the service never connected or has disconnected.
        if (recorderService != null) {
            recorderService.setStatsListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //录屏流程
        if (requestCode == ScreenCaptureManager.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Consent was granted, so the projection is started on the application context and
                // startRecording runs again. The consent branch is skipped on that pass if
                // isCapturing now reports true.
                ScreenCaptureManager.getInstance().startProjection(getApplicationContext(), resultCode, data);
                startRecording();
            } else {
                // Denied or cancelled consent ends the screen with a failure toast.
                RecordHelper.showAppToast(getString(R.string.csrec_start_record_failed));
                finish();
            }
        }
    }

    /**
     * 录屏监听
     */
    private ScreenRecorderService.StatsListener recorderListener = new ScreenRecorderService.StatsListener() {
        @Override
        public void onRecordSaved(String path) {

        }

        // Any stats report first ends the screen through stopRecording, then bit value 4 of flags
        // decides the file's fate: flags 5 gives 5 & 4 = 4, so the file is deleted; flags 3 gives
        // 0, so the editor opens.
        @Override
        public void onRecordStats(int flags, String path, long fileSize, long duration, long framesDropped, long framesDuped) {
            stopRecording();
            //标记为丢弃时删除文件,否则进入编辑
            if ((flags & 4) > 0) {
                new File(path).delete();
            } else {
                // The whole path goes in through appendPath, and VideoEditActivity takes it back
                // as the first path segment. The action string must match the one
                // VideoEditActivity checks in onStart.
                Uri uri = new Uri.Builder().appendPath(path).build();
                Intent intent = new Intent(LocalRecordActivity.this, VideoEditActivity.class);
                intent.setAction("com.jalvebex.miroro.lu.action.record_to_video_edit");
                intent.setData(uri);
                startActivity(intent);
            }
        }
    };

    /**
     * 录屏服务
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderService = ((ScreenRecorderService.ServiceBinder) service).getService();
            // The listener is attached before any start or stop, so stats from this session reach
            // recorderListener. When the service is already recording and showing its foreground
            // notification, the connection stops the recording instead of resyncing.
            recorderService.setStatsListener(recorderListener);
            //尚未在录屏
            if (!recorderService.isRecording()) {
                //开始录屏
                startRecording();
            } else {
                //当前已经在录屏状态中
                if (recorderService.showForegroundNotification()) {
                    //停止录屏
                    stopRecording();
                } else {
                    //同步录制时间
                    syncWithRecorder();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            //释放监听对象
            if (recorderService != null) {
                // Detaching stops stats delivery to this activity, and nulling the field makes
                // later null checks treat the service as gone.
                recorderService.setStatsListener(null);
            }
            recorderService = null;
        }
    };

    /**
     * 同步录屏
     */
    private boolean syncWithRecorder() {
        // Returns true when a recording is already running, which makes startRecording stop there.
        // A non-positive start time still counts as synced but leaves the ticker off.
        if (null != recorderService && recorderService.isRecording()) {
            startTime = recorderService.getStartTime();
            if (startTime > 0) {
                handler.post(this);
            }
            if (privacyToggle != null) {
                // setChecked fires the change listener when the value differs, so syncing can post
                // a FlagEvent again.
                privacyToggle.setChecked(ScreenRecorderService.isPrivacyShowing());
            }
            return true;
        }
        return false;
    }

    /**
     * 开始录屏
     */
    public void startRecording() {
        // Audio is requested only after storage is granted. Each denial only shows a toast and
        // leaves the screen open.
        new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    new RxPermissions(LocalRecordActivity.this).requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // Checked again after the permission prompts, since the service
                                // may have started recording meanwhile.
                                if (syncWithRecorder()) {
                                    return;
                                }
                                // result stays 1 unless the consent screen was launched. In that
                                // case this pass ends here and onActivityResult resumes the flow.
                                int result = 1;
                                //Android5.0 先获取用户点击确认权限后再录制
                                boolean isAndroid5 = RecorderUtil.getInstance().isAND_V5();
                                if (isAndroid5 && !ScreenCaptureManager.getInstance().isCapturing()) {
                                    Intent screenCaptureIntent = ScreenCaptureManager.createCaptureIntent(LocalRecordActivity.this);
                                    try {
                                        startActivityForResult(screenCaptureIntent, ScreenCaptureManager.REQUEST_CODE);
                                    } catch (Exception e) {
                                        // If launching the capture intent throws, a dialog is
                                        // shown instead, and result still becomes 0 so recording
                                        // does not go on.
                                        DialogWindowUtils.showFloatingDialog(LocalRecordActivity.this, getString(R.string.csrec_rom_do_not_support));
                                    }
                                    result = 0;
                                }
                                if (result == 0) {
                                    return;
                                }
                                //开始录屏
                                //设置录制模式
                                VideoWorker.VideoConfig videoConfig = new VideoWorker.VideoConfig(LocalRecordActivity.this);
                                videoConfig.setQuality(VideoWorker.VideoConfig.Quality.HD);
                                // getRequestedOrientation returns what onCreate set, so this is
                                // portrait or landscape.
                                videoConfig.setOrientation(LocalRecordActivity.this.getRequestedOrientation());
                                if (null != recorderService) {
                                    Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                                    // The watermark is scaled against a 720-pixel reference:
                                    // height in landscape, width otherwise. For example, a
                                    // portrait width of 1080 gives a ratio of 1.5, so a 200x80
                                    // watermark becomes 300x120.
                                    float ratio = videoConfig.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? videoConfig.getHeight() * 1.0f / 720 : videoConfig.getWidth() * 1.0f / 720;
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, Math.round(originBitmap.getWidth() * ratio), Math.round(originBitmap.getHeight() * ratio), false);
                                    // createScaledBitmap can return the same object when the size
                                    // is unchanged (ratio 1.0), so the original is recycled only
                                    // when a new bitmap was made.
                                    if (scaledBitmap != originBitmap) {
                                        originBitmap.recycle();
                                    }
                                    //Android 4.4 录制时不传入 MediaProjection
                                    boolean not_luo_boo_model_v4_4 = RecorderUtil.getInstance().isAND_V4_4();
                                    // On devices flagged by isAND_V4_4 no MediaProjection is
                                    // passed.
                                    recorderService.startCapture(null, videoConfig,
                                            not_luo_boo_model_v4_4 ? null : ScreenCaptureManager.getInstance().getMediaProjection(), scaledBitmap);
                                    //启动录屏
                                    boolean startSuc = false;
                                    // Below API 18 no start is attempted, so startSuc stays false
                                    // and the failure branch runs.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                        String path = AppUtils.newRecordFilePath();
                                        startSuc = recorderService.startRecord(path);
                                    }
                                    if (!startSuc) {
                                        // The failure message depends on the same isAND_V4_4 flag
                                        // that chose the projection argument.
                                        if (not_luo_boo_model_v4_4) {
                                            //权限未开通
                                            DialogWindowUtils.showFloatingDialog(LocalRecordActivity.this, getString(R.string.csrec_str_record_not_root));
                                        } else {
                                            //其它原因
                                            RecordHelper.showAppToast(LocalRecordActivity.this.getString(R.string.csrec_start_record_failed));
                                        }
                                        finish();
                                    } else {
                                        //设置开始时间
                                        startTime = recorderService.getStartTime();
                                        //开启handler
                                        handler.post(LocalRecordActivity.this);
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("屏幕方向", RecordLabels.getOrientationLabel(videoConfig.getOrientation()));
                                    }
                                } else {
                                    // No service is bound yet, so nothing can record and the
                                    // screen closes.
                                    RecordHelper.showAppToast(LocalRecordActivity.this.getString(R.string.csrec_start_record_failed));
                                    LocalRecordActivity.this.finish();
                                }
                            } else {
                                ToastUtils.showNoRepeat(LocalRecordActivity.this, R.string.zeus_permission_audio);
                            }
                        }
                    });
                } else {
                    ToastUtils.showNoRepeat(LocalRecordActivity.this, R.string.zeus_permission_write);
                }
            }
        });
    }

    /**
     * 停止录屏
     */
    public void stopRecording() {
        // -1 marks that no recording is running. The ticker is removed before the service stops so
        // the display does not update afterwards.
        startTime = -1L;
        handler.removeCallbacks(this);
        if (recorderService != null) recorderService.stopRecord();
        finish();
    }

    @Override
    public void run() {
        // Elapsed seconds are split into h:m:s. For example, 3725 s gives 1, 2 and 5, shown as
        // "01:02:05".
        long mill = (System.currentTimeMillis() - startTime) / 1000;
        long hours = mill / (60 * 60);
        long min = mill % (60 * 60) / 60;
        long second = mill % 60;
        String timeStr = String.format(Locale.CHINA, "%02d:%02d:%02d", hours, min, second);
        timeText.setText(timeStr);
        // Reposts itself; only removeCallbacks in onStop and stopRecording end the loop.
        handler.postDelayed(this, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.csrec_btn_stop_record) {
            // Integer division truncates, so 4.9 s gives 4 and the stop is refused with a toast.
            long last_time = ((System.currentTimeMillis() - startTime) / 1000);
            if (last_time < 5) {
                RecordHelper.showToast(this, getString(R.string.csrec_record_time_cannot_lt_5s));
            } else {
                stopRecording();
            }
        }
    }
}
