/*
 * A game page that hosts one GameVideoListFragment per game tab in a pager. onCreate loads the
 * arguments into a GameVideoTabPresenter, and onCreateView adjusts the base tab layout. Each
 * setRefreshing call rebuilds the pager adapter from the presenter's tabs, pages, list items and
 * zone. When tabBtnType is 1, a show-all button opens the category picker, and its result either
 * jumps to a named tab or reorders the tabs. The static firstLoad flag lets only the first page
 * whose tab id matches the target key receive the preloaded panels and posters.
 */
package com.meldavel.drarero.live.view.fragment.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.GameZoneItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.presenter.category.GameVideoTabPresenter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.adapter.TabPagerAdapter;
import com.meldavel.drarero.live.view.base.BaseTabFragment;

import java.util.ArrayList;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.ToolbarScrollListener;

/**
 * 游戏页
 */
public class GameVideoTabFragment extends BaseTabFragment<PannelItem> implements GameVideoListFragment.TabSwitchListener {
    /**
     * 单个唯一游戏页需要的参数
     */
    private String dataInfo = "";/*过滤条件*/
    /**
     * newInstance does not store this value, so getInt yields 0 and the show-all layout stays off.
     */
    private int tabBtnType;/*==1表示全部*/
    /**
     * Static, so all instances share it. getItem clears it after handing out the preloaded data
     * once.
     */
    private static boolean firstLoad = true;/*预加载数据只交给首个匹配的页面*/


