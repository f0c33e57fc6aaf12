/*
 * Shows a user's space under a player or room screen: a header bound from the room data, then a
 * paged list of timeline posts with any in-progress video uploads ahead of them. onCreate takes
 * the RoomInfo from the host's PlayInfoManager, createView builds the list, header, listeners and
 * (only under UserRoomActivity) the UploadService binding, and initViews then binds the header and
 * requests the first page. Timeline pages come from HttpManager using a cursor, while upload
 * callbacks, event-bus messages and follow or like requests change the shared lists and roomInfo
 * in place and then notify the adapter. When scrolling stops, one video bar is picked to
 * auto-play, and the lifecycle methods pause and resume that bar.
 */
package com.meldavel.drarero.live.view.fragment.user;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.ShareInfo;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.PlayInfoManager;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.player.dialog.OperateDialog;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.StringCache;
import com.meldavel.drarero.live.view.activity.MyFansActivity;
import com.meldavel.drarero.live.view.activity.MyFollowsActivity;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.dynamics.ThumbUpView;
import com.meldavel.drarero.live.view.adapter.dynamics.TimelineAdapter;
import com.meldavel.drarero.live.view.adapter.dynamics.TimelineViewHolder;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseDialog;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.UserUploadVideoEditDialog;
import com.meldavel.drarero.live.view.dialog.WordsCopyDialog;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentDialog;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentEditDialog;
import com.meldavel.drarero.live.widget.SubscribeButton;
import com.meldavel.drarero.live.widget.effect.FloatTextPopup;
import com.meldavel.drarero.live.widget.timeline.NewVideoBar;
import com.meldavel.drarero.live.widget.timeline.PhotoGallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.record.UploadService;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.shortvideo.ShortVideoEditActivity;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;
import tv.miroro.zues.widget.textview.EllipsizedTextView;

/**
 * Besides being a fragment, the class is the click and long-click handler for several header
 * views, and the UploadService listener once onServiceConnected registers it; the upload callbacks
 * then edit uploadingVideos and post adapter updates to the UI thread.
 */
public class UserSpaceBottomFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, UploadService.UploadListener {
    /**
     * Chooses the header style: TYPE_ROOM shows the brief user block, contribution thumbnails and
     * a timeline, while TYPE_PROFILE shows the profile block and never loads timelines, because
     * loadTimelines returns early for it.
     */
    public static final int TYPE_ROOM = 1;
    public static final int TYPE_PROFILE = 2;
    /**
     * Request code for ShortVideoEditActivity, which is started from the owner's edit dialog;
     * onActivityResult turns an OK result with this code into an upload request.
     */
    private static final int REQUEST_VIDEO_EDIT = 12;
    private static final int REQUEST_OTHER = 11;
    /**
     * Placed between the drawable and the label in the bubble and gift spans built in bindDetail.
     */
    private static final String SEPARATOR = " ";
    private static final long EPOCH_MILLIS = 1433088000000L;
    private View rootView;
    private SwipRefreshRecyclerView refreshRecyclerView;
    private View headerView;
    private int type;
    private RoomInfo roomInfo;
    /**
     * The host's play info manager, found again on each reloadRoom; roomInfo is read through it.
     */
    private PlayInfoManager roomHolder;
    /**
     * Timeline id (compared with TimeLine.text) to scroll to once the first matching page arrives;
     * loadTimelines clears it after one scroll, so the jump happens only once.
     */
    private String scrollPosition;
    /**
     * Holds the most recent comment editor; its send and failure callbacks dismiss through this
     * field, so a newer dialog replaces the one they act on.
     */
    private CommentEditDialog commentEditDialog;

    private RelativeLayout userInfoLayout;
    private FrescoThumbnailView avatarImage;
    private ImageView headerSexIcon;
    private ImageView badgeImage;
    private SubscribeButton subscribeButton;
    private SubscribeButton homeSubscribeButton;
    private TextView nicknameText;
    private TextView descText;
    private TextView contentText;
    private FrescoThumbnailView userIconImage;

    private RelativeLayout userSpaceInfoLayout;
    private ImageView userSexIcon;
    private TextView fansText;
    private TextView followsText;

    private TextView userIdText;

    private LinearLayout detailLayout;
    private RelativeLayout signatureLayout;
    private TextView signatureText;
    private ImageView arrowImage;
    private RelativeLayout favouriteGamesLayout;

    private FlowLayout gamesFlow;
    private FlowLayout medalFlow;
    private TextView userNameText;

    private RelativeLayout medalLayout;
    private TextView medalText;
    private RelativeLayout bubbleLayout;
    private TextView giftText;
    private TextView bubbleText;
    private LinearLayout statsLayout;
    private TextView followNumText;
    private TextView subscribesText;
    private PhotoGallery photoGallery;
    private LinearLayout infoLayout;
    private TextView infoText;

    private TextView localeText;
    private TextView fansTitleText;
    private TextView contributionTitleText;

    private LinearLayout userLayout;

    private RelativeLayout achievementLayout;

    private LinearLayout contributionLayout;
    private LinearLayout tagLayout;
    private TextView tagText;

    private FrescoThumbnailView contributionImage1;
    private FrescoThumbnailView contributionImage2;
    private FrescoThumbnailView contributionImage3;
    /**
     * Retries left for the first timeline page; onFailure lowers it only while cursor is empty,
     * and reloadRoom sets it back to 2.
     */
    private int loadRetries = 2;

    /**
     * Decides owner-only behaviour: the edit/delete dialog on report clicks, the default signature
     * text, the bottom margin and follow-button handling.
     */
    private boolean isSelf = false;
    /**
     * True while the signature shows at most two lines; clicks on the signature flip it, and
     * bindDetail sets it back to true on every bind.
     */
    private boolean signatureCollapsed = true;

    /**
     * Posts passed to the adapter at construction; this class adds, clears and removes entries in
     * place and then sends the matching adapter notification.
     */
    private List<TimeLine> timelines = new ArrayList<>();
    /**
     * Pending uploads, newest at index 0: the connect handler fills it in reverse of the service
     * map's order and onTaskAdded inserts at 0; the upload callbacks use the list index as the
     * adapter position they notify.
     */
    private List<NoPubVideoInfo> uploadingVideos = new ArrayList<>();

    /**
     * Null until onServiceConnected delivers the binder and again after onServiceDisconnected; the
     * cancel and re-upload clicks do nothing while it is null.
     */
    private UploadService uploadService = null;

    /**
     * The video bar that was last picked to play; picking a different bar stops this one first,
     * and stopping a bar leaves it in this field so onResume can start it again.
     */
    private NewVideoBar currentBar;
    /**
     * Set in onPause when the current bar was not playing, so onResume does not start a video the
     * user had left stopped.
     */
    private boolean barPaused = false;

    private TimelineAdapter timelineAdapter;
    private LinearLayout livingLayout;
    private FrescoThumbnailView livingStatusImage;
    /**
     * Non-null only when the host was a UserRoomActivity during createView; onDetach unbinds only
     * in that case.
     */
    private ServiceConnection serviceConnection = null;
    /**
     * Gate for the scroll-idle auto-play; stopAutoPlay clears it and resumeAutoPlay sets it again.
     */
    private boolean autoPlayEnabled = true;
    public boolean loaded = true;

    /**
     * Paging cursor sent with each timeline request; empty means the first page, which clears the
     * list on success, and each successful reply replaces it with response.tag.
     */
    private String cursor = "";
    /**
     * Visible height of the first video bar measured when scrolling stopped, kept once it is
     * non-zero and used as the threshold for preferring the bar above in the scroll listener.
     */
    private int firstItemHeight;


