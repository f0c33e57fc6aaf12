package tv.miroro.record.ui.onlinelive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.customview.dialog.AvatarMsgDialog;
import tv.miroro.record.customview.dialog.EditLiveTagDialog;
import tv.miroro.record.customview.dialog.LiveMoreFuncDialog;
import tv.miroro.record.customview.view.GiftProgressBar;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.event.Message2;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.ChatMsgManager;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.AdminManagerActivity;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.ui.floatingwindow.FloatingCameraView;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordConstants;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.bus.EventBus;

/**
 * The anchor's live room while broadcasting: live title and game, elapsed time, viewers, the chat
 * (read and send), the gift bar and the "more" menu (screenshot, game, admins, privacy picture,
 * face camera, title, stop live). Stopping takes the room offline and shows the live summary.
 */
public class FullScreenChatActivity extends BaseAppCompatActivity implements View.OnClickListener,
        LiveMoreFuncDialog.LiveMoreFuncListener, OnlineSingleGameDialog.OnSaveListener {
    private static final int DIALOG_TITLE = 1;
    private static final int REQUEST_TAKE_PHOTO = 21;
    private static final int REQUEST_PICK_PICTURE = 22;

    private final Handler handler = new Handler();
    private ScreenRecorderService recorderService;
    private TextView titleText;
    private TextView gameText;
    private TextView timeText;
    private TextView viewersText;
    private EditText msgEdit;
    private GiftProgressBar giftProgressBar;
    private MsgAdapter msgAdapter;
    private FloatingCameraView cameraView;
    private String liveTitle;
    private String gameName;
    private int orientation;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderService = ((ScreenRecorderService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorderService = null;
        }
    };

    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            timeText.setText(ScreenRecorderService.getPushDurationText());
            handler.postDelayed(this, 1000);
        }
    };

    private final ChatMsgManager.MsgListListener msgListener = new ChatMsgManager.MsgListListener() {
        @Override
        public void onMsgListChanged(boolean isListChanged, ArrayList<UserMsgInfo> updateMsgList, ArrayList<UserMsgInfo> allMsgList) {
            msgAdapter.setMessages(allMsgList);
        }
    };

    private final ChatMsgManager.PopularityListener popularityListener = new ChatMsgManager.PopularityListener() {
        @Override
        public void onPopularityChanged(int popularity) {
            viewersText.setText(getResources().getQuantityString(R.plurals.csrec_current_person_num, popularity, popularity));
        }
    };

    private final ChatMsgManager.GiftPointListener giftPointListener = new ChatMsgManager.GiftPointListener() {
        @Override
        public void onGiftPointChanged(int current, UserMsgInfo info) {
            giftProgressBar.setProgressWithAnimation(current);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        orientation = intent.getIntExtra("orientation", 1);
        gameName = intent.getStringExtra("game_name");
        liveTitle = intent.getStringExtra("live_title");
        if (intent.getBooleanExtra("fromCPScheme", false) && !TextUtils.isEmpty(intent.getStringExtra("gameTitle"))) {
            gameName = intent.getStringExtra("gameTitle");
        }
        if (TextUtils.isEmpty(liveTitle)) {
            liveTitle = AppPreferences.getInstance().getLiveTitle();
        }
        setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.csrec_activity_full_screen_chat);

        titleText = (TextView) findViewById(R.id.csrec_tv_title);
        gameText = (TextView) findViewById(R.id.csrec_tv_name);
        timeText = (TextView) findViewById(R.id.tv_live_time);
        viewersText = (TextView) findViewById(R.id.tv_online_nums_left);
        msgEdit = (EditText) findViewById(R.id.edit_msg);
        giftProgressBar = (GiftProgressBar) findViewById(R.id.csrec_gift_progress);
        RecyclerView msgList = (RecyclerView) findViewById(R.id.rv_msg);
        msgList.setLayoutManager(new LinearLayoutManager(this));
        msgAdapter = new MsgAdapter();
        msgList.setAdapter(msgAdapter);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.csrec_btn_more).setOnClickListener(this);
        findViewById(R.id.csrec_contribution_value).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        titleText.setText(liveTitle);
        gameText.setText(gameName);

        bindService(new Intent(this, ScreenRecorderService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        ChatMsgManager.getInstance().addMsgListListener(msgListener);
        ChatMsgManager.getInstance().addPopularityListener(popularityListener);
        ChatMsgManager.getInstance().addGiftPointListener(giftPointListener);
        ChatMsgManager.getInstance().startChatPoll();
        ChatMsgManager.getInstance().startPopularityPoll();
        handler.post(timeTicker);
    }

    /**
     * While the anchor is away from this screen (in the game), the floating live window stands in
     * for it; the service shows it only while pushing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.post(new Message2<>(RecordConstants.ACTION_HIDE_FLOAT_VIEW));
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.post(new Message2<>(RecordConstants.ACTION_SHOW_FLOAT_VIEW));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeTicker);
        ChatMsgManager.getInstance().removeMsgListListener(msgListener);
        ChatMsgManager.getInstance().removePopularityListener(popularityListener);
        ChatMsgManager.getInstance().removeGiftPointListener(giftPointListener);
        if (cameraView != null) {
            cameraView.hide();
            cameraView = null;
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            sendMessage();
        } else if (id == R.id.csrec_btn_more) {
            LiveMoreFuncDialog dialog = LiveMoreFuncDialog.newInstance(orientation, ScreenRecorderService.isCameraEnabled());
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "live_more");
        } else if (id == R.id.csrec_contribution_value) {
            new ContributionListView().show(getSupportFragmentManager(), "contribution");
        } else if (id == R.id.btn_home) {
            // The broadcast goes on; the anchor leaves for the game with the overlays shown.
            moveTaskToBack(true);
        }
    }

    private void sendMessage() {
        final String content = msgEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            RecordHelper.showAppToast(getString(R.string.csrec_no_input_content));
            return;
        }
        ApiClient.getInstance().sendChatMessage(AppPreferences.getInstance().getRoomId(), content, new UploadListener() {
            @Override
            public void onSuccess(Object result) {
                msgEdit.setText("");
            }

            @Override
            public void onError(int code, String msg) {
                RecordHelper.showAppToast(msg);
            }
        });
    }

    /**
     * The profile card of a chatter, from which the anchor bans them or makes them an admin.
     */
    private void showUserCard(final UserMsgInfo info) {
        AvatarMsgDialog dialog = AvatarMsgDialog.newInstance(info);
        dialog.setActionListener(new AvatarMsgDialog.AvatarActionListener() {
            @Override
            public void onFollowClick() {
                ApiClient.getInstance().banUser(AppPreferences.getInstance().getRoomId(), info.userUid, toastListener());
            }

            @Override
            public void onAdminClick() {
                ApiClient.getInstance().addRoomManager(String.valueOf(info.userUid), toastListener());
            }
        });
        dialog.show(getSupportFragmentManager(), "avatar");
    }

    private UploadListener toastListener() {
        return new UploadListener() {
            @Override
            public void onSuccess(Object result) {
                RecordHelper.showAppToast(getString(R.string.str_live_edit_succ));
            }

            @Override
            public void onError(int code, String msg) {
                RecordHelper.showAppToast(msg);
            }
        };
    }

    @Override
    public void onShotClicked() {
        startService(new Intent(this, ScreenRecorderService.class).setAction(ScreenRecorderService.ACTION_FLOAT_SCREEN_CAPTURE));
    }

    @Override
    public void onSetGameClicked() {
        EditLiveTagDialog.newInstance(gameName).show(getSupportFragmentManager(), "live_game");
    }

    @Override
    public void onRoomManageClicked() {
        startActivity(new Intent(this, AdminManagerActivity.class));
    }

    /**
     * The picture shown to viewers while privacy mode hides the screen.
     */
    @Override
    public void onPictureClicked() {
        final SelectPictureDialog dialog = new SelectPictureDialog();
        dialog.setTakePhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, RecordHelper.getWallpaperUri());
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.setPickPictureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PICTURE);
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordHelper.getWallpaperFile().delete();
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(getSupportFragmentManager(), "privacy_picture");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            RecordHelper.saveUriToWallpaperFile(this, data.getData());
        }
    }

    @Override
    public void onCameraClicked() {
        if (cameraView == null) {
            cameraView = new FloatingCameraView(getApplicationContext());
        }
        if (cameraView.show()) {
            ScreenRecorderService.setCameraEnabled(true);
        } else {
            cameraView = null;
            RecordHelper.showAppToast(getString(R.string.csrec_check_camera_privilege));
        }
    }

    @Override
    public void onCloseCameraClicked() {
        if (cameraView != null) {
            cameraView.hide();
            cameraView = null;
        }
        ScreenRecorderService.setCameraEnabled(false);
    }

    @Override
    public void onSwitchCameraClicked() {
        // The bubble shows the front camera only; switching reopens it.
        onCloseCameraClicked();
        onCameraClicked();
    }

    @Override
    public void onLiveTitleClicked() {
        OnlineSingleGameDialog.newInstance(DIALOG_TITLE, getString(R.string.csrec_live_title_label), liveTitle, liveTitle)
                .show(getFragmentManager(), "live_title");
    }

    @Override
    public void onSave(int id, final String content) {
        if (id != DIALOG_TITLE) {
            return;
        }
        ApiClient.getInstance().updateTitle(String.valueOf(AppPreferences.getInstance().getRoomId()), content, new UploadListener() {
            @Override
            public void onSuccess(Object result) {
                liveTitle = content;
                AppPreferences.getInstance().setLiveTitle(content);
                titleText.setText(content);
            }

            @Override
            public void onError(int code, String msg) {
                RecordHelper.showAppToast(msg);
            }
        });
    }

    /**
     * Ends the broadcast: the room goes offline, the push stops and the live summary opens.
     */
    @Override
    public void onStopLiveClicked() {
        ApiClient.getInstance().setRoomOffline(AppPreferences.getInstance().getRoomId(), new UploadListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                finishLive(result == null ? null : result.toString());
            }

            @Override
            public void onError(int code, String msg) {
                RecordHelper.showAppToast(msg);
                finishLive(null);
            }
        });
    }

    private void finishLive(String liveInfo) {
        if (recorderService != null) {
            recorderService.stop();
        }
        Intent intent = new Intent(this, OnlineLiveEndActivity.class);
        intent.putExtra("live_info", liveInfo);
        startActivity(intent);
        finish();
    }

    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<UserMsgInfo> messages = new ArrayList<>();

        void setMessages(List<UserMsgInfo> list) {
            messages.clear();
            if (list != null) {
                messages.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.csrec_float_chat_room_msg_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final UserMsgInfo info = messages.get(position);
            TextView content = (TextView) holder.itemView.findViewById(R.id.csrec_msg_owner_msg_content);
            content.setText(TextUtils.isEmpty(info.userNickName) ? info.msgContent : info.userNickName + ": " + info.msgContent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.userUid > 0) {
                        showUserCard(info);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
