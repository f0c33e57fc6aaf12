/*
 * Outer pager of the emoji menu. It asks EmojiManager for the group ids that match a type and
 * creates one PageSetFragment per id, in the returned order, each sharing the same click listener.
 * Its adapter gives the tab strip icons from ChatEmojiMenu.EMOJI_TABLE by position. Like
 * EmojViewPager, it listens for EmojiEvent while attached and calls setInterceptBlocked(!enabled),
 * so both pager levels react to the same preview event.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.emoji.event.EmojiEvent;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.psts.TabMargins;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class PageSetViewPager extends KasViewPager {

    public PageSetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageSetViewPager(Context context) {
        super(context);
    }

    public void setPageSets(FragmentManager fm, String type, EmojiClickListener listener) {
        List<Integer> emojinGroupIds = EmojiManager.getInstance().findGroupIds(type);
        List<PageSetFragment> fragments = null;
        // When no ids match, fragments stays null and the adapter reports zero pages.
        if (emojinGroupIds != null && emojinGroupIds.size() > 0) {
            fragments = new ArrayList<>();
            for (Integer id : emojinGroupIds) {
                addPageSet(fragments, id, listener);
            }
        }
        final PageSetPagerAdapter pagerAdapter = new PageSetPagerAdapter(fm, fragments);
        setAdapter(pagerAdapter);
        // The limit follows the EMOJI_TABLE row count, not the number of group pages created.
        setOffscreenPageLimit(ChatEmojiMenu.EMOJI_TABLE.length);
    }

    private void addPageSet(List<PageSetFragment> fragments, int page, EmojiClickListener listener) {
        PageSetFragment pageFragment = PageSetFragment.newInstance(page);
        pageFragment.setEmojiClickListener(listener);
        fragments.add(pageFragment);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(EmojiEvent event) {
        setInterceptBlocked(!event.enabled);
    }

    private static class PageSetPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabItemProvider {

        private List<PageSetFragment> fragments;

        PageSetPagerAdapter(FragmentManager fm, List<PageSetFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public int getNormalIcon(int position) {
            // The Integer stored in the Object table is unboxed by the cast, so position must be
            // below EMOJI_TABLE.length.
            return ((int) ChatEmojiMenu.EMOJI_TABLE[position][1]);
        }

        @Override
        public int getSelectedIcon(int position) {
            return ((int) ChatEmojiMenu.EMOJI_TABLE[position][2]);
        }

        @Override
        public String getTabTitle(int position) {
            return null;
        }

        @Override
        public int getBadgeRule(int position) {
            return 0;
        }

        @Override
        public TabMargins getBadgeMargins(int position) {
            return null;
        }
    }

}
