/*
 * Feeds a RecyclerView with comment notifications, one row per item, each showing a target
 * comment, an optional original comment and the video (timeline) they belong to. Items arrive
 * through setItems or appendItems. onBindViewHolder reads each item's target comment, origin
 * comment and timeline, and picks texts and visibility from their state values and from whether
 * the current user, per PrefsManager, wrote them. Clicking the reply area hands a CommentBean to
 * the OnReplyListener, and clicking the video area opens the player or shows a deleted-video hint.
 */
package com.meldavel.drarero.live.view.adapter.comments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.bean.game.CommentNotiBean;
import com.meldavel.drarero.live.player.NewVideoPlayer;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder> {
    /**
     * Used for strings and, in the video click handler, cast to BaseActivity, so it must be an
     * activity of that type.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so counting and appending work before setItems. appendItems adds into whatever
     * list is stored here, so a list passed to setItems must accept addAll.
     */
    private List<CommentNotiBean.DataBean.TimelineCommentFlowWrapperBean.ItemsBean>  items;
    private OnReplyListener listener;

    public CommentsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public void setListener(OnReplyListener listener) {
        this.listener = listener;
    }

    public void setItems(List<CommentNotiBean.DataBean.TimelineCommentFlowWrapperBean.ItemsBean> items) {
        // Only swaps the reference without any notify call, so the caller must refresh the adapter
        // itself.
        this.items = items;
    }

    public void appendItems(List<CommentNotiBean.DataBean.TimelineCommentFlowWrapperBean.ItemsBean> items) {
        // Example: with 10 rows and 5 new items, rows 10 to 14 are reported as inserted. An empty
        // list reports a zero-length range.
        int lastIndex = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(lastIndex, items.size());
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentsViewHolder(inflater.inflate(R.layout.item_comments, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentsViewHolder holder, int position) {
        CommentNotiBean.DataBean.TimelineCommentFlowWrapperBean.ItemsBean item = items.get(position);
        CommentNotiBean.DataBean.TimelineCommentFlowWrapperBean.ItemsBean.TimelineBean timeline = item.getTimeline();
        // Both uids are compared later with the current user's id. The origin uid alone decides
        // the comments-versus-reply prefix.
        String targetCommentUid = item.getTargetComment().getCreator().getUid();
        String originCommentUid = item.getOriginComment().getCreator().getUid();


        // Placeholder image passed to the avatar load, chosen by the timeline creator's gender.
        // Anything but exactly "female", including null, gets the default icon.
        int resId = R.drawable.default_user_icon;
        if ("female".equals(timeline.getCreator().getGender())) {
            resId = R.drawable.default_user_icon_f;
        }
        holder.userIcon.loadFallbackResized(item.getTargetComment().getCreator().getAvatar(), resId, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);

        //昵称，评论时间
        holder.nickname.setText(item.getTargetComment().getCreator().getNickname());
        holder.commentTime.setText(NumberFormatUtils.formatTime(item.getTargetComment().getCreatedTime()));


        //视频封面
        holder.mCover.loadFallbackResized(timeline.getCover(), R.drawable.default_game_icon, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
        //视频标题
        holder.topic.setText(timeline.getContent());

        //原始评论，直接评论视频为-1
        if ("-1".equals(item.getOriginComment().getCommentId()) && "-1".equals(item.getOriginComment().getCreator().getUid())) {
            // The divider is hidden together with the original comment only when both its id and
            // uid are "-1". One "-1" alone still shows it.
            holder.originComment.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        } else {
            holder.originComment.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            // A non-zero state shows the bare text in both branches. With state 0, the text gets
            // the "my reply" string when the current user wrote it, and otherwise the author's
            // nickname plus ":" before the comment.
            if (PrefsManager.getInstance().getUserId().equals(originCommentUid)) {
                //如果原始评论的uid为自己
                if (item.getOriginComment().getState() != 0) {
                    holder.originComment.setText(item.getOriginComment().getComment());
                } else {
                    holder.originComment.setText(context.getString(R.string.str_my_reply) + item.getOriginComment().getComment());
                }
            } else {
                if (item.getOriginComment().getState() != 0) {
                    holder.originComment.setText(item.getOriginComment().getComment());
                } else {
                    holder.originComment.setText(item.getOriginComment().getCreator().getNickname() + ":" + item.getOriginComment().getComment());
                }
            }
        }

        /*************************************判断视频状态*******************************************************/
        if (timeline.getState() == 0) {
            holder.mVideoStatus.setImageResource(R.drawable.ic_play_message_icon);
        } else {
            holder.mVideoStatus.setImageResource(R.drawable.ic_video_delete);
        }
        // The reply area appears only if the video and the target comment both have state 0 and
        // the target comment is someone else's. Otherwise it is hidden.
        if (timeline.getState() == 0 && item.getTargetComment().getState() == 0) {
            //评论未被删除
            if (PrefsManager.getInstance().getUserId().equals(targetCommentUid)) {
                String prefix;
                // Only the uid is checked here, unlike the hiding test above that also needs the
                // comment id to be "-1".
                if ("-1".equals(originCommentUid)) {
                    prefix = context.getString(R.string.str_comments);
                } else {
                    prefix = context.getString(R.string.str_reply);
                }
                holder.mReplayLayout.setVisibility(View.GONE);
                holder.targetComment.setText(prefix + item.getTargetComment().getComment());
            } else {
                holder.mReplayLayout.setVisibility(View.VISIBLE);
                // The listener is read at click time, so one set after binding still applies, and
                // a null listener makes the click do nothing. The lambda captures this row's item
                // and timeline and is replaced on each rebind.
                holder.mReplayLayout.setOnClickListener(view -> {
                    if (listener != null) {
                        CommentBean commentBean = new CommentBean();
                        commentBean.commentId = item.getTargetComment().getCommentId();
                        commentBean.nickname = item.getTargetComment().getCreator().getNickname();
                        commentBean.uid = item.getTargetComment().getCreator().getUid();
                        commentBean.content = item.getTargetComment().getComment();
                        listener.onReply(timeline.getId(), commentBean);
                    }
                });
                holder.targetComment.setText(context.getString(R.string.str_comments) + item.getTargetComment().getComment());
            }

        } else {
            // A deleted video or target comment shows the comment without a prefix and offers no
            // reply.
            holder.mReplayLayout.setVisibility(View.GONE);
            holder.targetComment.setText(item.getTargetComment().getComment());
        }

        /*************************************判断视频状态*******************************************************/
        holder.mLlVideoDesc.setOnClickListener((View v) -> {
            if (timeline.getState() == 0) {
                // Passes the timeline id and two fixed string arguments. The cast fails if the
                // adapter was built with a context that is not a BaseActivity.
                NewVideoPlayer.start((BaseActivity) context,timeline.getId(), "15", "14");
            } else {
                ToastUtils.showShort(context, context.getString(R.string.str_video_delete_hint));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fields are filled by ButterKnife.bind in the constructor. The unprefixed ones are
     * package-private, yet the binding class in the same package can still reach them.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.ft_icon_header)
        public FrescoThumbnailView userIcon;

        @BindView(R.id.comment_tv_nickname)
        public TextView nickname;

        @BindView(R.id.comment_tv_time)
        public TextView commentTime;

        @BindView(R.id.comment_rl_reply)
        public RelativeLayout mReplayLayout;

        @BindView(R.id.comment_tv_target)
        public TextView targetComment;

        @BindView(R.id.comment_tv_origin)
        public TextView originComment;

        @BindView(R.id.comment_tv_topic)
        public TextView topic;

        @BindView(R.id.comment_ft_cover)
        FrescoThumbnailView mCover;
        @BindView(R.id.comment_line)
        View line;
        @BindView(R.id.video_iv_delete)
        ImageView mVideoStatus;
        @BindView(R.id.ll_video_desc)
        LinearLayout mLlVideoDesc;

        public CommentsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public interface OnReplyListener {
        /**
         * Receives the timeline id and a CommentBean copied from the target comment's id, author
         * nickname, author uid and text.
         */
        void onReply(String tid, CommentBean commentBean);
    }
}
