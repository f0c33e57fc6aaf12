/*
 * Inflates the emoji menu layout into this LinearLayout and connects its outer pager to its tab
 * strip. bindEmojiSource fills the outer PageSetViewPager with one page per emoji group of the
 * given type, then attaches the tab strip to it. The static constants set the grid columns and
 * rows that the inner pager, fragments and adapter use.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class ChatEmojiMenu extends LinearLayout {

    public static final int COLUMNS_SMALL = 6;
    public static final int COLUMNS_LARGE = 5;
    public static final int TAB_COUNT = 3;
    public static final int ROW_COUNT = 2;
    /**
     * Each row holds an asset path followed by the normal and selected tab drawables.
     * PageSetViewPager reads columns 1 and 2 by tab position and uses the row count as its
     * offscreen limit, so every group tab needs a row here.
     */
    public static Object[][] EMOJI_TABLE = new Object[][]{
            {"emoji/zues_emoji_default.xml", R.drawable.zues_emoji_tab_n, R.drawable.zues_emoji_tab_p},
    };

    private Context context;

    public ChatEmojiMenu(Context context) {
        this(context, null);
    }

    public ChatEmojiMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.zues_emoji_menu, this, true);
        this.context = context;
    }

    /**
     * 显示 type 对应的表情分组（EmojiManager.GROUP_ALL 为全部），点表情回调 listener
     */
    public void bindEmojiSource(FragmentManager fm, String type, EmojiClickListener listener) {
        PageSetViewPager pager = (PageSetViewPager) findViewById(R.id.zues_emoji_pagesets);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.zues_emoji_pageset_tabs);
        // The pager gets its adapter first, and that adapter implements the tab strip's
        // TabItemProvider, before the strip is attached to it.
        pager.setPageSets(fm, type, listener);
        tabs.setViewPager(pager);
    }
}
