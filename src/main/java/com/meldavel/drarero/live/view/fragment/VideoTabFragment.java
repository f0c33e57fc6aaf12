/*
 * Hosts VideoListFragment pages in a tabbed pager, one page per tab from a TabbedListPresenter. In
 * onCreate the creation arguments set the presenter's cursor, keyword and category. Each
 * setRefreshing call builds a new VideoPagerAdapter from the presenter's tab and item lists, and
 * passes the keyword to the host activity's title. The pager adapter creates each page with its
 * position, the shared dataInfo and a scroll listener, and gives the matching tab the initial
 * items. It also refreshes the current page when its tab is selected.
 */
package com.meldavel.drarero.live.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.presenter.video.TabbedListPresenter;
import com.meldavel.drarero.live.view.activity.FilterLiveActivity;
import com.meldavel.drarero.live.view.activity.VideoListActivity;
import com.meldavel.drarero.live.view.base.BaseTabFragment;

import java.util.ArrayList;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.ToolbarScrollListener;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class VideoTabFragment extends BaseTabFragment<ListItem> {

    /**
     * Passed to every page and used as the presenter's category; it is null when no dataInfo was
     * supplied.
     */
    private String dataInfo = "";
    /**
     * 0 keeps the category grid button visible; any other value hides it.
     */
    private int tabButtonType = 0;

    /**
     * No tabBtnType is stored here, so onCreate reads 0 and the grid button stays visible.
     */
    public static VideoTabFragment newInstance(String dataUrl, String breakPoint, String dataInfo) {

        VideoTabFragment fragment = new VideoTabFragment();
        Bundle args = new Bundle();
        args.putString("targetKey", dataUrl);
        args.putString("title", breakPoint);
        if (!StringUtils.isEmpty(dataInfo)) {
            args.putString("dataInfo", dataInfo);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoTabFragment newInstanceWithType(String dataUrl, String breakPoint, String dataInfo, int buttonType) {

        VideoTabFragment fragment = new VideoTabFragment();
        Bundle args = new Bundle();
        args.putString("targetKey", dataUrl);
        args.putString("title", breakPoint);
        args.putInt("tabBtnType", buttonType);
        if (!StringUtils.isEmpty(dataInfo)) {
            args.putString("dataInfo", dataInfo);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TabbedListPresenter();
        Bundle args = getArguments();
        // The targetKey argument becomes nextCursor and title becomes keyword; setRefreshing later
        // passes nextCursor to the adapter as its subtitle argument.
        presenter.nextCursor = args.getString("targetKey");
        presenter.keyword = args.getString("title");
        dataInfo = args.getString("dataInfo");
        tabButtonType = args.getInt("tabBtnType");
        ((TabbedListPresenter) presenter).category = dataInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView, which must already have bound showCategoryGridButton.
        if (tabButtonType != 0) {
            showCategoryGridButton.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public void setRefreshing(boolean softMode) {
        // softMode forces the adapter's full mode on; otherwise full mode follows
        // presenter.loading.
        if (softMode) {
            tabPagerAdapter = new VideoPagerAdapter(getChildFragmentManager(), presenter.tabs, presenter.pages,
                    presenter.listItems, presenter.prevCursor, presenter.nextCursor, true, tabBarHelper, dataInfo);
        } else {
            tabPagerAdapter = new VideoPagerAdapter(getChildFragmentManager(), presenter.tabs, presenter.pages,
                    presenter.listItems, presenter.prevCursor, presenter.nextCursor, presenter.loading, tabBarHelper, dataInfo);
        }

        // The title is only set when a keyword exists and the host is one of the two listed
        // activities; other hosts keep their own title.
        if (!StringUtils.isEmpty(presenter.keyword)) {
            if (context instanceof FilterLiveActivity) {
                ((FilterLiveActivity) context).setTitleText(presenter.keyword);
            } else if (context instanceof VideoListActivity) {
                ((VideoListActivity) context).setTitleText(presenter.keyword);
            }
        }
    }

    public void showCollapsedTabs() {
        // Loads only while a view is attached, so calls before attaching or after detaching do
        // nothing.
        if (presenter != null && presenter.isViewAttached()) {
            presenter.load();
        }
    }

    private static class VideoPagerAdapter extends com.meldavel.drarero.live.view.adapter.TabPagerAdapter<ListItem>
            implements PagerSlidingTabStrip.TabSelectionListener {

        /**
         * The page last given to setPrimaryItem, which is refreshed when a tab is selected.
         */
        private VideoListFragment currentFragment;
        /**
         * Poster items for the matching tab, taken from presenter.listItems.
         */
        private ArrayList<ListItem> posterItems;

        private String extraInfo;

        public VideoPagerAdapter(FragmentManager fm, ArrayList<GameTabItem> tabs, ArrayList<ListItem> tabpages,
                               ArrayList<ListItem> items, String title, String subtitle, boolean fullMode, ToolbarScrollListener loadStateChecker, String dataInfo) {
            super(fm, tabs, tabpages, title, subtitle, fullMode, loadStateChecker);
            posterItems = items;
            extraInfo = dataInfo;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty tab list or for a position past its end.
            if (StringUtils.isEmpty(tabs) || position >= tabs.size()) {
                return null;
            }
            VideoListFragment fragment;
            // Positions are reported 1-based, so the first tab has fromPos 1.
            String fromPos = String.valueOf(position + 1);
            if (showAll) {
                String id = tabs.get(position).id;
                // In showAll mode the tab whose id equals subtitle is created with title, items
                // and the poster list; every other tab starts with no data.
                if (!StringUtils.isEmpty(id) && id.equals(subtitle)) {
                    fragment = VideoListFragment.newInstance(tabs.get(position).id, title, items, posterItems, extraInfo, fromPos);
                } else {
                    fragment = VideoListFragment.newInstance(tabs.get(position).id, "", null, null, extraInfo, fromPos);
                }
            } else {
                fragment = VideoListFragment.newInstance(tabs.get(position).id, "", null, null, extraInfo, fromPos);
            }
            // Set before the page's view exists; VideoListFragment applies it once its view is
            // created.
            fragment.setLoadStateChecker(adapterListener);
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem only creates VideoListFragment pages.
            currentFragment = (VideoListFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void onTabSelected(int position) {
            // Refreshes whichever page is held at that moment; VideoListFragment.refresh ignores
            // the call while it is already refreshing.
            if (currentFragment != null) {
                currentFragment.refresh();
            }
        }

    }

}
