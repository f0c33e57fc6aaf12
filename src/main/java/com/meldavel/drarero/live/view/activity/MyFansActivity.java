/*
 * Shows the fan list of the user whose id arrives in the launching intent, with a header row
 * carrying the fan total whenever the list is non-empty. FansPresenter holds the items and total
 * that FansAdapter reads, while showViewState, refreshList and onSubscribeResult apply load and
 * follow results to the screen. Bus events reload the whole list or update one row's subscribe
 * button. initData must run before initViews, because it creates the presenter and adapter that
 * initViews attaches and loads with. onDestroy undoes the presenter attachment and the bus
 * registration.
 */
package com.meldavel.drarero.live.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PlayRecord;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.presenter.message.FansPresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.SubscribeButton;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * 我的粉丝列表页
 */

public class MyFansActivity extends BaseActivity{

    /**
     * Intent extra key under which start stores the profile id and initViews reads it back.
     */
    public static final String USER_ID = "userID";
    private FansAdapter adapter;
    /**
     * Set only by pull-to-refresh. While it is true, state 1 leaves the list on screen, and state
     * 2 calls stopRefresh and clears the flag.
     */
    private boolean loadingMore = false;
    /**
     * True until a content state (2) is shown. While true, state 1 hides the list and hands the
     * loading state to the empty view. Retry and the reload bus event set it back to true.
     */
    private boolean firstLoad = true;

    //由于RecyclerView添加了一个头部，所以其他Item需要偏移一个位置，才能和 FansPresenter 里面的数据对应
    private int headerOffset = 0;

    private int pendingState = -1;

    private FansPresenter presenter;
    private String userId;

    @BindView(R.id.rv_my_fans)
    public PtrRefreshRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public EmptyLoadingView mEmptyView;
    @BindView(R.id.iv_fans_back)
    public ImageView mPansBack;

    public JSONObject viewParams;

