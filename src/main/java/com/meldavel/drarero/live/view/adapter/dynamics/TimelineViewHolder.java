/*
 * Binds one video timeline row: the post time, a description that can be collapsed, counts, like
 * state, review status, the attachment bar and, for view type 2, an author header. Share, like,
 * comment, report and delete taps are routed by view id to a TimelineActionListener along with the
 * bound TimeLine. Tapping the description switches it between four lines and no limit, and tapping
 * the whole row sends onItemClick. bind sets the visibility of the status views on every path,
 * because holders are reused. contentWidth and textSize are static: the first holder built
 * computes them and all later holders share them.
 */
package com.meldavel.drarero.live.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.timeline.NewVideoBar;
import com.drarero.live.analytics.Analytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * 时间线列表项
 */
public class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final RelativeLayout userInfoLayout;
    private TimeLine timeLine;
    private Context context;
    private TextView videoTimeText;
    private TextView descText;
    private NewVideoBar attachmentBar;
    private ImageView shareIcon;
    private TextView commentText;
    private ThumbUpView likeView;
    private ImageView reportIcon;
    private TextView verifyStatusText;
    private TextView verifiedReasonText;
    private LinearLayout buttonLayout;
    private TimelineActionListener listener;
    private NewVideoBar.ShareClickListener attachmentListener;
    private ImageView deleteIcon;
    private String extraJson;
    private View cutLineView;
    private View cutLineLine;
    private FrescoThumbnailView headerIcon;
    private ImageView friendIcon;
    private TextView nicknameText;
    private TextView liveDescText;
    private ImageView followReportIcon;
    private FrameLayout headerLayout;
    private boolean showFullList;

    /**
     * When true, the description is capped at four lines; when false, it has no limit. Each bind
     * with a title resets it to true.
     */
    private boolean expanded = true;

    /**
     * Static, so it is computed once by the first constructor and shared by every instance. It is
     * the screen width minus 10dp on each side.
     */
    private static int contentWidth;
    private static int spacing;
    private static int textSize;
    /**
     * 1 shows the cut-line spacing and hides the author header. 2 hides the spacing, shows a thin
     * line and the author header. Any other value leaves those views as they are.
     */
    private int viewType;

    public TimelineViewHolder(View itemView, TimelineActionListener listener, NewVideoBar.ShareClickListener attachmentListener, String extra_json, boolean showFullList, Context context, int videoType) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        this.attachmentListener = attachmentListener;
        this.extraJson = extra_json;
        this.showFullList = showFullList;
        this.viewType = videoType;

        userInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_user_info);
        videoTimeText = (TextView) itemView.findViewById(R.id.tv_time);
        descText = (TextView) itemView.findViewById(R.id.tv_desc);
        // Four lines with an end ellipsis match the initial state, where expanded is true.
        descText.setMaxLines(4);
        descText.setEllipsize(TextUtils.TruncateAt.END);

        attachmentBar = (NewVideoBar) itemView.findViewById(R.id.rl_attachment);
        shareIcon = (ImageView) itemView.findViewById(R.id.tv_share);
        commentText = (TextView) itemView.findViewById(R.id.tv_comment);
        likeView = (ThumbUpView) itemView.findViewById(R.id.tv_like);
        reportIcon = (ImageView) itemView.findViewById(R.id.video_iv_report);
        deleteIcon = (ImageView) itemView.findViewById(R.id.video_iv_del);

        verifyStatusText = (TextView) itemView.findViewById(R.id.video_verify_status);
        buttonLayout = (LinearLayout) itemView.findViewById(R.id.ll_button);
        verifiedReasonText = (TextView) itemView.findViewById(R.id.tv_verified_reason);

        cutLineView = itemView.findViewById(R.id.cut_line_view);
        cutLineLine = itemView.findViewById(R.id.cut_line_line);
        headerIcon = (FrescoThumbnailView) itemView.findViewById(R.id.ft_icon_header);
        friendIcon = (ImageView) itemView.findViewById(R.id.iv_follow_icon_isfriend);
        nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
        liveDescText = (TextView) itemView.findViewById(R.id.tv_live_desc);
        followReportIcon = (ImageView) itemView.findViewById(R.id.follow_iv_click_report);
        headerLayout = (FrameLayout) itemView.findViewById(R.id.fl_icon_header);

        shareIcon.setOnClickListener(this);
        likeView.setOnClickListener(this);
        commentText.setOnClickListener(this);
        descText.setOnClickListener(this);
        reportIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        // The zero checks make only the first holder compute the shared values.
        if (contentWidth == 0) {
            Context context1 = itemView.getContext();
            contentWidth = ScreenUtils.getScreenSize(itemView.getContext()).x -
                    2 * ScreenUtils.dpToPx(context1, 10f);
        }
        if (textSize == 0) {
            textSize = (int) ScreenUtils.applyDimension(2, 11, itemView.getContext());
        }

        // The lambda reads timeLine when the tap happens, so it always reports the most recently
        // bound row.
        itemView.setOnClickListener(
                (v) -> {
                    if (null != this.listener && null != timeLine) {
                        this.listener.onItemClick(itemView, timeLine);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. The description toggle is handled here and calls no listener
        // method.
        switch (v.getId()) {
            case R.id.tv_share:
                if (null != listener && null != timeLine) {
                    listener.onShareClick(v, timeLine);
                }
                break;
            case R.id.video_iv_del:
                if (null != listener && null != timeLine) {
                    listener.onDeleteClick(v, timeLine);
                }
                break;
            case R.id.tv_comment:
                if (null != listener && null != timeLine) {
                    listener.onCommentClick(v, timeLine);
                }
                break;
            case R.id.tv_like:
                if (null != listener && null != timeLine) {
                    listener.onLikeClick(v, timeLine);
                }

                break;
            case R.id.video_iv_report:
                if (null != listener && null != timeLine) {
                    listener.onReportClick(v, timeLine);
                }

                break;
            case R.id.tv_desc:
                // Starting from a bind, expanded is true (four lines). One tap sets it false (no
                // limit), and a second tap returns it to four lines.
                expanded = !expanded;
                updateMaxLines();
                break;
            default:
                break;
        }
    }

    public void bind(TimeLine info, boolean hideCutLine) {
        this.timeLine = info;
        itemView.getContext();
        SpanBuilder videoTimeBuilder = new SpanBuilder();
        videoTimeBuilder.append(NumberFormatUtils.formatTime(info.createTime));
        videoTimeText.setText(videoTimeBuilder);

        if (!StringUtils.isEmpty(info.title)) {
            descText.setVisibility(View.VISIBLE);
            // Resetting here stops a recycled holder from keeping the previous row's expanded
            // state.
            expanded = true;
            updateMaxLines();
            descText.setText(info.title);
        } else {
            descText.setVisibility(View.GONE);
        }

        commentText.setText(NumberFormatUtils.format(String.valueOf(info.viewCount)));
        likeView.setLiked(info.isPrivate).setLikeCount(info.likeCount);

        // The button layout is visible by default, and only status -1 hides it below.
        buttonLayout.setVisibility(View.VISIBLE);
        // Status -1 shows the verifying label, hides the buttons and delete, and shows report.
        // Status -5 shows the failure label and the reason in the default color, hides share and
        // shows report. Status -6 uses the error background, hides share and report, shows delete
        // and shows the reason in red. Any other status hides the status, reason and delete views
        // and shows share and report.
        if (info.status == -1) {
            verifyStatusText.setText(context.getString(R.string.upload_video_verifying));
            verifyStatusText.setVisibility(View.VISIBLE);
            verifyStatusText.setBackgroundResource(R.drawable.ic_video_status_unverify);
            verifiedReasonText.setVisibility(View.GONE);

            buttonLayout.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            reportIcon.setVisibility(View.VISIBLE);

        } else if (info.status == -5) {
            verifyStatusText.setText(context.getString(R.string.upload_video_fail));
            verifyStatusText.setVisibility(View.VISIBLE);
            verifyStatusText.setBackgroundResource(R.drawable.ic_video_status_verify_fail);
            shareIcon.setVisibility(View.GONE);
            // The reason text comes from topicName. When that is empty, the reason view is hidden.
            if (!TextUtils.isEmpty(info.topicName)) {
                verifiedReasonText.setText(info.topicName);
                verifiedReasonText.setVisibility(View.VISIBLE);
            } else {
                verifiedReasonText.setVisibility(View.GONE);
            }
            deleteIcon.setVisibility(View.GONE);
            reportIcon.setVisibility(View.VISIBLE);

        } else if (info.status == -6) {
            verifyStatusText.setText(context.getString(R.string.upload_video_fail));
            verifyStatusText.setVisibility(View.VISIBLE);
            verifyStatusText.setBackgroundResource(R.drawable.ic_video_status_verify_error);
            shareIcon.setVisibility(View.GONE);
            reportIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(info.topicName)) {
                SpanBuilder sb = new SpanBuilder();
                sb.appendWithSpan(info.topicName, new ForegroundColorSpan(context.getResources().getColor(R.color.kas_red_n)));
                verifiedReasonText.setText(sb);
                verifiedReasonText.setVisibility(View.VISIBLE);
            } else {
                verifiedReasonText.setVisibility(View.GONE);
            }
        } else {
            verifyStatusText.setVisibility(View.GONE);
            verifiedReasonText.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            shareIcon.setVisibility(View.VISIBLE);
            reportIcon.setVisibility(View.VISIBLE);
        }
        JSONObject extrasJson = null;
        try {
            // The JSON is parsed fresh on each bind, so the uid put into it never changes the
            // stored extraJson string.
            extrasJson = StringUtils.isEmpty(extraJson) ? new JSONObject() : new JSONObject(extraJson);
            extrasJson.put("uid", info.author.uid);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        attachmentBar.bindVideo(listener, attachmentListener, info, extrasJson.toString(), false);

        // This block runs after the status branch, so its visibility choices for report and status
        // override the ones set above.
        if (viewType == 1) {
            // hideCutLine matters only for view type 1, where it hides the spacing above the row.
            if (hideCutLine) {
                cutLineView.setVisibility(View.GONE);
            } else {
                cutLineView.setVisibility(View.VISIBLE);
            }
            cutLineLine.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
        } else if (viewType == 2) {
            reportIcon.setVisibility(View.GONE);
            cutLineView.setVisibility(View.GONE);
            cutLineLine.setVisibility(View.VISIBLE);
            videoTimeText.setVisibility(View.GONE);
            verifyStatusText.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);

            int headerDefault = R.drawable.default_user_icon;
            int headerWithSex = R.drawable.user_man_big;
            // Only "female" picks the female defaults. Any other gender value uses the male ones.
            if ("female".equals(info.author.gender)) {
                headerDefault = R.drawable.default_user_icon_f;
                headerWithSex = R.drawable.user_female_big;
            }
            friendIcon.setImageResource(headerWithSex);
            nicknameText.setText(info.author.nickname);
            liveDescText.setText(NumberFormatUtils.formatTime(info.createTime));

            headerIcon.loadFallbackResized(info.author.avatar, headerDefault, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);

            // These listeners are reset on every bind and capture this row's info, so a recycled
            // holder never reports a previous row.
            followReportIcon.setOnClickListener((v) -> {
                //举报
                if (null != listener) {
                    listener.onReportClick(v, info);
                }
            });


            headerLayout.setOnClickListener((v) -> openUserHome(info.author.uid));
        }

    }

    /**
     * A missing network only shows a toast and does not stop the method. An empty id does stop it.
     */
    private void openUserHome(String id) {
        if (!ScreenUtils.isNetworkAvailable())
            ToastUtils.showShort(context, context.getString(R.string.s_no_available_network));
        if (TextUtils.isEmpty(id))
            return;

        String from = KasUtil.toJsonString(
                "_fromView", "13",
                "_fromPos", "15");

        // Navigation happens only after ensureLoggedIn returns true. The context must be a
        // BaseActivity, because it is cast for handleListItemClick.
        if (KasUtil.ensureLoggedIn(context, from)) {
            ListItem listItem = new ListItem();
            listItem.targetKey = id;
            // The item's target key is the user id, with type "5".
            listItem.type = "5";

            JSONObject extras = KasUtil.toJsonObject(
                    "_fromView", "13"
            );

            KasUtil.handleListItemClick((BaseActivity) context, listItem, extras, "3", "12");
            // The analytics event is sent only after navigation has been started.
            Analytics.onEvent(context, "我的主页_num", null, new Object[0]);
        }

    }

    // 估算四行文本可容纳的字符数
    private int measureLineWidth(TextView tv) {
        TextPaint paint = tv.getPaint();
        int itemLine = 0;
        int delta = 0;
        while (itemLine < contentWidth) {
            itemLine += (int) paint.measureText("\u7684W");
            delta += 2;
        }
        return delta * 4;
    }


    /**
     * A true value caps the description at four lines; a false value removes the limit.
     */
    private void updateMaxLines() {
        if (expanded) {
            descText.setMaxLines(4);
        } else {
            descText.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Receives row actions with the tapped view and the row's TimeLine. This holder calls
     * onItemClick, onShareClick, onDeleteClick, onCommentClick, onLikeClick and onReportClick, and
     * passes the listener on to the attachment bar.
     */
    public interface TimelineActionListener {

        void onItemClick(View v, TimeLine info);

        void onCommentClick(View v, TimeLine info);

        void onLikeClick(View v, TimeLine info);

        void onVideoBarUpdate(NewVideoBar timeLineBottomBar);

        void onShareClick(View v, TimeLine info);

        void onReportClick(View v, TimeLine info);

        void onDeleteClick(View v, TimeLine info);

        void onExpandChanged(View v, boolean isExpanded);

        void onCommentItemClick(View v, TimeLine info, CommentBean commentInfo);

    }
}
