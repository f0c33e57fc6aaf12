/*
 * A fragment that shows one game's videos in a two-column grid, with a game header above them.
 * onCreate reads the arguments into a GameVideoListPresenter. createView builds the refreshable
 * list, its span rules and the header views. initViews then attaches the presenter and starts the
 * first load. The presenter reports back through showViewState, which switches between the loading
 * or empty view and the list, and through onDataLoaded, which rebuilds the header from
 * presenter.zone and presenter.items and hands the page to the adapter. The loadingMore and
 * refreshing flags are shared by pull-to-refresh, refreshData, the empty-view retry and
 * showViewState, and they decide whether a load blanks the list.
 */
package com.meldavel.drarero.live.view.fragment.game;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.GameZoneItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.presenter.category.GameVideoListPresenter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.game.GameActivity;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.holder.PannelItemAdapter;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.post.PostView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.ToolbarScrollListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.miroro.zues.widget.span.SpanBuilder;

/**
 * 视频列表
 */
public class GameVideoListFragment extends BaseFragment {
    /**
     * View展示
     */
    private SwipRefreshRecyclerView recyclerView;
    /**
     * Shown instead of the list while a first load runs and for the error states 3 to 6, and
     * clicking it starts a retry.
     */
    private EmptyLoadingView emptyView;
    private PannelItemAdapter adapter;/*直播列表适配器*/
    /**
     * Inflated once in createView and added to the list by the first updateHeader call. Whether it
     * is in the list also decides the adapter's top spacing in onDataLoaded.
     */
    private View headerView;
    private PostView bannerView;/*海报banner*/
    private FrescoThumbnailView singleBannerView;/*单个图片*/
    private FrescoThumbnailView gameIconView;/*游戏icon*/
    private TextView officialRoomView;/*官方标识*/
    private TextView gameNameView;/*游戏名*/
    private TextView bottomTextView;/*底部说明*/
    private TextView giftButton;/*礼包*/
    private TextView downloadButton;/*下载游戏*/
    private RelativeLayout gameInfoLayout;/*游戏icon 名称 说明*/

    private ArrayList<GameTabItem> tabList;/*游戏tab列表*/
    /**
     * 唯一游戏对应的key
     */
    private String targetKey;

    private boolean singleBannerFlag = false;/*顶部海报图是否单张*/

    /**
     * 数据展示
     */
    private boolean loadingMore = false;/*是否正在加载*/
    /**
     * Starts true, so the first type-1 report hides the list behind the loading view. Type 1
     * blanks the list only when loadingMore is false and refreshing is true, which happens on the
     * first load or on a retry from the empty view.
     */
    private boolean refreshing = true;

    /**
     * Created in onCreate and never replaced, so the game id, zone, poster items and panels it
     * holds outlive view rebuilds.
     */
    private GameVideoListPresenter presenter;

    /**
     * When it is present and scroll-enabled, refreshPadding leaves room for the tab bar and
     * forwards list scroll events to it.
     */
    private ToolbarScrollListener refreshHelper;/*父Fragment回调对象*/
    private TabSwitchListener tabSwitchListener;/*切换标签回调对象*/

    /**
     * Empty public constructor. All inputs travel through the arguments Bundle built by
     * newInstance, so the framework can recreate the fragment.
     */
    public GameVideoListFragment() {
    }

    /**
     * refreshPadding does nothing until the view exists, and createView calls it again,
     * so this setter works whether it runs before or after view creation.
     */
    public void setRefreshHelper(ToolbarScrollListener refreshHelper) {
        this.refreshHelper = refreshHelper;
        refreshPadding();
    }

    /**
     * The pager adapter in GameVideoTabFragment calls this for each page it creates.
     */
    public void setTabSwitchListener(TabSwitchListener listener) {
        tabSwitchListener = listener;
    }

