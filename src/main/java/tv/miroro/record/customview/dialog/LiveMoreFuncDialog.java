/*
 * Shows the in-stream more menu and forwards each tapped entry to a LiveMoreFuncListener before
 * closing. Orientation and camera state arrive through the arguments set by newInstance.
 * createView reads them and wires every entry, setupViews shows either the picture and open-camera
 * pair or the close and switch pair, and onStart places the window as a 350 dp tall panel at the
 * bottom in portrait or a 250 dp wide panel otherwise. setCameraOn keeps the field and the
 * arguments in step so a recreated dialog restores the same buttons.
 */
package tv.miroro.record.customview.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.miroro.record.R;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.utils.ScreenUtils;

public class LiveMoreFuncDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Argument keys read back in createView; CAMERA_STATUS_KEY is also rewritten by setCameraOn.
     */
    public static final String ORIENTATION_KEY = "orientation";
    public static final String CAMERA_STATUS_KEY = "camera_status";

    private TextView shotView;
    private TextView setGameView;
    private TextView roomManageView;
    private TextView pictureView;
    private TextView cameraView;
    private TextView stopLiveView;
    private TextView closeCameraView;
    private TextView switchCameraView;
    private TextView liveTitleView;

    /**
     * Must be set before any entry is tapped, since onClick calls it without a null check.
     */
    private LiveMoreFuncListener listener;

    /**
     * Chooses the button set in setupViews: true shows close and switch camera, false shows
     * picture and open camera.
     */
    private boolean cameraOn = false;
    private int orientation;

    public void setListener(LiveMoreFuncListener listener) {
        this.listener = listener;
    }

    public boolean getCameraOn(){
        return cameraOn;
    }

    /**
     * Re-runs setupViews to swap the camera buttons. The views must already exist when this is
     * called.
     */
    public void setCameraOn(boolean cameraOn){
        this.cameraOn = cameraOn;
        // Writing to the arguments as well as the field lets createView restore this value if the
        // fragment is recreated.
        getArguments().putBoolean(CAMERA_STATUS_KEY, cameraOn);
        setupViews(getView());
    }

    public static LiveMoreFuncDialog newInstance(int orientation, boolean cameraOn) {
        LiveMoreFuncDialog dialog = new LiveMoreFuncDialog();
        Bundle args = new Bundle();
        args.putInt(ORIENTATION_KEY, orientation);
        args.putBoolean(CAMERA_STATUS_KEY, cameraOn);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Zero dim leaves the stream behind the menu undarkened.
        lp.dimAmount = 0f;

        dialogWindow.setAttributes(lp);
        // Any orientation other than portrait, including undefined, gets the landscape layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            setWindowParams(
                    -1,
                    ScreenUtils.dpToPx(getActivity(), 350.0F),
                    Gravity.BOTTOM,
                    R.style.csrec_portrait_living_more_dialog);
        } else {
            setWindowParams(
                    ScreenUtils.dpToPx(getActivity(), 250.0F),
                    -1,
                    5,
                    R.style.csrec_landscape_living_more_dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.item_dialog_living_more_func, container, false);

        // Read here so the fields are set before setupViews and onStart use them; a missing
        // orientation reads as 0, which is not portrait and so takes the landscape branch.
        orientation = getArguments().getInt(ORIENTATION_KEY);
        cameraOn = getArguments().getBoolean(CAMERA_STATUS_KEY, false);

        shotView = (TextView) root.findViewById(R.id.tv_living_shot);
        setGameView = (TextView) root.findViewById(R.id.tv_living_set_game);
        roomManageView = (TextView) root.findViewById(R.id.tv_living_room_manage);
        pictureView = (TextView) root.findViewById(R.id.tv_living_picture);
        cameraView = (TextView) root.findViewById(R.id.tv_living_camera);
        stopLiveView = (TextView) root.findViewById(R.id.tv_stop_live);
        closeCameraView = (TextView) root.findViewById(R.id.tv_living_close_camera);
        switchCameraView = (TextView) root.findViewById(R.id.tv_living_switch_camera);
        liveTitleView = (TextView) root.findViewById(R.id.tv_living_live_title);

        shotView.setOnClickListener(this);
        setGameView.setOnClickListener(this);
        roomManageView.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        stopLiveView.setOnClickListener(this);
        closeCameraView.setOnClickListener(this);
        switchCameraView.setOnClickListener(this);
        liveTitleView.setOnClickListener(this);

        return root;
    }

    @Override
    public void setupViews(View view) {
        // Exactly one pair is visible at a time, so repeated calls from setCameraOn just swap
        // them.
        if (cameraOn) {
            pictureView.setVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
            closeCameraView.setVisibility(View.VISIBLE);
            switchCameraView.setVisibility(View.VISIBLE);
        }else {
            pictureView.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.VISIBLE);
            closeCameraView.setVisibility(View.GONE);
            switchCameraView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        ClickThrottle.getInstance().disableClick(v);
        int id = v.getId();
        if (id == R.id.tv_living_shot) {

            // The shot entry closes first and calls onShotClicked 600 ms later, while every other
            // entry calls its listener immediately.
            dismiss();
            RxExecutor.postDelayed(1, 600L, new Runnable() {
                @Override
                public void run() {
                    listener.onShotClicked();
                }
            });
        } else if (id == R.id.tv_living_camera) {
            listener.onCameraClicked();
        } else if (id == R.id.tv_living_set_game) {
            listener.onSetGameClicked();
        } else if (id == R.id.tv_living_room_manage) {
            listener.onRoomManageClicked();
        } else if (id == R.id.tv_living_picture) {
            listener.onPictureClicked();
        } else if (id == R.id.tv_living_close_camera) {
            listener.onCloseCameraClicked();
        } else if (id == R.id.tv_living_switch_camera) {
            listener.onSwitchCameraClicked();
        } else if (id == R.id.tv_stop_live) {
            listener.onStopLiveClicked();
        } else if (id == R.id.tv_living_live_title) {
            listener.onLiveTitleClicked();
        }
        // Every click ends here, so the menu closes after any entry, including the shot entry
        // already dismissed above.
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removing this fragment first lets show run for an instance that is still attached;
            // the two transactions commit in order, remove before add.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);

        } catch (Exception e) {
            // Any failure is only printed, so the menu does not appear but the caller does not
            // crash.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * One callback per menu entry, each called from onClick.
     */
    public interface LiveMoreFuncListener {

        void onShotClicked();

        void onSetGameClicked();

        void onRoomManageClicked();

        void onPictureClicked();

        void onCameraClicked();

        void onStopLiveClicked();

        void onCloseCameraClicked();

        void onSwitchCameraClicked();

        void onLiveTitleClicked();
    }
}
