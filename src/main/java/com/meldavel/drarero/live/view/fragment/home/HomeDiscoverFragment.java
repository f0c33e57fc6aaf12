/*
 * Builds the discover tab: a poster banner fetched from the server, shortcut tiles that open a
 * hot-live list or web pages and log analytics events, and badge icons shown or hidden from unread
 * counts. Banner reloads are throttled through lastRefreshTime, where 0 means nothing has loaded
 * yet. Pull-to-refresh always loads, while resume and becoming visible load only when the
 * timestamp is stale. A failed load hides the banner, and that hidden state makes the next
 * visibility change retry at once. viewReady, set in initViews, keeps setUserVisibleHint from
 * touching views before they exist.
 */
package com.meldavel.drarero.live.view.fragment.home;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.HomeParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.post.PostView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.VpSwipeRefreshLayout;

public class HomeDiscoverFragment extends BaseFragment implements View.OnClickListener {
    private PostView banner;
    private ImageView badgeGameCenter;
    private ImageView badgeGameEvent;
    private ImageView badgeNews;
    private ImageView badgeStore;
    private ImageView badgeRank;
    /**
     * setUserVisibleHint can be called before the views exist, so it checks this flag before
     * reading the banner.
     */
    private boolean viewReady;
    private VpSwipeRefreshLayout swipeRefresh;
    /**
     * Zero until the first load is started. After that it moves forward on pause, on hiding and on
     * every staleness check, not only on loads.
     */
    private long lastRefreshTime = 0;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long REFRESH_INTERVAL = 5 * 60 * 1000;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_discover, container, false);
        swipeRefresh = (VpSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_blue_bright);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always loads, ignoring the interval, and restarts the staleness clock.
                loadDiscovery();
                lastRefreshTime = System.currentTimeMillis();
            }
        });
        banner = (PostView) view.findViewById(R.id.banner);
        banner.setShowTitle(true);
        badgeGameCenter = (ImageView) view.findViewById(R.id.iv_badge_game_center);
        badgeGameEvent = (ImageView) view.findViewById(R.id.iv_badge_game_event);
        badgeNews = (ImageView) view.findViewById(R.id.iv_badge_news);
        badgeStore = (ImageView) view.findViewById(R.id.iv_badge_property_store);
        badgeRank = (ImageView) view.findViewById(R.id.iv_badge_rank_list);
        view.findViewById(R.id.rl_hot_live).setOnClickListener(this);
        view.findViewById(R.id.rl_game_center).setOnClickListener(this);
        view.findViewById(R.id.rl_game_event).setOnClickListener(this);
        view.findViewById(R.id.rl_news).setOnClickListener(this);
        view.findViewById(R.id.rl_rank_list).setOnClickListener(this);
        view.findViewById(R.id.rl_store).setOnClickListener(this);
        return view;
    }

    @Override
    protected void initViews() {
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        Point point = ScreenUtils.getScreenSize(this.context);
        layoutParams.width = point.x;
        // The banner keeps a 2.5:1 ratio at full screen width, so a 1080px-wide screen gives a
        // 432px-high banner.
        layoutParams.height = (int) (point.x / 2.5F);
        banner.setLayoutParams(layoutParams);
        viewReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfStale();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a nonzero time is updated, so a fragment that never loaded still loads on its next
        // resume.
        if (lastRefreshTime != 0) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible banner means the last load worked, so the banner reloads only when stale. GONE
        // means the last load failed, so it retries at once without touching the timestamp. Any
        // other visibility does nothing.
        if (isVisibleToUser) {
            if (viewReady && banner.getVisibility() == View.VISIBLE) {
                refreshIfStale();
            } else if (viewReady && banner.getVisibility() == View.GONE) {
                loadDiscovery();
            }
        } else {
            // Stamping on hide means the interval is measured from when the tab was left.
            if (viewReady) {
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }


    private void loadDiscovery() {
        HttpManager.getInstance().getDiscovery(new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String uri, JSONObject result) {
                // The response can arrive after the fragment has lost its context, in which case
                // the views are left alone.
                if (isContextGone()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // A missing body is reported as code -1. A non-zero code or null data is reported
                // with the server's code and message. Both go through onFailure, which hides the
                // banner.
                if (result == null) {
                    onFailure(-1, null);
                    return;
                }
                ApiResponse resp = HomeParser.parsePosters(result);
                if (resp.code != 0 || resp.data == null) {
                    onFailure(resp.code, resp.message);
                    return;
                }
                // Each poster's ListItem comes back as extra, and a click opens it with a log
                // naming view 3, position 1. A null extra is ignored.
                banner.setItems((List) resp.data, null, new PostView.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos, Object extra) {
                        JSONObject log = KasUtil.toJsonObject("_fromView", "3", "_fromPos", "1");
                        ListItem item = (ListItem) extra;
                        if (item != null) {
                            KasUtil.openListItem(context, item, log);
                        }
                    }
                });
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int code, String message) {
                if (isContextGone()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // Hiding the banner is the signal setUserVisibleHint uses to retry.
                banner.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Loads when nothing has loaded yet or more than REFRESH_INTERVAL has passed since the last
     * stamp, and every call moves the stamp to now. After a load at minute 0, resumes at minutes 4
     * and 8 both skip loading, because each gap is measured from the previous check.
     */
    private void refreshIfStale() {
        long now = System.currentTimeMillis();
        if (lastRefreshTime == 0) {
            lastRefreshTime = now;
            loadDiscovery();
        } else if (now - lastRefreshTime > REFRESH_INTERVAL) {
            loadDiscovery();
            lastRefreshTime = now;
        } else {
            lastRefreshTime = now;
        }
    }




    @Override
    protected void onCleanup() {
        // The null check makes a second cleanup harmless.
        if (banner != null) {
            banner.release();
            banner = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.rl_hot_live): {
                // Hot live is opened like any other list entry, through a ListItem built here with
                // type and targetKey "2".
                ListItem listItem = new ListItem();
                listItem.type = "2";
                listItem.targetKey = "2";
                listItem.name = context.getString(R.string.str_hotlive);
                JSONObject exter = KasUtil.toJsonObject("_fromView", "3");
                KasUtil.openListItem(context, listItem, exter);
                Analytics.onEvent(context, "热门_num", null);
                break;
            }
            case (R.id.rl_game_center): {
                // The web-page tiles each open a server page URL in an in-app web view, titled
                // from resources, and record an analytics event.
                String url = HttpManager.getPageUrl(HttpManager.GAME_HOME_DATA_PAGE);
                ActivityNavigator.openH5(context, url, context.getString(R.string.discover_game_center));

                Analytics.onEvent(context, "游戏中心_num", "发现页");
                break;
            }

            case (R.id.rl_game_event): {
                String url = HttpManager.getPageUrl(HttpManager.INFORMATION_PAGE);
                ActivityNavigator.openH5(context, url, context.getString(R.string.discover_game_event));
                Analytics.onEvent(context, "活动赛事_num", null);
                break;
            }
            case (R.id.rl_news): {
                String url = HttpManager.getPageUrl(HttpManager.NOTICE_PAGE);
                ActivityNavigator.openH5(context, url, context.getString(R.string.str_news));
                Analytics.onEvent(context, "新闻资讯_num", null);
                break;
            }
            case (R.id.rl_rank_list): {
                String url = HttpManager.getPageUrl(HttpManager.BILLBOARD_PAGE);
                ActivityNavigator.openH5(context, url, getString(R.string.str_billboard));
                Analytics.onEvent(context, "榜单_num", null);
                break;
            }
            case (R.id.rl_store): {
                // 道具商场
                String jsons = KasUtil.toJsonString("_fromView", "3", "_fromPos", "23");
                // The store needs a signed-in user. If ensureLoggedIn returns false, the page is
                // not opened and no event is logged. The JSON string carries the source view and
                // position.
                if (!KasUtil.ensureLoggedIn(this.context, jsons)) {
                    return;
                }
                String url = HttpManager.getPageUrl(HttpManager.POCKET_STORE_PAGE);
                ActivityNavigator.openH5(context, url, context.getResources().getString(R.string.str_propstore_title));
                Analytics.onEvent(context, "道具商场_num", null);
                break;
            }
        }
    }


    /**
     * Any non-blank unreadCount shows the icon; the count itself is never displayed. The badge
     * fields are assigned in createView, so this must not run before it.
     */
    public void updateGameCenterBadge(SystemMessageUnReadBean msg) {
        if (StringUtils.isBlank(msg.unreadCount)) {
            badgeGameCenter.setVisibility(View.GONE);
        } else {
            badgeGameCenter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the game-center badge, applied to the events tile.
     */
    public void updateGameEventBadge(SystemMessageUnReadBean msg) {
        if (StringUtils.isBlank(msg.unreadCount)) {
            badgeGameEvent.setVisibility(View.GONE);
        } else {
            badgeGameEvent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule, applied to the news tile.
     */
    public void updateNewsBadge(SystemMessageUnReadBean msg) {
        if (StringUtils.isBlank(msg.unreadCount)) {
            badgeNews.setVisibility(View.GONE);
        } else {
            badgeNews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule, applied to the store tile.
     */
    public void updateStoreBadge(SystemMessageUnReadBean msg) {
        if (StringUtils.isBlank(msg.unreadCount)) {
            badgeStore.setVisibility(View.GONE);
        } else {
            badgeStore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule, applied to the rank-list tile.
     */
    public void updateRankBadge(SystemMessageUnReadBean msg) {
        if (StringUtils.isBlank(msg.unreadCount)) {
            badgeRank.setVisibility(View.GONE);
        } else {
            badgeRank.setVisibility(View.VISIBLE);
        }
    }
}