    /**
     * Packs the header type and the timeline id to scroll to into the arguments; onCreate reads
     * them back with TYPE_PROFILE and "" as defaults.
     */
    public static UserSpaceBottomFragment newInstance(int type, String scrollPosition) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("scroll_position", scrollPosition);
        UserSpaceBottomFragment fragment = new UserSpaceBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before createView, so roomInfo and isSelf are ready when initViews binds the header and
     * loads the first page.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = getArguments().getInt("type", TYPE_PROFILE);
        this.scrollPosition = getArguments().getString("scroll_position", "");
        // The room comes from the host: a VideoPlayer's play info manager or
        // UserRoomActivity.getPlayInfoManager(). With any other host roomInfo stays null, and binding,
        // loading and clicks do nothing.
        if (context instanceof VideoPlayer) {
            roomHolder = ((VideoPlayer) context).getPlayInfoManager();
        } else if (context instanceof UserRoomActivity) {
            roomHolder = ((UserRoomActivity) context).getPlayInfoManager();
        }
        if (roomHolder != null) {
            if (roomHolder.getRoomData() != null) {
                if (roomHolder.getRoomData().roomInfo != null) {
                    roomInfo = roomHolder.getRoomData().roomInfo;

                    UserInfo2 userInfo = LoginManager.getInstance().getUser();
                    if(userInfo!=null) {
                        // isSelf becomes true when the logged-in user's coins (his uid), as a string,
                        // equals the room owner's uid. No code in this class ever sets it back to false.
                        if(String.valueOf(userInfo.coins).equals(roomInfo.ownerId)) {
                            isSelf = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the bar that is playing now and turns off idle auto-play; currentBar and barPaused are
     * left as they are, so onResume can still restart that bar.
     */
    public void stopAutoPlay() {
        if (currentBar != null) {
            currentBar.onStop();
        }
        autoPlayEnabled = false;
    }

    /**
     * Only lifts the gate; nothing plays until the next time scrolling stops.
     */
    public void resumeAutoPlay() {
        autoPlayEnabled = true;
    }


    /**
     * Gives the height of the part of the view that is on screen, taken from getLocalVisibleRect;
     * for example a bar whose visible rect runs from top 120 to bottom 400 gives 280 even if the
     * whole view is taller.
     */
    private int getVisibleHeight(View view){
        int[] location=new int[2];
        view.getLocationOnScreen(location);
        Rect rect=new Rect();
        view.getLocalVisibleRect(rect);
        int visibleheight=rect.bottom-rect.top;
        return visibleheight;

    }
    /**
     * Sets up the list with a smooth-scrolling layout manager and a load-more footer, builds the
     * adapter and its listeners, inflates the header and adds it as the first list row, wires
     * clicks, registers for bus events and, under UserRoomActivity, binds UploadService.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_space_bottom_new, container, false);
        refreshRecyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshRecyclerView.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManagerWithSmoothScroller(context);
        refreshRecyclerView.setLayoutManager(layoutManager);
        DefaultLoadMoreView loadMoreView = new DefaultLoadMoreView(context);
        refreshRecyclerView.setFooterView(loadMoreView);
        // Pull-to-refresh is off; new data comes only through load-more, reloadRoom and the upload
        // callbacks.
        refreshRecyclerView.setRefreshEnabled(false);
        refreshRecyclerView.setMinItemCountForLoadMore(2);

        // True for both defined types, so comment controls are shown unless the arguments carry
        // some other type value.
        boolean needComment = TYPE_ROOM == type || TYPE_PROFILE == type;

        // The adapter gets the post list, the upload list, a post action listener, the share
        // listener for video bars and an upload-row click listener; its rows follow the header row
        // added below.
        timelineAdapter = new TimelineAdapter(context, timelines, uploadingVideos, "", needComment, new TimelineViewHolder.TimelineActionListener() {
            @Override
            public void onItemClick(View view, TimeLine timeline) {

            }

            // One expand or collapse sets the expanded flag on every post, so all items share the
            // same state; no adapter notification is sent here.
            @Override
            public void onExpandChanged(View view, boolean expand) {
                if (timelineAdapter != null) {
                    List<TimeLine> timelines = timelineAdapter.getItems();
                    if (timelines != null && timelines.size() > 0) {
                        for (int i = 0; i < timelines.size(); i++) {
                            timelines.get(i).expanded = expand;
                        }
                    }
                }
            }

            @Override
            public void onCommentItemClick(View view, TimeLine timeLine, CommentBean commentBean) {
                UserSpaceBottomFragment.this.showCommentEdit(view, timeLine, commentBean);
            }

            // A bar started from inside a row pauses the parent's playback first;
            // getParentFragment must be a UserSpaceFragment for the cast to hold. The previous bar
            // is stopped only when it is a different bar.
            @Override
            public void onVideoBarUpdate(NewVideoBar bar) {
                ((UserSpaceFragment) getParentFragment()).pausePlayback();

                if (currentBar != null && currentBar != bar) {
                    currentBar.onStop();
                }
                currentBar = bar;
                barPaused = false;
            }

            // viewCount is used as the comment count: at zero the editor opens directly, otherwise
            // the comment list opens and its count changes are written back into the TimeLine and
            // the tapped TextView.
            @Override
            public void onCommentClick(View view, TimeLine timeLine) {
                // 点击评论
                if (timeLine.viewCount == 0) {
                    UserSpaceBottomFragment.this.showCommentEdit(view, timeLine, null);
                } else {
                    CommentDialog dialog = CommentDialog.newInstance(timeLine);
                    dialog.setCommentDialogListener(new CommentDialog.CommentDialogListener() {
                        @Override
                        public void onCommentCountChanged(int count) {
                            if (view instanceof TextView) {
                                timeLine.viewCount = count;
                                ((TextView) view).setText(NumberFormatUtils.format("" + timeLine.viewCount));
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), "commentDialog");
                }
            }

            @Override
            public void onLikeClick(View view, TimeLine timeLine) {
                UserSpaceBottomFragment.this.likeTimeline(timeLine, view);
            }

            @Override
            public void onShareClick(View view, TimeLine timeLine) {
                // Shares the post's text (its id) and content fields through the shared share
                // dialog.
                KasUtil.showShareDialog(UserSpaceBottomFragment.this.context, 4, timeLine.text, 2, 1, timeLine.content);
            }

            // The room owner gets the edit/delete dialog for the post; anyone else gets
            // OperateDialog loaded with plugin items for the post id.
            @Override
            public void onReportClick(View view, TimeLine video) {
                if (isSelf) {
                    final UserUploadVideoEditDialog dialog = new UserUploadVideoEditDialog();
                    dialog.setOnDismissListener(new UserUploadVideoEditDialog.UploadActionListener() {
                        @Override
                        public void onEdit() {
                            dialog.dismiss();
                            AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_MOMENT_EDIT_IN");
                            EventReporter.reportEvent("VIDEO_MOMENT_EDIT_IN");
                            // The editor gets the post id, the content field as the screenshot and
                            // the title as the description; its result comes back under
                            // REQUEST_VIDEO_EDIT.
                            Intent intent = new Intent(getActivity(), ShortVideoEditActivity.class);
                            intent.putExtra("id", video.text);
                            intent.putExtra("screenshot", video.content);
                            intent.putExtra("desc", video.title);
                            getActivity().startActivityForResult(intent, REQUEST_VIDEO_EDIT);
                        }

                        @Override
                        public void onDelete() {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), 8)
                                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            ResultCallback callback = new ResultCallback() {
                                                @Override
                                                public void onStart() {

                                                }

                                                // Delete succeeded: the post is found by
                                                // identity-or-equals lookup and removed from
                                                // timelines; if it is no longer there nothing
                                                // changes. Bus event 72 is posted after the removal,
                                                // the same one onTaskRemoved posts.
                                                @Override
                                                public void onSuccess(String requestId, JSONObject data) {
                                                    ApiResponse response = LiveApiParser.parseApiResult(data);
                                                    if (response.code == 0) {
                                                        dialog.dismiss();
                                                        if (video == null) {
                                                            return;
                                                        }
                                                        int index = timelines.indexOf(video);
                                                        if (index == -1) {
                                                            return;
                                                        }
                                                        timelines.remove(index);
                                                        timelineAdapter.notifyItemRemoved(index);

                                                        EventBus.post(new BusEvent(72, null));
                                                    } else {
                                                        // A non-zero code goes through onFailure, so the
                                                        // edit dialog is closed and the server message is
                                                        // shown as a toast.
                                                        onFailure(response.code, response.message);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int code, final String message) {
                                                    dialog.dismiss();
                                                    if (context != null) {
                                                        ToastUtils.showShort(context, message);
                                                    }
                                                }
                                            };

                                            HttpManager.getInstance().deleteTimeline(video.text, callback);
                                        }
                                    })
                                    .setCancelText(getString(R.string.cancel))
                                    .setConfirmText(getString(R.string.delete))
                                    .setContentText(getString(R.string.str_delete_video_tip));
                            if (!getActivity().isFinishing()) {
                                sweetAlertDialog.show();
                            }
                        }
                    });

                    // Acts as a toggle: if the edit dialog is already showing or added it is
                    // closed instead of being shown twice, and it is not shown once the context is
                    // gone.
                    if (dialog.isShowingOrAdded()) {
                        dialog.dismiss();
                    } else {
                        if (!isContextGone()) {
                            dialog.show(getFragmentManager(), "editDialog");
                        }
                    }

                } else {
                    OperateDialog dialog = new OperateDialog(getActivity());
                    dialog.loadPluginItems(video.text, 2);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }

            // Same confirm-then-delete flow as the owner's edit dialog, but with no dialog to
            // close and no bus event after the removal.
            @Override
            public void onDeleteClick(View view, final TimeLine video) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), 8)
                        .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                                // Deletion is keyed by the post's text field, the same value used
                                // as the post id elsewhere in this class.
                                HttpManager.getInstance().deleteTimeline(video.text, new ResultCallback() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(String requestId, JSONObject data) {
                                        ApiResponse response = LiveApiParser.parseApiResult(data);
                                        if (response.code == 0) {
                                            if (video == null) {
                                                return;
                                            }
                                            int index = timelines.indexOf(video);
                                            if (index == -1) {
                                                return;
                                            }
                                            timelines.remove(index);
                                            timelineAdapter.notifyItemRemoved(index);

                                        } else {
                                            onFailure(response.code, response.message);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        ToastUtils.showShort(context, message);
                                    }
                                });
                            }
                        })
                        .setCancelText(getString(R.string.cancel))
                        .setConfirmText(getString(R.string.delete))
                        .setContentText(getString(R.string.str_delete_video_tip));
                if (!getActivity().isFinishing()) {
                    sweetAlertDialog.show();
                }
            }

        }, barListener, new OnItemClickListener<NoPubVideoInfo>() {
            @Override
            public void onItemClick(View view, final NoPubVideoInfo video, String type, String extraInfo) {
                switch (view.getId()) {
                    case R.id.iv_cancel:
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), 8)
                                .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_PUBLISH_CANCELLED");
                                        EventReporter.reportEvent("VIDEO_PUBLISH_CANCELLED");
                                        sweetAlertDialog.dismiss();
                                        if (uploadService != null) {
                                            // The row is not removed here; onTaskRemoved does
                                            // nothing for cancelled tasks, so the list only
                                            // changes through the service's callbacks.
                                            uploadService.deleteVideo(video.mUploadKey, false);
                                        }
                                    }
                                }).setCancelText(getString(R.string.cancel))
                                .setConfirmText(getString(R.string.delete))
                                .setContentText(getString(R.string.str_delete_video_tip));
                        if (!getActivity().isFinishing()) {
                            sweetAlertDialog.show();
                        }
                        break;
                    case R.id.rl_reupload_view:
                        if (!ScreenUtils.isNetworkAvailable()) {
                            ToastUtils.showShort(context, R.string.s_no_available_network);
                            return;
                        }
                        if (uploadService != null) {
                            uploadService.resumeUpload(video.mUploadKey);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, 1);
        refreshRecyclerView.setAdapter(timelineAdapter);
        // Each load-more request fetches the next page using the current cursor.
        refreshRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTimelines();
            }
        });
        // When scrolling stops with auto-play on, picks one video bar to play and stops the old
        // one. Example with firstItemHeight 600: if the last fully visible row is a bar and the
        // row above is also a bar with 450px visible, the lower bar plays; with 600px visible, the
        // upper bar plays.
        refreshRecyclerView.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && autoPlayEnabled) {
                    View firstVisibleView = null;
                    // With no fully visible row this gives -1, findViewByPosition returns null,
                    // and the else branch below stops the current bar.
                    int index = layoutManager.findLastCompletelyVisibleItemPosition();
                    View view = layoutManager.findViewByPosition(index);
                    if (view != null && view.getId() == R.id.ll_video_video_bar) {
                        // The threshold is taken from the first bar measured and is kept for the
                        // life of the fragment.
                        if(firstItemHeight==0){
                            firstItemHeight = getVisibleHeight(view);
                        }
                        index -= 1;
                        // When the fully visible bar is at position 0 there is no row above, so it
                        // plays.
                        if ( index>= 0) {
                            View nextView = layoutManager.findViewByPosition(index);
                            if (nextView != null && nextView.getId() == R.id.ll_video_video_bar) {
                                if(getVisibleHeight(nextView)<firstItemHeight){
                                    firstVisibleView = view;
                                }else {
                                    firstVisibleView = nextView;
                                }
                            }else {
                                firstVisibleView = view;
                            }
                        }else {
                            firstVisibleView = view;
                        }
                    }

                    if (firstVisibleView != null) {
                        NewVideoBar bar = (NewVideoBar) firstVisibleView.findViewById(R.id.rl_attachment);
                        if (bar != null) {
                            if (bar != currentBar && currentBar != null) {
                                currentBar.onStop();
                            }

                            bar.play();
                            currentBar = bar;
                            barPaused = false;
                        }
                    } else {
                        // The bar stops but stays in currentBar, so onResume can start it again
                        // when barPaused is false.
                        if (currentBar != null) {
                            currentBar.onStop();
                        }
                    }
                }
            }
        });

        // Inflated against the list so its layout params fit; after addHeader it is list row 0,
        // which is why scroll targets add one.
        headerView = inflater.inflate(R.layout.header_user_space_bottom, refreshRecyclerView, false);
        userInfoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_live_userinfo);
        avatarImage = (FrescoThumbnailView) headerView.findViewById(R.id.iv_avatar);
        headerSexIcon = (ImageView) headerView.findViewById(R.id.iv_sex);
        subscribeButton = (SubscribeButton) headerView.findViewById(R.id.subscribe_btn);
        homeSubscribeButton = (SubscribeButton) headerView.findViewById(R.id.home_subscribe_btn);
        // The nickname view is an EllipsizedTextView held as a plain TextView.
        nicknameText = (EllipsizedTextView) headerView.findViewById(R.id.tv_nickname);
        userIconImage = (FrescoThumbnailView) headerView.findViewById(R.id.ftv_user_icon);
        // onLongClick returns false, so these long presses are not consumed.
        nicknameText.setOnLongClickListener(this);
        contentText = (TextView) headerView.findViewById(R.id.tv_content);
        contentText.setOnLongClickListener(this);

        livingLayout = (LinearLayout) headerView.findViewById(R.id.follow_ll_living);

        userSpaceInfoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_user_space_info);
        userSexIcon = (ImageView) headerView.findViewById(R.id.user_iv_sex);
        fansText = (TextView) headerView.findViewById(R.id.tv_fans);
        followsText = (TextView) headerView.findViewById(R.id.tv_subscribe);
        livingStatusImage = (FrescoThumbnailView) headerView.findViewById(R.id.status_living);

        achievementLayout = (RelativeLayout) headerView.findViewById(R.id.rl_achievement);
        userIdText = (TextView) headerView.findViewById(R.id.tv_user_id);
        userNameText = (TextView) headerView.findViewById(R.id.tv_user_name);
        localeText = (TextView) headerView.findViewById(R.id.tv_locale);
        contributionLayout = (LinearLayout) headerView.findViewById(R.id.ll_user_space_contribution);
        contributionTitleText = (TextView) headerView.findViewById(R.id.tv_contribution_title);
        contributionImage1 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_image01);
        contributionImage2 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_image02);
        contributionImage3 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_image03);

        detailLayout = (LinearLayout) headerView.findViewById(R.id.ll_user_space_detail);
        signatureLayout = (RelativeLayout) headerView.findViewById(R.id.rl_signature);
        signatureText = (TextView) headerView.findViewById(R.id.tv_live_signature);
        // The long press opens the copy dialog with the signature text and returns true, which
        // consumes it so the collapse toggle on click does not also fire.
        signatureText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!getActivity().isFinishing()) {
                    WordsCopyDialog.showWithHighlight(signatureText, getFragmentManager(), getResources(), false, -1);
                }
                return true;
            }
        });
        favouriteGamesLayout = (RelativeLayout) headerView.findViewById(R.id.rl_favourite_games);
        gamesFlow = (FlowLayout) headerView.findViewById(R.id.fl_games_container);

        giftText = (TextView) headerView.findViewById(R.id.tv_achievement);
        bubbleText = (TextView) headerView.findViewById(R.id.tv_achievement_pao);

        refreshRecyclerView.addHeader(headerView);

        LayoutInflater.from(context).inflate(R.layout.footer_user_space_bottom, refreshRecyclerView, false);

        // The fans and follows texts get their click listener in bindUserBrief and the signature
        // in bindDetail, so those ids in onClick only fire after a bind.
        subscribeButton.setOnClickListener(this);
        homeSubscribeButton.setOnClickListener(this);
        contributionLayout.setOnClickListener(this);
        livingStatusImage.setOnClickListener(this);

        // Paired with the unregister in onDestroy; the handlers check isContextGone and roomInfo
        // before acting.
        EventBus.register(this);
        // The upload service is bound only under UserRoomActivity; with BIND_AUTO_CREATE the
        // service is created if it is not running, and uploads elsewhere never show in this list.
        if (getActivity() instanceof UserRoomActivity) {
            Intent intent = new Intent(getActivity(), UploadService.class);
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The fragment registers itself as the service's listener, so every upload
                    // callback below comes through this connection.
                    uploadService = ((UploadService.UploadBinder) service).getService();
                    uploadService.setListener(UserSpaceBottomFragment.this);

                    // Rebuilds the upload list from the service's map each time a connection
                    // arrives, copying values by index and then reversing the list.
                    ArrayMap<String, NoPubVideoInfo> videoList = uploadService.getVideoInfos();
                    uploadingVideos.clear();
                    int size = videoList.size();
                    for (int i = 0; i < size; i++) {
                        uploadingVideos.add(videoList.valueAt(i));
                    }
                    Collections.reverse(uploadingVideos);
                    if (timelineAdapter != null) {
                        timelineAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    uploadService = null;
                }
            };
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return rootView;
    }

    /**
     * Binds the header and asks for the first page; both do nothing when onCreate found no
     * roomInfo.
     */
    @Override
    protected void initViews() {

        bindRoomInfo(roomInfo);
        loadTimelines();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The binding is released whether or not a connection was delivered. uploadService is set
        // only in onServiceConnected and cleared in onServiceDisconnected.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
        // Bus event 75 is posted only when a service connection was active at detach time.
        if (uploadService != null) {
            EventBus.post(new BusEvent(75, null));
        }
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Remembers a bar that was already stopped so it stays stopped; a bar that was playing is
     * stopped and barPaused stays false, so onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (currentBar != null) {
            if (!currentBar.isPlaying()) {
                barPaused = true;
            } else {
                currentBar.onStop();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the current bar unless it was already stopped when the fragment paused.
        if (currentBar != null && !barPaused) {
            currentBar.play();
        }

        // rootView is null before createView, so the keyboard and follows updates below are
        // skipped then.
        if (rootView == null) {
            return;
        }

        // The keyboard is hidden after 100 ms, giving the window time to settle after resuming.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(rootView);
            }
        }, 100);

        // For the owner, the follows count is refreshed from the logged-in user's room record,
        // which can change while away; other users keep the count bound from roomInfo.
        if (isSelf) {
            if (LoginManager.getInstance().getUser() != null && LoginManager.getInstance().getUser().room != null)
                followsText.setText(
                        context.getString(R.string.new_mine_follows)
                                + ": "
                                + NumberFormatUtils.format(String.valueOf(LoginManager.getInstance().getUser().room.subscribeCount)));
        }
    }

    /**
     * Returns false so long presses on the nickname and content texts are not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Does nothing until roomInfo exists, then routes by view id; the follow buttons go through
     * the login check before toggling.
     */
    @Override
    public void onClick(View v) {
        if (roomInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.home_subscribe_btn:
            case R.id.subscribe_btn:
                if (KasUtil.ensureLoggedIn(context, null)) {
                    toggleFollow();
                }
                break;
            case R.id.ll_user_space_contribution:
                // Opens the room info screen keyed by roomTitle with the tracking values "4" and
                // "0".
                ActivityNavigator.openRoomInfoWithTrack(((BaseActivity) context), roomInfo.roomTitle, "4", "0");
                break;
            case R.id.tv_live_signature:
                signatureCollapsed = !signatureCollapsed;
                updateSignatureLines();
                break;
            // Opens the live room as a list item of type "1" keyed by roomTitle, only while
            // roomInfo says the user is live.
            case R.id.status_living:
                if (roomInfo != null && roomInfo.isLiving) {
                    ListItem item = new ListItem();
                    item.type = "1";
                    item.name = roomInfo.nickname;
                    item.targetKey = roomInfo.roomTitle;
                    JSONObject extra = KasUtil.toJsonObject(new Object[]{"_fromView", "22"});
                    KasUtil.openListItem(context, item, extra);
                }
                break;
            case R.id.tv_fans:
                MyFansActivity.start((BaseActivity) context, roomInfo.roomDesc, "2", "12");
                break;
            case R.id.tv_subscribe:
                MyFollowsActivity.start((BaseActivity) context, roomInfo.roomDesc, "3", "12");
                break;
            default:
                break;
        }
    }

    /**
     * Passes the result to callbackManager when one is set, then handles the video editor's
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_OTHER) {

        } else if (requestCode == REQUEST_VIDEO_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result must carry an Intent, since the extras are read from data directly.
                String videoPath = data.getStringExtra("videoPathUrl");
                String videoDesc = data.getStringExtra("videoDesc");
                String thumbPath = data.getStringExtra("videoThumbnailPath");
                String categoryId = data.getStringExtra("tagGameId");
                String videoCategory = data.getStringExtra("tagGameName");
                String videoName = data.getStringExtra("videoName");

                // The edited video goes to UploadService as an intent; this fragment's list
                // changes only when the service reports back through the listener methods.
                Intent intent = new Intent(getActivity(), UploadService.class);

                intent.setAction("com.jalvebex.miroro.lu.action.upload_insert");
                NoPubVideoInfo video = new NoPubVideoInfo();
                video.mVideoCategory = videoCategory;
                video.mVideoName = videoName;
                video.mVideoDesc = videoDesc;
                video.mThumbnailPath = thumbPath;
                video.mCategoryId = categoryId;
                video.mVideoFilePath = videoPath;

                intent.putExtra("com.jalvebex.miroro.lu.params.upload_video", video);
                getActivity().startService(intent);
            }
        }
    }


    /**
     * Ignored once the context is gone or before roomInfo exists. Type 5 replaces the signature
     * and rebinds details, 6 and 7 with true data re-check ownership, 4 updates gender and 3
     * updates the nickname.
     */
    @Subscribe
    public void onMessageEvent(BusEvent busEvent) {
        if (isContextGone() || roomInfo == null) {
            return;
        }
        if (busEvent.type == 5) {
            if (busEvent.data instanceof String) {
                roomInfo.displaySignature = (String) busEvent.data;
                bindDetail(roomInfo);
            }
        } else if (busEvent.type == 6
                || busEvent.type == 7) {
            if (busEvent.data instanceof Boolean) {
                boolean bRlt = (boolean) busEvent.data;
                if (bRlt) {
                    // isSelf can only turn true here; the header is rebound only when that changes
                    // it, so repeated events cost nothing.
                    boolean isSelf_old = isSelf;
                    UserInfo2 userInfo = LoginManager.getInstance().getUser();
                    if (roomInfo != null && userInfo != null && String.valueOf(userInfo.coins).equals(roomInfo.ownerId)) {
                        isSelf = true;
                    }
                    if (isSelf_old != isSelf) {
                        bindRoomInfo(roomInfo);
                    }
                }
            }
        } else if (busEvent.type == 4) {
            if (busEvent.data instanceof String) {
                roomInfo.gender = (String) busEvent.data;
                updateSexIcon();
            }
        } else if (busEvent.type == 3) {  //更新昵称
            if (busEvent.data instanceof String) {
                roomInfo.nickname = (String) busEvent.data;
                updateNickname();
            }
        }
    }

    /**
     * Any gender other than "female", null included, shows the male icon.
     */
    private void updateSexIcon() {
        if (userSexIcon != null) {
            if ("female".equals(roomInfo.gender)) {
                userSexIcon.setImageResource(R.drawable.user_female_big);
            } else {
                userSexIcon.setImageResource(R.drawable.user_man_big);
            }
        }
    }

    /**
     * Only the brief block's name text changes; the profile header's nicknameText keeps the old
     * value until the next bind.
     */
    private void updateNickname() {
        if(userNameText!=null){
            userNameText.setText(roomInfo.nickname);
        }

    }

    /**
     * Keeps the follow buttons in step with follow changes made anywhere, including this
     * fragment's own toggleFollow, matched by roomDesc; state 2 means followed and 0 not followed.
     * roomInfo.isFollowed is not changed here.
     */
    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag namedFlag) {
        if (isContextGone() || roomInfo == null) {
            return;
        }
        if (!StringUtils.isEmpty(namedFlag.name) && namedFlag.name.equals(roomInfo.roomDesc)) {
            if (namedFlag.subscribed) {
                updateFollowButtons(2);
            } else {
                updateFollowButtons(0);
            }
        }
    }

    /**
     * Re-reads roomInfo from the host and starts the timeline over. If any step of the lookup is
     * null it returns early, keeping the old list and cursor; otherwise it clears the posts,
     * resets the cursor, turns load-more back on, rebinds and requests the first page.
     */
    public void reloadRoom() {
        loadRetries = 2;

        // The retry budget is reset before this check, so it is reset even when the reload is
        // skipped.
        if (isContextGone()) {
            return;
        }

        if (context instanceof VideoPlayer) {
            roomHolder = ((VideoPlayer) context).getPlayInfoManager();
        } else if (context instanceof UserRoomActivity) {
            roomHolder = ((UserRoomActivity) context).getPlayInfoManager();
        }
        if (roomHolder != null) {
            if (roomHolder.getRoomData() != null) {
                if (roomHolder.getRoomData().roomInfo != null) {
                    this.roomInfo = roomHolder.getRoomData().roomInfo;

                    UserInfo2 userInfo = LoginManager.getInstance().getUser();
                    if(userInfo!=null) {
                        if(String.valueOf(userInfo.coins).equals(roomInfo.ownerId)) {
                            isSelf = true;
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        this.timelines.clear();
        // Needs createView to have run, since the adapter and list are used directly.
        this.timelineAdapter.notifyDataSetChanged();
        this.cursor = "";
        refreshRecyclerView.setLoadMoreEnabled(true);

        bindRoomInfo(roomInfo);

        loadTimelines();
    }

    /**
     * Loads the first image of roomInfo.images into the user icon; roomInfo must be non-null
     * before this is called.
     */
    public void loadBackground() {
        if (!StringUtils.isEmpty(roomInfo.images)) {
            String imageUrl = roomInfo.images.get(0).url;
            userIconImage.loadFallback(imageUrl, R.color.live_bg);
        }
    }

    public void refreshTimelines() {
        if (timelineAdapter != null)
            timelineAdapter.notifyDataSetChanged();
    }

    /**
     * Profile type: profile block plus 10dp top padding with clipping off, so rows scroll under
     * the padding. Room type: brief block, no padding, and a 50dp bottom margin for visitors only.
     * The list's parent must use FrameLayout params for the cast.
     */
    private void bindRoomInfo(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        if (type == TYPE_PROFILE) {
            bindUserHeader(roomInfo);
            refreshRecyclerView.setPadding(0, ScreenUtils.dpToPx(context,10), 0, 0);
            refreshRecyclerView.setClipToPadding(false);
        } else if (type == TYPE_ROOM) {
            bindUserBrief(roomInfo);
            refreshRecyclerView.setPadding(0, 0, 0, 0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) refreshRecyclerView.getLayoutParams();
            if(!isSelf) {
                params.setMargins(0, 0, 0, ScreenUtils.dpToPx(context, 50));
            }else {
                params.setMargins(0, 0, 0, 0);
            }
            refreshRecyclerView.setLayoutParams(params);
        }

        // The labels list is reversed in place and the thumbnails are filled as image3, image2,
        // image1. Example: labels [a,b,c] become [c,b,a], so image3 shows c, image2 b and image1
        // a; with [a,b] only image3 (b) and image2 (a) show. Each bind reverses the stored list
        // again.
        if (type == TYPE_PROFILE) {
            contributionLayout.setVisibility(View.GONE);
        } else {
            List<String> urls = roomInfo.labels;
            if (StringUtils.isEmpty(urls)) {
                contributionLayout.setVisibility(View.GONE);
            } else {
                contributionLayout.setVisibility(View.VISIBLE);
                FrescoThumbnailView[] thumbs = {contributionImage3, contributionImage2, contributionImage1};
                Collections.reverse(urls);
                for (int i = 0; i < thumbs.length; i++) {
                    if (i < urls.size()) {
                        thumbs[i].setVisibility(View.VISIBLE);
                        thumbs[i].loadFallback(urls.get(i), R.drawable.default_user_icon);
                    } else {
                        thumbs[i].setVisibility(View.GONE);
                    }
                }
            }
        }

        // Name, id and detail block are set for both types; the id is shown through the profile_id
        // format string.
        userNameText.setText(roomInfo.nickname);
        userIdText.setText(context.getString(R.string.profile_id, roomInfo.roomDesc));
        bindDetail(roomInfo);

        // Follow button state 2 stands for followed and 0 for not followed, the same values
        // toggleFollow and onRefreshSubscribeEvent use.
        if(roomInfo.isFollowed){
            updateFollowButtons(2);
        }else {
            updateFollowButtons(0);
        }
    }

    /**
     * After 500 ms, smooth-scrolls to list row 2; the custom scroller brings that row to the top
     * edge. rootView must exist.
     */
    public void scrollToContent(){
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshRecyclerView.smoothScrollToPosition(2);
            }
        }, 500);
    }

    /**
     * Shows the profile block and hides the brief block; the avatar is loaded using ownerId as its
     * source. Tapping it opens the user as a type "5" item keyed by roomDesc, closing the player
     * first when the host is a VideoPlayer, and shows a toast when offline.
     */
    private void bindUserHeader(final RoomInfo roomInfo) {
        userInfoLayout.setVisibility(View.VISIBLE);
        userSpaceInfoLayout.setVisibility(View.GONE);
        if ("female".equals(roomInfo.gender)) {
            headerSexIcon.setImageResource(R.drawable.user_female_big);
            headerSexIcon.setVisibility(View.VISIBLE);
        } else {
            headerSexIcon.setImageResource(R.drawable.user_man_big);
            headerSexIcon.setVisibility(View.VISIBLE);
        }
        avatarImage.loadFallback(roomInfo.ownerId, R.color.live_bg);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScreenUtils.isNetworkAvailable()) {
                    ToastUtils.showShort(context, R.string.s_no_available_network);

                } else {
                    ListItem item = new ListItem();
                    item.targetKey = roomInfo.roomDesc;
                    item.type = "5";
                    if (context != null && context instanceof VideoPlayer) {
                        ((VideoPlayer) context).closePlayer();
                    }
                    KasUtil.handleListItemClick((BaseActivity) context, item, null, "1", "12");
                }
            }
        });
        nicknameText.setText(roomInfo.nickname);

        // One line with the follower count, a run of spaces, and the user id.
        SpanBuilder builder = new SpanBuilder();
        builder.append(context.getString(R.string.follower_title))
                .append(": ")
                .append(NumberFormatUtils.format(roomInfo.fansCount))
                .append("      ");
        builder.append(context.getString(R.string.str_user_id, roomInfo.roomDesc));
        contentText.setText(builder);
        localeText.setText(roomInfo.country);
        if(roomInfo.isFollowed){
            updateFollowButtons(2);
        }else {
            updateFollowButtons(0);
        }
    }

    /**
     * The main button always gets the state, and the home button gets it only for other users; the
     * home button is then hidden in every case, so only the main button is ever visible.
     */
    private void updateFollowButtons(int state) {
        subscribeButton.setState(state);
        if (!isSelf) {
            homeSubscribeButton.setState(state);
        } else {
            homeSubscribeButton.setVisibility(View.GONE);
        }
        homeSubscribeButton.setVisibility(View.GONE);
    }

    /**
     * Hides the profile block and fills the brief block: name, id, fan and follow counts (both
     * clickable), icon and gender. The living indicator is set up when the user is live.
     */
    private void bindUserBrief(final RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        userInfoLayout.setVisibility(View.GONE);

        userNameText.setText(roomInfo.nickname);
        userIdText.setText(roomInfo.roomDesc);
        fansText.setText(context.getString(R.string.str_fans) + " " + NumberFormatUtils.format(roomInfo.fansCount));
        fansText.setOnClickListener(this);
        followsText.setText(context.getString(R.string.new_mine_follows) + ": " + NumberFormatUtils.format(roomInfo.subscribeCount + ""));
        followsText.setOnClickListener(this);
        userIconImage.loadFallback(roomInfo.ownerId, R.color.live_bg);

        if ("female".equals(roomInfo.gender)) {
            userSexIcon.setImageResource(R.drawable.user_female_big);
            userSexIcon.setVisibility(View.VISIBLE);
        } else {
            userSexIcon.setImageResource(R.drawable.user_man_big);
            userSexIcon.setVisibility(View.VISIBLE);
        }

        if (roomInfo.isLiving) {
            livingStatusImage.setClickable(true);
            // A res: URI built from the drawable id lets Fresco load the local living animation
            // and play it automatically.
            Uri uri2 = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.ic_living))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri2)
                    .setAutoPlayAnimations(true)
                    .build();
            livingStatusImage.setController(controller);
            livingStatusImage.setVisibility(View.VISIBLE);
            livingLayout.setVisibility(View.VISIBLE);
        } else {
            // When the user is not live the indicator is hidden, and the whole living row is
            // hidden only if there is an announcement; with no announcement the row keeps its
            // current visibility.
            if (!StringUtils.isEmpty(roomInfo.announcement)) {
                livingStatusImage.setVisibility(View.GONE);
                livingLayout.setVisibility(View.GONE);
            } else {
                livingStatusImage.setVisibility(View.GONE);
            }
        }
    }

    private void bindDetail(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }

        // The detail block shows for the user's own space, or when any of displaySignature, games, duration
        // or createTime is set. Otherwise both it and the signature row are hidden.
        if (isSelf || !StringUtils.isEmpty(this.roomInfo.displaySignature) || !StringUtils.isEmpty(this.roomInfo.games)
                || this.roomInfo.duration != 0 || this.roomInfo.createTime != 0) {
            detailLayout.setVisibility(View.VISIBLE);
            // Each bind returns the signature to two ellipsized lines, so an expanded signature
            // collapses again after any rebind.
            signatureText.setMaxLines(2);
            signatureText.setEllipsize(TextUtils.TruncateAt.END);
            signatureCollapsed = true;
            signatureText.setOnClickListener(this);

            if (isSelf) {
                signatureLayout.setVisibility(View.VISIBLE);
                String signatureStr;
                if (StringUtils.isEmpty(roomInfo.displaySignature)) {
                    signatureStr = context.getString(R.string.profile_default_autograph);
                } else {
                    signatureStr = roomInfo.displaySignature;
                }
                signatureText.setText(signatureStr);
            } else {
                if(StringUtils.isEmpty(this.roomInfo.displaySignature)){
                    signatureLayout.setVisibility(View.GONE);
                }else {
                    signatureLayout.setVisibility(View.VISIBLE);
                    signatureText.setText(roomInfo.displaySignature);
                }
            }

            if (StringUtils.isEmpty(roomInfo.games)) {
                favouriteGamesLayout.setVisibility(View.GONE);
            } else {
                favouriteGamesLayout.setVisibility(View.VISIBLE);
                // The flow is cleared first so rebinding does not duplicate icons; one small icon
                // is inflated per game.
                gamesFlow.removeAllViews();
                for (RoomInfo.SimpleGameInfo gameInfo : roomInfo.games) {
                    FrescoThumbnailView medalImage = (FrescoThumbnailView) getActivity().getLayoutInflater().inflate(R.layout.view_medal, gamesFlow, false);
                    medalImage.loadUrlScaled(gameInfo.gameIcon, R.drawable.default_game_icon,
                            ThumbnailSizes.ListSizes.SMALL, ThumbnailSizes.ListSizes.SMALL, 1);
                    gamesFlow.addView(medalImage);
                }
            }
            context.getResources().getColor(R.color.kas_black);
            // A zero duration hides the bubble line; otherwise it shows the bubble icon, label,
            // formatted duration and unit.
            if (this.roomInfo.duration == 0) {
                bubbleText.setVisibility(View.GONE);
            } else {
                bubbleText.setVisibility(View.VISIBLE);
                SpanBuilder builder = new SpanBuilder();
                builder.appendDrawable(context, R.drawable.user_space_bubble)
                        .append(SEPARATOR)
                        .append(getString(R.string.user_space_bubble))
                        .append(NumberFormatUtils.format(String.valueOf(roomInfo.duration)))
                        .append(context.getString(R.string.user_space_bubble_unit));
                bubbleText.setText(builder);
            }
            // A zero createTime hides the gift line; otherwise it shows the coin icon, label and
            // formatted createTime.
            if (this.roomInfo.createTime == 0) {
                giftText.setVisibility(View.GONE);
            } else {
                giftText.setVisibility(View.VISIBLE);
                SpanBuilder builder = new SpanBuilder();
                builder.appendDrawable(context, R.drawable.money_small_icon)
                        .append(SEPARATOR)
                        .append(getString(R.string.user_space_gift))
                        .append(NumberFormatUtils.format(String.valueOf(roomInfo.createTime)));
                giftText.setText(builder);
                // The gift line gets a 15dp left margin only when the bubble line is showing
                // beside it; the new params replace the view's existing ones.
                if (bubbleText.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(ScreenUtils.dpToPx(context, 15), 0, 0, 0);
                    giftText.setLayoutParams(params);
                }
            }

            // With both values zero the achievement row is hidden.
            if (this.roomInfo.duration == 0 && this.roomInfo.createTime == 0) {
                achievementLayout.setVisibility(View.GONE);
            }
        } else {
            signatureLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a follow or unfollow by roomDesc, depending on isFollowed at call time. On success it
     * shows the toast, flips isFollowed, updates the buttons and posts a NamedFlag so other views
     * update. Example: oldState false leads to subscribe, then the subscribe_success toast,
     * isFollowed true, button state 2 and a FOLLOW_CLICK event.
     */
    public void toggleFollow() {
        if (roomInfo == null) {
            return;
        }
        // Captured before the request, so the toast is chosen from the operation sent, not from a
        // state changed meanwhile.
        boolean oldState = roomInfo.isFollowed;
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(String requestId, JSONObject data) {
                if (isContextGone()) {
                    return;
                }

                // A null reply counts as failure with code -1 and an empty message, which
                // onFollowResult replaces with the default failure text.
                if (data == null) {
                    onFailure(-1, "");
                    return;
                }

                int code = data.optInt("code", -1);
                String message = data.optString("message", "");
                if (code == 0) {
                    onFollowResult(!oldState, true, -1, null);

                    roomInfo.isFollowed = !roomInfo.isFollowed;

                    if (roomInfo.isFollowed) {
                        updateFollowButtons(2);
                        AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                        EventReporter.reportClick("FOLLOW_CLICK");
                    } else {
                        updateFollowButtons(0);
                    }

                    EventBus.post(new NamedFlag(roomInfo.roomDesc, roomInfo.isFollowed));
                } else {
                    onFailure(code, message);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isContextGone()) {
                    return;
                }

                onFollowResult(!oldState, false, code, message);
            }

            @Override
            public void onStart() {

            }
        };

        if (oldState) {
            HttpManager.getInstance().unsubscribe(callback, null, roomInfo.roomDesc, null);
        } else {
            HttpManager.getInstance().subscribe(callback, null, roomInfo.roomDesc, null, ((BaseActivity) context).viewPath);
        }
    }

    /**
     * Success shows a subscribe or unsubscribe toast; failure code 401 goes to the login-timeout
     * handler, and any other failure shows the message or, if it is empty, the default
     * subscribe_failed text.
     */
    public void onFollowResult(boolean isSubscribeOperation, boolean success, int errorCode, String msg) {
        if (success) {
            if (isSubscribeOperation) {
                ToastUtils.showShort(context, R.string.subscribe_success);
            } else {
                ToastUtils.showShort(context, R.string.unsubscribe_success);
            }

        } else {
            if (401 == errorCode) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                if (StringUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.subscribe_failed);
                }
                ToastUtils.showShort(context, msg);
            }
        }
    }


    /**
     * Collapsed shows two lines, expanded removes the limit; ellipsizing stays at the end as set
     * in bindDetail.
     */
    private void updateSignatureLines() {
        if (signatureCollapsed) {
            signatureText.setMaxLines(2);
        } else {
            signatureText.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Requests one page for roomDesc starting at cursor, skipped for the profile type or without a
     * room id. On success the first page replaces the list, an empty page turns load-more off, a
     * non-empty page is appended and may trigger the one-time scroll, and the cursor advances.
     */
    private void loadTimelines() {
        if (roomInfo == null || StringUtils.isEmpty(roomInfo.roomDesc)) {
            return;
        }

        if (type == TYPE_PROFILE) {
            return;
        }
        final String initCursor = "0";
        HttpManager.getInstance().getTimelineFlow(roomInfo.roomDesc, initCursor, cursor, new ResultCallback() {
            @Override
            public void onSuccess(String requestId, JSONObject data) {
                if (isContextGone()) {
                    return;
                }

                ApiResponse response = DynamicsParser.parseTimelineWithUnread(data);
                int code = response.code;

                if (code == 0 && response.data != null) {
                    // An empty cursor marks a first-page reply, so results from reloadRoom or an
                    // initial load replace any old posts.
                    if (StringUtils.isEmpty(cursor)) {
                        timelines.clear();
                    }
                    List<TimeLine> result = (List<TimeLine>) response.data;
                    if (StringUtils.isEmpty(result)) {
                        // The "no more data" toast is shown only when some posts are already
                        // listed; an empty first page stays silent.
                        if (!StringUtils.isEmpty(timelines)) {
                            ToastUtils.showShort(context, R.string.str_nomoredata);
                        }
                        refreshRecyclerView.setLoadMoreEnabled(false);

                    } else {
                        timelines.addAll(result);
                        timelineAdapter.notifyDataSetChanged();

                        // Only in room type under UserRoomActivity: finds the post whose id
                        // matches scrollPosition, posts bus event 74 with false, and scrolls to
                        // it. Example: match at index 3 with the header present and 2 uploads
                        // gives list position 3+1+2 = 6.
                        if (type == TYPE_ROOM
                                && getActivity() instanceof UserRoomActivity
                                && !TextUtils.isEmpty(scrollPosition)) {
                            int index = -1;
                            for (int i = 0; i < timelines.size(); i++) {
                                TimeLine t = timelines.get(i);
                                if (scrollPosition.equals(t.text)) {
                                    index = i;
                                    break;
                                }
                            }

                            if (index != -1) {
                                EventBus.post(new BusEvent(74, false));

                                if (refreshRecyclerView.containsHeader(headerView)) {
                                    refreshRecyclerView.smoothScrollToPosition(index + 1 + uploadingVideos.size());
                                } else {
                                    refreshRecyclerView.smoothScrollToPosition(index + uploadingVideos.size());
                                }

                                scrollPosition = "";
                            }
                        }
                    }
                    // The cursor advances even when the page was empty.
                    cursor = response.tag;
                    refreshRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                } else {
                    onFailure(code, response.message);
                }
            }

            // Also reached for non-zero codes from onSuccess. Only first-page failures retry:
            // starting from 2, the first failure leaves 1 and retries, and the second leaves 0 and
            // stops, so the first page is requested at most twice per reset. Later pages just show
            // the no-more footer.
            @Override
            public void onFailure(int code, String message) {
                if (isContextGone()) {
                    return;
                }

                refreshRecyclerView.showNoMore();
                if (StringUtils.isEmpty(cursor)) {
                    loadRetries--;
                    if (loadRetries <= 0) {
                        loadRetries = 0;
                    }
                    if (loadRetries > 0) {
                        loadTimelines();
                    }
                }
            }

            @Override
            public void onStart() {

            }

        }, false);
    }

    /**
     * Likes a post that is still in the list and whose isPrivate flag is false, remembering its
     * list index for the later refresh.
     */
    public void likeTimeline(final TimeLine timeLine, final View view) {
        if (timeLine == null) {
            return;
        }
        final int index = timelines.indexOf(timeLine);
        if (index == -1) {
            return;
        }
        if (timeLine.isPrivate) {
            return;
        }
        HttpManager.getInstance().likeTimeline(timeLine.text, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String requestId, JSONObject data) {
                if (isContextGone()) {
                    return;
                }
                ApiResponse response = LiveApiParser.parseApiResult(data);
                if (response.code == 0) {
                    // Since the request is only sent when isPrivate is false, success sets it to
                    // true and later taps on the same post return before any request; the like
                    // count goes up by one locally.
                    timeLine.isPrivate = !timeLine.isPrivate;
                    timeLine.likeCount += 1;
                    onThumbUpResult(true, view, index, 0, null);
                } else {
                    onFailure(response.code, response.message);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isContextGone()) {
                    return;
                }

                // The failure path passes no view and index 0, which is enough because only the
                // error branch of onThumbUpResult runs.
                onThumbUpResult(false, null, 0, code, message);
            }
        }, "", ((BaseActivity) context).viewPath);
    }

    /**
     * On success a ThumbUpView plays its own animation; any other view gets a floating "+1" and
     * the row at position is refreshed. On failure, 401 goes to the login-timeout handler and
     * other errors show the message or the default subscribe_failed text.
     */
    public void onThumbUpResult(boolean success, View view, int position, int errorCode, String msg) {
        if (success) {
            if (view instanceof ThumbUpView) {
                ((ThumbUpView) view).playThumbUpAnimation();
            } else {
                // The success path needs a non-null view, since the popup takes its context from
                // it.
                FloatTextPopup popTip = new FloatTextPopup(view.getContext());
                popTip.setText("+1");
                popTip.showAt(view);
                timelineAdapter.notifyItemChanged(position);
            }
        } else {
            if (401 == errorCode) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                if (StringUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.subscribe_failed);
                }
                ToastUtils.showShort(context, msg);
            }
        }
    }

    /**
     * A new upload goes to the top of the upload list at once, while the insert notification runs
     * on the UI thread; the host is then cast to UserRoomActivity to refresh, matching the only
     * host that binds the service.
     */
    @Override
    public void onTaskAdded(String key, final NoPubVideoInfo videoInfo) {
        uploadingVideos.add(0, videoInfo);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timelineAdapter.notifyItemInserted(0);
            }
        });
        ((UserRoomActivity) getActivity()).refreshSpace();
    }

    /**
     * Cancelled tasks are ignored; otherwise the matching upload is removed and, on the UI thread,
     * bus event 72 is posted and the row removal is notified at the upload's index.
     */
    @Override
    public void onTaskRemoved(String key, boolean isCanceled) {
        if (isCanceled) {
            return;
        }
        for (int index = 0; index < uploadingVideos.size(); index++) {
            if (key.equals(uploadingVideos.get(index).mUploadKey)) {
                final int position = index;
                uploadingVideos.remove(index);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.post(new BusEvent(72, null));
                        timelineAdapter.notifyItemRemoved(position);
                    }
                });
            }
        }
    }

    /**
     * Marks the matching upload with status 2 and redraws its row on the UI thread.
     */
    @Override
    public void onUploadPaused(String key) {
        for (int index = 0; index < uploadingVideos.size(); index++) {
            if (key.equals(uploadingVideos.get(index).mUploadKey)) {
                final int position = index;
                uploadingVideos.get(index).mStatus = 2;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timelineAdapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }

    /**
     * Marks the matching upload as uploading and redraws its row.
     */
    @Override
    public void onUploadStarted(String key) {
        for (int index = 0; index < uploadingVideos.size(); index++) {
            if (key.equals(uploadingVideos.get(index).mUploadKey)) {
                final int position = index;
                uploadingVideos.get(index).mStatus = NoPubVideoInfo.UPLOAD_STATUS_UPLOADING;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timelineAdapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }

    /**
     * Progress arrives as a fraction and is stored as a whole percent, truncated: 0.375 becomes
     * 37.
     */
    @Override
    public void onItemProgress(String key, double progress) {
        for (int index = 0; index < uploadingVideos.size(); index++) {
            if (key.equals(uploadingVideos.get(index).mUploadKey)) {
                final NoPubVideoInfo videoInfo = uploadingVideos.get(index);
                final int position = index;
                if (videoInfo == null || getActivity() == null) {
                    return;
                }
                videoInfo.mUploadProgress = (int) (progress * 100);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timelineAdapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }

    /**
     * Turns a finished upload into a post: the local file path is cached under the new timeline
     * id, a TimeLine is built from the upload and server data, the upload row is removed, the post
     * goes to the front of timelines, rows are redrawn, and bus event 73 carries the new post.
     */
    @Override
    public void onUploadSuccess(String key, String timelineId, String thumbPath, String nickname, String h5Url, String shareCover,
                                String shareDesc) {
        AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_PUBLISH_SUCCESS");
        EventReporter.reportEvent("VIDEO_PUBLISH_SUCCESS");
        for (int index = 0; index < uploadingVideos.size(); index++) {
            if (key.equals(uploadingVideos.get(index).mUploadKey)) {
                NoPubVideoInfo videoInfo = uploadingVideos.get(index);
                StringCache.getInstance().put(timelineId, videoInfo.mVideoFilePath);
                // Field mapping used by the adapter: text holds the timeline id, imageUrl the
                // server thumbnail, content the local thumbnail, videoUrl the upload's category
                // value, title the description and gameName the upload key; createTime is the
                // local clock in milliseconds.
                TimeLine timeLine = new TimeLine();
                timeLine.createTime = System.currentTimeMillis();
                timeLine.text = timelineId;
                timeLine.imageUrl = thumbPath;
                timeLine.content = videoInfo.mThumbnailPath;
                timeLine.videoUrl = videoInfo.mVideoCategory;
                timeLine.title = videoInfo.mVideoDesc;
                timeLine.author.nickname = nickname;
                timeLine.gameName = key;

                ShareInfo shareInfo = new ShareInfo();
                shareInfo.shareType = "8";
                shareInfo.url = h5Url;
                shareInfo.cover = shareCover;
                shareInfo.content = shareDesc;

                timeLine.shareInfo = shareInfo;
                uploadingVideos.remove(index);

                timelines.add(0, timeLine);

                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws from row 0 through the number of remaining uploads plus one;
                        // with one upload left this is notifyItemRangeChanged(0, 2), covering that
                        // upload and the new first post.
                        timelineAdapter.notifyItemRangeChanged(0, uploadingVideos.size() + 1);
                    }
                });
                EventBus.post(new BusEvent(73, timeLine));
            }
        }
    }

    /**
     * The failed upload stays in the list with the failed status, so the re-upload area of its row
     * can resume it through the service.
     */
    @Override
    public void onUploadFailed(String key) {
        AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_PUBLISH_FAILURE");
        EventReporter.reportEvent("VIDEO_PUBLISH_FAILURE");
        for (int index = 0; index < uploadingVideos.size(); index++) {
            if (key.equals(uploadingVideos.get(index).mUploadKey)) {
                final int position = index;
                uploadingVideos.get(index).mStatus = NoPubVideoInfo.UPLOAD_STATUS_FAILED;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timelineAdapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }


    /**
     * Opens the comment editor for a post, replying to commentBean when given or as a new comment
     * when null. Replying to one's own comment is refused by comparing commentBean.uid with the
     * logged-in user's coins value as a string. After a successful send the count shown on the
     * tapped TextView goes up by one.
     */
    private void showCommentEdit(final View view, final TimeLine timeLine, final CommentBean commentBean) {
        if (LoginManager.getInstance().getUser() != null && commentBean != null && commentBean.uid.equals("" + LoginManager.getInstance().getUser().coins)) {
            ToastUtils.showShort(context, getString(R.string.cannot_reply_yourself));
            return;
        }
        commentEditDialog = CommentEditDialog.newInstance(timeLine.text, commentBean);
        commentEditDialog.setOnSendListener(new CommentEditDialog.OnSendListener() {
            @Override
            public void onSend(String timelineId, String replyToId, String content) {
                // Empty text is rejected locally and the editor stays open.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(context, getString(R.string.content_should_not_null));
                    return;
                }
                HttpManager.getInstance().addComment(timelineId, content, replyToId, ((BaseActivity) context).viewPath, new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String requestId, JSONObject data) {
                        int code = data.optInt("code", -1);
                        String message = data.optString("message");
                        if (code == 0) {
                            commentEditDialog.dismiss();
                            if (view instanceof TextView) {
                                timeLine.viewCount += 1;
                                ((TextView) view).setText(NumberFormatUtils.format("" + timeLine.viewCount));
                            }
                        } else {
                            onFailure(code, message);
                        }
                    }

                    // Any failure closes the editor and shows the server message.
                    @Override
                    public void onFailure(int code, String message) {
                        commentEditDialog.dismiss();
                        ToastUtils.showShort(context, message);
                    }
                });
            }
        });
        // After the editor closes, the keyboard is hidden 100 ms later on the root view, if one
        // exists.
        commentEditDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (rootView == null) {
                    return;
                }
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.hideKeyboard(rootView);
                    }
                }, 100);
            }
        });
        // Shown with the child fragment manager, so the editor is tied to this fragment rather
        // than the activity.
        commentEditDialog.show(getChildFragmentManager(), "edit");
    }

    /**
     * Handed to the adapter for video bars; each share target is forwarded with its post to the
     * fragment method of the same kind.
     */
    private NewVideoBar.ShareClickListener barListener = new NewVideoBar.ShareClickListener() {
        @Override
        public void onFacebookShare(View v, TimeLine timeline) {
            UserSpaceBottomFragment.this.shareToFacebook(timeline);
        }

        @Override
        public void onWhatsAppShare(View v, TimeLine timeline) {
            UserSpaceBottomFragment.this.shareToWhatsApp(timeline);
        }

        @Override
        public void onLineShare(View v, TimeLine timeline) {
            UserSpaceBottomFragment.this.shareToLine(timeline);
        }

        @Override
        public void onInstagramShare(View v, TimeLine timeline) {
            UserSpaceBottomFragment.this.shareToInstagram(timeline);
        }

        @Override
        public void onTwitterShare(View v, TimeLine timeline) {
            UserSpaceBottomFragment.this.shareToTwitter(timeline);
        }

        @Override
        public void onCopyLink(View v, TimeLine timeline) {
            UserSpaceBottomFragment.this.copyShareLink(timeline);
        }
    };

    /**
     * The list's layout manager; its smooth scroll uses a scroller that brings the target row to
     * the top edge, which the scroll-to-post and scrollToContent jumps depend on.
     */
    public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

        /**
         * Vertical, not reversed, matching the list built in createView.
         */
        public LinearLayoutManagerWithSmoothScroller(Context context) {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is made for each request, aimed at the given adapter position.
            RecyclerView.SmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class PositionSmoothScroller extends LinearSmoothScroller {

            public PositionSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates the direction to the enclosing layout manager, which the scroller
                // needs to find a target that is not yet laid out.
                return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
            }

            // Snap the target item to the top of the list
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        }
    }
}
