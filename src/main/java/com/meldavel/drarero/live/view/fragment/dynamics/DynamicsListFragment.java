/*
 * Shows a paged, pull-to-refresh feed of timeline entries. The factory methods choose one of four
 * setups: the followed feed, one user's entries, a topic, or a topic category. onCreate turns the
 * arguments into type, hasSubscribeBtn, fromView and ids, and builds a matching
 * DynamicsListPresenter. createView builds a DynamicsAdapter over presenter.timeLines and routes
 * row clicks to like, follow, share, profile or detail actions. The feed reloads after refresh
 * gestures, retries, bus events, an activity result and a five-minute staleness check. The
 * presenter answers through showViewState, onLikeResult, onSubscribeResult and showReplyTips.
 */
package com.meldavel.drarero.live.view.fragment.dynamics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.presenter.dynamics.DynamicsListPresenter;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.ui.Activity_Common;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.dynamics.DynamicsAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.effect.FloatTextPopup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

public class DynamicsListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Feed types. newInstance, newTopicInstance and newCategoryInstance pick 100, 101 and 102. The
     * caller of newUserInstance supplies 0, 1 or 2, and all three build the presenter from a uid.
     */
    public static final int TYPE_FOLLOW = 100;
    public static final int TYPE_FRIEND = 1;

    public static final int TYPE_PERSONAL = 0;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_TOPIC = 101;

    public static final int TYPE_CATEGORY = 102;

    private LinearLayout loadingLayout;
    private EmptyLoadingView emptyView;
    private PtrRefreshRecyclerView recyclerView;
    private DynamicsAdapter adapter;
    private DynamicsListPresenter presenter;
    private TextView replyNumText;
    private View replyTipsView;

    /**
     * Set by the refresh gesture, scrollToTopAndRefresh and a matching activity result. While it
     * is true, state 1 is ignored; state 2 stops the refresh indicator and clears it.
     */
    private boolean loadingMore = false;
    /**
     * While true, state 1 shows the full loading layout. It starts true for the first load, the
     * retry click and switchMode set it, and load-more and state 2 clear it.
     */
    private boolean refreshing = true;
    /**
     * 5 * 60 * 1000 = 300000 ms, the age after which refreshIfStale reloads the feed.
     */
    private static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000;

    /**
     * Zero means no load has been recorded yet, which makes refreshIfStale load at once.
     */
    private long lastRefreshTime = 0;

    private int type = TYPE_FOLLOW;
    /**
     * These three are sent as "_fromView", "_tlctid" and "_tltopicid" with row clicks. They stay
     * empty unless onCreate sets them for the chosen type.
     */
    private String fromView = "";
    private String topicCategoryId = "";
    private String topicId = "";

    /**
     * Latest counts given to showReplyTips; cleared when the tip text is tapped.
     */
    private SystemMessageUnReadBean unReadBean;
    /**
     * onCreate overwrites this from the arguments, and createView hands it to the adapter.
     */
    private boolean hasSubscribeBtn = true ;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_dynamics, container, false);
        recyclerView = (PtrRefreshRecyclerView) view.findViewById(R.id.dynamics_recycler_view);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        recyclerView.setUpDefault();
        // Needs the presenter built in onCreate. The extras string passed to the constructor is
        // fixed here, while the click handler rebuilds its JSON on every click.
        adapter = new DynamicsAdapter(context, presenter.timeLines, new OnItemClickListener<TimeLine>() {
            @Override
            public void onItemClick(View v, TimeLine data, String   extra1, String extra2) {
                JSONObject jsonObject = KasUtil.toJsonObject("_fromView", fromView, "_tlctid", topicCategoryId, "_tltopicid", topicId);
                switch (v.getId()) {
                    case R.id.tv_like:
                        presenter.toggleLike(data, v);
                        break;
                    case R.id.btn_subscribe:
                        // Follow checks the network first and only shows a toast when offline;
                        // like has no such check.
                        if (!ScreenUtils.isNetworkAvailable()) {
                            ToastUtils.showShort(context, R.string.s_no_available_network);
                            return;
                        }
                        presenter.toggleFollow(data);
                        break;
                    case R.id.tv_share: {
                        // Share passes the extras as JSON text, or null when toJsonObject returned
                        // null.
                        if(jsonObject!= null){
                            KasUtil.shareTimeline(context, data, jsonObject.toString());
                        }else{
                            KasUtil.shareTimeline(context, data, null);
                        }
                    }
                        break;
                    case R.id.iv_avatar:
                    case R.id.tv_nickname:
                        // Avatar and nickname both open the author's profile as a type "5" item.
                        ListItem listItem = new ListItem();
                        listItem.type = "5";
                        listItem.targetKey = data.author.uid;
                        KasUtil.openListItem(context, listItem, jsonObject);
                        break;
                    case R.id.tv_comment:
                        // The comment button opens the detail page with the last flag true. The
                        // bottom spacer does nothing, and any other click opens the detail page
                        // with false.
                        ActivityNavigator.openTimelineItem(context, data, jsonObject,true);
                        break;
                    case  R.id.dynamics_bottom_space:
                        break;
                    default:
                        ActivityNavigator.openTimelineItem(context, data, jsonObject,false);
                        break;
                }
            }
        }, KasUtil.toJsonString("_fromView", fromView, "_tlctid", topicCategoryId, "_tltopicid", topicId) , hasSubscribeBtn);
        recyclerView.setAdapter(adapter);

        // The tip header is inflated once here; showReplyTips attaches and detaches it as the
        // counts change.
        replyTipsView = inflater.inflate(R.layout.header_dynamics_reply_tips, recyclerView, false);
        replyNumText = (TextView) replyTipsView.findViewById(R.id.tv_reply_num);
        replyNumText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                if(unReadBean != null){
                    StringUtils.isEmptyOrZero(unReadBean.replyCount);
                }

                // Tapping forgets the stored counts but leaves the header in place until the next
                // showReplyTips call.
                unReadBean = null;
            }
        });

        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing refreshing keeps the list visible while the next page loads.
                refreshing = false;
                presenter.loadFeed(false);
            }
        });
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry shows the full loading layout again.
                refreshing = true;
                presenter.loadFeed(true);
            }
        });
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the request as pull-to-refresh, so state 1 is ignored and state 2 calls
                // stopRefresh and clears the flag.
                loadingMore = true;
                // Pull-to-refresh goes through presenter.refresh, not loadFeed.
                presenter.refresh();
            }
        });
        return view;
    }

    @Override
    protected void initViews() {
        // Registering here and unregistering in onDestroyView ties the bus subscription to the
        // view's lifetime.
        EventBus.register(this);
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the staleness check; while lastRefreshTime is still 0 this starts a load.
        refreshIfStale();
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible runs the staleness check, and becoming hidden stamps the time, so the
        // five-minute window counts from when the page was left. Both happen only while the
        // presenter reports an attached view.
        if (isVisibleToUser && presenter != null && presenter.isViewAttached()) {
            refreshIfStale();
        } else if (!isVisibleToUser && presenter != null && presenter.isViewAttached()) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restamps only if a time was already recorded, so 0 keeps meaning that no load has been
        // recorded.
        if (lastRefreshTime != 0) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Bus events arriving after the context is gone are dropped.
        if(isContextGone()){
            return;
        }
        // Event type 6 scrolls to the top and refreshes, type 54 reloads from the first page, and
        // other types are ignored.
        if (event.type == 6) {
            scrollToTopAndRefresh();
        }else if (event.type == 54 ) {
            presenter.loadFeed(true);
        }
    }

    @Override
    public void showViewState(int what) {
        // State 1 starts a load and state 2 ends one. States 3, 4 and 6 show the empty view, and 7
        // and 8 toggle load-more. State 5 and unknown values fall through to default and change
        // nothing.
        switch (what) {
            case 1:
                if (loadingMore) {
                    return;
                }
                // Shows the loading layout only for full reloads, not for load-more or
                // pull-to-refresh.
                if (refreshing) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (loadingMore) {
                    recyclerView.stopRefresh();
                    loadingMore = false;
                }
                // Clearing refreshing means a later state 1 from load-more leaves the list on
                // screen.
                refreshing = false;
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                recyclerView.showLoading();
                break;

            case 3:
            case 4:
                // The loading layout is shown, emptyView takes the same state number, and the list
                // is hidden.
                loadingLayout.setVisibility(View.VISIBLE);
                emptyView.setState(what);
                recyclerView.setVisibility(View.GONE);
                break;
            case 6: {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyView.setState(what);
                int currentType = type;
                recyclerView.setVisibility(View.GONE);
                break;
            }
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                // State 7 shows a no-more-data toast and stops load-more until state 8 turns it
                // back on.
                recyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                recyclerView.setLoadMoreEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Opens Activity_Common with KEY_PARAM1 set to TYPE_FAVORITE in "mParameter", under
        // request code 10003, which onActivityResult watches for.
        if (v.getId() == R.id.tv_empty) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Activity_Common.KEY_PARAM1, Activity_Common.TYPE_FAVORITE);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            Intent intent = new Intent(context, Activity_Common.class);
            intent.putExtra("mParameter", jsonObject.toString());
            startActivityForResult(intent, 10003);
            KasUtil.overridePageAnim(context, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK ) {
            if (presenter != null) {
                // Setting loadingMore makes this reload behave like a pull-to-refresh in
                // showViewState.
                loadingMore = true;
                presenter.loadFeed(true);
            }
        }

    }

    public void notifyAdapterChanged() {
        // Redraws every row from presenter.timeLines.
        adapter.notifyDataSetChanged();
    }

    /**
     * On success, only the row at position is redrawn, and subscribed picks the toast and whether
     * the follow click is tracked. Error 401 hands off to the login-timeout flow without a toast.
     * Any other failure shows msg, or subscribe_failed when msg is empty.
     */
    public void onSubscribeResult(boolean success, boolean subscribed, int position, int errorCode, String msg) {
        if (success) {
            adapter.notifyItemChanged(position);
            if (subscribed) {
                ToastUtils.showShort(context, R.string.subscribe_success);
                AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                EventReporter.reportClick("FOLLOW_CLICK");
            } else {
                ToastUtils.showShort(context, R.string.unsubscribe_success);
            }
        } else {
            if (errorCode == 401) {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            if (StringUtils.isEmpty(msg)) {
                msg = context.getString(R.string.subscribe_failed);
            }
            ToastUtils.showShort(context, msg);
        }
    }

    public String getPageTag() {
        // Requires the hosting context to be a BaseActivity and returns its viewPath.
        BaseActivity activity = (BaseActivity) context;
        return activity.viewPath;
    }

    /**
     * Success floats a "+1" popup over the clicked view and redraws that row. Failures follow the
     * same rules as onSubscribeResult, including the subscribe_failed fallback text.
     */
    public void onLikeResult(boolean success, int position, int errorCode, String msg, View view) {
        if (success) {
            FloatTextPopup likeTipPopup = new FloatTextPopup(context);
            likeTipPopup.setText("+1");
            likeTipPopup.showAt(view);
            adapter.notifyItemChanged(position);
        } else {
            if (errorCode == 401) {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            String toastText = msg;
            if (StringUtils.isEmpty(toastText)) {
                toastText = context.getString(R.string.subscribe_failed);
            }
            ToastUtils.showShort(context, toastText);
        }
    }

    public static DynamicsListFragment newInstance() {
        DynamicsListFragment dynamicsListFragment = new DynamicsListFragment();
        Bundle args = new Bundle();
        // The followed feed, without the subscribe button.
        args.putInt("type", TYPE_FOLLOW);
        args.putBoolean("hasSubscribeBtn", false);
        dynamicsListFragment.setArguments(args);
        return dynamicsListFragment;
    }

    public static DynamicsListFragment newUserInstance(int type, String uid) {
        DynamicsListFragment dynamicsListFragment = new DynamicsListFragment();
        Bundle args = new Bundle();
        // type must be TYPE_PERSONAL, TYPE_FRIEND or TYPE_OTHER for onCreate to build a presenter
        // from uid.
        args.putInt("type", type);
        args.putString("uid", uid);
        args.putBoolean("hasSubscribeBtn", false);
        dynamicsListFragment.setArguments(args);
        return dynamicsListFragment;
    }

    public static DynamicsListFragment newTopicInstance(String topicId, String topicName) {
        DynamicsListFragment dynamicsListFragment = new DynamicsListFragment();
        Bundle args = new Bundle();
        args.putInt("type", TYPE_TOPIC);
        // Topic id and name go under "id" and "title", and the subscribe button is shown.
        args.putString("id", topicId);
        args.putString("title", topicName);
        args.putBoolean("hasSubscribeBtn", true);
        dynamicsListFragment.setArguments(args);
        return dynamicsListFragment;
    }

    public static DynamicsListFragment newCategoryInstance(String categoryId) {
        DynamicsListFragment dynamicsListFragment = new DynamicsListFragment();
        Bundle args = new Bundle();
        // onCreate reads the category id back under "categoryId".
        args.putInt("type", TYPE_CATEGORY);
        args.putString("categoryId", categoryId);
        args.putBoolean("hasSubscribeBtn", true);
        dynamicsListFragment.setArguments(args);
        return dynamicsListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // type defaults to TYPE_FOLLOW, and a missing hasSubscribeBtn reads as false.
        type = args.getInt("type", TYPE_FOLLOW);
        hasSubscribeBtn = args.getBoolean("hasSubscribeBtn");

        // Each branch builds the presenter and sets fromView. A type outside the six constants
        // leaves presenter null, and createView dereferences it.
        if (type == TYPE_FOLLOW) {
            presenter = new DynamicsListPresenter(type);
            fromView = "30";
        } else if (type == TYPE_TOPIC) {
            String topicId = args.getString("id");
            String topicName = args.getString("title");
            presenter = new DynamicsListPresenter(type, topicId, topicName);
            fromView = "39";
            // The local topicId shadows the field, so this. is needed to store it.
            this.topicId = topicId;
        } else if (type == TYPE_PERSONAL || type == TYPE_FRIEND || type == TYPE_OTHER) {
            String uid = args.getString("uid");
            presenter = new DynamicsListPresenter(type, uid);
            fromView = "15";
        } else if (type == TYPE_CATEGORY) {
            String topicCategoryId = args.getString("categoryId");
            presenter = new DynamicsListPresenter(type, topicCategoryId);
            fromView = "38";
            this.topicCategoryId = topicCategoryId;
        }
    }

    /**
     * Loads when no time is recorded or more than 300000 ms have passed, and restamps in every
     * case. Example: a check at last+360000 reloads, while one at last+180000 does not but still
     * moves the window start to now.
     */
    private void refreshIfStale() {
        if (presenter == null) {
            return;
        }
        long timeNow = System.currentTimeMillis();
        if (lastRefreshTime == 0) {
            presenter.loadFeed(true);
            lastRefreshTime = timeNow;
        } else {
            if (timeNow - lastRefreshTime > REFRESH_INTERVAL_MS) {
                presenter.loadFeed(true);
                lastRefreshTime = timeNow;
            } else {
                lastRefreshTime = timeNow;
            }
        }

    }

    public void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            // A refresh already in progress is left alone.
            if (recyclerView.isRefreshing()) {
                return ;
            }
            // Setting loadingMore before startRefresh makes the resulting load act as a
            // pull-to-refresh in showViewState.
            loadingMore = true;
            recyclerView.scrollToPosition(0);
            recyclerView.startRefresh();
        }
    }

    public void showReplyTips(SystemMessageUnReadBean bean) {
        // Only the followed feed shows reply tips.
        if(type != TYPE_FOLLOW){
            return;
        }
        this.unReadBean = bean;
        // A null bean removes the header if it is attached.
        if(bean == null){
            if(recyclerView.containsHeader(replyTipsView)) {
                recyclerView.detachHeader(replyTipsView);
            }
            return;
        }

        // The header is removed when both counts are empty or zero; otherwise it is added once and
        // its text updated.
        if(StringUtils.isEmptyOrZero(bean.replyCount) && StringUtils.isEmptyOrZero(bean.likeCount)){
            if(recyclerView.containsHeader(replyTipsView)) {
                recyclerView.detachHeader(replyTipsView);
            }
        }else{
            if(!recyclerView.containsHeader(replyTipsView)) {
                recyclerView.addHeader(replyTipsView);
            }

            if(StringUtils.isEmptyOrZero(bean.likeCount) && !StringUtils.isEmptyOrZero(bean.replyCount)){
                // Only replies: the plural form is chosen by KasUtil.parseTypeFlag of the reply
                // count.
                replyNumText.setText(getResources().getQuantityString(R.plurals.reply_msg_reply_tips, KasUtil.parseTypeFlag(bean.replyCount), bean.replyCount));
            }else if(!StringUtils.isEmptyOrZero(bean.likeCount) && StringUtils.isEmptyOrZero(bean.replyCount)){
                replyNumText.setText(getResources().getQuantityString(R.plurals.reply_msg_like_tips, KasUtil.parseTypeFlag(bean.likeCount), bean.likeCount));
            }else{
                // Both counts are set here and must be plain integers, or parseInt throws. A count
                // of exactly 1 selects the singular wording: reply "1" with like "3" uses
                // reply_msg_tip1, and "2" with "2" uses reply_msg_tips.
                int replyCount = Integer.parseInt(bean.replyCount);
                int likeCount = Integer.parseInt(bean.likeCount);

                if(replyCount == 1 && likeCount == 1){
                    replyNumText.setText( getResources().getString(R.string.reply_msg_tip3, bean.replyCount,  bean.likeCount));
                }else if(replyCount == 1 && likeCount != 1){
                    replyNumText.setText( getResources().getString(R.string.reply_msg_tip1, bean.replyCount,  bean.likeCount));
                }else if(replyCount != 1 && likeCount == 1){
                    replyNumText.setText( getResources().getString(R.string.reply_msg_tip2, bean.replyCount,  bean.likeCount));
                }else{
                    replyNumText.setText( getResources().getString(R.string.reply_msg_tips, bean.replyCount,  bean.likeCount));
                }
            }



        }
    }


    public void switchMode(int pageRes, String message) {
        // The next state 1 after a mode switch shows the full loading layout.
        refreshing = true;
        presenter.switchMode(pageRes, message);
    }

    @Override
    public void showRequestError(boolean enable, int code, String msg) {
        super.showRequestError(enable, code, msg);
        // A disabled error stops the pull-to-refresh indicator; the null check covers calls made
        // after the view is gone.
        if (!enable && recyclerView != null) {
            recyclerView.stopRefresh();
        }
    }
}
