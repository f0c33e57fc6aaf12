/*
 * Splits one emoji group into grid pages, each shown by an EmojiFragment, and installs them
 * through a FragmentStatePagerAdapter that also gives the tab strip one indicator per page. The
 * first emoji's type sets the page shape for the whole group: type "1" or "2" means large icons,
 * 10 per page, and anything else means 17 small icons plus a backspace cell. While attached to a
 * window the pager listens on the event bus for EmojiEvent. EmojiFragment posts that event when a
 * long-press preview starts and ends.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.R;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.Emojicon;
import tv.miroro.zues.widget.emoji.event.EmojiEvent;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.psts.TabMargins;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class EmojViewPager extends KasViewPager {

    public EmojViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojViewPager(Context context) {
        super(context);
    }

    public void setEmojis(FragmentManager fm, ArrayList<Emojicon> emojINGroup, EmojiClickListener listener) {
        // StringUtils.isEmpty is applied to the list here; a null manager or an empty group
        // returns early and keeps any adapter set before.
        if (fm == null || StringUtils.isEmpty(emojINGroup)) {
            return;
        }
        int size = emojINGroup.size();
        Emojicon model = emojINGroup.get(0);
        boolean largeIcon = false;
        // Only element 0 is checked, so mixed types in one group all take the first emoji's
        // layout.
        if (!StringUtils.isEmpty(model.type) && (model.type.equals("1") || model.type.equals("2"))) {
            largeIcon = true;
        }
        int pageCount;
        int itemCount;

        if (largeIcon) {
            pageCount = ChatEmojiMenu.COLUMNS_LARGE * ChatEmojiMenu.ROW_COUNT;
            itemCount = size;
        } else {
            // 17 emojis plus the backspace make 18 cells, three full rows of COLUMNS_SMALL (6).
            pageCount = 17;
            itemCount = size;
        }
        // Ceiling division; for example 40 small emojis give 40/17 = 2 with remainder 6, so 3
        // pages.
        int pages = itemCount / pageCount + (itemCount % pageCount == 0 ? 0 : 1);
        List<EmojiFragment> fragments = new ArrayList<>();
        ArrayList<Emojicon> emojis;
        for (int i = 0; i < pages; i++) {
            emojis = new ArrayList<>();
            if (i == pages - 1) {
                int start = i * pageCount;
                // end is the count of emojis left for the last page, not an index; with 40 emojis
                // and pageCount 17 it is 40 - 34 = 6.
                int end = itemCount - start;
                for (int j = 0; j < end; j++) {
                    emojis.add(emojINGroup.get(start + j));
                }
                if (!largeIcon) {
                    // Pad the last row with blanks so backspace takes its final cell
                    int emptySpace = 0;
                    // end % 6 is 0 to 5, so this test always passes and emptySpace = 5 - end % 6.
                    // With 6 emojis that gives 5 blanks plus the backspace, 12 cells; with 8
                    // emojis it gives 3 blanks, again 12 cells. Either way the backspace sits in
                    // the last column.
                    if (ChatEmojiMenu.COLUMNS_SMALL - end % ChatEmojiMenu.COLUMNS_SMALL >= 1) {
                        emptySpace = ChatEmojiMenu.COLUMNS_SMALL - end % ChatEmojiMenu.COLUMNS_SMALL - 1;
                    }
                    for (int k = 0; k < emptySpace; k++) {
                        Emojicon space = new Emojicon();
                        // EmojiFragment ignores taps on code "space". gifResId 0 means no preview,
                        // and staticResId 0 makes EmojiIconAdapter draw no image and no
                        // background.
                        space.code = "space";
                        space.gifResId = 0;
                        space.staticResId = 0;
                        emojis.add(space);
                    }
                    // The backspace goes to the click listener like any emoji; only "space" cells
                    // are filtered out.
                    emojis.add(newBackspace());
                }
            } else {
                for (int j = 0; j < pageCount; j++) {
                    emojis.add(emojINGroup.get(i * pageCount + j));
                }
                if (!largeIcon) {
                    // A full small page takes the backspace in its last cell as well.
                    emojis.add(newBackspace());
                }
            }
            EmojiFragment emojiFragment = EmojiFragment.newInstance(emojis);
            emojiFragment.setEmojiClickListener(listener);
            fragments.add(emojiFragment);
        }

        final EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(fm, fragments);
        setAdapter(pagerAdapter);
        // The limit equals the page count, so every emoji page is kept around as an offscreen
        // neighbour.
        setOffscreenPageLimit(pages);
    }

    /**
     * gifResId stays 0, so a long press on the backspace cell shows no preview.
     */
    private static Emojicon newBackspace() {
        Emojicon backspace = new Emojicon();
        backspace.code = "backspace";
        backspace.gifResId = 0;
        backspace.staticResId = R.drawable.zues_emoji_icon_back;
        return backspace;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering in onDetachedFromWindow, so events reach only
        // pagers that are attached.
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(EmojiEvent event) {
        // A false event.enabled, posted when a long press begins, sets interception blocked; the
        // true event on finger release clears it.
        setInterceptBlocked(!event.enabled);
    }

    /**
     * Supplies the fixed fragment list to the pager. It gives the tab strip the same indicator
     * pair at every position, with no titles, no badge margins and badge rule 0.
     */
    private static class EmojiPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabItemProvider {

        private List<EmojiFragment> fragments;

        public EmojiPagerAdapter(FragmentManager fm, List<EmojiFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public int getNormalIcon(int position) {
            return R.drawable.zues_emoji_pager_indicator_n;
        }

        @Override
        public int getSelectedIcon(int position) {
            return R.drawable.zues_emoji_pager_indicator_p;
        }

        @Override
        public TabMargins getBadgeMargins(int position) {
            return null;
        }

        @Override
        public String getTabTitle(int position) {
            return null;
        }

        @Override
        public int getBadgeRule(int position) {
            return 0;
        }
    }

}
