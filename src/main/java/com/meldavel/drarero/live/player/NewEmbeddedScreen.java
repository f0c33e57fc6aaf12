/*
 * Shows a timeline video above a list whose first row is a header (author, like summary, comment
 * count) and whose other rows are comments, with like, share and edit buttons in a bottom bar. A
 * CommentPresenter is created in onCreate. Its shared fields detail, comments and commentCount are
 * read by the adapter, the buttons and the like logic. Every load passes timelineId, so
 * setTimelineId has to run before loading starts. The public methods showViewState, refreshView,
 * rebindVideoBar, onCommentPosted and onCommentFailed update the screen after loads and posts. A
 * bus subscription, active from onCreate to onDestroy, finishes the activity on one event type.
 */
package com.meldavel.drarero.live.player;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.bean.player.VideoDetailBean;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.comment.CommentPresenter;
import com.meldavel.drarero.live.player.dialog.OperateDialog;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseDialog;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentEditDialog;
import com.meldavel.drarero.live.view.dialog.dynamics.DeleteConfirmDialog;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.timeline.NewVideoBar;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public class NewEmbeddedScreen extends BaseFragment implements View.OnClickListener {
    private PtrRefreshRecyclerView commentList;
    private NewVideoBar videoBar;
    private Button shareButton;
    private ImageView backIcon;
    private Button likeButton;
    private TextView editButton;
    private RelativeLayout bottomBar;
    private CommentAdapter commentAdapter;
    private EmptyLoadingView emptyView;
    private ImageButton changeButton;
    private  CommentPresenter presenter;

    /**
     * isLoadingMore starts false and isRefreshing starts true. The list and empty-view callbacks
     * below set them, and showViewState state 2 clears them.
     */
    private boolean isLoadingMore = false;
    private boolean isRefreshing = true;

    /**
     * Null until setTimelineId runs. The presenter loads and the share-info fetch pass it
     * unchanged.
     */
    private String timelineId;
    /**
     * Holds the last edit dialog opened, whether for a new comment or a reply. onCommentPosted and
     * onCommentFailed dismiss whichever one it holds.
     */
    private CommentEditDialog commentEditDialog;
    /**
     * Handed to the video bar in rebindVideoBar. Each share target on the bar forwards the
     * TimeLine it was bound with to the matching share call.
     */
    private NewVideoBar.ShareClickListener  videoBarListener =new NewVideoBar.ShareClickListener()
    {
        @Override
        public void onFacebookShare(View view, TimeLine timeLine) {
            shareToFacebook(timeLine);

        }

        @Override
        public void onWhatsAppShare(View view, TimeLine timeLine) {
            shareToWhatsApp(timeLine);
        }

        @Override
        public void onLineShare(View view, TimeLine timeLine) {
            shareToLine(timeLine);
        }

        @Override
        public void onInstagramShare(View view, TimeLine timeLine) {
            shareToInstagram(timeLine);
        }

        @Override
        public void onTwitterShare(View view, TimeLine timeLine) {
            shareToTwitter(timeLine);
        }

        @Override
        public void onCopyLink(View view, TimeLine timeLine) {
            copyShareLink(timeLine);
        }
    };

    /**
     * fragment 的根视图
     */
    protected View rootView = null;

    /**
     * The presenter is created and attached here, before createView. The listeners registered in
     * initViews(View) call into it, and the adapter reads its fields.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        presenter=new CommentPresenter();
        presenter.attachView(this);
        // Registered for the fragment's whole life, not just while its view exists. onDestroy
        // unregisters it.
        EventBus.register(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_player_portrait, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null) {
            // The keyboard hide runs 100 ms after resume, queued on rootView so it runs on the UI
            // thread.
            rootView.postDelayed(new Runnable(){
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(rootView);
                }
            }, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoBar != null) {
            // Stops the video bar whenever the fragment leaves the foreground.
            videoBar.onStop();
        }
    }

    /**
     * Starts the first data load. With no network it shows empty state 3 and returns without
     * sending a request. Otherwise it asks the presenter for the first comments page and fetches
     * share info with the constant 4. Both requests are keyed by timelineId.
     */
    @Override
    protected void initViews() {

        if(!ScreenUtils.isNetworkAvailable()){
            ToastUtils.showShort(context, R.string.s_no_available_network);
            showViewState(3);
            return;
        }
        presenter.loadComments(true,timelineId);
        KasUtil.fetchShareInfo(4, timelineId);
    }

    /**
     * Looks up every widget, hides the back icon and the video bar's change button, sizes the
     * video bar, and wires the buttons plus the list's refresh, load-more and empty-view
     * callbacks.
     */
    private void initViews(View v) {
        rootView = v;
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        backIcon.setVisibility(View.GONE);
        editButton = (TextView) rootView.findViewById(R.id.iv_edit);
        videoBar = (NewVideoBar) rootView.findViewById(R.id.video_root_view);
        changeButton = (ImageButton) videoBar.findViewById(R.id.btn_pop_change);
        changeButton.setVisibility(View.GONE);
        Point p = ScreenUtils.getScreenSize(context);
        ViewGroup.LayoutParams layoutParams = videoBar.getLayoutParams();
        layoutParams.width = p.x;
        // The height is a 16:9 share of the screen width. A 1080-pixel width gives 1080 * 9 / 16 =
        // 9720 / 16 = 607, because integer division drops the .5.
        layoutParams.height = p.x * 9 / 16;
        videoBar.setLayoutParams(layoutParams);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_bar);
        backIcon.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton = (Button) rootView.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        likeButton = (Button) rootView.findViewById(R.id.btn_like);
        likeButton.setOnClickListener(this);

        commentList = (PtrRefreshRecyclerView) rootView.findViewById(R.id.view_comment);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentAdapter=new CommentAdapter();
        commentList.setAdapter(commentAdapter);
        commentList.setEnabled(true);
        // The pull indicator starts hidden, since the first load is started by initViews() and not
        // by the list.
        commentList.showRefreshing(false);
        commentList.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The load-more and refresh callbacks set isRefreshing and isLoadingMore as they
                // stand. showViewState(2) later reads isLoadingMore and clears both flags.
                isRefreshing = true;
                // Load-more asks for the next page through loadReplies with false. Refresh and
                // retry instead reload from the start through loadComments with true.
                presenter.loadReplies(false, timelineId);
            }
        });
        commentList.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Setting isLoadingMore here makes the next state-2 call stop the list's refresh
                // indicator.
                isLoadingMore = true;
                presenter.loadComments(true,timelineId);
            }
        });
        emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoadingMore stops repeated taps on the empty view from starting a second
                // first-page load. It is cleared only when showViewState(2) runs.
                if(!ScreenUtils.isNetworkAvailable()){
                    ToastUtils.showShort(context, R.string.s_no_available_network);
                    return;
                }
                if (isLoadingMore) {
                    return;
                }
                isLoadingMore = true;
                presenter.loadComments(true,timelineId);
            }
        });
    }

    /**
     * State 1 has no effect either way. State 2 shows the loaded content. States 3 to 6 hide the
     * content and show the empty view with that code. State 7 toasts that there is no more data
     * and turns load-more off, and state 8 turns it back on. Any other value does nothing.
     */
    @Override
    public void showViewState(int state) {
        switch (state) {
            case 1:
                if (isLoadingMore) {
                    return;
                }

                break;
            case 2:

                // Reaching state 2 with isLoadingMore still set stops the list's refresh display
                // before the flag is cleared.
                if (isLoadingMore) {
                    commentList.stopRefresh();
                    isLoadingMore = false;
                }

                isRefreshing = false;
                emptyView.setVisibility(View.GONE);
                commentList.setVisibility(View.VISIBLE);
                commentList.showLoading();
                videoBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                commentList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(state);
                videoBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                // In states 3 to 6 the video bar and bottom bar are hidden, so the back icon is
                // the remaining control, and it finishes the activity.
                backIcon.setVisibility(View.VISIBLE);
                break;
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                // Load-more stays disabled until a later state-8 call turns it back on.
                commentList.setLoadMoreEnabled(false);
                break;
            case 8:
                commentList.setLoadMoreEnabled(true);
                break;
            default:
                break;

        }
    }

    /**
     * Resets the timeline's isLiked flag to false, then rebinds the video bar with it. It does
     * nothing until the timeline exists. presenter.detail itself is read without a check, so
     * detail must already be non-null.
     */
    public void rebindVideoBar(){

        if (presenter.detail.mTimeline != null) {
            presenter.detail.mTimeline.isLiked = false;
            videoBar.bindVideo(null, videoBarListener, presenter.detail.mTimeline, null,true);
        }

    }

    /**
     * Redraws the like button and every list row, the header included, from the presenter's
     * current detail and comments.
     */
    public void refreshView(){
        updateLikeIcon();
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * The host activity must be a BaseActivity, or the cast throws ClassCastException.
     */
    public String getViewPath() {
        return  ((BaseActivity) context).viewPath;
    }

    /**
     * Reloads the first comments page for timelineId. This is the same request that
     * pull-to-refresh sends.
     */
    public void loadComments(int index){

        presenter.loadComments(true,timelineId);
    }

    /**
     * Like requires a login. Share and edit require the loaded timeline and otherwise do nothing.
     * Back finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_like:
                if (KasUtil.ensureLoggedIn(context, null)) {
                    likeTimeline();
                }
                break;
            case R.id.btn_share:
                if (presenter.detail != null && presenter.detail.mTimeline != null) {
                    // The timeline's text field is the id used for sharing here, as it is for
                    // liking, editing and the operate dialog below.
                    KasUtil.showShareDialog(getContext(), 4, presenter.detail.mTimeline.text, 2, 1, presenter.detail.mTimeline.content);
                }

                break;
            case R.id.back_icon:
                getActivity().finish();
                break;
            case R.id.iv_edit:
                if (presenter.detail == null || presenter.detail.mTimeline == null) {
                    break;
                }
                // A null second argument makes this a dialog for a new comment, sent through
                // sendComment. Row taps instead pass the tapped comment and send through
                // sendReply.
                commentEditDialog = CommentEditDialog.newInstance(presenter.detail.mTimeline.text, null);
                commentEditDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The dialog can be dismissed after the view is gone, so rootView is
                        // checked before posting the delayed keyboard hide.
                        if (rootView == null) {
                            return;
                        }
                        rootView.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                KeyboardUtils.hideKeyboard(rootView);
                            }
                        },100);
                    }
                });
                commentEditDialog.setOnSendListener((id, extra, content) -> {
                    // Empty text only shows a toast and leaves the dialog open. The dialog is
                    // closed later by onCommentPosted or onCommentFailed.
                    if(TextUtils.isEmpty(content)){
                        ToastUtils.showShort(context, getString(R.string.content_should_not_null));
                        return;
                    }

                    // For new comments the login check happens at send time. The reply path from a
                    // row does not check login here.
                    if (presenter != null && KasUtil.ensureLoggedIn(context, null)) {
                        presenter.sendComment(id, extra, content);
                    }
                });
                commentEditDialog.show(getChildFragmentManager(), "edit_comment");
                break;
        }
    }

    private void likeTimeline() {
        // Once mIsLiked is set, no request is made, so the toggle on success only ever turns a
        // like on. Nothing is sent before the detail has loaded.
        if (presenter.detail == null || presenter.detail.mTimeline == null || presenter.detail.mIsLiked) {
            return;
        }

        // The like is keyed by the timeline's text and tagged with the host activity's viewPath.
        // The empty string argument is passed through as is.
        HttpManager.getInstance().likeTimeline(presenter.detail.mTimeline.text, new ResultCallback() {
            @Override
            public void onSuccess(String httpTag, JSONObject jsonData) {
                // The response can arrive after the fragment has gone, and in that case nothing is
                // touched.
                if (isContextGone()) {
                    return;
                }

                ApiResponse response = LiveApiParser.parseApiResult(jsonData);
                if (response.code == 0) {
                    presenter.detail.mIsLiked = !presenter.detail.mIsLiked;
                    updateLikeIcon();
                } else {
                    // A non-zero code goes to onFailure, which only performs the context check.
                    onFailure(response.code, response.message);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                if (isContextGone()) {
                    return;
                }
            }
        }, "", ((BaseActivity)context).viewPath);
    }

    /**
     * A liked timeline gets the fixed liked drawable, and any other state gets the selector. With
     * no detail loaded, the button keeps its current background.
     */
    private void updateLikeIcon() {
        if(presenter.detail == null){
            return;
        }

        int resId;
        resId = presenter.detail.mIsLiked ? R.drawable.ic_like_ed: R.drawable.bg_like_selector;
        likeButton.setBackgroundResource(resId);
    }

    /**
     * NewVideoPlayer calls this before adding the fragment. Each request reads the field when it
     * is sent, so a later change only affects later loads.
     */
    public void setTimelineId(String timelineId){
        this.timelineId=timelineId;
    }


    /**
     * Row 0 is always the header, bound to presenter.detail. Row n (n ≥ 1) is
     * presenter.comments.get(n - 1). There are no rows until detail is loaded, and after that the
     * count is comments.size() + 1. For example, a detail with 3 comments gives 4 rows, and
     * position 2 shows comments.get(1).
     */
    public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private LayoutInflater inflater;

        // 声明不同item的type
        private int TYPE_HEADER = 0;
        private int TYPE_ITEM = 1;

        public CommentAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 不同的布局加载不同类型得到的ViewHolder不同，参数也不同

            if (viewType == TYPE_ITEM) {
                //如果是TYPE_ITEM加载的是item布局
                View view = inflater.inflate(R.layout.item_video_comment, parent, false);
                return new CommentViewHolder(view);
            } else {
                //如果是TYPE_HEADER加载的是headerView的布局
                View view = inflater.inflate(R.layout.item_video_detail_comment_head, parent, false);
                return new HeaderViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_ITEM) {
                CommentViewHolder commentHolder = (CommentViewHolder) holder;
                // The header offset is removed once here. The shifted index is also given to the
                // holder, whose click handlers use it to read presenter.comments.
                commentHolder.bindComment(presenter.comments.get(position - 1),position-1);
            } else {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindHeader(presenter.detail);
            }
        }

        //定义一个获取item类型的方法
        @Override
        public int getItemViewType(int position) {
            //如果当前position==0则是header
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            if (presenter.detail==null)
                return 0;
            return presenter.comments.size() + 1;
        }


        /**
         * Views are looked up on every bind, not in the constructor. The click handlers capture
         * the comment index and read presenter.comments only when tapped.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder {
            FrescoThumbnailView avatarView;
            ImageView genderIcon;
            TextView nickNameView;
            TextView contentView;
            TextView timeView;
            Button deleteButton;

            public CommentViewHolder(View itemView) {
                super(itemView);
            }

            public void bindComment(final CommentBean comment ,final int position) {
                avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.ft_icon_header);
                nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
                genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);

                contentView = (TextView) itemView.findViewById(R.id.tv_comment);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                deleteButton = (Button)itemView.findViewById(R.id.btn_delete);

                if (comment != null) {

                    // Any gender other than exactly "female", null included, gets the male icon.
                    int res = "female".equals(comment.gender) ? R.drawable.user_female_big: R.drawable.user_man_big;
                    genderIcon.setImageResource(res);

                    avatarView.loadFallbackResized(comment.avatar, R.drawable.default_user_icon,
                            ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);                contentView.setText(comment.content);
                    nickNameView.setText(comment.nickname);
                    // comment.time must be a decimal string, because Long.parseLong throws
                    // NumberFormatException on anything else, null included.
                    timeView.setText(NumberFormatUtils.formatTime(Long.parseLong(comment.time)));
                    // Visibility is only set when the timeline is loaded and a user is logged in.
                    // The timeline author sees delete on every comment. Otherwise delete shows
                    // only where the comment's uid equals the user's coins value as a string. With
                    // no user, the row keeps the visibility it had from its previous bind.
                    if (presenter.detail.mTimeline != null && LoginManager.getInstance().getUser() != null) {
                        if (presenter.detail.mTimeline.author.uid.equals("" + LoginManager.getInstance().getUser().coins)) {
                            deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            if (presenter.comments.get(position).uid.equals("" + LoginManager.getInstance().getUser().coins)) {
                                deleteButton.setVisibility(View.VISIBLE);
                            } else {
                                deleteButton.setVisibility(View.GONE);
                            }
                        }
                    }

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeleteConfirmDialog dialog = new DeleteConfirmDialog();
                            dialog.setDeleteListener(new DeleteConfirmDialog.DeleteListener() {
                                @Override
                                public void onDelete() {
                                    // Deletes using the captured index and whatever comment is at
                                    // that index in the presenter list when the user confirms.
                                    presenter.deleteComment(position,presenter.comments.get(position));
                                }
                            });
                            dialog.show(getChildFragmentManager(), "delete_comment");
                        }
                    });

                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The uid is read from presenter.comments at tap time, using the index
                            // captured when the row was bound.
                            String uid = presenter.comments.get(position).uid;
                            ActivityNavigator.showUserProfile(context, null, null, uid,null,false, "3");
                        }
                    });

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replying to one's own comment is refused with a toast, using the
                            // same uid-to-coins comparison. With no logged-in user the check is
                            // skipped and the reply dialog opens.
                            if (LoginManager.getInstance().getUser() != null) {
                                if (presenter.comments.get(position).uid.equals("" + LoginManager.getInstance().getUser().coins)) {
                                    ToastUtils.showShort(context, getString(R.string.cannot_reply_yourself));
                                    return;
                                }
                            }
                            // Passing the tapped comment makes this a reply dialog, and its send
                            // goes through sendReply instead of sendComment.
                            commentEditDialog = CommentEditDialog.newInstance(presenter.detail.mTimeline.text, presenter.comments.get(position));
                            commentEditDialog.setOnSendListener((id, extra, content) -> {
                                if(TextUtils.isEmpty(content)){
                                    ToastUtils.showShort(context, getString(R.string.content_should_not_null));
                                    return;
                                }

                                if (presenter != null) {
                                    presenter.sendReply(id, extra, content);
                                }
                            });
                            commentEditDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    if (rootView == null) {
                                        return;
                                    }
                                    rootView.postDelayed(new Runnable(){
                                        @Override
                                        public void run() {
                                            KeyboardUtils.hideKeyboard(rootView);
                                        }
                                    },100);
                                }
                            });
                            commentEditDialog.show(getChildFragmentManager(), "edit");
                        }
                    });
                }
            }
        }


        /**
         * Fills the header from detail: author avatar, gender icon, name, publish time, optional
         * title, a like summary, the comment count and a hint when there is no activity.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            FrescoThumbnailView avatarView;
            ImageView genderIcon;
            TextView nickNameView;
            TextView describeView;
            TextView publishTimeView;
            TextView likesView;
            TextView commentsCountView;
            Button moreButton;
            TextView noLikesHintView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }

            public void bindHeader(final VideoDetailBean detail) {

                avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.ft_icon_header);
                genderIcon = (ImageView)itemView.findViewById(R.id.iv_gender);
                nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
                publishTimeView = (TextView) itemView.findViewById(R.id.tv_publish_time);
                describeView = (TextView) itemView.findViewById(R.id.tv_video_describe);

                likesView = (TextView) itemView.findViewById(R.id.tv_likes);
                commentsCountView = (TextView) itemView.findViewById(R.id.tv_comments);
                moreButton = (Button) itemView.findViewById(R.id.btn_more);
                noLikesHintView = (TextView) itemView.findViewById(R.id.no_likes_comments);
                // Everything below assumes detail.mTimeline, its author, mLikeList and
                // mCommentList are all non-null.
                if (detail != null) {
                    int res = "female".equals(detail.mTimeline.author.gender) ? R.drawable.user_female_big: R.drawable.user_man_big;
                    genderIcon.setImageResource(res);

                    avatarView.loadFallbackResized(detail.mTimeline.author.avatar, R.drawable.default_user_icon,
                            ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
                    nickNameView.setText(detail.mTimeline.author.nickname);
                    publishTimeView.setText(NumberFormatUtils.formatTime(detail.mTimeline.createTime));

                    // An empty or null title hides the description view.
                    if (TextUtils.isEmpty(detail.mTimeline.title)) {
                        describeView.setVisibility(View.GONE);
                    } else {
                        describeView.setText(detail.mTimeline.title);
                    }

                    moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds a new operate dialog, loaded with the timeline's
                            // text and the constant 2.
                            OperateDialog operateDialog = new OperateDialog(getActivity());
                            operateDialog.loadPluginItems(detail.mTimeline.text, 2);
                            if (!operateDialog.isShowing()) {
                                operateDialog.show();
                            }
                        }
                    });

                    // The like line is an icon, up to four liker names joined by 、, then either a
                    // fixed hint or "and N more". With likesCount 6 it names entries 0 to 3 and
                    // adds a plural for 2. With likesCount 3 it names every entry of mLikeList.
                    if (detail.likesCount > 0) {
                        StringBuilder likeNames = new StringBuilder();
                        // At four or fewer likes it walks the whole mLikeList, not likesCount
                        // entries. Above four it reads exactly indexes 0 to 3, so mLikeList must
                        // then hold at least four entries.
                        if (detail.likesCount <= 4) {
                            for (TimeLineLikeBean like : detail.mLikeList){
                                likeNames.append(like.user.nickname).append("、");
                            }
                        } else {
                            for (int i = 0; i < 4; i++) {
                                likeNames.append(detail.mLikeList.get(i).user.nickname).append("、");
                            }
                        }
                        // Removes the trailing 、. At least one name must have been appended, or
                        // deleteCharAt(-1) throws.
                        likeNames.deleteCharAt(likeNames.length() - 1);

                        SpanBuilder spanBuilder = new SpanBuilder();
                        spanBuilder.appendDrawableDimen(context, R.drawable.ic_like_details,
                                R.dimen.like_width, R.dimen.like_height);
                        spanBuilder.append(" ");
                        spanBuilder.appendWithSpan(likeNames.toString(), new ForegroundColorSpan(context.getResources().getColor(R.color.likes_name)));
                        spanBuilder.append(" ");
                        if (detail.likesCount > 4) {
                            // Both the plural form and the number shown come from likesCount - 4,
                            // so 10 likes reads as 6 more.
                            String text = getResources().getQuantityString(R.plurals.likes_more_hint, KasUtil.parseTypeFlag("" + (detail.likesCount - 4)), "" + (detail.likesCount - 4));
                            spanBuilder.appendWithSpan(getString(R.string.likes_and) + text, new ForegroundColorSpan(context.getResources().getColor(R.color.likes_num)));
                        } else {
                            spanBuilder.appendWithSpan(getString(R.string.likes_hint), new ForegroundColorSpan(context.getResources().getColor(R.color.likes_num)));
                        }
                        likesView.setVisibility(View.VISIBLE);
                        likesView.setText(spanBuilder);
                    } else {
                        likesView.setVisibility(View.GONE);
                    }


                    // The count comes from presenter.commentCount, not from the size of the
                    // detail's own comment list.
                    commentsCountView.setText(buildCommentCountText(presenter.commentCount));

                    // 无点赞也无评论显示提示
                    if (detail.mLikeList.size() == 0 && detail.mCommentList.size() == 0) {
                        // The hint is decided from the detail's own like and comment lists, not
                        // from presenter.comments.
                        noLikesHintView.setVisibility(View.VISIBLE);
                    } else {
                        noLikesHintView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }


    /**
     * The plural form is picked by KasUtil.parseTypeFlag on the raw count, while the number shown
     * goes through NumberFormatUtils.format.
     */
    public SpanBuilder buildCommentCountText(int count) {
        SpanBuilder builder = new SpanBuilder();
        builder.append(context.getResources().getQuantityString(R.plurals.dynamics_header_comments, KasUtil.parseTypeFlag("" + count), NumberFormatUtils.format("" + count)));
        return builder;
    }

    /**
     * Closes the edit dialog and reloads the first page so the new comment appears.
     * commentEditDialog is dereferenced directly, so a dialog from the edit or reply path must
     * exist.
     */
    public void onCommentPosted() {
        commentEditDialog.dismiss();
        presenter.loadComments(true,timelineId);
    }

    /**
     * Closes any open edit dialog. The error text is toasted only when a context exists and the
     * text is non-empty.
     */
    public void onCommentFailed(String error) {
        if(commentEditDialog != null){
            commentEditDialog.dismiss();
        }

        if(context != null && !TextUtils.isEmpty(error)){
            ToastUtils.showShort(context, error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // callbackManager is inherited. Results reach this method through
        // NewVideoPlayer.onActivityResult as well as through the fragment machinery.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Finishes the host activity only when a type-64 event carries Boolean true. Other types,
     * false, non-Boolean data and events arriving after the context is gone are ignored.
     */
    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isContextGone()) {
            return;
        }

        if (event.type == 64) {
            Object object = event.data;
            if (object instanceof Boolean) {
                if ((boolean) object) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * A failed detail load. Retry is offered only while no page has loaded, that is for the first
     * page.
     */
    public void showError(boolean showRetry, int code, String message) {
        // The flag is inverted: showError(true, ...) reaches showRequestError as a first-page
        // error.
        showRequestError(!showRetry, code, message);
    }

    /**
     * For a first-page error (isLoadMore false) it also shows the list's no-more footer after the
     * base handling. A load-more error gets only the base handling.
     */
    @Override
    public void showRequestError(boolean isLoadMore, int errorCode, String reason) {
        super.showRequestError(isLoadMore, errorCode, reason);
        if (!isLoadMore && commentList != null) {
            commentList.showNoMore();
        }
    }
}
