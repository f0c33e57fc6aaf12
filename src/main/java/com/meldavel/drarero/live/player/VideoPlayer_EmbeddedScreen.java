package com.meldavel.drarero.live.player;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.widget.GiftAnimationLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;

/**
 * Player fragment of a live room (portrait, embedded in the page): the video with its loading
 * and line-change text, the danmaku layer, room title and host, the settings and danmaku popups,
 * the gift panel and the chat input.
 */
public class VideoPlayer_EmbeddedScreen extends VideoPlayer_ViewBase {
    private static final String SOURCE = "VideoPlayer_EmbeddedScreen";
    private static final int MSG_HIDE_TIP = 1;

    private TextView titleText = null;
    private TextView hostText = null;
    private EditText chatInput = null;
    private GiftAnimationLayout giftLayout = null;
    private PopupWindow danmuPopup = null;
    private boolean showKeyboard = false;

    public static VideoPlayer_EmbeddedScreen newInstance(boolean isShowKeyboard) {
        VideoPlayer_EmbeddedScreen fragment = new VideoPlayer_EmbeddedScreen();
        Bundle args = new Bundle();
        args.putBoolean("showKeyboard", isShowKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            showKeyboard = getArguments().getBoolean("showKeyboard", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videoplayer_root_view_embedded, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (danmuPopup != null) {
            danmuPopup.dismiss();
            danmuPopup = null;
        }
        releaseViews();
        super.onDestroyView();
    }

    private void initViews() {
        mediaPlayer = ((VideoPlayer) context).getMediaPlayer();
        playInfo = ((VideoPlayer) context).getPlayInfoManager();
        delayHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_HIDE_TIP:
                    case MSG_GIFT:
                        hideTip();
                        break;
                    case MSG_PAO:
                        showPluginView(delayHandler);
                        break;
                    case MSG_TIP:
                        showTipOverlay(delayHandler);
                        break;
                    case MSG_RETRY:
                        hideTipAnimated();
                        break;
                    case MSG_SEEK:
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo((int) seekTarget);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        Point size = ScreenUtils.getScreenSize(context);
        screenWidth = Math.min(size.x, size.y);
        screenHeight = screenWidth * 9 / 16;
        videoRootView = (RelativeLayout) rootView.findViewById(R.id.video_root_view);
        videoRootView.getLayoutParams().height = screenHeight;
        controlView = new SurfaceView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        controlView.setLayoutParams(params);
        videoRootView.addView(controlView, 0);
        ((SurfaceView) controlView).getHolder().addCallback(this);

        gestureListener = new PlayerGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);

        titleText = (TextView) rootView.findViewById(R.id.tv_room_title);
        // the name of the room as the list that opened it shows it
        titleText.setText(getActivity().getIntent().getStringExtra("tittle"));
        hostText = (TextView) rootView.findViewById(R.id.tv_host_name);
        chatInput = (EditText) rootView.findViewById(R.id.et_chat);
        giftLayout = (GiftAnimationLayout) rootView.findViewById(R.id.gift_layout);
        definitionIcon = (ImageButton) rootView.findViewById(R.id.btn_rate);
        rootView.findViewById(R.id.back_icon).setOnClickListener(this);
        rootView.findViewById(R.id.btn_setting).setOnClickListener(this);
        rootView.findViewById(R.id.btn_barrage).setOnClickListener(this);
        rootView.findViewById(R.id.btn_send).setOnClickListener(this);
        rootView.findViewById(R.id.btn_gift).setOnClickListener(this);
        rootView.findViewById(R.id.share_icon).setOnClickListener(this);
        initLinesChangeText();
        initDanmu();
        bindRoom();
        if (playInfo.getMessages().size() > 0 && danmu != null && danmuEnabled) {
            danmu.addMessages(playInfo.getMessages());
        }
        if (playInfo.isPrepared()) {
            setLoadingProgressVisible(false);
        } else {
            setLoadingProgressVisible(true);
        }
        if (showKeyboard) {
            chatInput.requestFocus();
        }
    }

    /**
     * Shows the host once the room data is in.
     */
    private void bindRoom() {
        GiftList data = playInfo == null ? null : playInfo.getRoomData();
        RoomInfo room = data == null ? null : data.roomInfo;
        if (room == null || titleText == null) {
            return;
        }
        hostText.setText(room.hostNickname);
    }

    @Override
    public void onLiveStart() {
        bindRoom();
        if (playInfo != null && playInfo.getCurrentPlayUrl() != null) {
            updateDefinitionSelection(playInfo.getCurrentPlayUrl());
        }
    }

    @Override
    public void onLiveEnd() {
        setLoadingProgressVisible(false);
        showTip(getString(R.string.str_live_end), false);
    }

    @Override
    public GiftAnimationLayout getGiftLayout() {
        return giftLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (videoRootView == null || isTouchOutside(videoRootView, event)) {
            return false;
        }
        return handleTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_icon:
                finishActivity();
                break;
            case R.id.btn_setting:
                showSettingPopup(v, 0, videoRootView.getTop());
                break;
            case R.id.btn_barrage:
                showDanmuPopup(v);
                break;
            case R.id.btn_gift:
                showGiftView(SOURCE, false);
                break;
            case R.id.btn_send:
                sendChat();
                break;
            case R.id.share_icon:
                shareContent(1, playInfo.getRoomData());
                break;
            default:
                break;
        }
    }

    private void sendChat() {
        String text = chatInput.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        if (LoginManager.getInstance().getUser() == null) {
            Toast.makeText(context, R.string.str_login_first, Toast.LENGTH_SHORT).show();
            return;
        }
        sendChatMessage(((VideoPlayer) context).getRoomId(), text, String.valueOf(LoginManager.getInstance().getUser().coins),
                ((VideoPlayer) context).getPlayParams().trackInfo);
        chatInput.setText("");
    }

    /**
     * The danmaku options; checking one applies it at once.
     */
    private void showDanmuPopup(View anchor) {
        if (danmuPopup == null) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(new DanmuPopupListAdapter());
            list.setBackgroundResource(R.drawable.popwindow_bg);
            danmuPopup = new PopupWindow(list, ScreenUtils.dpToPx(context, 180.0F),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            danmuPopup.setFocusable(true);
            danmuPopup.setOutsideTouchable(true);
        }
        if (danmuPopup.isShowing()) {
            danmuPopup.dismiss();
        } else {
            danmuPopup.showAsDropDown(anchor);
        }
    }

    private void setDanmuShown(boolean shown) {
        danmuEnabled = shown;
        if (danmu != null) {
            danmu.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (!shown) {
                danmu.clear();
            }
        }
    }

    public class DanmuPopupListAdapter extends RecyclerView.Adapter<DanmuPopupListAdapter.PricacyVieHolder> {
        private final int[] options = {R.string.danmu_show};

        @Override
        public PricacyVieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PricacyVieHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_danmu_popup, parent, false));
        }

        @Override
        public void onBindViewHolder(PricacyVieHolder holder, int position) {
            holder.mIvCheck.setOnCheckedChangeListener(null);
            holder.mIvCheck.setText(options[position]);
            holder.mIvCheck.setChecked(danmuEnabled);
            holder.mIvCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setDanmuShown(isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return options.length;
        }

        public class PricacyVieHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.cb_item)
            CheckBox mIvCheck;

            public PricacyVieHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
