/*
 * Builds a tab screen of topics for one category. newInstance stores the category id in the
 * arguments, and onCreate reads it back to build a GameTabPresenter. setRefreshing then rebuilds a
 * TopicPagerAdapter from the presenter's tabs, pages and cursors. The nested adapter creates one
 * TopicListFragment per tab and remembers which page is currently shown. It refreshes that page
 * when a tab is selected.
 */
package com.meldavel.drarero.live.view.fragment.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.meldavel.drarero.live.presenter.topic.GameTabPresenter;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.Topic;
import com.meldavel.drarero.live.view.adapter.TabPagerAdapter;
import com.meldavel.drarero.live.view.base.BaseTabFragment;

import java.util.ArrayList;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.ToolbarScrollListener;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 话题-tab
 */
public class TopicTabFragment extends BaseTabFragment<Topic> {

    /**
     * 创建fragment，使用此方法传递参数
     *
     * @param categoryId 栏目id
     */
    public static TopicTabFragment newInstance(String categoryId) {
        TopicTabFragment fragment = new TopicTabFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; "-1" is used when the key is missing.
        String categoryId = getArguments().getString("categoryId", "-1");
        // The category id goes to the presenter together with an empty second argument.
        presenter = new GameTabPresenter(categoryId, "");
    }

    @Override
    public void setRefreshing(boolean isSuccess) {
        // The adapter is rebuilt on every refresh. On success all tabs are shown; otherwise
        // presenter.hasSelection decides. presenter.prevCursor becomes the adapter's subtitle and
        // presenter.nextCursor its title.
        if (isSuccess) {
            // A successful load forces isShowAll to true, so one tab can receive the presenter's
            // already loaded pages.
            tabPagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), presenter.tabs, presenter.pages, presenter.prevCursor, presenter.nextCursor, true, tabBarHelper);
        } else {
            tabPagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), presenter.tabs, presenter.pages, presenter.prevCursor, presenter.nextCursor, presenter.hasSelection, tabBarHelper);
        }
    }

    private static class TopicPagerAdapter extends TabPagerAdapter<Topic> implements PagerSlidingTabStrip.TabSelectionListener {
        private TopicListFragment currentFragment;

        public TopicPagerAdapter(FragmentManager fm, ArrayList<GameTabItem> tabs, ArrayList<Topic> items, String subtitle, String title, boolean isShowAll, ToolbarScrollListener listener) {
            super(fm, tabs, items, subtitle, title, isShowAll, listener);
        }

        @Override
        public Fragment getItem(int position) {
            TopicListFragment fragment;
            // Preloaded items and the title go to one tab only: when showAll is on and the tab id
            // is non-empty and equal to subtitle. For example, with tab ids "5" and "7" and
            // subtitle "7", position 1 gets items and position 0 starts empty. Every other tab
            // loads its own data.
            if (showAll) {
                String id = tabs.get(position).id;
                if (!StringUtils.isEmpty(id) && id.equals(subtitle)) {
                    fragment = TopicListFragment.newInstance(tabs.get(position).id, title, items);
                } else {
                    fragment = TopicListFragment.newInstance(tabs.get(position).id, "", null);
                }
            } else {
                fragment = TopicListFragment.newInstance(tabs.get(position).id, "", null);
            }
            // Each fragment uses adapterListener, inherited from TabPagerAdapter, as its header
            // provider.
            fragment.setHeaderProvider(adapterListener);
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this with the page currently in front, so it is cached for
            // onTabSelected. The cast holds because getItem only ever returns TopicListFragment.
            this.currentFragment = (TopicListFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void onTabSelected(int position) {
            // currentFragment stays null until the pager has called setPrimaryItem at least once.
            if (currentFragment != null) {
                currentFragment.refresh();
            }
        }
    }
}