    public static GameVideoTabFragment newInstance(String targetKey, String title, String dataInfo) {
        GameVideoTabFragment fragment = new GameVideoTabFragment();
        Bundle params = new Bundle();
        params.putString("targetKey", targetKey);
        params.putString("title", title);
        if (!StringUtils.isEmpty(dataInfo)) {
            params.putString("dataInfo", dataInfo);
        }
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Same as newInstance, but it also stores tabBtnType and an autoLoad flag set to false.
     */
    public static GameVideoTabFragment newInstanceWithType(String targetKey, String title, String dataInfo, int tabBtnType) {
        GameVideoTabFragment fragment = new GameVideoTabFragment();
        Bundle params = new Bundle();
        params.putString("targetKey", targetKey);
        params.putString("title", title);
        params.putInt("tabBtnType", tabBtnType);
        if (!StringUtils.isEmpty(dataInfo)) {
            params.putString("dataInfo", dataInfo);
        }
        params.putBoolean("autoLoad", false);
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GameVideoTabPresenter();
        Bundle params = getArguments();
        // targetKey is kept in presenter.nextCursor and title in presenter.keyword. setRefreshing
        // passes prevCursor and nextCursor on as the adapter's title and subtitle, and getItem
        // compares the subtitle with each tab id.
        presenter.nextCursor = params.getString("targetKey");/*区分唯一游戏页面*/
        presenter.keyword = params.getString("title");
        dataInfo = params.getString("dataInfo");
        tabBtnType = params.getInt("tabBtnType");
        ((GameVideoTabPresenter) presenter).filter = dataInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = super.onCreateView(inflater, container, savedInstanceState);
        // When the context is gone, the base view is returned before any tab views are touched.
        if (isContextGone()) {
            return view;
        }

        // For type 1, the plain tab bar is replaced by the show-all layout. Its button opens the
        // category picker with request code 10008, which onActivityResult handles.
        if (tabBtnType == 1) {
            tabListLayout.setVisibility(View.GONE);
            tabListShowAllLayout.setVisibility(View.VISIBLE);
            filterCategoryWhiteView.setVisibility(View.VISIBLE);
            showAllCategoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabBtnType == 1) {
                        ActivityNavigator.openGameCategoryForResult(getActivity(), 10008, presenter.tabs);
                    }
                }
            });
        }

        /*标签栏的字体大小的设置*/
        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        // 17 sp is converted to pixels and truncated. On a display whose scaled density is 2.0,
        // this gives 34 px.
        int fontSize2 = (int) fontSize;
        tabStrip.setTextSize(fontSize2);
        return view;
    }

    @Override
    public void setRefreshing(boolean refreshing) {

        // A refresh always builds the adapter with showAll true, and otherwise presenter.loading
        // decides it. showAll is what lets getItem hand the preloaded data to the matching tab.
        if (refreshing) {
            tabPagerAdapter = new GameVideoTabPagerAdapter(getChildFragmentManager(), presenter.tabs, presenter.pages,
                    presenter.listItems, presenter.prevCursor, presenter.nextCursor, true, tabBarHelper, dataInfo, presenter.zone, this);
        } else {
            tabPagerAdapter = new GameVideoTabPagerAdapter(getChildFragmentManager(), presenter.tabs, presenter.pages,
                    presenter.listItems, presenter.prevCursor, presenter.nextCursor, presenter.loading, tabBarHelper, dataInfo, presenter.zone, this);
        }
    }

    @Override
    public void selectTab(int pos) {
        // Out-of-range positions are ignored. The strip and the pager move together without
        // animation.
        if (pos < presenter.tabs.size()) {
            tabStrip.updateTabSelection(pos);
            viewPager.setCurrentItem(pos, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10008:
                // A non-empty name selects that tab. Otherwise a returned listData reorders the
                // presenter's tabs, and the adapter and strip are rebuilt from them.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    String name = data.getStringExtra("name");
                    if (!StringUtils.isEmpty(name)) {
                        selectTabByName(name);
                    } else {
                        ArrayList<GameTabItem> tabList = (ArrayList<GameTabItem>) data.getSerializableExtra("listData");
                        if (!StringUtils.isEmpty(tabList)) {
                            ((GameVideoTabPresenter) presenter).sortTabs(tabList);
                            if (tabPagerAdapter != null && tabStrip != null) {
                                tabPagerAdapter.setTabs(presenter.tabs);
                                tabStrip.rebuildTabs();
                            }
                        }
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * 根据标签名选定某部分列表
     * @param name 标签名
     */
    private void selectTabByName(String name) {
        int index = findTabIndex(name);
        // A name with no matching tab leaves the current selection unchanged.
        if (index != -1 && index < presenter.tabs.size()) {
            tabStrip.updateTabSelection(index);
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * 根据标签名查找标签下标
     * @param name 标签名
     * @return 标签列表中的下标，找不到时为-1
     */
    private int findTabIndex(String name) {
        if (StringUtils.isEmpty(name)) {
            return -1;
        }

        /**
         * 根据标签名返回标签列表中的下标
         */
        if (!StringUtils.isEmpty(presenter.tabs)) {
            for (int i = 0; i < presenter.tabs.size(); i++) {
                GameTabItem item = presenter.tabs.get(i);
                // Matching is against each tab's title, and the first match wins. Null entries
                // are skipped.
                if (item != null && name.equals(item.title)) {
                    return i;
                }
            }
        }

        return -1;
    }

    private static class GameVideoTabPagerAdapter extends TabPagerAdapter<PannelItem> {
        private GameVideoListFragment.TabSwitchListener listener;/*监听Tab 被 选中*/
        private GameZoneItem gameZoneItem;/*游戏信息*/
        private ArrayList<ListItem> listData;/*列表数据*/
        private ArrayList<GameTabItem> tabList;
        private String dataInfo;

        public GameVideoTabPagerAdapter(FragmentManager fragmentManager, ArrayList<GameTabItem> tabs,
                                        ArrayList<PannelItem> items, ArrayList<ListItem> listData, String title, String subtitle,
                                        boolean showAll, ToolbarScrollListener helper, String dataInfo,
                                        GameZoneItem zone, GameVideoListFragment.TabSwitchListener listener) {
            super(fragmentManager, tabs, items, title, subtitle, showAll, helper);
            this.listener = listener;
            this.listData = listData;
            gameZoneItem = zone;
            tabList = tabs;
            this.dataInfo = dataInfo;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty tab list or for a position past its end.
            if (StringUtils.isEmpty(tabs) || position >= tabs.size()) {
                return null;
            }

            GameVideoListFragment fragment;
            if (showAll) {
                String id = tabs.get(position).id;
                // While showAll is set, only the tab whose id equals the subtitle gets the title,
                // the preloaded panels and the list data, and only the first time. Every other
                // page gets an empty title and null data, so it loads its own content.
                if (!StringUtils.isEmpty(id) && id.equals(subtitle) && firstLoad) {
                    fragment = GameVideoListFragment.newInstance(tabs.get(position).id, title, items, listData, dataInfo, gameZoneItem, tabList, false);
                    firstLoad = false;
                } else {
                    fragment = GameVideoListFragment.newInstance(tabs.get(position).id, "", null, null, dataInfo, gameZoneItem, tabList, false);
                }
            } else {
                fragment = GameVideoListFragment.newInstance(tabs.get(position).id, "", null, null, dataInfo, gameZoneItem, tabList, false);
            }

            // Each page reports tab switches to the host and uses the adapter's scroll listener to
            // set its padding and spinner offsets.
            fragment.setTabSwitchListener(listener);
            fragment.setRefreshHelper(adapterListener);

            return fragment;
        }
    }
}
