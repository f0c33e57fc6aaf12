/*
 * Hosts two tabs for a room, room managers and the blacklist, in a ViewPager driven by a tab
 * strip. setupTabs creates one page view per TABS row and keeps them in the pager adapter.
 * instantiateItem initialises a page with roomId and adds it to the pager. onPageSelected makes
 * the selected page load its data. A KeyValuePair bus event refreshes the blacklist page. The
 * request callbacks inherited from View_Base are empty here.
 */
package com.meldavel.drarero.live.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.KeyValuePair;
import com.meldavel.drarero.live.ui.View_Base;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasChildViewPager;

public class View_Manage extends View_Base implements ViewPager.OnPageChangeListener {
    /**
     * Tab ids. Each TABS row pairs an id with its title resource, and row order is page order:
     * getPageTitle indexes TABS by page position.
     */
    private static final int TAB_MANAGER = 1,
            TAB_BLACKLIST = 2;

    private static final int[][] TABS =
            {
                    {TAB_MANAGER, R.string.str_manager},
                    {TAB_BLACKLIST, R.string.str_manage_blacklist}};


    PagerSlidingTabStrip tabStrip;
    KasChildViewPager viewPager;

    public String roomId;

    private View contentView;

    private TabPagerAdapter pagerAdapter = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getActivity();
        roomId = getArguments().getString("mRoomId");
        // Registered here and unregistered in releaseResources.
        EventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for layout params but not attached, since the fragment
        // returns it.
        contentView = inflater.inflate(R.layout.view_manage, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (MiroRoTVApp.isMainProcess && context != null && !((Activity) context).isFinishing()) {
            tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.contribute_psts);
            viewPager = (KasChildViewPager) view.findViewById(R.id.contribute_kasvp);
            setupTabs();
        }
    }

    protected void setupTabs() {
        loading = false;
        pagerAdapter = new TabPagerAdapter();
        //每一个tab都创建自己的页面层
        for (int[] tab : TABS) {
            RelativeLayout v = null;
            switch (tab[0]) {
                case TAB_MANAGER:
                    v = new View_Manager(context);
                    ((View_Manager) v).setRefreshing(false);
                    break;
                case TAB_BLACKLIST:
                    v = new View_BlackList(context);
                    ((View_BlackList) v).setRefreshing(false);
                    break;
            }
            if (v != null) {
                pagerAdapter.pages.add(v);
            }
        }
        // The tab strip builds its tabs from the pager's adapter, so the adapter is set first.
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Page events are received through the tab strip's listener.
        tabStrip.setOnPageChangeListener(this);


        int defTab = 0;
        viewPager.setCurrentItem(defTab);
        tabStrip.updateTabSelection(defTab);
    }

    @Override
    public void releaseResources() {
        EventBus.unregister(this);
        tabStrip = null;
        viewPager = null;
        pagerAdapter = null;
        contentView = null;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each time a tab is selected, its page loads again: the blacklist page through load and
        // the manager page through loadData.
        if (pagerAdapter != null) {
            RelativeLayout v = pagerAdapter.pages.get(position);
            if (v != null) {
                if (v instanceof View_BlackList) {
                    ((View_BlackList) v).load();
                } else if (v instanceof View_Manager) {
                    ((View_Manager) v).loadData();
                }
            }
        }
    }


    @Subscribe
    public void onDeleteManagerEvent(KeyValuePair obj) {
        if (isActivityInvalid()) {//如果当前的activity已经被销毁了,就不执行任何代码
            return;
        }

        // Index 1 is the blacklist page, following the TABS order.
        if (pagerAdapter != null && pagerAdapter.pages != null && pagerAdapter.pages.get(1) != null) {
            RelativeLayout v = pagerAdapter.pages.get(1);
            if (v instanceof View_BlackList) {
                ((View_BlackList) v).refresh();
            }
        }
    }


    // 内部类，适配adapter
    private class TabPagerAdapter extends PagerAdapter {

        /**
         * Holds the page views built in setupTabs. Pages are reused rather than rebuilt when the
         * pager instantiates them again.
         */
        public ArrayList<RelativeLayout> pages;

        public TabPagerAdapter() {
            if (pages == null) {
                pages = new ArrayList<>();
            } else {
                pages.clear();
            }
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity comparison is
         * enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in pages for the next
            // instantiateItem.
            container.removeView(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside TABS get an empty title.
            if (position >= 0 && position < TABS.length) {
                return context.getString(TABS[position][1]);
            } else {
                return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each time a page is instantiated it is initialised with roomId and inserted at child
            // index 0.
            if (pages != null && position < pages.size()) {
                RelativeLayout v = pages.get(position);
                if (v != null) {
                    if (v instanceof View_Manager) {
                        ((View_Manager) v).setupList(roomId);
                    } else if (v instanceof View_BlackList) {
                        ((View_BlackList) v).init(roomId);
                    }
                    container.addView(v, 0);
                    return v;
                }
            }
            // Fallback for a missing page: a new empty layout that is not added to the container.
            return new RelativeLayout(context);
        }
    }


    /**
     * Loading and errors are handled by the page views, so these base callbacks do nothing here.
     */
    @Override
    protected void onNetworkError() {
    }

    @Override
    protected void onRequestError(int errCode, String errMsg) {
    }


    @Override
    protected void onDataLoaded(JSONObject json) {
    }

    @Override
    protected void loadMore() {
    }

    @Override
    protected void reload() {

    }
}
