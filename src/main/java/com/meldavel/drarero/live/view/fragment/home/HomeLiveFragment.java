/*
 * Shows the live home feed as a four-column grid of panel items, with a header bar that hides on
 * scroll and two area-switch footers. Cached panels from HomeListCache are drawn first in
 * initViews, then HomePresenter-driven loads replace them through setPannelList and report
 * progress through showViewState. The presenter must be attached at the end of createView before
 * any refresh can run, because visibility hints only trigger loads while it is attached. The
 * pausedAt timestamp, shared by the visibility, pause and refresh paths, decides whether a return
 * to the page reloads with the pull-down spinner. An event-bus subscription adds or removes a
 * network-error header.
 */
package com.meldavel.drarero.live.view.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.database.HomeListCache;
import com.meldavel.drarero.live.event.CountHolder;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.presenter.home.HomeLivePresenter;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.SingleFragmentWithTitleActivity;
import com.meldavel.drarero.live.view.adapter.holder.PannelItemAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.ScrollHideListener;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 直播首页
 */

public class HomeLiveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreate, so it outlives the views; attached at the end of createView and
     * detached in onDestroyView.
     */
    private HomeLivePresenter presenter;
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private PannelItemAdapter adapter;
    private View headerView;
    private ScrollHideListener headerScrollListener;

    /**
     * Only one of the two footers is visible at a time, chosen in setPannelList from the adapter's
     * sub-item count.
     */
    private View switchAreaFooter, emptySwitchAreaFooter;
    /**
     * True once panels are on screen, from the cache or a load; while true, showViewState ignores
     * the loading state so content is not covered by a spinner.
     */
    private boolean hasPannels = false;

    private View networkErrorView;

    private ImageView filterButton;  //排行榜
    private ImageView playButton;  //观看历史
    private ImageView searchButton; //Search


    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        presenter = new HomeLivePresenter();
        EventBus.register( this );
    }

    @Override
    protected View createView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.fragment_home_live, container, false );
        recyclerView = (SwipRefreshRecyclerView) view.findViewById( R.id.home_live_recycler_view );
        recyclerView.setLoadMoreEnabled( false );
        // The list is padded down by the header height and drawn with clipToPadding off, so rows
        // scroll underneath the overlaid header; the refresh spinner travels from offset to
        // 1.5×offset, e.g. 48px to 72px for a 48px header, so it appears below that header.
        int offset = context.getResources().getDimensionPixelSize( R.dimen.head_height );
        recyclerView.setProgressViewOffset( false, offset, (int) ( 1.5 * offset ) );
        recyclerView.getRecyclerView().setPadding( 0, offset, 0, 0 );
        recyclerView.getRecyclerView().setClipToPadding( false );
        recyclerView.getRecyclerView().setClipChildren( false );

        emptyView = (EmptyLoadingView) view.findViewById( R.id.empty_view );
        recyclerView.setOnRefreshListener( () -> refreshData( false ) );

        adapter = new PannelItemAdapter( "1",
                ( v, data, fromViewID, fromPos ) -> {
                    if ( data.header == null || StringUtils.isEmpty( data.header.targetKey ) )
                        return;

                    JSONObject object = KasUtil.toJsonObject( "_fromView", "1" );
                    KasUtil.handleListItemClick( (BaseActivity) context, data.header, object, fromViewID, fromPos );

                },
                ( v, data, fromViewID, fromPos ) -> {
                    JSONObject object = KasUtil.toJsonObject( "_fromView", "1", "_fromPos", "3" );
                    KasUtil.handleListItemClick( (BaseActivity) context, data, object, fromViewID, fromPos );
                } );

        recyclerView.setAdapter( adapter );

        GridLayoutManager gridLayoutManager = new GridLayoutManager( context, 4 );
        gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize( int position ) {
                // Headers and footers always take the full row of 4 spans.
                if ( recyclerView.isHeaderPosition( position )
                        || recyclerView.isFooterPosition( position ) )
                    return 4;

                position -= recyclerView.getHeaderCount(); //header view的个数并不确定，可能有网络错误提示
                int itemViewType = adapter.getItemViewType( position );
                switch ( itemViewType ) {
                    case PannelItemAdapter.TYPE_HEADER:
                    case PannelItemAdapter.TYPE_BANNER:
                    case PannelItemAdapter.TYPE_FILTER:
                    case PannelItemAdapter.TYPE_INDIVIDUAL:
                    case PannelItemAdapter.TYPE_FLIPPER:
                    case PannelItemAdapter.TYPE_SINGLE_VIDEO:
                    case PannelItemAdapter.TYPE_BIG_POSTER:
                    case PannelItemAdapter.TYPE_SMALL_POSTER:
                    case PannelItemAdapter.TYPE_ANCHOR:
                    case PannelItemAdapter.TYPE_GAME_ZONE:
                    case PannelItemAdapter.TYPE_GAME:
                    case PannelItemAdapter.TYPE_MIN_BANNER:
                        // Full-width types use all 4 spans; double room and double video use 2, so
                        // two sit side by side, and any unlisted type also falls back to 2.
                        return 4;
                    case PannelItemAdapter.TYPE_DOUBLE_ROOM:
                    case PannelItemAdapter.TYPE_DOUBLE_VIDEO:
                        return 2;
                    default:
                        return 2;
                }
            }
        } );

        recyclerView.setLayoutManager( gridLayoutManager );

        switchAreaFooter = inflater.inflate( R.layout.footer_home_switch_area, container, false );
        switchAreaFooter.setOnClickListener( this );
        emptySwitchAreaFooter = inflater.inflate( R.layout.footer_home_empty_switch_area, container, false );
        emptySwitchAreaFooter.findViewById( R.id.tv_switch_area ).setOnClickListener( this );

        recyclerView.addFooter( switchAreaFooter );
        recyclerView.addFooter( emptySwitchAreaFooter );

        headerView = view.findViewById( R.id.rl_header );
        headerScrollListener = new ScrollHideListener( getActivity(), headerView );
        recyclerView.getRecyclerView().addOnScrollListener( headerScrollListener );

        emptyView.setOnEmptyClickListener( ( v ) -> refreshData( false ) );

        // Returning true consumes touches that reach the root without being handled by a child, so
        // they do not pass on to views behind this fragment.
        view.setOnTouchListener( (v, event) -> true );

        filterButton = (ImageView) view.findViewById( R.id.iv_filter );
        playButton = (ImageView) view.findViewById( R.id.iv_play );
        searchButton = (ImageView) view.findViewById( R.id.iv_search );

        filterButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onDebouncedClick( View v ) {
                AnalyticsRegistry.getInstance().getEventTracker().track( "HOMEPAGE_RANK" );
                EventReporter.reportClick( "HOMEPAGE_RANK" );
                final String  pageUrl =  HttpManager.getPageUrl(HttpManager.BILLBOARD_PAGE);
                ActivityNavigator.openH5WithTrack( (BaseActivity) context, pageUrl, getString( R.string.str_billboard ), "7", "0" );
            }
        });

        playButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onDebouncedClick( View v ) {
                String extrna = KasUtil.toJsonString( "_fromView", "1", "_fromPos", "21" );
                // History opens only when KasUtil.ensureLoggedIn returns true; the extras record
                // where the request came from.
                if (KasUtil.ensureLoggedIn(context, extrna)) {
                    AnalyticsRegistry.getInstance().getEventTracker().track( "UI_PLAYHISTORY_CLICK" );
                    EventReporter.reportClick( "UI_PLAYHISTORY_CLICK" );
                    ActivityNavigator.openSingleFragment((BaseActivity) context, SingleFragmentWithTitleActivity.TYPE_HISTORY, "8", "10" );
                }
            }
        });

        searchButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onDebouncedClick( View v ) {
                AnalyticsRegistry.getInstance().getEventTracker().track( "HOMEPAGE_SEARCH" );
                EventReporter.reportClick( "HOMEPAGE_SEARCH" );
                ActivityNavigator.openSearchWithTrack( (BaseActivity) context, "6", "7" );
            }
        });


        // Attaching here is what lets setUserVisibleHint start loads, since it checks
        // isViewAttached first.
        presenter.attachView( this );
        // Inflated once and reused, so it can be added and detached as the network state changes.
        networkErrorView = inflater.inflate( R.layout.header_home_netwrok_error, container, false );

        return view;
    }

    @Override
    protected void initViews() {
        // Cached panels are shown before any network result and also seed presenter.pannels; the
        // refresh still runs when the cache is empty.
        ArrayList<PannelItem> itemArrayList = ( (HomeListCache) HomeListCache.getInstance() ).loadHomeList();
        if ( !StringUtils.isEmpty( itemArrayList ) ) {
            hasPannels = true;
            presenter.pannels = itemArrayList;
            setPannelList( itemArrayList );
        }

        autoRefresh();
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser ) {
        super.setUserVisibleHint( isVisibleToUser );
        LogUtils.info( "lz", "HomeLiveFragment--setUserVisibleHint" );

        // Becoming visible may reload; becoming hidden stamps pausedAt so autoRefresh can measure
        // how long the page was away.
        if ( isVisibleToUser && presenter != null && presenter.isViewAttached() ) {
            autoRefresh();
        } else if ( !isVisibleToUser && presenter != null && presenter.isViewAttached() ) {
            pausedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A zero pausedAt means no load has run yet; leaving it at zero keeps the next autoRefresh
        // doing a first plain load.
        if ( pausedAt == 0 )
            return;

        pausedAt = System.currentTimeMillis();
    }

    @Override
    public void onDestroyView() {
        if ( presenter != null ) {
            presenter.detachView();
        }

        EventBus.unregister( this );

        super.onDestroyView();
    }

    @Override
    protected void onCleanup() {
        recyclerView = null;
        emptyView = null;
    }

    @Override
    public void showViewState( int code ) {
        // Codes other than 1 to 4 and 6 are ignored; for 3, 4 and 6 the code itself is passed to
        // the empty view as its state.
        switch ( code ) {
            case 1:
                // With panels already showing, a loading report changes nothing so the existing
                // list stays visible.
                if ( hasPannels )
                    return;
                emptyView.setState( EmptyLoadingView.STATE_LOADING );
                recyclerView.setVisibility( View.GONE );
                break;
            case 2:
                // A successful load hides the empty view, ends any pull-to-refresh and shows the
                // list.
                hasPannels = true;
                emptyView.setState( EmptyLoadingView.STATE_HIDDEN );
                recyclerView.stopRefresh();
                recyclerView.setVisibility( View.VISIBLE );
                break;
            case 3:
            case 4:
            case 6:
                // Clearing hasPannels lets a later loading report show the spinner again.
                hasPannels = false;
                recyclerView.stopRefresh();
                emptyView.setState( code );
                recyclerView.setVisibility( View.GONE );
                break;
        }
    }

    /**
     * Does nothing before createView has built the adapter; both footers are hidden first so
     * exactly one rule decides which shows.
     */
    public void setPannelList( ArrayList<PannelItem> pannels ) {
        if ( adapter != null ) {
            adapter.setItems( pannels );

            switchAreaFooter.setVisibility( View.GONE );
            emptySwitchAreaFooter.setVisibility( View.GONE );

            // No sub-items shows the empty-area footer, 1 to 8 shows the regular area-switch
            // footer, and more than 8 shows neither.
            if ( adapter.subItemCount == 0 ) {
                emptySwitchAreaFooter.setVisibility( View.VISIBLE );
            } else if ( adapter.subItemCount <= 8 ) {
                switchAreaFooter.setVisibility( View.VISIBLE );
            }

            //网络异常时显示提示头部
            if ( !ScreenUtils.isNetworkAvailable() ) {
                recyclerView.addHeader( networkErrorView );
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Time of the last load, hide or pause in milliseconds; zero until the first load.
     */
    private long pausedAt = 0;

    /**
     * With no earlier stamp the page loads quietly; after more than 180000 ms (3 minutes) away it
     * reloads with the spinner; otherwise it only restarts the clock, e.g. returning after 60 s
     * resets pausedAt instead of loading.
     */
    private void autoRefresh() {
        if ( presenter == null )
            return;

        long now = System.currentTimeMillis();

        if ( pausedAt == 0 ) {
            refreshData( false );
        } else if ( now - pausedAt > 180000L ) {
            refreshData( true );
        } else {
            pausedAt = System.currentTimeMillis();
        }

    }

    /**
     * With showPanner true the load is skipped if a refresh is already running, and skipped
     * entirely when the list view is gone; the list scrolls to the top and the header is forced
     * visible so the spinner can be seen. Both branches stamp pausedAt before asking the presenter
     * to load.
     */
    public void refreshData( boolean showPanner ) {
        if ( showPanner ) {
            if ( recyclerView != null ) {
                if ( recyclerView.isRefreshing() )
                    return;

                recyclerView.scrollToPosition( 0 );
                if ( headerView != null )
                    headerView.setVisibility( View.VISIBLE );

                pausedAt = System.currentTimeMillis();

                recyclerView.setRefreshing( true );
                presenter.load();
            }
        } else {
            pausedAt = System.currentTimeMillis();
            presenter.load();
        }
    }

    @Override
    public void onClick( View view ) {
        // Both the full-size footer and the text inside the empty-area footer open the same area
        // picker, preset to the saved area.
        switch ( view.getId() ) {
            case R.id.footer_home_switch_area:
            case R.id.tv_switch_area:
                ActivityNavigator.showAreaSelectDialog( context, PrefsManager.getInstance().getChooseArea() );
                break;
        }
    }

    @Subscribe
    public void onNotifyEvent( CountHolder countHolder ) {
        // Events arriving after the fragment has lost its context are dropped.
        if ( isContextGone() )
            return;

        switch ( countHolder.count ) {
            case 1:
                // Only count 1 is handled; the check waits 1000 ms before reading the network
                // state.
                RxExecutor.postDelayed( 1, 1000L, new Runnable() {
                    @Override
                    public void run() {
                        if ( recyclerView != null ) {
                            int headerCount = recyclerView.getHeaderCount();
                            if ( !ScreenUtils.isNetworkAvailable() ) {
                                // The error header is added only when no header is present and
                                // removed only when one is, so repeated events do not stack it.
                                if ( headerCount == 0 ) {
                                    recyclerView.addHeader( networkErrorView );
                                    if ( adapter != null )
                                        adapter.notifyItemChanged( 0 );
                                }
                            } else if ( headerCount > 0 ) {
                                recyclerView.detachHeader( networkErrorView );
                                if ( adapter != null )
                                    adapter.notifyItemChanged( 0 );
                            }
                        }
                    }
                } );
                break;
        }
    }
}