    /**
     * Packs every input into the arguments Bundle that onCreate reads back. title goes under
     * "breakPoint", listHeadData under "data" and listBodyData under "posterData". dataInfo is
     * stored only when non-empty, so in that case onCreate reads null.
     */
    public static GameVideoListFragment newInstance(String targetKey, String title,
                                                    ArrayList<PannelItem> listHeadData,
                                                    ArrayList<ListItem> listBodyData, String dataInfo, GameZoneItem gameZoneItem,
                                                    ArrayList<GameTabItem> tabListData, boolean bHeadShowSingleBannerFlag) {
        GameVideoListFragment fragment = new GameVideoListFragment();
        Bundle params = new Bundle();
        params.putString("targetKey", targetKey);
        params.putSerializable("data", listHeadData);
        params.putString("breakPoint", title);
        params.putSerializable("posterData", listBodyData);
        params.putSerializable("gameZoneItem", gameZoneItem);
        params.putSerializable("tabListData", tabListData);
        params.putBoolean("bHeadShowSingleBannerFlag", bHeadShowSingleBannerFlag);
        if (!StringUtils.isEmpty(dataInfo)) {
            params.putString("dataInfo", dataInfo);
        }
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment was built through newInstance, and this
        // code dereferences it without a check.
        Bundle params = getArguments();
        String game_id = params.getString("targetKey");
        String title = params.getString("breakPoint");
        ArrayList<PannelItem> listHeadData = (ArrayList<PannelItem>) params.getSerializable("data");/*直播列表数据*/
        ArrayList<ListItem> listBodyData = (ArrayList<ListItem>) params.getSerializable("posterData");/*顶部海报数据*/
        GameZoneItem gameZoneItem = (GameZoneItem) params.getSerializable("gameZoneItem");/*游戏信息*/
        tabList = (ArrayList<GameTabItem>) params.getSerializable("tabListData");/*游戏标签列表*/
        singleBannerFlag = params.getBoolean("bHeadShowSingleBannerFlag");/*顶部海报图是否单张*/
        String dataInfo = params.getString("dataInfo");

        this.targetKey = game_id;

        // The presenter must exist before createView, because initAdapter hands
        // presenter.pannels to the adapter.
        presenter = new GameVideoListPresenter(game_id, title, listHeadData, listBodyData, dataInfo, gameZoneItem);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_live_result, container, false);

        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.lv_list);
        // The list padding set in refreshPadding is not clipped, so items scroll through the
        // padded area instead of being cut off at it.
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.getRecyclerView().setClipChildren(false);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sets loadingMore. showViewState(2) then finishes the refresh and
                // clears it, and while it is set showViewState(1) leaves the list on screen.
                loadingMore = true;
                presenter.loadVideos(true);
            }
        });
        // Load-more stays off until the presenter reports type 8 through showViewState.
        recyclerView.setLoadMoreEnabled(false);
        initAdapter();
        recyclerView.setAdapter(adapter);
        // Two columns. Full-width rows take span 2, and double room or video cards take span 1, so
        // two of those share a row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);/*列数*/
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Header and footer rows of the wrapping view always span both columns.
                if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
                    return 2;
                }

                // Adapter positions exclude the wrapper's headers, so the grid position is shifted
                // by the header count. For example, once the game header is added, grid position 3
                // maps to adapter item 2.
                int index = position - recyclerView.getHeaderCount();
                int viewType = adapter.getItemViewType(index);

                // Every type other than TYPE_DOUBLE_ROOM and TYPE_DOUBLE_VIDEO fills the whole
                // row, and unknown types also do through default.
                switch (viewType) {
                    case PannelItemAdapter.TYPE_HEADER:
                    case PannelItemAdapter.TYPE_BANNER:
                    case PannelItemAdapter.TYPE_FILTER:
                    case PannelItemAdapter.TYPE_INDIVIDUAL:
                    default:
                        return 2;
                    case PannelItemAdapter.TYPE_DOUBLE_ROOM:
                    case PannelItemAdapter.TYPE_DOUBLE_VIDEO:
                        return 1;
                    case PannelItemAdapter.TYPE_SINGLE_VIDEO:
                    case PannelItemAdapter.TYPE_BIG_POSTER:
                    case PannelItemAdapter.TYPE_SMALL_POSTER:
                    case PannelItemAdapter.TYPE_ANCHOR:
                    case PannelItemAdapter.TYPE_GAME_ZONE:
                        return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        refreshPadding();

        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting refreshing again lets showViewState(1) replace the list with the empty view
                // while the retry loads.
                refreshing = true;
                presenter.loadVideos(true);
            }
        });


        // Inflated with the list as parent only for layout params and not attached here, because
        // updateHeader adds it later.
        headerView = inflater.inflate(R.layout.header_game_zone, recyclerView, false);/*游戏信息header*/
        bannerView = headerView.findViewById(R.id.game_zone_banner);
        singleBannerView = headerView.findViewById(R.id.iv_single_banner);
        gameIconView = headerView.findViewById(R.id.iv_game_icon);/*游戏icon*/
        officialRoomView = headerView.findViewById(R.id.tv_officalroom);
        gameNameView = headerView.findViewById(R.id.tv_game_name);/*游戏名*/
        bottomTextView = headerView.findViewById(R.id.tv_game_bottom);/*游戏说明*/
        giftButton = headerView.findViewById(R.id.tv_gift_button);/*礼包*/
        downloadButton = headerView.findViewById(R.id.tv_download_button);/*下载按钮*/
        gameInfoLayout = headerView.findViewById(R.id.rl_game_info);/*游戏信息*/
        // The info row and the icon both lead to openGameInfo.
        gameInfoLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openGameInfo();
            }
        });
        gameIconView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openGameInfo();
            }
        });
        downloadButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openDownload();
            }
        });
        giftButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openGift();
            }
        });
        /*设置banner*/
        bannerView.setShowTitle("-999".equals(targetKey));
        // The banner fills the screen width at a 2.5:1 ratio. A 1080 px wide screen gives a banner
        // 432 px tall.
        ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        Point size = ScreenUtils.getScreenSize(context);
        lp.width = size.x;
        lp.height = (int) (size.x / 2.5f);
        bannerView.setLayoutParams(lp);
        int space = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        // Negative padding extends the header by one home_live_space past each side and by two
        // above.
        headerView.setPadding(-space, -2 * space, -space, 0);

        return view;
    }

    /**
     * 设置布局参数
     */
    private void refreshPadding() {
        if (recyclerView != null) {
            // With a scroll-enabled helper, the refresh spinner travels from 0 to 50 dp and the
            // top padding is tab_height_add_space, leaving room for the tab bar. Scroll events
            // also go to the helper.
            if (null != refreshHelper && refreshHelper.isScrollEnabled()) {
                int start = ScreenUtils.dpToPx(context, 0);
                int end = ScreenUtils.dpToPx(context, 50);
                recyclerView.setProgressViewOffset(true, start, end);

                recyclerView.setScrollListener(refreshHelper);
                recyclerView.getRecyclerView().setPadding(
                        ScreenUtils.dpToPx(context, 5), getResources().getDimensionPixelSize(
                                R.dimen.tab_height_add_space), ScreenUtils.dpToPx(context, 5), 0);
            } else {
                // Without a helper, or with scrolling off, the spinner travels from -20 to 30 dp
                // and the top padding is margin_10. The sides stay at 5 dp in both cases.
                int start = ScreenUtils.dpToPx(context, -20);
                int end = ScreenUtils.dpToPx(context, 30);
                recyclerView.setProgressViewOffset(true, start, end);

                recyclerView.getRecyclerView().setPadding(
                        ScreenUtils.dpToPx(context, 5), getResources().getDimensionPixelSize(
                                R.dimen.margin_10), ScreenUtils.dpToPx(context, 5), 0);
            }
        }
    }

    /**
     * 查找某个标签在标签栏的索引
     *
     * @param name 标签
     * @return 索引
     */
    private int findTabIndex(String name) {
        // Linear search over tabList for the first tab whose title equals name. It returns -1 for
        // an empty name, an empty tab list or no match, and null entries are skipped.
        if (StringUtils.isEmpty(name)) {
            return -1;
        }

        if (!StringUtils.isEmpty(tabList)) {
            for (int i = 0; i < tabList.size(); i++) {
                GameTabItem item = tabList.get(i);
                if (item != null && name.equals(item.title)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter is given presenter.pannels. Each page later reaches it through
        // setItemsWithTopSpacing in onDataLoaded. Panel clicks open the panel's header item with
        // only _fromView 11.
        adapter = new PannelItemAdapter("", presenter.pannels, new OnItemClickListener<PannelItem>() {
            @Override
            public void onItemClick(View view, PannelItem item, String subPos, String pos) {
                JSONObject extra = KasUtil.toJsonObject(new Object[]{"_fromView", "11"});
                KasUtil.openListItem(context, item.header, extra);
            }
        }, new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem item, String subPos, String pos) {
                switch (view.getId()) {
                    default:
                        break;
                }

                // A displayStyle of "" gives _fromPos "4", and any other value gives "5",
                // including null, because "".equals(null) is false. The game id is sent as
                // _listKey.
                JSONObject extra = KasUtil.toJsonObject("_fromView", "11",
                        "_fromPos", "".equals(item.displayStyle) ? "4" : "5",
                        "_listKey", presenter.gameId);

                KasUtil.openListItem(getContext(), item, extra);
            }
        });
    }

    /**
     * 显示游戏H5页
     */
    public void openGame() {
        // Opens zone.link as an H5 page titled with the game name. It does nothing until a zone
        // has loaded.
        if (null != presenter.zone) {
            ActivityNavigator.openH5(context, presenter.zone.link, presenter.zone.gameName);
        }
    }

    /**
     * 更新头部信息
     */
    public void updateHeader() {
        // The header is added on the first call only, and later calls just refresh its contents.
        if (!recyclerView.containsHeader(headerView)) {
            recyclerView.addHeader(headerView);
        }

        if (null != presenter.zone) {
            // zone.gameIcon is loaded as the icon image and zone.gameName is shown as the name text.
            // Both are needed, or the info row, icon and official mark are hidden.
            if (StringUtils.isEmpty(presenter.zone.gameName) || StringUtils.isEmpty(presenter.zone.gameIcon)) {
                gameInfoLayout.setVisibility(View.GONE);
                gameIconView.setVisibility(View.GONE);
                officialRoomView.setVisibility(View.GONE);
            } else {
                gameIconView.loadFallbackResized(presenter.zone.gameIcon, R.drawable.game_default_header_icon,
                        ThumbnailSizes.ListSizes.XLARGE, ThumbnailSizes.ListSizes.XLARGE);
                gameNameView.setText(presenter.zone.gameName);

                // An empty roomId or "-1" hides both the bottom text and the official mark.
                if (StringUtils.isEmpty(presenter.zone.roomId) || presenter.zone.roomId.equals("-1")) {
                    bottomTextView.setVisibility(View.GONE);
                    officialRoomView.setVisibility(View.GONE);
                } else {
                    SpanBuilder sb = new SpanBuilder();
                    // The follower count is appended only when subscriberCount > 0. Otherwise the bottom
                    // text is shown with an empty span.
                    if (presenter.zone.subscriberCount > 0) {
                        // With subscriberCount 1234, the text becomes three spaces, the
                        // follower_title string, a colon and NumberFormatUtils's rendering of
                        // "1234".
                        sb.append("   ").append(getString(R.string.follower_title)).append(":")
                                .append(NumberFormatUtils.format(String.valueOf(presenter.zone.subscriberCount)));
                    }/*关注数量*/
                    bottomTextView.setText(sb);
                    bottomTextView.setVisibility(View.VISIBLE);
                    officialRoomView.setVisibility(View.VISIBLE);
                }/*是否属于官方房间*/

                // openGift checks giftUrl again before opening anything.
                if (StringUtils.isEmpty(presenter.zone.giftUrl)) {
                    giftButton.setVisibility(View.GONE);
                }/*是否存在礼包*/

                // openDownload reads zone.downloadUrl without checks, so this button should only be
                // visible when downloadUrl is non-empty.
                if (StringUtils.isEmpty(presenter.zone.downloadUrl)) {
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }/*是否允许下载*/
            }
        } else {
            // With no zone at all, the info row, icon and official mark are hidden, just as when
            // the name or icon is missing.
            gameInfoLayout.setVisibility(View.GONE);
            gameIconView.setVisibility(View.GONE);
            officialRoomView.setVisibility(View.GONE);
        }/*空数据*/

        // A non-empty presenter.items list shows the scrolling poster banner and hides the single
        // image. Otherwise the single image shows zone.cover.
        if (!StringUtils.isEmpty(presenter.items)) {
            singleBannerView.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setItems(presenter.items, null, new PostView.ItemClickListener() {
                @Override
                public void onItemClick(View view, int pos, Object obj) {
                    // Banner clicks carry _fromPos 1 and the game id, and a null item opens
                    // nothing.
                    JSONObject extra = KasUtil.toJsonObject("_fromView", "11", "_fromPos", "1",
                            "_listKey", presenter.gameId);

                    ListItem item = (ListItem) obj;
                    if (null != item) {
                        KasUtil.openListItem(context, item, extra);
                    }
                }
            });
        } else {
            bannerView.setVisibility(View.GONE);
            singleBannerView.setVisibility(View.VISIBLE);
            // With no zone loaded, this passes an empty URL together with the default_live_big
            // fallback. The requested size is BASE_WIDTH by half of it, a 2:1 image.
            singleBannerView.loadFallbackResized((presenter.zone == null ? "" : presenter.zone.cover),
                    R.drawable.default_live_big, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH / 2);
            singleBannerView.setVisibility(View.VISIBLE);
        }/*头部显示图片处理*/
    }

    /**
     * 视频列表加载完毕
     */
    public void onDataLoaded(boolean success, int totalCnt, int offset, List<PannelItem> data) {
        if (null != presenter) {
            // The host GameActivity gets the game name as its title and shows its detail button
            // only when zone.link is non-empty, which openGame relies on.
            if (null != presenter.zone && getActivity() instanceof GameActivity) {
                ((GameActivity) getActivity()).setTitle4(presenter.zone.gameName);
                ((GameActivity) getActivity()).setDetailButtonVisible(!StringUtils.isEmpty(presenter.zone.link));
            }
            updateHeader();
        }

        if (null != adapter) {
            // Top spacing depends on whether the header is in the list, so updateHeader must run
            // first, because it is the call that adds the header.
            adapter.setItemsWithTopSpacing(data, recyclerView.containsHeader(headerView));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showViewState(int type) {
        // The presenter's codes are: 1 is loading, 2 is loaded, 3 to 6 are empty-view states (3
        // being no network), 7 means no more data and 8 means more data is available. Any other
        // value is ignored.
        switch (type) {
            case 1: {
                // A pull-to-refresh or refreshData load keeps the list visible with its own
                // spinner. Only a first load or a retry swaps in the loading view.
                if (!loadingMore) {
                    if (refreshing) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setState(EmptyLoadingView.STATE_LOADING);
                    }
                }
                break;
            }

            case 2: {
                // Stops the pull spinner only for loads that set loadingMore. It then clears
                // refreshing, so later type-1 reports do not blank the list.
                if (loadingMore) {
                    recyclerView.stopRefresh();
                    loadingMore = false;
                }
                refreshing = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.showLoading();
                break;
            }

            case 3:
                /*没有网络*/
            case 4:
            case 5:
            case 6: {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The state code is handed to the empty view unchanged.
                emptyView.setState(type);
                break;
            }

            case 7: {
                /*没有更多数据*/
                ToastUtils.showShort(context, R.string.str_nomoredata);
                // Load-more stays off until a later type-8 report turns it back on.
                recyclerView.setLoadMoreEnabled(false);
                break;
            }

            case 8: {
                /*可以继续加载更多*/
                recyclerView.setLoadMoreEnabled(true);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        if (null != presenter) {
            // The view is attached before the first load so that the presenter's callbacks reach
            // this fragment. This pairs with detachView in onDestroyView.
            presenter.attachView(this);
        }
        loadIfNetworkAvailable();
    }

    @Override
    public void onDestroyView() {
        if (null != presenter) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    protected void onCleanup() {
        // Only view references are dropped. The presenter and its data stay for the next
        // createView.
        recyclerView = null;
        emptyView = null;
        adapter = null;
    }

    /**
     * 网络检测并加载直播列表
     */
    private void loadIfNetworkAvailable() {
        if (null == presenter) {
            return;
        }

        // With no network, the no-network state is shown and no request is made.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
            return;
        }

        presenter.loadVideos(true);
    }

    /**
     * 刷新直播列表
     */
    public void refreshData() {
        // Ignored when the view is gone or a refresh is already running. Otherwise it scrolls to
        // the top and shows the spinner before reloading.
        if (null != recyclerView) {
            if (recyclerView.isRefreshing()) {
                return;
            }

            // Marked like pull-to-refresh, so showViewState(2) ends it and type 1 does not blank the
            // list.
            loadingMore = true;
            recyclerView.scrollToPosition(0);
            recyclerView.startRefresh();
            presenter.loadVideos(true);
        }
    }

    @Override
    public void showRequestError(boolean isNetwork, int errCode, String errMsg) {
        super.showRequestError(isNetwork, errCode, errMsg);
        // For errors other than network ones, the list footer switches to its no-more state as
        // well as whatever the base class shows.
        if (!isNetwork) {
            if (null != recyclerView) {
                recyclerView.showNoMore();
            }
        }
    }

    /**
     * 获取游戏信息跳转页
     */
    private void openGameInfo() {
        GameZoneItem zi = presenter.zone;/*游戏zone*/
        if (zi == null) {
            return;
        }

        // A zone without a roomId opens nothing. The roomId becomes the target key of the opened
        // item.
        if (StringUtils.isEmpty(zi.roomId)) {
            return;
        }

        // Builds a type "1" list item from the zone's room fields (host nickname, roomId, room
        // name and cover) and opens it as if it were a list click.
        ListItem item = new ListItem();
        item.type = "1";
        item.creater = zi.hostNickname;
        item.targetKey = zi.roomId;
        item.name = zi.roomName;
        item.cover = zi.cover;
        JSONObject extra = KasUtil.toJsonObject(new Object[]{"_fromView", "11"});
        KasUtil.openListItem(context, item, extra);
    }

    /**
     * 打开下载游戏页
     */
    private void openDownload() {
        // Opens zone.downloadUrl outside the app. Only the download button in the header calls
        // this.
        KasUtil.openExternalUri(context, presenter.zone.downloadUrl);
    }

    /**
     * 打开礼包H5页
     */
    private void openGift() {
        GameZoneItem giftItem = presenter.zone;
        if (giftItem == null || StringUtils.isEmpty(giftItem.giftUrl)) {
            return;
        }

        // The gift page opens only when ensureLoggedIn returns true.
        boolean check = KasUtil.ensureLoggedIn(context, null);
        if (check) {
            ActivityNavigator.openH5(context, giftItem.giftUrl, giftItem.gameName);
        }
    }

    /**
     * Lets a list page ask its host to move the pager to a tab index. GameVideoTabFragment
     * implements it.
     */
    public interface TabSwitchListener {
        void selectTab(int pos);
    }
}
