/*
 * Drives a search-results list in which each element of items picks its own row kind. A PannelItem
 * with subtitle "2" becomes a lives row, "7" a videos row and "5" a users-count label row, while
 * everything else gets the bottom type that user rows use. The header, content and footer creation
 * hooks build the lives, videos and user holders, and onCreateViewHolder adds the label holder.
 * Each holder's bind reads items again by position. Lives and videos rows host a horizontal
 * RecyclerView whose item adapter receives the whole PannelItem. User rows carry a follow button
 * that sends a subscribe request, and a tap on the row opens that user's space.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.search.SearchListActivity;
import com.meldavel.drarero.live.view.adapter.BaseMultipleItemAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.SpacingItemDecoration;
import com.meldavel.drarero.live.widget.SubscribeButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class SearchResultAdapter extends BaseMultipleItemAdapter {
    /**
     * View type of the users-count label row, checked in onCreateViewHolder before deferring to
     * the base adapter. If it matched an ITEM_TYPE ordinal, rows of that ordinal would also be
     * built as label rows.
     */
    public static final int TYPE_USERS_FLAG = 3;
    /**
     * Used for inflating, colors, strings and toasts. The follow request and openUserSpace cast it
     * to BaseActivity, so the adapter has to be created with such an activity.
     */
    private Context context4;
    private LayoutInflater inflater4;
    /**
     * The adapter's own list, read by every holder. The position handed to each bind indexes
     * straight into it.
     */
    private List<Object> items;
    /**
     * Read by VideosViewHolder and UsersFlagViewHolder when they decide whether their divider line
     * shows. Only the label row also reads bottomLineVisible.
     */
    private boolean topLineVisible = false;
    private boolean bottomLineVisible = false;
    /**
     * Stays -1 until a user row is tapped. After that it holds the position that row had when it
     * was last bound.
     */
    private int selectedPosition = -1;

    public SearchResultAdapter(Context context) {
        super(context);
        selectedPosition = -1;
        this.context4 = context;
        // items starts as an empty list, so setItems and appendItems can change it without a null
        // check.
        items = new ArrayList<>();
        inflater4 = LayoutInflater.from(this.context4);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public boolean isTopLineVisible() {
        return topLineVisible;
    }

    public void setTopLineVisible(boolean visible) {
        topLineVisible = visible;
    }

    public boolean isBottomLineVisible() {
        return bottomLineVisible;
    }

    public void setBottomLineVisible(boolean visible) {
        this.bottomLineVisible = visible;
    }

    /**
     * Reads items.get(position) directly, so position must lie inside the list whenever the list
     * is not empty. An empty list returns false for any position.
     */
    public boolean isPannelItemAt(int position) {
        if (items != null && items.size() > 0 && items.get(position) instanceof PannelItem) {
            return true;
        }

        return false;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Copies the elements into the adapter's own list instead of keeping the caller's list. It
     * sends no change notification itself, so rows are redrawn only once the caller notifies the
     * adapter.
     */
    public void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * start has to be read before addAll. Example: with 4 items and a list of 3, start is 4 and
     * positions 4 to 6 are reported as inserted.
     */
    public void appendItems(List<ListItem> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Builds a lives row whose inner list scrolls horizontally, with a spacing decoration and its
     * own SearchLivesItemAdapter. The nested adapter is set only here, once per holder, and
     * LivesViewHolder.bind casts getAdapter() back to SearchLivesItemAdapter, so both places must
     * use the same class.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context4, LinearLayoutManager.HORIZONTAL, false);
        View lineLay = inflater4.inflate(R.layout.layout_lives_search_result, parent, false);
        RecyclerView liveRecyclerView = lineLay.findViewById(R.id.lives_rl_layout);
        liveRecyclerView.setLayoutManager(linearLayoutManager);
        SearchLivesItemAdapter mItemAdapter = new SearchLivesItemAdapter(context4);
        liveRecyclerView.addItemDecoration(new SpacingItemDecoration(context4, 0, R.color.white, 10));
        liveRecyclerView.setAdapter(mItemAdapter);

        return new LivesViewHolder(lineLay);
    }

    /**
     * Same construction as the lives row, but with the videos layout and SearchVideosItemAdapter,
     * which VideosViewHolder.bind casts back to.
     */
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context4, LinearLayoutManager.HORIZONTAL, false);
        View lineLay = inflater4.inflate(R.layout.layout_videos_search_result, parent, false);
        RecyclerView videosRecyclerView = lineLay.findViewById(R.id.videos_rl_layout);
        videosRecyclerView.setLayoutManager(linearLayoutManager);
        SearchVideosItemAdapter mItemAdapter = new SearchVideosItemAdapter(context4);
        videosRecyclerView.addItemDecoration(new SpacingItemDecoration(context4, 0, R.color.white, 10));
        videosRecyclerView.setAdapter(mItemAdapter);

        return new VideosViewHolder(lineLay);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        // User rows have no nested list, so this only inflates the row layout.
        return new UsersViewHolder(inflater4.inflate(R.layout.item_search_result_users, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Only a PannelItem's subtitle chooses among the three panel kinds. For example, subtitle
        // "7" yields the content type, which becomes a videos row.
        Object obj = items.get(position);
        if (obj instanceof PannelItem) {
            PannelItem item = (PannelItem) obj;
            if ("2".equals(item.subtitle)) {
                return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
            } else if ("7".equals(item.subtitle)) {
                return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
            } else if ("5".equals(item.subtitle)) {
                return TYPE_USERS_FLAG;
            }
        } else if (obj instanceof ListItem) {

            // A ListItem is always a user row.
            return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
        }

        // A PannelItem with any other subtitle, or an element of another class, also gets the
        // bottom type. UsersViewHolder.bind then skips it because it is not a ListItem, so that
        // row's views are left as they were.
        return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getContentCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The label row is the only type built here; all other view types go to the base adapter.
        if (viewType == TYPE_USERS_FLAG) {
            return new UsersFlagViewHolder(inflater4.inflate(R.layout.layout_search_users_flag, viewGroup, false));
        }

        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class. Each holder's bind then reads items again at the same
        // position.
        if (holder instanceof LivesViewHolder) {
            LivesViewHolder realHolder = (LivesViewHolder) holder;
            realHolder.bind(realHolder, position);
        } else if (holder instanceof VideosViewHolder) {
            VideosViewHolder realHolder = (VideosViewHolder) holder;
            realHolder.bind(realHolder, position);
        } else if (holder instanceof UsersFlagViewHolder) {
            UsersFlagViewHolder realHolder = (UsersFlagViewHolder) holder;
            realHolder.bind(realHolder, position);
        } else if (holder instanceof UsersViewHolder) {
            UsersViewHolder realHolder = (UsersViewHolder) holder;
            realHolder.bind(realHolder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full bind. A payload whose first element is a ListItem only
        // refreshes the follow button from its isFollowed flag. The holder is cast to
        // UsersViewHolder, so such payloads must be sent only for user rows. Other payload objects
        // leave the row untouched.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object obj = payloads.get(0);
            if (obj != null && obj instanceof ListItem) {
                ListItem item = (ListItem) obj;
                UsersViewHolder realHolder = (UsersViewHolder) holder;
                if (item.isFollowed) {
                    realHolder.mAddFollow.setEnabled(false);
                    realHolder.mAddFollow.setState(2);
                } else {
                    realHolder.mAddFollow.setEnabled(true);
                    realHolder.mAddFollow.setState(0);
                }
            }
        }
    }

    public class LivesViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ft_icon_header)
        public FrescoThumbnailView header;
        @BindView(R.id.search_tv_live_name)
        public TextView mLivesName;
        @BindView(R.id.search_tv_live_count)
        public TextView mLivesCount;
        @BindView(R.id.search_tv_more_live)
        public TextView mMoreLives;
        @BindView(R.id.lives_rl_layout)
        public RecyclerView mRecyclerView;

        public LivesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows the panel's image taken from item.title, its name and its total count, then passes
         * the whole PannelItem to the nested adapter. The count is two colored spans. For example,
         * a totalCount of 1200 gives the formatted number from "1200" in the highlight color,
         * followed by the lives label in the normal color.
         */
        public void bind(LivesViewHolder holder, int position) {
            Object obj = items.get(position);
            if (obj instanceof PannelItem) {
                PannelItem item = (PannelItem) obj;
                holder.header.loadUrlWithDefault(item.title, R.drawable.ic_default_search_game, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
                holder.mLivesName.setText(item.headerTitle);

                int commonColor = ContextCompat.getColor(context4, R.color.second_black);
                int selectColor = ContextCompat.getColor(context4, R.color.new_main_red_n_color);

                SpanBuilder builder = new SpanBuilder();
                builder.appendWithSpan(NumberFormatUtils.format(item.header.totalCount + ""), new ForegroundColorSpan(selectColor));
                builder.appendWithSpan(context4.getString(R.string.str_search_result_lives), new ForegroundColorSpan(commonColor));
                holder.mLivesCount.setText(builder);

                ((SearchLivesItemAdapter) holder.mRecyclerView.getAdapter()).setData(item);

                // The listener is set again on every bind, so a recycled holder always opens the
                // list for the item it shows now, passing that panel's children.
                holder.mMoreLives.setOnClickListener(view -> {
                    SearchListActivity.start(context4, "2", item.headerTitle, item.header.children, "2", "9");
                });
            }
        }
    }

    public class VideosViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ft_icon_header)
        public FrescoThumbnailView header;
        @BindView(R.id.search_tv_video_name)
        public TextView mVideosName;
        @BindView(R.id.search_tv_video_count)
        public TextView mVideoCount;
        @BindView(R.id.search_tv_more_video)
        public TextView mMoreVideos;
        @BindView(R.id.videos_rl_layout)
        public RecyclerView mRecyclerView;
        @BindView(R.id.view_line)
        public View line;

        public VideosViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(VideosViewHolder holder, int position) {
            Object obj = items.get(position);
            if (obj instanceof PannelItem) {
                PannelItem item = (PannelItem) obj;
                holder.header.loadUrlWithDefault(item.title, R.drawable.ic_default_search_game, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
                holder.mVideosName.setText(item.headerTitle);
                // A videos row shows its divider only when topLineVisible is set;
                // bottomLineVisible plays no part here.
                holder.line.setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
                int commonColor = ContextCompat.getColor(context4, R.color.second_black);
                int selectColor = ContextCompat.getColor(context4, R.color.new_main_red_n_color);
                SpanBuilder builder = new SpanBuilder();
                builder.appendWithSpan(NumberFormatUtils.format(item.header.totalCount + ""), new ForegroundColorSpan(selectColor));
                builder.appendWithSpan(context4.getString(R.string.str_search_result_videos), new ForegroundColorSpan(commonColor));
                holder.mVideoCount.setText(builder);

                ((SearchVideosItemAdapter) holder.mRecyclerView.getAdapter()).setData(item);

                holder.mMoreVideos.setOnClickListener(view -> {
                    // Unlike the lives row, this uses startWithPosition with a starting position
                    // of 0.
                    SearchListActivity.startWithPosition(context4, "7", item.headerTitle, item.header.children, 0, "4", "9");
                });
            }
        }
    }

    public class UsersFlagViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.search_tv_user_count)
        public TextView mUsersCount;
        @BindView(R.id.view_line)
        public View line;

        public UsersFlagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Writes the user total as a highlighted number followed by the users label, in the same
         * two-span form as the lives and videos rows.
         */
        public void bind(UsersFlagViewHolder holder, int position) {
            Object obj = items.get(position);
            if (obj instanceof PannelItem) {
                PannelItem item = (PannelItem) obj;
                int commonColor = ContextCompat.getColor(context4, R.color.second_black);
                int selectColor = ContextCompat.getColor(context4, R.color.new_main_red_n_color);
                SpanBuilder builder = new SpanBuilder();
                builder.appendWithSpan(NumberFormatUtils.format(item.header.totalCount + ""), new ForegroundColorSpan(selectColor));
                builder.appendWithSpan(context4.getString(R.string.str_search_result_users), new ForegroundColorSpan(commonColor));
                holder.mUsersCount.setText(builder);

                // The label row's line shows when either flag is set. For example, top false and
                // bottom true still shows it.
                if (topLineVisible || bottomLineVisible) {
                    holder.line.setVisibility(View.VISIBLE);
                } else {
                    holder.line.setVisibility(View.GONE);
                }
            }
        }
    }

    public class UsersViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.search_user_ft_header)
        public FrescoThumbnailView header;
        @BindView(R.id.search_user_iv_isfriend)
        public ImageView mUserGender;
        @BindView(R.id.follow_ft_live)
        public FrescoThumbnailView mLiveStatus;
        @BindView(R.id.tv_nickname)
        public TextView mUserName;
        @BindView(R.id.search_user_tv_uid)
        public TextView mUserIds;
        @BindView(R.id.search_user_tv_fans)
        public TextView mFansCount;
        @BindView(R.id.search_user_tv_videos)
        public TextView mVideosCount;
        @BindView(R.id.search_user_iv_follow)
        public SubscribeButton mAddFollow;
        @BindView(R.id.follow_ll_living)
        public LinearLayout layout;

        public UsersViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * With an empty roomId, only the id line is shown. With a roomId, the fans and videos
         * counts are shown as well, and the living badge is shown when isEnabled is true.
         */
        public void bind(UsersViewHolder holder, int position) {
            Object obj = items.get(position);
            if (obj instanceof ListItem) {
                ListItem item = (ListItem) obj;
                holder.mUserName.setText(item.name);
                if (TextUtils.isEmpty(item.roomId)) {//无直播间信息
                    // When thumbnail is "NAME" and shareUrl is non-empty, shareUrl replaces the
                    // formatted uid text.
                    if ("NAME".equals(item.thumbnail)) {
                        if (TextUtils.isEmpty(item.shareUrl)) {
                            holder.mUserIds.setText(String.format(context4.getString(R.string.profile_id), item.uid));
                        } else {
                            holder.mUserIds.setText(item.shareUrl);
                        }
                    } else {
                        holder.mUserIds.setText(String.format(context4.getString(R.string.profile_id), item.uid));
                    }
                    // Fans, videos and the living layout are hidden explicitly because a recycled
                    // holder may still show them from an earlier row that had a room.
                    holder.mUserIds.setVisibility(View.VISIBLE);
                    holder.mFansCount.setVisibility(View.GONE);
                    holder.mVideosCount.setVisibility(View.GONE);
                    holder.layout.setVisibility(View.GONE);
                } else {
                    if (item.isEnabled) {
                        // The res URI points Fresco at the drawable by its resource id.
                        // setAutoPlayAnimations(true) starts an animated image as soon as it
                        // loads.
                        Uri uri = new Uri.Builder()
                                .scheme("res")
                                .path(String.valueOf(R.drawable.ic_living))
                                .build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                                .setAutoPlayAnimations(true)
                                .build();
                        holder.layout.setVisibility(View.VISIBLE);
                        holder.mLiveStatus.setController(controller);
                    } else {
                        // Hiding the layout here clears a badge left over from a recycled row that
                        // was live.
                        holder.layout.setVisibility(View.GONE);
                    }
                    // An empty or null subscribeCount shows as 0. For example, the fans label
                    // followed by " 0". videoCount is printed as it stands.
                    String count = "0";
                    if (!TextUtils.isEmpty(item.subscribeCount)) {
                        count = item.subscribeCount;
                    }
                    holder.mFansCount.setText(context4.getString(R.string.str_fans) + " " + count);
                    holder.mVideosCount.setText(context4.getString(R.string.str_video) + ": " + item.videoCount);
                    holder.mUserIds.setText(String.format(context4.getString(R.string.profile_id), item.uid));
                    holder.mUserIds.setVisibility(View.VISIBLE);
                    holder.mFansCount.setVisibility(View.VISIBLE);
                    holder.mVideosCount.setVisibility(View.VISIBLE);
                }

                // Any gender value other than exactly "female", null included, falls back to the
                // male icon and the first default drawable.
                int defaultResId = R.drawable.default_user_icon;
                int genderResId = R.drawable.user_man_big;
                if ("female".equals(item.gender)) {
                    defaultResId = R.drawable.default_user_icon_f;
                    genderResId = R.drawable.user_female_big;
                }
                holder.mUserGender.setImageResource(genderResId);

                // The gender-dependent defaultResId is passed together with the cover URL, so male
                // and female rows get different fallback drawables.
                holder.header.loadUrlWithDefault(item.cover, defaultResId, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);

                // Disabled with state 2 means already followed; enabled with state 0 means not
                // followed. The payload path in onBindViewHolder applies the same mapping, so the
                // two must stay in step.
                if (item.isFollowed) {
                    holder.mAddFollow.setEnabled(false);
                    holder.mAddFollow.setState(2);
                } else {
                    holder.mAddFollow.setEnabled(true);
                    holder.mAddFollow.setState(0);
                }

                // Does nothing unless the uid is non-empty. The request reads viewPath from the
                // context, so context4 must be a BaseActivity.
                holder.mAddFollow.setOnClickListener(view -> {
                    if (item != null && !StringUtils.isEmpty(item.uid)) {
                        HttpManager.getInstance().subscribe(new ResultCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String url, JSONObject response) {
                                // A response without a code reads as -1 and ends up in the
                                // failed-subscribe toast.
                                int code = response.optInt("code", -1);
                                if (code == 0) {
                                    // Marking the item keeps the button disabled when the row is
                                    // rebound later. The NamedFlag post lets other listeners
                                    // update their state for this uid.
                                    item.isFollowed = true;
                                    holder.mAddFollow.setEnabled(false);
                                    holder.mAddFollow.setState(2);
                                    Toast.makeText(context4, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                                    AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                                    EventReporter.reportClick("FOLLOW_CLICK");
                                    EventBus.post(new NamedFlag(item.uid, true));
                                } else if (code == 401) {
                                    KasUtil.handleLoginTimeout(context4, null);
                                } else {
                                    Toast.makeText(context4, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                // A failed request shows the same toast as a non-zero response
                                // code, and the button is left as it was.
                                Toast.makeText(context4, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                            }
                        }, null, item.uid, null, ((BaseActivity) context4).viewPath);
                    }
                });
                // position is captured when the row is bound, so selectedPosition gets the
                // bind-time index even if items have shifted since.
                holder.itemView.setOnClickListener(view -> {
                    selectedPosition = position;
                    AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_RESULT_USER_SPACE");
                    EventReporter.reportClick("SEARCH_RESULT_USER_SPACE");
                    openUserSpace(item.uid, "3");
                });
            }
        }

        /**
         * Opens the space of the user whose uid is hc. An empty hc returns early. The login check
         * gets the source tags in pf. Once logged in, it builds a ListItem with targetKey hc and
         * type "5" and hands it to KasUtil.handleListItemClick, which needs context4 to be a
         * BaseActivity.
         */
        private void openUserSpace(String hc, String type) {
            // The no-network toast does not stop the method; the uid check and the login step
            // still run.
            if (!ScreenUtils.isNetworkAvailable()) {
                ToastUtils.showShort(context4, context4.getString(R.string.s_no_available_network));
            }
            if (TextUtils.isEmpty(hc)) {
                return;
            }
            String pf = KasUtil.toJsonString(
                    "_fromView", "13",
                    "_fromPos", "15");
            // When ensureLoggedIn returns false, nothing further happens here: no navigation and
            // no event.
            if (KasUtil.ensureLoggedIn(context4, pf)) {
                ListItem listItem = new ListItem();
                listItem.targetKey = hc;
                listItem.type = "5";
                JSONObject pos = KasUtil.toJsonObject(
                        "_fromView", "13");
                KasUtil.handleListItemClick((BaseActivity) context4, listItem, pos, type, "12");
                Analytics.onEvent(context4, "\u6211\u7684\u4e3b\u9875_num", null);
            }
        }
    }
}