    /**
     * The caller's own viewPath goes under view_path, and the two string arguments go under
     * view_pos and view_dot in that order.
     */
    public static void start(BaseActivity activity, String userID, String viewPath, String viewPos) {
        Intent intent = new Intent(activity, MyFansActivity.class);
        intent.putExtra(USER_ID, userID);
        intent.putExtra("view_path", activity.viewPath);
        intent.putExtra("view_pos", viewPath);
        intent.putExtra("view_dot", viewPos);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        // The layout must be set before ButterKnife.bind, which looks views up in it. Registering
        // on the bus here is paired with unregister in onDestroy.
        setContentView(R.layout.layout_my_fans);
        ButterKnife.bind(this);
        EventBus.register(this);

        presenter = new FansPresenter();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A 10dp top padding with clipping off lets rows scroll through the padded strip instead
        // of being cut off at it.
        mRecyclerView.getRecyclerView().setPadding(0, ScreenUtils.dpToPx(context, 10), 0, 0);
        mRecyclerView.getRecyclerView().setClipToPadding(false);
        mRecyclerView.setUpDefault();

        adapter = new FansAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        // The presenter is attached before the first loadFans call below.
        presenter.attachView(this);

        Intent intent = getIntent();
        userId = intent.getStringExtra(MyFansActivity.USER_ID);

        viewParams = KasUtil.toJsonObject(new Object[]{"_fromView", "17"});

        mPansBack.setOnClickListener(onClickListener-> {
            finish();
        });

        // Each early return below skips bindListeners, so without an id or a logged-in user there
        // is no refresh, load-more or retry. With no network, state 3 is shown but the listeners
        // are still bound, so tapping the empty view retries.
        if (TextUtils.isEmpty(userId)) {
            showViewState(6);
            return;
        }

        if (!LoginManager.getInstance().hasUser()) {
            showViewState(5);
            return;
        }

        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
        } else if(presenter != null) {
            presenter.loadFans(true, userId);
        }
        bindListeners();
    }

    @Subscribe
    public void onMessageEvent(final BusEvent event) {
        if (isFinishing()) {
            return;
        }
        // Only a type-6 event whose data is Boolean true reloads. firstLoad is reset so the reload
        // shows its loading state in the empty view instead of over the old list.
        if (event.type == 6) {
            if (event.data instanceof Boolean && (boolean) event.data) {
                firstLoad = true;
                presenter.loadFans(true, userId);
            }
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag event){
        // Returns before the list is set up. Later, a name with no matching uid leaves the list
        // untouched.
        if (presenter == null || presenter.items == null) return;
        PlayRecord item = null;
        int position = -1;
        // The first item whose uid equals event.name wins. Later duplicates keep their old
        // subscribeState.
        for (int i=0; i<presenter.items.size(); i++) {
            item = presenter.items.get(i);
            if (event.name.equals(item.uid)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            // subscribeState is what the subscribe button shows: 2 when selected, 0 otherwise.
            if (event.subscribed) {
                item.subscribeState = 2;
            } else {
                item.subscribeState = 0;
            }
            // Passing the item as payload routes to the three-argument onBindViewHolder, which
            // only resets the button state. For example, a match at items index 2 updates adapter
            // row 3 once the header exists.
            adapter.notifyItemChanged(position + headerOffset, item);
        }
    }

    @Override
    public void showViewState(int status) {
        switch (status) {
            case 1:
                if (loadingMore) return;
                // On a first or retried load, the list is hidden and the empty view gets state 1;
                // later loads leave both as they are.
                if (firstLoad) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setState(status);
                }
                break;
            case 2:
                if (loadingMore) {
                    mRecyclerView.stopRefresh();
                    loadingMore = false;
                }
                // Once content has been shown, later state-1 calls no longer hide the list.
                firstLoad = false;
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.showLoading();
                break;
            // States 3 to 6 replace the list with the empty view showing that state. initViews
            // uses 3 for no network, 5 for no logged-in user and 6 for a missing id.
            case 3:
            case 4:
            case 5:
            case 6:
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setState(status);
                break;
            // State 7 turns load-more off, and it stays off until state 8 turns it back on.
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                mRecyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                mRecyclerView.setLoadMoreEnabled(true);
                break;
            default:
                break;
        }

    }

    /**
     * Adapter whose row 0 is a fan-count header whenever presenter.items is non-empty, followed by
     * one row per item.
     */
    public class FansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private LayoutInflater inflater;
        /**
         * View-type codes returned by getItemViewType and tested in onCreateViewHolder.
         */
        private int countViewType = 0;
        private int fansViewType = 1;

        public FansAdapter() { inflater = LayoutInflater.from(MyFansActivity.this);  }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == countViewType) {
                return new FansCountViewHolder(inflater.inflate(R.layout.item_fans_count, parent, false));
            } else {
                return new FansViewHolder(inflater.inflate(R.layout.item_system_msg_follow, parent, false));
            }
        }

        @Override
        @SuppressLint("ResourceType")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header row formats presenter.total through NumberFormatUtils into the
            // my_fans_count string.
            if (holder instanceof FansCountViewHolder) {
                ((FansCountViewHolder)holder).mFansCount.setText(String.format(getResources().getString(R.string.my_fans_count),
                        NumberFormatUtils.format("" + presenter.total)));
            } else {
                // Subtracting headerOffset maps the adapter row back to its items index, so row 1
                // maps to items index 0.
                final PlayRecord item = presenter.items.get(position - headerOffset);
                ((FansViewHolder)holder).bind(((FansViewHolder)holder) ,item);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // With no payloads, the full bind runs. With payloads, only a fans row whose first
            // payload is a PlayRecord is touched, and only its subscribe button state changes. Any
            // other case rebinds nothing.
            if (StringUtils.isEmpty(payloads)) {
                onBindViewHolder(holder, position);
            } else {
                if (holder instanceof FansViewHolder) {
                    Object payload = payloads.get(0);
                    if (payload != null && payload instanceof PlayRecord) {
                        PlayRecord item = (PlayRecord) payload;
                        ((FansViewHolder) holder).mFollowAdd.setState(item.subscribeState);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            int itemCount = getItemCount();
            // Row 0 is the header only when there is at least one row, which matches getItemCount
            // adding a header row in just that case.
            if (itemCount > 0 && position == 0) {
                return  countViewType;
            } else {
                return fansViewType;
            }
        }

        @Override
        public int getItemCount() {
            // An empty items list yields 0 rows and no header, while 3 items yield 4 rows.
            // Counting also sets headerOffset to 1 as a side effect once the list is non-empty.
            int fansCount = presenter.items.size();
            if (fansCount > 0) {
                headerOffset = 1;
                return fansCount + 1;
            } else {
                return fansCount;
            }
        }

         public class FansCountViewHolder extends RecyclerView.ViewHolder{
             @BindView(R.id.tv_fans_counts)
             public TextView mFansCount;
            public FansCountViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        public class FansViewHolder extends RecyclerView.ViewHolder{
            @BindView(R.id.ft_icon_header)
            public FrescoThumbnailView header;
            @BindView(R.id.tv_nickname)
            public TextView mNickName;
            @BindView(R.id.tv_live_desc)
            public TextView mDesc;
            @BindView(R.id.rl_followed_add)
            public LinearLayout layout;
            @BindView(R.id.sb_follow_add)
            public SubscribeButton mFollowAdd;
            @BindView(R.id.iv_gender)
            public ImageView mIconGender;
            @BindView(R.id.iv_user_detail)
            public ImageView mUserDetail;

            @BindView(R.id.follow_ll_living)
            public LinearLayout mLayout;
            @BindView(R.id.follow_ft_live)
            public FrescoThumbnailView mOnLiveStatus;// 正在直播标志

            public FansViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void bind(FansViewHolder holder, PlayRecord item) {
                if(item == null) return;

                int defaultImageId = R.drawable.default_user_icon;
                int genderIconId = R.drawable.user_man_big;
                // Only item.gender equal to "female" switches to the female default avatar and gender
                // icon. Anything else, null included, keeps the male ones.
                if ("female".equals(item.gender)) {
                    defaultImageId = R.drawable.default_user_icon_f;
                    genderIconId = R.drawable.user_female_big;
                }
                // The nickname text comes from item.cover and the avatar URL from item.title. The
                // avatar is loaded at BASE_WIDTH in both dimensions, with the gender-based default
                // as fallback.
                mNickName.setText(item.cover);
                header.loadFallbackResized(item.title, defaultImageId, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);

                mIconGender.setImageResource(genderIconId);
                mFollowAdd.setState(item.subscribeState);

                // When signature is empty, the line falls back to the formatted profile id built
                // from uid.
                if (TextUtils.isEmpty(item.signature)) {
                    mDesc.setText(String.format(context.getString(R.string.profile_id), item.uid));
                } else {
                    mDesc.setText(item.signature);
                }

                // Listeners are reassigned on every bind, so a recycled holder acts on the item it
                // currently shows.
                mFollowAdd.setOnClickListener(onClickListener -> {
                    // Rows without a uid cannot be followed.
                    if (TextUtils.isEmpty(item.uid)) return;
                    if (presenter != null) {
                        presenter.followItem(item);
                    }
                });

                // Both branches set mLayout's visibility because holders are recycled; without the
                // else, a row reused from a pinned item would keep the live marker. The marker is
                // the ic_living resource loaded through a res-scheme URI, with its animation set
                // to autoplay.
                if (item.isPinned) {
                    Uri uri = new Uri.Builder().scheme("res")
                            .path(String.valueOf(R.drawable.ic_living))
                            .build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    holder.mLayout.setVisibility(View.VISIBLE);
                    holder.mOnLiveStatus.setController(controller);
                }else{
                    holder.mLayout.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(onClickListener -> {
                    // Checks run in order: network, uid, then login. Any failing check ends the
                    // click.
                    if (!ScreenUtils.isNetworkAvailable()) {
                        ToastUtils.showShort(context, context.getString(R.string.s_no_available_network));
                        return;
                    }
                    if (TextUtils.isEmpty(item.uid)) {
                        return;
                    }
                    // These tracking params are what ensureLoggedIn receives for this click.
                    final String itemViewParams = KasUtil.toJsonString(new Object[]{"_fromView", "13", "_fromPos", "15"});
                    if (!KasUtil.ensureLoggedIn(context, itemViewParams)) {
                        return;
                    }
                    // The click is handed to handleListItemClick as a ListItem of type "5" keyed
                    // by the fan's uid, and then an analytics event is logged.
                    ListItem listItem = new ListItem();
                    listItem.targetKey = item.uid;
                    listItem.type = "5";
                    JSONObject dot = KasUtil.toJsonObject(new Object[]{"_fromView", "13"});
                    KasUtil.handleListItemClick((BaseActivity) context, listItem, dot, "", "12");
                    Analytics.onEvent(context, "我的主页_num", null);
                });
            }
        }
    }

    public String getViewPath() {
        // Casts context to BaseActivity to read viewPath; a context of any other type would throw
        // ClassCastException.
        return ((BaseActivity)context).viewPath;
    }

    public void onSubscribeResult(boolean isSubscribe, int position, int errCode, String errMsg) {
        // position is treated as an items index, and headerOffset shifts it to the adapter row,
        // which is then fully rebound.
        if (isSubscribe) {
            adapter.notifyItemChanged(position + headerOffset);
            Toast.makeText(context, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
        } else if (errCode == 401) {
            KasUtil.handleLoginTimeout(context, null);
        } else {
            String msg;
            if (StringUtils.isEmpty(errMsg)) {
                msg = context.getString(R.string.subscribe_failed);
            }else {
                msg = errMsg;
            }
            ToastUtils.showShort(context, msg);
        }
    }

    private void bindListeners() {
        mRecyclerView.setRefreshListener((RefreshListener) () -> {
            // Setting loadingMore before loading keeps the list visible during pull-to-refresh;
            // state 2 then stops the refresh indicator.
            loadingMore = true;
            presenter.loadFans(true, userId);
        });

        // Load-more passes false, while refresh and retry pass true.
        mRecyclerView.setLoadMoreListener((LoadMoreListener) () -> presenter.loadFans(false, userId));

        mEmptyView.setOnEmptyClickListener(v -> {
            // Retrying from the empty view sets firstLoad, so state 1 shows the loading state
            // there.
            firstLoad = true;
            presenter.loadFans(true, userId);
        });
    }

    public void refreshList() {
        // Rebinds every row, header included, so any change to presenter.items or presenter.total
        // is picked up.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching and unregistering undo the attachView in initViews and the EventBus.register
        // in initData.
        if (presenter != null) {
            presenter.detachView();
        }
        EventBus.unregister(this);
    }

}
