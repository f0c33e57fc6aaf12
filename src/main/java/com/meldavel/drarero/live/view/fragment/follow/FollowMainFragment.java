package com.meldavel.drarero.live.view.fragment.follow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsListFragment;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class FollowMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final int TAB_LIVE = 0;
    private static final int TAB_DYNAMICS = 1;
    private static final int[] TAB_TYPES = new int[]{TAB_LIVE, TAB_DYNAMICS};
    private boolean[] tabUnread = new boolean[]{false, false};
    private int currentTab = 0;
    private PagerSlidingTabStrip tabStrip;
    private TextView title;
    private ViewPager viewPager;
    private LinearLayout logoutLayout;
    private ImageView logoutLogo;
    private ImageView toAttentionView;
    private FollowPagerAdapter pagerAdapter;
    private FollowLiveFragment liveFragment;
    private DynamicsListFragment dynamicsFragment;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_follow_main, container, false);
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        title = (TextView) root.findViewById(R.id.tv_follow_title);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        logoutLayout = (LinearLayout) root.findViewById(R.id.ll_logout);
        logoutLogo = (ImageView) root.findViewById(R.id.iv_logout_logo);
        toAttentionView = (ImageView) root.findViewById(R.id.im_to_attention);
        toAttentionView.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);

        root.findViewById(R.id.tv_regist).setOnClickListener(this);
        root.findViewById(R.id.btn_right).setOnClickListener(this);
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        EventBus.register(this);

        return root;
    }

    @Override
    protected void initViews() {
        if (LoginManager.getInstance().hasUser()) {

            tabStrip.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
            toAttentionView.setVisibility(View.VISIBLE);
            if (pagerAdapter == null) {
                pagerAdapter = new FollowPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(viewPager);
            }
            viewPager.setCurrentItem(0);
            tabStrip.updateTabSelection(0);
            viewPager.setOffscreenPageLimit(1);
        } else {
            toAttentionView.setVisibility(View.GONE);
            tabStrip.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = logoutLogo.getLayoutParams();
            Point p = ScreenUtils.getScreenSize(context);
            int w = ContextCompat.getDrawable(context, R.drawable.subscribe_login).getIntrinsicWidth();
            int h = ContextCompat.getDrawable(context, R.drawable.subscribe_login).getIntrinsicHeight();
            params.width = 222 * p.x / 375;
            params.height = params.width * h / w;
            logoutLogo.setLayoutParams(params);
            logoutLogo.setImageResource(R.drawable.subscribe_login);
        }
    }

    /**
     * 将所有tab栏的dot都隐藏
     */
    public void hideAllTabDots() {
        for (int i = 0; i < TAB_TYPES.length; i++) {
            tabStrip.hideTabDot(i);
            tabUnread[i] = false;
        }
    }

    /**
     * 设置tab的Dot显示标志
     */
    public void handleUnreadMessage(String pointType, SystemMessageUnReadBean unreadMessage) {
        if (null == dynamicsFragment) return;
        if (unreadMessage == null) return;
        if (pointType.equals("8")) {
            if (!StringUtils.isEmptyOrZero(unreadMessage.dynamicUnread)) {
                setTabDot(true, TAB_DYNAMICS);
            }
        } else if (pointType.equals("1")) {
            if ((!StringUtils.isEmptyOrZero(unreadMessage.interactUnread))
                    || !StringUtils.isEmptyOrZero(unreadMessage.noticeUnread)) {
                setTabDot(true, TAB_DYNAMICS);
            }
            if (dynamicsFragment != null) {
                dynamicsFragment.showReplyTips(unreadMessage);
            }
        }
    }

    private void setTabDot(boolean show, int type) {
        if (null != tabStrip) {
            tabUnread[type] = show;
            for (int i = 0; i < tabUnread.length; i++) {
                if (tabUnread[i]) {
                    if (currentTab != i) {
                        tabStrip.showTabDot(i);
                    } else {
                        tabStrip.hideTabDot(i);
                    }
                } else {
                    tabStrip.hideTabDot(i);
                }
            }
        }
    }

    @Override
    protected void onCleanup() {
        EventBus.unregister(this);
        tabStrip = null;
        title = null;
        viewPager = null;
        logoutLayout = null;
        logoutLogo = null;
        pagerAdapter = null;
        liveFragment = null;
        dynamicsFragment = null;
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isContextGone()) return;
        if (event.type == 6
                || event.type == 7) {
            if (event.data instanceof Boolean) {
                Boolean refresh = (Boolean) event.data;
                if (refresh) {
                    initViews();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_to_attention:
                if (!KasUtil.ensureLoggedIn(context, null)) {
                    break;
                } else {
                    ActivityNavigator.openSearch(context, null);
                }
                break;
            case R.id.tv_regist:
                KasUtil.ensureLoggedIn(context, null);
                break;
            case R.id.btn_right:
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (TAB_TYPES[position] == TAB_LIVE) {
            EventReporter.reportClick("9");
        } else if (TAB_TYPES[position] == TAB_DYNAMICS) {
            EventReporter.reportClick("10");
        }
        currentTab = position;
        setTabDot(tabUnread[position], position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class FollowPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabItemProvider, PagerSlidingTabStrip.TabSelectionListener {

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (TAB_TYPES[position]) {
                case TAB_LIVE:
                    if (liveFragment == null) liveFragment = new FollowLiveFragment();
                    return liveFragment;
                case TAB_DYNAMICS:
                    if (dynamicsFragment == null) dynamicsFragment = DynamicsListFragment.newInstance();
                    return dynamicsFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return TAB_TYPES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (TAB_TYPES[position]) {
                case TAB_LIVE:
                    return context.getString(R.string.home_live);
                case TAB_DYNAMICS:
                    return context.getString(R.string.follow_dynamics);
            }
            return null;
        }

        @Override
        public int getNormalIcon(int position) {
            return 0;
        }

        @Override
        public int getSelectedIcon(int position) {
            return 0;
        }

        @Override
        public String getTabTitle(int position) {
            switch (TAB_TYPES[position]) {
                case TAB_LIVE:
                    return context.getString(R.string.home_live);
                case TAB_DYNAMICS:
                    return context.getString(R.string.follow_dynamics);
            }
            return null;
        }

        @Override
        public tv.miroro.zues.widget.psts.TabMargins getBadgeMargins(int position) {
            return new tv.miroro.zues.widget.psts.TabMargins(0, getResources().getDimensionPixelSize(R.dimen.psts_home_top_dot_top_m),
                    getResources().getDimensionPixelSize(R.dimen.psts_home_top_dot_right_m), 0);
        }

        @Override
        public int getBadgeRule(int position) {
            return 11;
        }

        @Override
        public void onTabSelected(int position) {
            if (position == 0) {
                if (liveFragment != null) {
                    liveFragment.autoRefresh();
                }
            } else if (position == 1) {
                if (dynamicsFragment != null) {
                    dynamicsFragment.scrollToTopAndRefresh();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            //这里单独处理放在viewpager里的Fragment，ViewPager被视为一体
            if (liveFragment != null) {
                liveFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (dynamicsFragment != null) {
                dynamicsFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 刷新直播页列表
     */
    public void refreshLiveList() {
        if (liveFragment != null) {
            liveFragment.autoRefresh();
        }
    }
}
