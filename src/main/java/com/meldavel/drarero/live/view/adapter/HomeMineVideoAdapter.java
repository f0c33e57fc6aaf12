/*
 * Feeds a RecyclerView with a mixed list of pending uploads and published videos. getItemViewType
 * maps each item's class to an ITEM_TYPE ordinal, onCreateViewHolder inflates the layout for that
 * ordinal, and onBindViewHolder dispatches by holder class to that holder's bind, which reads the
 * item at the position from the shared items list. The halfWidth flag and the screen size taken at
 * construction decide each row's width. halfWidth is read at bind time, so changing it affects
 * only rows bound afterwards, while the listener is read when a tap happens.
 */
package com.meldavel.drarero.live.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.StringCache;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class HomeMineVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference, not copied: every count and bind reads the caller's list directly.
     */
    private List<Object> items;

    private VideoActionListener listener;

    /**
     * When true, rows take half of the screen width minus 30dp; otherwise they are a fixed 140dp
     * wide.
     */
    private boolean halfWidth = false;

    /**
     * Set only in the constructor, so later changes in screen size are not reflected in row
     * widths.
     */
    private Point screenSize;

    public HomeMineVideoAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

        screenSize = ScreenUtils.getScreenSize(context);
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    public void setHalfWidth(boolean halfWidth) {
        this.halfWidth = halfWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than the upload ordinal gets the content layout.
        if (viewType == ITEM_TYPE.ITEM_TYPE_UPLOAD.ordinal()) {
            return new UploadViewHolder(inflater.inflate(R.layout.item_my_video_progressbar, parent,
                    false));
        } else {
            return new ContentViewHolder(inflater.inflate(R.layout.item_search_result_land_display
                    , parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches by holder class rather than viewType; each holder passes itself as vh and
        // re-reads items at the position.
        if (viewHolder instanceof UploadViewHolder) {
            ((UploadViewHolder) viewHolder).bind((UploadViewHolder) viewHolder, position);
        } else if (viewHolder instanceof ContentViewHolder) {
            ((ContentViewHolder) viewHolder).bind((ContentViewHolder) viewHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a NoPubVideoInfo yields ordinal 0 (upload); a TimeLine or any other class
        // yields 1 (content), and content bind fills in only TimeLine items.
        Object item = items.get(position);
        if (item instanceof NoPubVideoInfo) {
            return ITEM_TYPE.ITEM_TYPE_UPLOAD.ordinal();
        } else if (item instanceof TimeLine) {
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Callbacks from upload rows; both receive the NoPubVideoInfo captured when the row was last
     * bound.
     */
    public interface VideoActionListener {
        void onCancelUpload(NoPubVideoInfo info);

        void onReupload(NoPubVideoInfo info);
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_cover)
        public FrescoThumbnailView mCover;
        @BindView(R.id.tv_title)
        public TextView mTitle;
        @BindView(R.id.search_tv_nickname)
        public TextView mNickname;
        @BindView(R.id.tv_room_count)
        public TextView mRoomCount;
        @BindView(R.id.fl_root)
        public RelativeLayout layout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Sizes the row, then fills the title, creation time, play count and cover from a TimeLine
         * and sets its click handler; any other item gets only the sizing.
         */
        public void bind(ContentViewHolder vh, int position) {
            // Example: with a 1080px screen and dpToPx giving 90px for 30dp, each row is (1080 -
            // 90) / 2 = 495px wide.
            if (halfWidth) {
                vh.itemView.setLayoutParams(new RelativeLayout.LayoutParams((screenSize.x -
                        ScreenUtils.dpToPx(context, 30.0F)) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT));
            } else {
                vh.itemView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context,
                        140.0F), RelativeLayout.LayoutParams.WRAP_CONTENT));
            }

            Object object = items.get(position);
            if (object instanceof TimeLine) {
                final TimeLine timeLine = (TimeLine) object;
                vh.mTitle.setText(timeLine.title);

                SpanBuilder timeStr = new SpanBuilder();
                timeStr.append(NumberFormatUtils.formatTime(timeLine.createTime));
                // The nickname view shows the formatted creation time here.
                vh.mNickname.setText(timeStr);

                // The location field's value is formatted as the play count; an empty value
                // becomes "0".
                String viewersStr = TextUtils.isEmpty(timeLine.location) ? "0" : timeLine.location;
                SpanBuilder viewers = new SpanBuilder();
                viewers.appendDrawable(context, R.drawable.ic_search_video_views)
                        .append(" ")
                        .append(context.getString(R.string.str_search_video_play_count, NumberFormatUtils.format
                                (viewersStr)));
                vh.mRoomCount.setText(viewers);

                // Fall back to a locally cached cover, and turn bare local paths into file:// URIs
                if (TextUtils.isEmpty(timeLine.content)) {
                    // The cache is keyed by the text field, and its path is used only if that file
                    // still exists; otherwise content stays empty for the load below.
                    String path = StringCache.getInstance().get(timeLine.text);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            // Written back into the TimeLine, so later binds of this item take the
                            // non-empty branch.
                            timeLine.content = "file://" + path;
                        }
                    }
                } else {
                    if (!timeLine.content.startsWith("http") && !timeLine.content.startsWith("file://")) {
                        timeLine.content = "file://" + timeLine.content;
                    }
                }

                // The height is 9/16 of the base width in integer math, so the requested thumbnail
                // is 16:9.
                vh.mCover.loadUrlWithDefault(timeLine.content,
                        R.drawable.default_color_bg,
                        ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH * 9 / 16);

                vh.itemView.setOnClickListener((view) -> {
                    UserInfo2 user = LoginManager.getInstance().getUser();
                    // Taps do nothing while no user is logged in.
                    if (null == user) {
                        return;
                    }

                    ListItem item = new ListItem();
                    // The user id sent to UserRoomActivity comes from the logged-in user's coins
                    // field, not from the TimeLine.
                    item.targetKey = "" + user.coins;
                    item.type = "5";

                    JSONObject jsonObject;
                    jsonObject = KasUtil.toJsonObject(new Object[]{"_fromView", "13"});
                    Intent intent = new Intent(context, UserRoomActivity.class);
                    intent.putExtra("mUserid", item.targetKey);
                    intent.putExtra("mDataInfo", jsonObject.toString());
                    // scroll_position carries the TimeLine text, the same key used for the cover
                    // cache lookup.
                    intent.putExtra("scroll_position", timeLine.text);
                    // Casts context to BaseActivity, so a tap throws ClassCastException if the
                    // adapter was built with any other context.
                    intent.putExtra("view_path", ((BaseActivity) context).viewPath);
                    intent.putExtra("view_pos", "1");
                    intent.putExtra("view_dot", "12");
                    context.startActivity(intent);
                });
            }
        }
    }

    public class UploadViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_cover)
        public FrescoThumbnailView mCover;
        @BindView(R.id.fl_root)
        public RelativeLayout layout;
        @BindView(R.id.pb_video_play)
        public ProgressBar mUploadPB;
        @BindView(R.id.iv_cancel)
        public ImageView mCancel;
        @BindView(R.id.rl_reupload_view)
        public RelativeLayout mReUploadVideo;

        public UploadViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Progress starts at 5 of 100, so a new upload row shows some progress before its
            // first bind.
            mUploadPB.setMax(100);
            mUploadPB.setProgress(5);
        }

        /**
         * Sizes the row and the re-upload overlay, then shows the cover, progress and retry state
         * of a NoPubVideoInfo and sets its retry and cancel taps.
         */
        public void bind(UploadViewHolder vh, int position) {
            if (halfWidth) {
                vh.itemView.setLayoutParams(new RelativeLayout.LayoutParams((screenSize.x -
                        ScreenUtils.dpToPx(context, 30.0F)) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT));
                // The overlay height is its width divided by 1.61 and truncated: a 495px width
                // gives 307px, and a 140dp width of 420px gives 260px.
                vh.mReUploadVideo.setLayoutParams(new RelativeLayout.LayoutParams((screenSize.x -
                        ScreenUtils.dpToPx(context, 30.0F)) / 2, (int) ((screenSize.x -
                        ScreenUtils.dpToPx(context, 30.0F)) / 2 / 1.61)));
            } else {
                vh.itemView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context,
                        140.0F), RelativeLayout.LayoutParams.WRAP_CONTENT));
                vh.mReUploadVideo.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context,
                        140.0F), (int) (ScreenUtils.dpToPx(context, 140.0F) / 1.61)));
            }

            Object object = items.get(position);
            if (object instanceof NoPubVideoInfo) {
                final NoPubVideoInfo info = (NoPubVideoInfo) object;
                // Falls back to the video file path when there is no thumbnail path.
                String url = TextUtils.isEmpty(info.mThumbnailPath) ? info.mVideoFilePath : info.mThumbnailPath;
                vh.mCover.loadUrl(url, 0);

                // Progress has a floor of 5, so values from 0 through 5 all show 5; higher values
                // pass through against the max of 100.
                if (info.mUploadProgress <= 5) {
                    vh.mUploadPB.setProgress(5);
                } else {
                    vh.mUploadPB.setProgress(info.mUploadProgress);
                }

                // Failed or paused uploads show the overlay; other statuses hide it, which also
                // resets a recycled row that showed it.
                if (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_FAILED || info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_PAUSE) {
                    vh.mReUploadVideo.setVisibility(View.VISIBLE);
                } else {
                    vh.mReUploadVideo.setVisibility(View.GONE);
                }

                // Listeners are set again on each bind, so a recycled row acts on its current
                // item.
                vh.mReUploadVideo.setOnClickListener((v) -> {
                    if (listener != null) {
                        // Without a network the overlay stays visible and the listener is not
                        // called; with no listener the tap does nothing.
                        if (!ScreenUtils.isNetworkAvailable()) {
                            ToastUtils.showShort(context, R.string.s_no_available_network);
                            return;
                        }
                        // Hidden before calling the listener, so the overlay cannot be tapped
                        // again until a later bind shows it.
                        vh.mReUploadVideo.setVisibility(View.GONE);
                        listener.onReupload(info);
                    }
                });

                // Unlike re-upload, cancel makes no network check.
                vh.mCancel.setOnClickListener((v) -> {
                    if (listener != null) {
                        listener.onCancelUpload(info);
                    }
                });
            }
        }
    }

    /**
     * Ordinals serve as view types; getItemViewType and onCreateViewHolder both use this enum, so
     * reordering it keeps them in step.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_UPLOAD,
        ITEM_TYPE_CONTENT
    }
}
