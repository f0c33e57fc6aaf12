/*
 * Shows a user's space page: a collapsing app bar with an avatar grid, a title and a subscribe
 * bar, a child UserSpaceBottomFragment below it and, for live rooms, an inline video preview under
 * a sliding background panel. onCreate reads the room from the host's PlayInfoManager and fixes
 * isLive and isOwner, createView wires the views, and initViews adds the bottom fragment and binds
 * the header. Live playback follows app bar offset, lifecycle and panel state: resumePlayback
 * either restarts the player or gets PlaybackHandler to attach a TextureView, whose surface
 * callback fetches or reuses a play URL and starts an IjkPlayer, while heartbeats repeat every 60
 * s. Owners add, replace or remove avatars by uploading a file and then calling an avatar API
 * whose shared callback rebuilds the list. Viewers get a zoomable photo pager and a subscribe
 * toggle.
 */
package com.meldavel.drarero.live.view.fragment.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.drarero.player.AbstractPlayer;
import com.drarero.player.IjkPlayer;
import com.drarero.player.PlayerListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.constants.GetPlayUrlBean;
import com.meldavel.drarero.live.constants.ImageInfo;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PlayInfoBean;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.VideoPreInfo;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.RoomParser;
import com.meldavel.drarero.live.player.PlayInfoManager;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.player.loader.PlayUrlLoader;
import com.meldavel.drarero.live.player.dialog.OperateDialog;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.toolkit.upload.UploadManager;
import com.meldavel.drarero.live.ui.Activity_Common;
import com.meldavel.drarero.live.ui.View_Upload;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.ChooseAvatarDialog;
import com.meldavel.drarero.live.view.dialog.ManageAvatarDialog;
import com.meldavel.drarero.live.widget.photoview.MiroRoPhotoView;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;
import com.meldavel.drarero.live.widget.timeline.ViewZoomAnimator;
import com.netease.network.NetworkHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.shortvideo.ShortVideoActivity;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.adapterview.abslistview.KasGridView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class UserSpaceFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * Request codes for child activities; SHORT_VIDEO is used when the post button opens the short
     * video screen, and onActivityResult hands every result to the bottom fragment.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 11;
    private static final int REQUEST_CODE_SHORT_VIDEO = 12;
    /**
     * Values stored in appBarState; before the first offset callback appBarState is -1, which
     * equals neither, so nothing treats the bar as expanded yet.
     */
    private static int STATE_EXPANDED = 1001;
    private static int STATE_COLLAPSED = 1002;
    /**
     * Caps the grid: the add placeholder is appended only while the list holds fewer entries, and
     * thumbnails are decoded at BASE_WIDTH divided by this count.
     */
    private static final int MAX_AVATAR_COUNT = 4;
    /**
     * Passed to UserSpaceBottomFragment.newInstance in initViews.
     */
    private static final int TYPE_ROOM = 1;
    private static final int TYPE_PROFILE = 2;
    private static final int TYPE_HOME = 3;
    /**
     * Message codes handled by PlaybackHandler: MSG_SHOW_TEXTURE attaches a new TextureView,
     * MSG_HEARTBEAT sends one heartbeat and reschedules itself.
     */
    private static final int MSG_SHOW_TEXTURE = 2;
    private static final int MSG_HEARTBEAT = 1;
    /**
     * 60,000 ms between heartbeats while the live preview is playing.
     */
    private static int HEARTBEAT_INTERVAL = (60 * 1000);


    //UI Element
    private View rootView;
    private KasGridView avatarGrid;  //顶部头像
    private TextView titleText;  //主播标题
    private ImageView detailIcon;  //个人资料setting图标
    private ImageView reportIcon;    //投诉图标
    private RelativeLayout bottomBar;  //底部关注按钮
    private TextView subscribeText;   //关注
    private RelativeLayout fragmentContainer;
    private RelativeLayout backgroundLayout;
    private FrescoThumbnailView backgroundView;
    private FrescoThumbnailView backgroundThumbnail;
    private ImageView arrowRightButton;
    private ImageView arrowLeftButton;
    private View postDynamicButton;
    private AppBarLayout appBarLayout;
    private FrescoThumbnailView liveCoverView;
    private TextView enterLiveText;
    private RelativeLayout liveContainer;
    private ChooseAvatarDialog chooseAvatarDialog;
    private ManageAvatarDialog manageAvatarDialog;
    private ManageAvatarDialog manageBackgroundDialog;
    private CommonAdapter<ImageInfo> avatarAdapter;
    private ViewZoomAnimator photoViewZoomAnimator;

    private RoomInfo roomInfo;
    private PlayInfoManager playerHolder;
    private UserSpaceBottomFragment bottomFragment;
    private String scrollPosition;

    /**
     * Non-null only between startPlayer and releasePlayer or a player error; resumePlayback uses
     * null to decide between starting the existing player and building a new one.
     */
    private AbstractPlayer player = null;
    /**
     * Created afresh on each MSG_SHOW_TEXTURE and placed into liveContainer; its surface listener
     * sets isSurfaceReady.
     */
    private TextureView textureView;
    /**
     * Last resolved stream URL; reused instead of refetching when the last fetch is under 5 s old.
     */
    private String playUrl;
    private PlaybackHandler playbackHandler;
    private TranslateAnimation slideAnimation;
    private AlphaAnimation enterTextAnimation;

    /**
     * Built lazily once by getAvatarListCallback and shared by the add, update and delete avatar
     * requests.
     */
    private ResultCallback avatarListCallback;
    /**
     * Grid position of the last owner tap; replaceAvatar and deleteAvatar index avatarList with
     * it, so it must hold a real avatar's position, not -1.
     */
    private int selectedAvatarIndex = -1;
    /**
     * 1 means add, 2 replace, 3 remove; uploadAvatar's success callback reads it to pick
     * changeBackground (1) or replaceAvatar (2) and treats any other value as a failed upload.
     */
    private int avatarAction = -1;
    /**
     * Sentinel cell for the add button; the adapter, the click handler and getAvatarCount all
     * compare against it by identity, never by content.
     */
    private final ImageInfo addAvatarPlaceholder = new ImageInfo();
    /**
     * Backs the avatar grid: the room's images, plus the placeholder at the end for owners. It is
     * only cleared and refilled, never reassigned, so the adapter built on it stays valid.
     */
    private List<ImageInfo> avatarList = new ArrayList<ImageInfo>();

    private boolean isOwner = false;
    /**
     * Holds STATE_EXPANDED or STATE_COLLAPSED once onOffsetChanged has run; playback only resumes
     * from the expanded state.
     */
    private int appBarState = -1;
    /**
     * Filled in onPrepared and used in onVideoSizeChanged to scale the TextureView; -1 before any
     * stream is prepared.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    /**
     * Captured once in onCreate; it decides whether the live views and handler are created and
     * whether offset and lifecycle changes touch playback.
     */
    private boolean isLive = false;
    /**
     * True from the moment the background panel starts sliding in until its slide-out finishes or
     * playback begins; while true, expanding the bar or resuming does not restart playback.
     */
    private boolean isPanelShowing = false;
    private boolean isPaused = false;
    /**
     * Wall-clock time in ms of the last play URL request; -1 means no request yet, which forces a
     * fetch.
     */
    private long lastPlayTime = -1;
    /**
     * Set when the TextureView's surface becomes available and cleared when it is destroyed;
     * startPlayer refuses to build a player without it.
     */
    private boolean isSurfaceReady = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a VideoPlayer or a UserRoomActivity to supply room data; with any other
        // host playerHolder stays null and initViews does nothing.
        if (context instanceof VideoPlayer) {
            playerHolder = ((VideoPlayer) context).getPlayInfoManager();
        } else if (context instanceof UserRoomActivity) {
            playerHolder = ((UserRoomActivity) context).getPlayInfoManager();
        }
        if (playerHolder != null && playerHolder.getRoomData() != null && playerHolder.getRoomData().roomInfo != null) {
            roomInfo = playerHolder.getRoomData().roomInfo;
            // Cleared before refilling so a repeated onCreate does not duplicate images.
            avatarList.clear();
            if (!StringUtils.isEmpty(roomInfo.images)) {
                avatarList.addAll(roomInfo.images);
            }
            UserInfo2 userInfo = LoginManager.getInstance().getUser();

            if (roomInfo != null) {
                isLive = roomInfo.isLiving;
                // Ownership is decided by comparing the logged-in user's coins (his uid), as a string,
                // with the room owner's uid. With no logged-in user it stays false.
                if (userInfo != null && String.valueOf(userInfo.coins).equals(roomInfo.ownerId)) {
                    isOwner = true;
                }
            }
            // Must follow the ownership check, because the add placeholder is appended only for
            // owners.
            ensureAddButton();
        }
    }

    @Override
    protected View createView(LayoutInflater paramLayoutInflater,
                              @Nullable ViewGroup paramViewGroup,
                              @Nullable Bundle savedInstanceState) {


        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = paramLayoutInflater.inflate(R.layout.fragment_user_space, paramViewGroup, false);

        //UI element Init

        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_background);
        backgroundView = (FrescoThumbnailView) rootView.findViewById(R.id.iv_background);
        backgroundThumbnail = (FrescoThumbnailView) rootView.findViewById(R.id.iv_background_thumbail);
        avatarGrid = (KasGridView) rootView.findViewById(R.id.gridview);
        titleText = (TextView) rootView.findViewById(R.id.tittle_name);
        detailIcon = (ImageView) rootView.findViewById(R.id.detail_icon);
        reportIcon = (ImageView) rootView.findViewById(R.id.report_icon);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_bar);
        subscribeText = (TextView) rootView.findViewById(R.id.tv_bottom_subscribe);
        fragmentContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_container);
        postDynamicButton = rootView.findViewById(R.id.btn_post_dynamic);

        //add event
        detailIcon.setOnClickListener(this);
        reportIcon.setOnClickListener(this);
        rootView.findViewById(R.id.back_icon).setOnClickListener(this);
        rootView.findViewById(R.id.share_icon).setOnClickListener(this);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        // The offset callback is what starts and stops the live preview as the bar expands and
        // collapses.
        appBarLayout.addOnOffsetChangedListener(this);
        // Live-only views and the handler are set up here; for a room that is not live they stay
        // null, and playback code guarded by isLive or null checks then does nothing.
        if (isLive) {
            if (backgroundLayout != null) {
                // The background panel starts hidden over the live preview; the right arrow slides
                // it in.
                backgroundLayout.setVisibility(View.GONE);
            }
            liveCoverView = (FrescoThumbnailView) rootView.findViewById(R.id.live_cover);
            liveCoverView.setVisibility(View.VISIBLE);
            //加载底图
            if(liveCoverView != null){
                // Cover image from roomInfo.subtitle, decoded square at BASE_WIDTH, with fallback
                // resource 0; onPlaying hides it and onError shows it again.
                liveCoverView.loadFallbackResized(roomInfo.subtitle,0, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
            }

            enterLiveText = (TextView) rootView.findViewById(R.id.tv_enter_live_room);
            enterLiveText.setVisibility(View.VISIBLE);

            liveContainer = (RelativeLayout) rootView.findViewById(R.id.rl_textView_container);
            // Tapping the preview opens the live room as a list item of type "1" keyed by
            // roomTitle, tagged with _fromView "22".
            liveContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListItem listItem = new ListItem();
                    listItem.type = "1";
                    listItem.creater = roomInfo.nickname;
                    listItem.targetKey = roomInfo.roomTitle;
                    JSONObject extra = KasUtil.toJsonObject("_fromView", "22");
                    KasUtil.openListItem(context, listItem, extra);
                }
            });

            arrowRightButton = (ImageView) rootView.findViewById(R.id.btn_arrow_right);
            // Pauses the preview before sliding the panel in; the left arrow becomes visible only
            // when the slide-in animation ends.
            arrowRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pausePlayback();
                    showBackgroundPanel(true);
                    arrowRightButton.setVisibility(View.GONE);
                }
            });
            arrowRightButton.setVisibility(View.VISIBLE);
            arrowLeftButton = (ImageView) rootView.findViewById(R.id.btn_arrow_left);
            // Slides the panel out; the end of that animation restores the right arrow and resumes
            // playback if the bar is expanded.
            arrowLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBackgroundPanel(false);
                    arrowLeftButton.setVisibility(View.GONE);
                }
            });

            // Without an attached activity no handler exists, so no TextureView is ever attached
            // and no heartbeat is sent.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                playbackHandler = new PlaybackHandler(activity, roomInfo.roomTitle);
            }

        }

        rootView.findViewById(R.id.tv_bottom_subscribe).setOnClickListener(this);
        rootView.findViewById(R.id.fl_subscribe).setOnClickListener(this);

        // Matched by unregister in onCleanup.
        EventBus.register(this);
        return rootView;

    }

    /**
     * Slides the background panel horizontally over 1000 ms. Showing moves it from one full width
     * to the right (1.0) to 0; hiding moves it from 0 to 1.0. A request matching the current
     * visibility returns at once, so repeated arrow taps do not restart the slide.
     */
    private void showBackgroundPanel(boolean show) {
        if (backgroundLayout == null) {
            return;
        }

        if (show && backgroundLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (!show && backgroundLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        // Made visible before the slide-in so it is drawn while moving; when hiding it stays
        // visible until the slide-out ends.
        if (show) {
            backgroundLayout.setVisibility(View.VISIBLE);
            isPanelShowing = true;
        }

        // A running slide is cancelled so two animations never move the panel at once.
        if (slideAnimation != null) {
            slideAnimation.cancel();
            slideAnimation = null;
        }

        slideAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, (show ? 1.0f : 0),
            Animation.RELATIVE_TO_SELF, (show ? 0 : 1.0f),
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
        );
        slideAnimation.setDuration(1000);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    if(arrowLeftButton !=null){
                        arrowLeftButton.setVisibility(View.VISIBLE);
                    }
                    if (liveContainer != null) {
                        liveContainer.setClickable(false);
                    }

                } else {
                    // Resumes only from the expanded state, the same rule onOffsetChanged uses, so
                    // a collapsed bar stays paused.
                    if (appBarState == STATE_EXPANDED) {
                        resumePlayback();
                    }
                    if (arrowRightButton != null) {
                        arrowRightButton.setVisibility(View.VISIBLE);
                    }
                    if (backgroundLayout != null) {
                        backgroundLayout.setVisibility(View.GONE);
                    }
                    if (liveContainer != null) {
                        liveContainer.setClickable(true);
                    }
                    // Cleared only after the slide-out ends, so offset changes during the
                    // animation still do not resume playback.
                    isPanelShowing = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        backgroundLayout.startAnimation(slideAnimation);
    }


    @Override
    protected void initViews() {
        // Without host room data nothing is bound and no bottom fragment is added.
        if (playerHolder == null || roomInfo == null) {
            return;
        }

        // The bottom fragment is added only once even if initViews runs again; the fragment must
        // have been given arguments, since getArguments is read without a null check.
        if (bottomFragment == null) {
            scrollPosition = getArguments().getString("scroll_position", "");
            bottomFragment = UserSpaceBottomFragment.newInstance(TYPE_ROOM, scrollPosition);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, bottomFragment).commit();
        }
        // Pauses the host's own room player (or, for UserRoomActivity, calls showContent) before
        // the header is bound.
        pauseRoomPlayer();
        bindPlayer(playerHolder);
        // Uses share type 5 with roomDesc, the same type and key shareRoom passes to the share
        // dialog.
        KasUtil.fetchShareInfo(5, roomInfo.roomDesc);
    }

    @Override
    protected void onCleanup() {
        // Unregistered first so no bus event reaches views that are being torn down.
        EventBus.unregister(this);
        if (slideAnimation != null) {
            slideAnimation.cancel();
            slideAnimation = null;
        }
        // The player is reset before the handler is dropped, and removing all pending messages
        // stops queued heartbeats and TextureView attachments from running after cleanup.
        releasePlayer();
        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
            playbackHandler = null;
        }
        if(enterTextAnimation != null){
            enterTextAnimation.cancel();
            enterTextAnimation =null;
        }
        super.onCleanup();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (isLive) {
            //STATE_EXPANDED
            if (i == 0) {
                if (appBarState != STATE_EXPANDED && !isPanelShowing) {
                    resumePlayback();
                }
                appBarState = STATE_EXPANDED;
            } else { //STATE_COLLAPSED or STATE_IDLE

                if (appBarState == STATE_EXPANDED) {
                    pausePlayback();
                }
                appBarState = STATE_COLLAPSED;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isLive) {
            if (appBarState == STATE_EXPANDED && !isPanelShowing) {
                pausePlayback();
            }
        }
        isPaused = true;
    }

    @Override
    public void onResume() {
        // Mirrors onPause: resumes only when expanded with the panel hidden.
        super.onResume();
        if (isLive) {
            if (appBarState == STATE_EXPANDED && !isPanelShowing) {
                resumePlayback();
            }
        }
        isPaused = false;
    }

    @Override
    public void onClick(View v) {
        // Every button depends on room data, so taps before it is loaded are ignored.
        if (roomInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_icon://返回按钮
                ((Activity) context).finish();
                break;
            case R.id.detail_icon://个人资料
                // Only owners reach their profile; bindPlayer also hides this icon for others.
                if (isOwner) {
                    ActivityNavigator.openMyProfile(context, roomInfo, false);
                }
                break;
            case R.id.report_icon://投诉
                showReportDialog();
                break;
            case R.id.tv_bottom_subscribe://订阅按钮，底部
            case R.id.fl_subscribe://订阅按钮
                toggleSubscribe();
                break;
            case R.id.share_icon://分享
                shareRoom(roomInfo);
                break;

        }

    }


    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isContextGone()) {
            return;
        }
        if (event.type == 3) {
            if (event.data instanceof String && roomInfo != null) {
                roomInfo.nickname = (String) event.data;
                updateTitle();
            }
        } else if (event.type == 4) {
            if (event.data instanceof String && roomInfo != null) {
                roomInfo.gender = (String) event.data;
                updateTitle();
            }
        } else if (event.type == 6 || event.type == 7) {
            if (event.data instanceof Boolean && (Boolean) event.data) {
                boolean orig = isOwner;
                UserInfo2 userInfo = LoginManager.getInstance().getUser();
                if (roomInfo != null && userInfo != null && String.valueOf(userInfo.coins).equals(roomInfo.ownerId)) {
                    isOwner = true;
                }
                if (orig != isOwner) {
                    bindPlayer(playerHolder);
                }
            }
        } else if (event.type == 74) {
            if (appBarLayout != null) {
                appBarLayout.setExpanded(false);
            }
        }

    }

    /**
     * Re-reads the room from the host and asks the bottom fragment to reload; the header, isOwner
     * and isLive are not recomputed here.
     */
    public void reloadRoom() {
        if (isContextGone()) {
            return;
        }
        if (context instanceof VideoPlayer) {
            playerHolder = ((VideoPlayer) context).getPlayInfoManager();
        } else if (context instanceof UserRoomActivity) {
            playerHolder = ((UserRoomActivity) context).getPlayInfoManager();
        }
        if (playerHolder != null && playerHolder.getRoomData() != null && playerHolder.getRoomData().roomInfo != null) {
            roomInfo = playerHolder.getRoomData().roomInfo;
            if (bottomFragment != null) {
                bottomFragment.reloadRoom();
            }
        }
    }


    /**
     * For VideoPlayer this pauses its player; for UserRoomActivity it calls showContent instead.
     */
    public void pauseRoomPlayer() {
        if (context instanceof VideoPlayer) {
            ((VideoPlayer) context).pausePlayer();
        } else if (context instanceof UserRoomActivity) {
            ((UserRoomActivity) context).showContent();
        }
    }


    /**
     * Refreshes the header from the roomInfo field; dp is only checked for having room data.
     * Owners get the profile icon, no report icon, no subscribe bar and the post button; viewers
     * get the opposite and a subscribe button reflecting isFollowed.
     */
    private void bindPlayer(PlayInfoManager dp) {
        if (dp == null || dp.getRoomData() == null || dp.getRoomData().roomInfo == null) {
            return;
        }
        updateTitle();
        if (isOwner) {
            detailIcon.setVisibility(View.VISIBLE);
            reportIcon.setVisibility(View.GONE);
        } else {
            detailIcon.setVisibility(View.GONE);
            reportIcon.setVisibility(View.VISIBLE);
        }

        updateAvatarList();
        if (isOwner) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            updateSubscribeButton(roomInfo.isFollowed);
        }

        // Sets the bottom margin of the fragment container to 0 dp.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)fragmentContainer.getLayoutParams();
        params.setMargins(0,0,0,ScreenUtils.dpToPx(context,0));

        // The post button appears only for owners on API 19 or later; everyone else has it hidden.
        if (isOwner && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            postDynamicButton.setVisibility(View.VISIBLE);
            postDynamicButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A false result means the user is not logged in, so nothing is requested.
                    if (!KasUtil.ensureLoggedIn(context, null)) {
                        return;
                    }
                    // Fetches short video settings first; on code 0 with data it opens
                    // ShortVideoActivity with the clip duration and watermark state, tracks
                    // VIDEO_PUBLISH_ENTRY and starts it for result from the host activity.
                    HttpManager.getInstance().getVideoPreInfo(new ResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String flag, JSONObject data) {
                            ApiResponse resp = RoomParser.parseVideoPreInfo(data);
                            if (resp.code == 0 && resp.data != null) {
                                VideoPreInfo videoPreInfo = (VideoPreInfo) resp.data;
                                if (context == null) {
                                    return;
                                }
                                Intent intent = new Intent(context, ShortVideoActivity.class);
                                if (roomInfo != null) {
                                    intent.putExtra("video_clip_duration", videoPreInfo.videoDuration);
                                    intent.putExtra("video_watermark_state", videoPreInfo.watermarkState);
                                }
                                tv.miroro.zues.analytics.AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_PUBLISH_ENTRY");
                                EventReporter.reportEvent("VIDEO_PUBLISH_ENTRY");
                                if (getActivity() != null) {
                                    getActivity().startActivityForResult(intent, REQUEST_CODE_SHORT_VIDEO);
                                }
                            } else {
                                // Any other code or missing data ends in the same toast as a
                                // network failure.
                                onFailure(resp.code, resp.message);
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if (context == null) {
                                return;
                            }
                            ToastUtils.showShort(context, message);
                        }
                    });
                }
            });
        } else {
            postDynamicButton.setVisibility(View.GONE);
        }
        // Requests a new layout after the visibility changes above.
        appBarLayout.requestLayout();

        if (bottomFragment != null) {
            // Posted so refreshTimelines runs after the app bar's pending layout.
            appBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    bottomFragment.refreshTimelines();
                }
            });
        }
    }

    /**
     * Requires the bottom fragment to exist; for a live room, collapsing also pauses the preview
     * through onOffsetChanged.
     */
    public void collapseAppBar() {
        appBarLayout.setExpanded(false);
        bottomFragment.scrollToContent();
    }

    /**
     * The title shows only the nickname.
     */
    private void updateTitle() {
        if (roomInfo == null) {
            return;
        }
        //设置标题
        SpanBuilder spanBuilder = new SpanBuilder();
        spanBuilder.append(roomInfo.nickname);
        titleText.setText(spanBuilder);

    }

    /**
     * Decodes the image at 15 by 15 pixels, so the view scales it up into a soft, low-detail
     * background; the old controller is passed on for reuse. Any exception while building the
     * request is printed and the view keeps its previous image.
     */
    public static void loadBlurredImage(final SimpleDraweeView backgroundView, String uri) {
        try {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                    .setResizeOptions(new ResizeOptions(15, 15))
                    .build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(backgroundView.getController())
                    .setImageRequest(imageRequest)
                    .build();
            backgroundView.setController(draweeController);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The first image's avatarUrl feeds both the background and its thumbnail. The adapter and
     * click listener are created once and later calls only refresh the data. The placeholder cell
     * shows the add icon over a translucent fill; real cells load thumbnails of BASE_WIDTH divided
     * by MAX_AVATAR_COUNT.
     */
    private void updateAvatarList() {

        //更新背景图
        String backgroundUrl = roomInfo.ownerId;
        if (!StringUtils.isEmpty(roomInfo.images)) {
            backgroundUrl = roomInfo.images.get(0).avatarUrl;
        }
        loadBlurredImage(backgroundView, backgroundUrl);
        backgroundThumbnail.loadFallback(backgroundUrl, R.drawable.userspcae_background_thumbnail);

        if (avatarAdapter == null) {
            avatarAdapter = (new CommonAdapter<ImageInfo>(context, avatarList, R.layout.item_user_space_avatar) {
                @Override
                public void bind(CommonAdapter.ViewHolder helper, ImageInfo item) {
                    FrescoThumbnailView imageView = (FrescoThumbnailView) helper.getView(R.id.iv_avatar);
                    ImageView addView = (ImageView) helper.getView(R.id.iv_add);
                    if (item == addAvatarPlaceholder) {
                        addView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(0);
                        imageView.showResource(R.color.transparent_20_white);

                    } else {
                        addView.setVisibility(View.GONE);
                        imageView.loadFallbackResized(item.avatarUrl, R.color.avatar_gallery_border, ThumbnailSizes.BASE_WIDTH / MAX_AVATAR_COUNT, ThumbnailSizes.BASE_WIDTH / MAX_AVATAR_COUNT);
                    }
                }
            });
            avatarGrid.setAdapter(avatarAdapter);
            avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // An owner tapping the placeholder chooses a new image; tapping a real avatar
                    // opens the manage dialog as type 2 when it is the only real avatar and type 1
                    // otherwise.
                    if (isOwner) {
                        selectedAvatarIndex = position;
                        ImageInfo info = avatarList.get(position);
                        if (info == addAvatarPlaceholder) {
                            showChooseAvatarDialog();
                        } else {
                            if (getAvatarCount() == 1) {
                                showManageAvatarDialog(2);
                            } else {
                                showManageAvatarDialog(1);
                            }
                        }
                    } else {
                        // Viewers get a full-screen pager found in the host activity, zoomed out
                        // of the tapped cell and opened on the tapped position. Viewers never have
                        // the placeholder in avatarList, so the URL list and the pager count
                        // match.
                        PhotoViewPager vp = (PhotoViewPager) ((Activity) context).findViewById(R.id.expanded_image);

                        if (!vp.isInitialized()) {
                            vp.initView(context);
                        }
                        vp.setAdapter(new PhotoPagerAdapter());
                        // set the start zoom position
                        photoViewZoomAnimator = new ViewZoomAnimator(rootView, vp);

                        photoViewZoomAnimator.zoomIn(view);


                        if (avatarList != null) {
                            List<String> urls = new ArrayList<String>();
                            for (int i = 0; i < avatarList.size(); i++) {
                                urls.add(avatarList.get(i).avatarUrl);
                            }
                            vp.setUrls(urls);
                        }
                        vp.setCurrentPage(position);


                    }
                }
            });
        }
        // Refreshes the grid after every rebuild of avatarList.
        avatarAdapter.notifyDataSetChanged();
    }

    /**
     * Reuses one dialog but sets a fresh listener on each call; a second call while the dialog is
     * showing dismisses it instead of showing it twice.
     */
    private void showChooseAvatarDialog() {
        if (chooseAvatarDialog == null) {
            chooseAvatarDialog = new ChooseAvatarDialog();
        }
        chooseAvatarDialog.setOnDismissListener(new ChooseAvatarDialog.AvatarChosenListener() {
            @Override
            public void onAvatarChosen(Uri avatar) {
                uploadAvatar(avatar);
                // Action 1 makes the upload's success add the image as a new avatar.
                avatarAction = 1;
            }
        });

        if (chooseAvatarDialog.isShowingOrAdded()) {
            chooseAvatarDialog.dismiss();
        } else {
            if (!isContextGone()) {
                chooseAvatarDialog.show(getFragmentManager(), "choose");
            }
        }
    }

    /**
     * Type 2 and type 1 use separate dialog instances with identical listeners: removing deletes
     * the selected avatar (action 3), changing uploads a replacement (action 2). Any exception
     * while showing is ignored.
     */
    private void showManageAvatarDialog(int type) {
        try {
            if (type == 2) {
                if (manageBackgroundDialog == null) {
                    manageBackgroundDialog = ManageAvatarDialog.newInstance(type);
                }
                manageBackgroundDialog.setOnDismissListener(new ManageAvatarDialog.AvatarManageListener() {
                    @Override
                    public void onRemoveAvatar() {
                        deleteAvatar();
                        avatarAction = 3;
                    }

                    @Override
                    public void onAvatarChanged(Uri avatar) {
                        uploadAvatar(avatar);
                        avatarAction = 2;
                    }
                });

                if (manageBackgroundDialog.isAdded()) {
                    manageBackgroundDialog.dismiss();
                } else if (!isContextGone()) {
                    manageBackgroundDialog.show(getFragmentManager(), "replace");
                }
            } else if (type == 1) {
                if (manageAvatarDialog == null) {
                    manageAvatarDialog = ManageAvatarDialog.newInstance(type);
                }
                manageAvatarDialog.setOnDismissListener(new ManageAvatarDialog.AvatarManageListener() {
                    @Override
                    public void onRemoveAvatar() {
                        deleteAvatar();
                        avatarAction = 3;
                    }

                    @Override
                    public void onAvatarChanged(Uri avatar) {
                        uploadAvatar(avatar);
                        avatarAction = 2;
                    }
                });

                if (manageAvatarDialog.isShowingOrAdded()) {
                    manageAvatarDialog.dismiss();
                } else if (!isContextGone()) {

                    manageAvatarDialog.show(getFragmentManager(), "replace");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds the uploaded URL as a new avatar through addUserAvatar; the shared callback then
     * rebuilds the list. Offline, it only shows a toast.
     */
    private void changeBackground(String backgroundUrl) {
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().addUserAvatar(backgroundUrl, getAvatarListCallback());
        } else {
            ToastUtils.showShort(context, R.string.s_no_available_network);
        }
    }

    private void replaceAvatar(String avatarUrl) {
        if (ScreenUtils.isNetworkAvailable()) {
            // avatarId holds the server's "id", so it is passed as the avatar id.
            // selectedAvatarIndex must have been set by a grid tap.
            String avatarId = avatarList.get(selectedAvatarIndex).avatarId;
            // Sends the uploaded URL as the new image for the selected avatar's id.
            HttpManager.getInstance().updateUserAvatar(avatarId, avatarUrl, getAvatarListCallback());
        } else {
            ToastUtils.showShort(context, R.string.s_no_available_network);
        }
    }

    /**
     * Deletes the avatar at selectedAvatarIndex; the reply goes to the shared list callback, which
     * rebuilds the grid.
     */
    private void deleteAvatar() {
        if (ScreenUtils.isNetworkAvailable()) {
            String avatarId = avatarList.get(selectedAvatarIndex).avatarId;
            HttpManager.getInstance().deleteUserAvatar(avatarId, getAvatarListCallback());
        } else {
            ToastUtils.showShort(context, R.string.s_no_available_network);
        }
    }

    // 上传所选图片，成功后按 avatarAction 添加或替换头像
    private void uploadAvatar(Uri avatar) {
        // Resolves the chosen Uri to a file path; if no file exists there the user gets the
        // failure toast.
        File file = new File(View_Upload.getPathFromUri(getActivity(), avatar));
        if (!file.exists()) {
            ToastUtils.showShort(context, R.string.update_userinfo_failed);
            return;
        }
        // The upload is tagged with the logged-in user's coins value as a string; with no user the
        // method returns silently.
        String uid = null;
        if (LoginManager.getInstance().getUser() != null) {
            uid = "" + LoginManager.getInstance().getUser().coins;
        }
        if (uid == null) {
            return;
        }
        // Upload category "2"; the first argument of onSuccess is the uploaded file's URL, which
        // is then sent to the avatar API chosen by avatarAction.
        new UploadManager(context).upload("2", uid, file, new ResultCallback() {
            @Override
            public void onStart() {
                if (isContextGone()) {
                    return;
                }
                showLoading(true);
            }

            @Override
            public void onSuccess(String url, JSONObject data) {
                if (isContextGone()) {
                    return;
                }
                // A missing URL, or an avatarAction other than 1 or 2, ends with the failure
                // toast.
                if (url != null) {
                    if (avatarAction == 2) {
                        replaceAvatar(url);
                    } else if (avatarAction == 1) {
                        changeBackground(url);
                    } else {
                        showUploadFailed();
                    }
                } else {
                    showUploadFailed();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isContextGone()) {
                    return;
                }
                showUploadFailed();
            }
        });
    }

    /**
     * Dismisses and drops every dialog so the next tap builds new ones; called after a successful
     * avatar change.
     */
    private void dismissDialogs() {
        if (chooseAvatarDialog != null) {
            chooseAvatarDialog.dismiss();
            chooseAvatarDialog = null;
        }
        if (manageAvatarDialog != null) {
            manageAvatarDialog.dismiss();
            manageAvatarDialog = null;
        }

        if (manageBackgroundDialog != null) {
            manageBackgroundDialog.dismiss();
            manageBackgroundDialog = null;
        }
    }

    //添加头像点击
    private void ensureAddButton() {
        // Removing before adding keeps exactly one placeholder, always last. Example: [a, b, P]
        // becomes [a, b] then [a, b, P]. With four real avatars nothing is appended.
        if (avatarList.size() < MAX_AVATAR_COUNT && isOwner) {
            avatarList.remove(addAvatarPlaceholder);
            avatarList.add(addAvatarPlaceholder);
        }
    }

    /**
     * Counts real avatars only. Example: [a, b, P] gives 2.
     */
    private int getAvatarCount() {
        int count = avatarList.size();
        if (avatarList.contains(addAvatarPlaceholder)) {
            count--;
        }
        return count;
    }

    /**
     * Hides the loading indicator and shows the generic update failure toast.
     */
    private void showUploadFailed() {
        showLoading(false);
        ToastUtils.showShort(context, R.string.update_userinfo_failed);
    }

    /**
     * The reply must have code 0 and a "data" array; otherwise it falls to onFailure. On success
     * the new list replaces roomInfo.images and avatarList, then dialogs close, the placeholder is
     * re-added last, the grid refreshes and the bottom fragment reloads its background, in that
     * order.
     */
    private ResultCallback getAvatarListCallback() {
        if (avatarListCallback != null) {
            return avatarListCallback;
        }
        avatarListCallback = new ResultCallback() {
            @Override
            public void onStart() {
                if (isContextGone()) {
                    return;
                }
                showLoading(true);
            }

            @Override
            public void onSuccess(String flag, JSONObject data) {
                if (isContextGone()) {
                    return;
                }
                showLoading(false);
                // A missing body is treated as failure with a null message, which falls back to
                // the default text.
                if (data == null) {
                    onFailure(-1, null);
                    return;
                }
                int code = data.optInt("code", -1);
                final String msg = data.optString("message", "");
                JSONArray jsonArray = data.optJSONArray("data");
                if (jsonArray != null && code == 0) {
                    ArrayList<ImageInfo> tempList = new ArrayList<ImageInfo>();
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null) {
                            continue;
                        }
                        ImageInfo imageInfo = new ImageInfo();
                        // Server "uid" maps to url, "id" to avatarId and "avatar" to avatarUrl.
                        // Missing fields become "", and non-object entries are skipped.
                        imageInfo.url = jsonObject.optString("uid", "");
                        imageInfo.avatarId = jsonObject.optString("id", "");
                        imageInfo.avatarUrl = jsonObject.optString("avatar", "");

                        tempList.add(imageInfo);
                    }

                    // roomInfo.images is updated in place rather than reassigned.
                    roomInfo.images.clear();
                    roomInfo.images.addAll(tempList);

                    avatarList.clear();
                    avatarList.addAll(tempList);
                    dismissDialogs();
                    ensureAddButton();
                    updateAvatarList();
                    if (bottomFragment != null) {
                        bottomFragment.loadBackground();
                    }
                } else {
                    onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isContextGone()) {
                    return;
                }
                showLoading(false);
                // 401 goes to the login timeout flow; other failures toast the server message or
                // the default failure text.
                if (code == 401) {
                    KasUtil.handleLoginTimeout(context, msg);
                } else {
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.update_userinfo_failed);
                    }
                    ToastUtils.showShort(context, msg);
                }
            }
        };
        return avatarListCallback;
    }

    /**
     * Subscribes or unsubscribes depending on the state before the tap. The button text hides
     * while the request runs and comes back either way. On code 0 the flag flips, the button is
     * redrawn and a NamedFlag with roomDesc and the new state is posted. Example: not followed,
     * success, then a subscribe toast and isFollowed true.
     */
    private void toggleSubscribe() {
        if (roomInfo == null) return;
        final boolean lastStatus = roomInfo.isFollowed;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onStart() {
                if (isContextGone()) {
                    return;
                }
                subscribeText.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String flag, JSONObject data) {
                if (isContextGone()) {
                    return;
                }
                if (data == null) {
                    onFailure(-1, "");
                    return;
                }
                int code = data.optInt("code", -1); //api返回码
                String msg = data.optString("message", ""); //api返回信息
                if (code == 0) {
                    subscribeText.setVisibility(View.VISIBLE);
                    // Passes the requested state so the toast matches the action just done.
                    showSubscribeResult(!lastStatus, true, -1, null);
                    roomInfo.isFollowed = !roomInfo.isFollowed;
                    updateSubscribeButton(roomInfo.isFollowed); //更新订阅按钮状态
                    EventBus.post(new NamedFlag(roomInfo.roomDesc, roomInfo.isFollowed));
                } else {
                    onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isContextGone()) {
                    return;
                }
                subscribeText.setVisibility(View.VISIBLE);
                showSubscribeResult(!lastStatus, false, code, msg);
            }
        };
        // Subscribing also passes the host's viewPath, so the host must be a BaseActivity.
        if (lastStatus) {
            HttpManager.getInstance().unsubscribe(callback, null, roomInfo.roomDesc, null);
        } else {
            HttpManager.getInstance().subscribe(callback,
                    null, roomInfo.roomDesc, null, ((BaseActivity) context).viewPath);
        }
    }

    /**
     * On success, a new follow shows the subscribe toast and tracks FOLLOW_CLICK, and an unfollow
     * shows its own toast. On failure, 401 starts the login timeout flow and other codes toast the
     * message or the default subscribe failure text.
     */
    private void showSubscribeResult(boolean currentSubStatus, boolean success, int errorCode, String errorMsg) {
        if (success) {
            if (currentSubStatus) {
                ToastUtils.showShort(context, R.string.subscribe_success);
                tv.miroro.zues.analytics.AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                EventReporter.reportClick("FOLLOW_CLICK");
            } else {
                ToastUtils.showShort(context, R.string.unsubscribe_success);
            }
        } else {
            if (errorCode == 401) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = context.getString(R.string.subscribe_failed);
                }
                ToastUtils.showShort(context, errorMsg);
            }
        }
    }

    /**
     * Builds the label as an icon, two spaces and the text in third_black; only the icon and the
     * string differ between followed and not.
     */
    private void updateSubscribeButton(boolean followed) {
        SpanBuilder spanBuilder = new SpanBuilder();
        if (followed) {
            spanBuilder.appendDrawableDimen(context, R.drawable.ic_home_page_followed, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item)
                    .append("  ")
                    .appendWithSpan(getString(R.string.like_already), new ForegroundColorSpan(context.getResources().getColor(R.color.third_black)));
        } else {
            spanBuilder.appendDrawableDimen(context, R.drawable.ic_home_page_follow, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item)
                    .append("  ")
                    .appendWithSpan(getString(R.string.like), new ForegroundColorSpan(context.getResources().getColor(R.color.third_black)));

        }

        subscribeText.setText(spanBuilder);
    }

    /**
     * Sharing needs a share URL in the room data; without one the user gets the share failure
     * toast.
     */
    private void shareRoom(RoomInfo room) {
        if (room == null) {
            return;
        }
        if (room.shareInfo == null || room.shareInfo.url.equals("")) {
            ToastUtils.showShort(context, R.string.share_failed);
        } else {
            KasUtil.showShareDialog(context, 5, room.roomDesc, 2, 1, "");
        }
    }

    /**
     * Tags dp.dataInfo with _fromView "16" and _fromPos "10" for the login check; once logged in,
     * opens Activity_Common on the user info page for the current user's coins value.
     */
    private void openCommonPage(PlayInfoManager dp) {
        if (dp == null) {
            return;
        }
        String url = KasUtil.putJsonFields(dp.dataInfo,
                "_fromView", "16", "_fromPos", "10");
        if (KasUtil.ensureLoggedIn(context, url)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Activity_Common.KEY_PARAM1, Activity_Common.TYPE_USER_INFO);
                jsonObject.put(Activity_Common.KEY_PARAM2, "" + LoginManager.getInstance().getUser().coins);
                jsonObject.put(Activity_Common.KEY_PARAM3, false);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            Intent intent = new Intent(context, Activity_Common.class);
            intent.putExtra("mParameter", jsonObject.toString());
            context.startActivity(intent);
            KasUtil.overridePageAnim(context, true);
        }
    }

    /**
     * Builds a report menu for this room's roomDesc and nickname.
     */
    private void showReportDialog() {
        if (roomInfo == null) {
            return;
        }
        OperateDialog operateDialog = new OperateDialog(context);
        operateDialog.loadReportItems(roomInfo.roomDesc, roomInfo.nickname);
        operateDialog.show();
    }

    /**
     * Every request code is passed on unchanged to the bottom fragment, which initViews creates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
            bottomFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_SHORT_VIDEO) {
            bottomFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            bottomFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Pauses the live preview, hands autoplay back to the bottom fragment, stops the heartbeat
     * chain and shows the enter live text again; resumePlayback does the reverse.
     */
    public void pausePlayback() {
        if (bottomFragment != null) {
            bottomFragment.resumeAutoPlay();
        }

        if (player != null) {
            player.pause();
        }
        if (playbackHandler != null) {
            playbackHandler.removeMessages(MSG_HEARTBEAT);
        }
        showEnterLiveText();
    }

    /**
     * If a player exists it restarts with the next heartbeat 60 s later. Without one, it attaches
     * a TextureView when no surface is ready, or else reuses playUrl when the last fetch is under
     * 5 s old and fetches otherwise, sending a heartbeat at once. Example: last fetch at 10,000
     * ms, now 13,000, so 3,000 < 5,000 and playUrl is reused; at 16,000 it refetches.
     */
    private void resumePlayback() {
        if (player == null || textureView == null) {
            if (!isSurfaceReady || textureView == null || textureView.getSurfaceTexture() == null) {
                attachTextureView();
            } else {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastPlayTime) < 5000 && playUrl != null) {
                    startPlayer(playUrl);
                } else {
                    fetchPlayUrl();
                    // Stamped when the request is made, not when it returns.
                    lastPlayTime = currentTime;
                }
            }
            if (playbackHandler != null) {
                playbackHandler.removeMessages(MSG_HEARTBEAT);
                playbackHandler.sendEmptyMessage(MSG_HEARTBEAT);
            }

        } else {
            player.start();
            if (playbackHandler != null) {
                playbackHandler.removeMessages(MSG_HEARTBEAT);
                playbackHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_INTERVAL);
            }
            fadeEnterLiveText();
        }
        // The bottom fragment's autoplay is stopped whichever branch ran.
        if (bottomFragment != null) {
            bottomFragment.stopAutoPlay();
        }
    }


    //取消淡出动画并重新显示进入直播间提示
    private void showEnterLiveText() {
        // Cancels a running fade so the text can show again.
        if(enterTextAnimation != null){
            enterTextAnimation.cancel();
            enterTextAnimation =null;
        }

        if (enterLiveText != null && (enterLiveText.getVisibility() == View.GONE)) {
            enterLiveText.clearAnimation();
            enterLiveText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the text from opaque to transparent over 3000 ms; fill-after keeps it transparent
     * afterwards while its visibility stays VISIBLE.
     */
    private void fadeEnterLiveText() {
        if (enterLiveText != null && (enterLiveText.getVisibility() == View.VISIBLE)) {
            if(enterTextAnimation != null){
                enterTextAnimation.cancel();
            }
            enterTextAnimation = new AlphaAnimation(1.0f, 0.0f);
            enterTextAnimation.setDuration(3000);
            enterTextAnimation.setFillAfter(true);
            enterLiveText.startAnimation(enterTextAnimation);
        }
    }

    /**
     * Resets the player and drops the reference; the surface listener and startPlayer both call it
     * before a player goes away.
     */
    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player = null;
        }
    }


    //通过handler添加textureview
    @SuppressLint("NewApi")
    private void attachTextureView() {
        // Attachment runs through the handler; without one nothing happens.
        if (playbackHandler != null) {
            playbackHandler.sendEmptyMessage(MSG_SHOW_TEXTURE);
        }
    }


    /**
     * Asks for the room's play URLs with type "2" and picks the entry of type "2", or the first. A
     * stored quality matching a PlayInfoBean format supplies that bean's label as the URL.
     * Otherwise it takes the first non-empty of flv, hls, rtmp, quaternary, h265 and backup. An
     * empty list starts nothing.
     */
    private void fetchPlayUrl() {
        PlayUrlLoader.getInstance().getPlayUrlAsync(roomInfo.roomTitle, "2", new PlayUrlLoader.PlayUrlCallback() {
            @Override
            public void onResult(ApiResponse resp) {
                // A failed or empty response is ignored, so the cover stays in place.
                if (resp == null || resp.code != 0 || resp.data == null) {
                    return;
                }
                if (isContextGone()) {
                    return;
                }
                ArrayList<PlayUrl> urls = (ArrayList<PlayUrl>) resp.data;
                GetPlayUrlBean infos = (GetPlayUrlBean) resp.extra;
                if (urls.size() > 0) {
                    PlayUrl url = urls.get(0);
                    for (PlayUrl u : urls) {
                        if (u.type.equals("2")) {
                            url = u;
                            break;
                        }
                    }

                    // Cleared first so a stale URL is never used when no quality matches.
                    playUrl = null;
                    String  quality = PrefsManager.getInstance().getVideoQuality();
                    if (!TextUtils.isEmpty(quality) && infos != null) {

                        List<PlayInfoBean> list = infos.getPlayInfos();
                        if (list != null && list.size() > 0) {
                            PlayInfoBean info = null;
                            for (int i = 0; i < list.size(); i++) {
                                info = list.get(i);
                                if(quality.equals(info.getFormat())){
                                    playUrl = info.getLabel();
                                    break;
                                }
                            }


                        }


                    }
                    if (StringUtils.isEmpty(playUrl)) {
                        playUrl = url.flvUrl;
                        if (StringUtils.isEmpty(playUrl)) {
                            if (!StringUtils.isEmpty(url.hlsUrl)) {
                                playUrl = url.hlsUrl;
                            } else if (!StringUtils.isEmpty(url.rtmpUrl)) {
                                playUrl = url.rtmpUrl;
                            } else if (!StringUtils.isEmpty(url.quaternaryUrl)) {
                                playUrl = url.quaternaryUrl;
                            } else if (!StringUtils.isEmpty(url.h265Url)) {
                                playUrl = url.h265Url;
                            } else if (!StringUtils.isEmpty(url.backupUrl)) {
                                playUrl = url.backupUrl;
                            }
                        }
                    }

                    startPlayer(playUrl);
                }
            }
        }, null);
    }


    /**
     * An empty URL does nothing. Any previous player is released first. If no surface is ready it
     * only attaches a TextureView, whose callback restarts playback from playUrl or a new fetch.
     * Otherwise it builds an IjkPlayer with MediaCodec, prepares it, then sets the surface.
     */
    private void startPlayer(String url) {

        if (StringUtils.isEmpty(url)) {
            return;
        }
        releasePlayer();

        if (!isSurfaceReady || textureView == null) {
            attachTextureView();
            return;
        }

        player = new IjkPlayer();
        player.setUseMediaCodec(true);
        player.setContext(context);
        player.setDataSource(Uri.parse(url));
        player.prepare();

        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // The surface is set only if the TextureView already has its texture.
        if (surfaceTexture != null) {
            player.setSurface(new Surface(surfaceTexture));
        }

        player.setListener(new PlayerListener() {
            @Override
            public void onPrepared() {
                // Stores the stream size for onVideoSizeChanged.
                if (player != null) {
                    videoWidth = player.getVideoWidth();
                    videoHeight = player.getVideoHeight();
                }
            }

            @Override
            public void onVideoSizeChanged() {
                // Landscape video keeps the width and scales the height: 1080 wide with 1280x720
                // gives 1080*720/1280 = 607. Portrait keeps the height, scales the width and
                // centres it with a left margin: 600 high with 720x1280 gives 337 and a margin of
                // (bar width - 337) / 2. Integer division truncates.
                if (isSurfaceReady && textureView != null && videoWidth != 0 && videoHeight != 0 && player != null) {
                    ViewGroup.LayoutParams params = textureView.getLayoutParams();
                    ViewGroup.LayoutParams appBarParams = appBarLayout.getLayoutParams();
                    if (videoWidth > videoHeight) {
                        params.height = params.width * videoHeight / videoWidth;

                    } else {
                        params.width = params.height * videoWidth / videoHeight;
                        ((ViewGroup.MarginLayoutParams) textureView.getLayoutParams()).setMargins((appBarLayout.getWidth() - params.width) / 2, 0, 0, 0);
                    }
                    textureView.setLayoutParams(params);
                    //启动播放器
                    if (appBarState == STATE_EXPANDED && !isPanelShowing && !isPaused) {
                        resumePlayback();
                    }
                }
            }

            @Override
            public void onCompletion() {


            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onBufferingEnd() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onDestroyed() {

            }

            @Override
            public void onPlaying() {
                // The first frames hide the cover and any open panel, clear isPanelShowing and
                // fade the enter text.
                if (liveCoverView != null && (liveCoverView.getVisibility() == View.VISIBLE)) {
                    liveCoverView.setVisibility(View.GONE);
                }
                if (backgroundLayout != null && (backgroundLayout.getVisibility() == View.VISIBLE)) {
                    backgroundLayout.setVisibility(View.GONE);
                    isPanelShowing = false;
                }
                fadeEnterLiveText();
            }

            @Override
            public void onError(int err) {
                // On error the player is dropped, the cover shows signal_lost, heartbeats stop and
                // the enter text returns; the next resumePlayback builds a new player.
                if (player != null) {
                    player.reset();
                    player = null;
                }
                if (liveCoverView != null) {
                    liveCoverView.showResource(R.drawable.signal_lost);
                    liveCoverView.setVisibility(View.VISIBLE);
                }
                if (playbackHandler != null) {
                    playbackHandler.removeMessages(MSG_HEARTBEAT);
                }
                showEnterLiveText();
            }
        });
    }

    /**
     * The first time the surface becomes available with the bar expanded, playback starts: a fetch
     * when never fetched, without a URL, or 5 s or more since the last fetch, otherwise a restart
     * from playUrl. Returning true from the destroy callback tells the TextureView to release the
     * surface texture itself.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (!isSurfaceReady) {
                isSurfaceReady = true;
                if (appBarState == STATE_EXPANDED) {
                    long currentTime = System.currentTimeMillis();
                    if ((lastPlayTime == -1) || (playUrl == null) || ((currentTime - lastPlayTime) >= 5000)) {
                        fetchPlayUrl();
                        lastPlayTime = currentTime;
                    } else {
                        startPlayer(playUrl);
                    }
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            isSurfaceReady = false;
            releasePlayer();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Runs on the Looper of the thread that created it and holds the activity only weakly. roomId
     * is the room's roomTitle, sent with every heartbeat.
     */
    private class PlaybackHandler extends Handler {
        private WeakReference<Context> contextRef;
        private String roomId;

        public PlaybackHandler(Context context, String roomId) {
            super();
            contextRef = new WeakReference<Context>(context);
            this.roomId = roomId;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_TEXTURE:
                    // Builds a TextureView the size of the app bar, centred, and replaces
                    // everything in liveContainer with it.
                    if (contextRef != null && contextRef.get() != null) {
                        textureView = new TextureView(contextRef.get());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(appBarLayout.getWidth(), appBarLayout.getHeight());
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        textureView.setLayoutParams(params);
                        textureView.setSurfaceTextureListener(surfaceTextureListener);
                        if (liveContainer != null) {
                            liveContainer.removeAllViews();
                            liveContainer.addView(textureView, 0);
                        }
                    }
                    break;

                case MSG_HEARTBEAT:
                    // Removing pending heartbeats first keeps a single chain; each heartbeat sends
                    // the room id, the host's viewPath, the network type and the time, then
                    // schedules the next 60 s later. The chain ends once the activity is gone.
                    removeMessages(MSG_HEARTBEAT);
                    if (contextRef == null || contextRef.get() == null) {
                        return;
                    }
                    HttpManager.getInstance().sendHeartbeat(
                        roomId,
                        null,
                        ((BaseActivity) contextRef.get()).viewPath,
                        NetworkHelper.getNetworkType(contextRef.get()),
                        System.currentTimeMillis()
                    );
                    sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_INTERVAL);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Page count excludes the add placeholder, and each page loads the avatarList entry at its
     * position; tapping a page zooms back to that position. setPrimaryItem keeps the shown page in
     * currentPhoto.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        private MiroRoPhotoView currentPhoto;

        @Override
        public int getCount() {
            return getAvatarCount();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentPhoto = (MiroRoPhotoView) object;
        }

        public MiroRoPhotoView getCurrentPhoto() {
            return currentPhoto;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MiroRoPhotoView photoView = new MiroRoPhotoView(context);
            photoView.loadImage(context, avatarList.get(position));
            container.addView(photoView);
            photoView.setPhotoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoViewZoomAnimator.restoreToPosition(position);
                }
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }
    }
}
