/*
 * Lets the user choose whether screen recording should use the microphone and the camera, and
 * hands that choice back to the calling activity as a result. Two check-box listeners keep the
 * boolean fields in step with the boxes. The confirm button, the close button and the back key
 * each end the page with an Intent that carries mic_permission and camera_permission. Result code
 * 4002 goes out with both flags false, and 4003 goes out when at least one flag is true. Opening
 * the page also records in AppPreferences that this prompt has been shown.
 */
package tv.miroro.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import tv.miroro.record.R;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.AppPreferences;

/**
 * 录屏开启麦克风、摄像头权限选择页
 */
public class ActivityRecordPermission extends BaseAppCompatActivity {
    /**
     * Both flags start true, so confirming without touching either box reports both as enabled.
     */
    private boolean micPermission = true;
    private boolean cameraPermission = true;
    private CheckBox micCheckBox;
    private CheckBox cameraCheckBox;
    private Button closeButton;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.csrec_fragment_permission_request);

        micCheckBox = (CheckBox) findViewById(R.id.cb_mic);

        cameraCheckBox = (CheckBox) findViewById(R.id.cb_camera);

        closeButton = (Button) findViewById(R.id.btn_close);

        confirmButton = (Button) findViewById(R.id.tv_pass);

        // This is set as soon as the page is created, whatever the user goes on to choose.
        AppPreferences.getInstance().setPermissionShown(true);

        // 麦克风权限选择
        micCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                micPermission = isChecked;
            }
        });

        // 相机权限选择
        cameraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cameraPermission = isChecked;
            }
        });

        // 确定选择
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果麦克风和相机都被关掉的话，则视为直接直接关闭录屏
                if (!cameraPermission && !micPermission) {
                    Intent i = new Intent();
                    i.putExtra("mic_permission", false);
                    i.putExtra("camera_permission", false);
                    setResult(4002, i);
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("mic_permission", micPermission);
                    i.putExtra("camera_permission", cameraPermission);
                    setResult(4003, i);
                    finish();
                }
            }
        });

        // 关闭页面
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("mic_permission", false);
                i.putExtra("camera_permission", false);
                setResult(4002, i);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the close button, so the caller gets 4002 with both flags false
        // instead of the default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.putExtra("mic_permission", false);
            i.putExtra("camera_permission", false);
            setResult(4002, i);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
