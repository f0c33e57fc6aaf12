package com.meldavel.drarero.live.view.fragment.systemmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;
import com.meldavel.drarero.live.view.activity.SystemMessageActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * The pages of the system messages: likes (tab 0) and replies (tab 1), on the activity's tab strip,
 * each tab badged with its unread count.
 */
public class SystemMessageMainFragment extends BaseFragment {
    private static final int TAB_LIKE = 0;
    private static final int TAB_REPLY = 1;

    private SystemMessageUnReadBean unReadBean;
    private int currentItem;
    private PagerSlidingTabStrip tabStrip;

    public static SystemMessageMainFragment newInstance(SystemMessageUnReadBean bean, int currentItem) {
        SystemMessageMainFragment fragment = new SystemMessageMainFragment();
        fragment.unReadBean = bean;
        Bundle args = new Bundle();
        args.putInt("currentItem", currentItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentItem = getArguments() == null ? 0 : getArguments().getInt("currentItem");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_system_message_main, container, false);
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            private Object shown;

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                shown = object;
            }

            /** The page on screen loads its list the first time its view is there. */
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                if (shown instanceof SystemMsgReplyFragment && ((Fragment) shown).getView() != null) {
                    ((SystemMsgReplyFragment) shown).loadIfNeeded();
                } else if (shown instanceof SystemMsgLikeFragment && ((Fragment) shown).getView() != null) {
                    ((SystemMsgLikeFragment) shown).loadIfNeeded();
                }
            }

            @Override
            public Fragment getItem(int position) {
                return position == TAB_REPLY ? new SystemMsgReplyFragment() : new SystemMsgLikeFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == TAB_REPLY ? R.string.str_system_msg_reply : R.string.str_system_msg_like);
            }
        });
        if (getActivity() instanceof SystemMessageActivity) {
            tabStrip = ((SystemMessageActivity) getActivity()).tabStrip;
        }
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
        }
        viewPager.setCurrentItem(currentItem == TAB_REPLY ? TAB_REPLY : TAB_LIKE);
        return root;
    }

    @Override
    protected void initViews() {
        if (unReadBean != null) {
            updateTabBadge(TAB_LIKE, count(unReadBean.likeCount));
            updateTabBadge(TAB_REPLY, count(unReadBean.replyCount));
        }
    }

    private static int count(String text) {
        if (StringUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void updateTabBadge(int index, int count) {
        if (tabStrip == null) {
            return;
        }
        if (count > 0) {
            tabStrip.setTabBadgeCount(index, count);
        } else {
            tabStrip.hideTabBadge(index);
        }
    }
}
