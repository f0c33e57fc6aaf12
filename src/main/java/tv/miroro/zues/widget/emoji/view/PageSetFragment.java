/*
 * One page of the outer group pager. It reads its group index from the arguments, loads that group
 * from EmojiManager and fills an inner EmojViewPager with it. The inner pager uses this fragment's
 * child fragment manager, so the nested emoji page fragments belong to this fragment. The tab
 * strip below shows one indicator per emoji page, starting on the first.
 */
package tv.miroro.zues.widget.emoji.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.emoji.Emojicon;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class PageSetFragment extends Fragment {
    private static final String ARGS_KEY = "bundle_key";
    private EmojiClickListener listener;
    private ArrayList<Emojicon> emojis;
    private int page = 0;

    public static PageSetFragment newInstance(int page) {
        PageSetFragment pageSetFragment = new PageSetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_KEY, page);
        pageSetFragment.setArguments(bundle);
        return pageSetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zues_emoji_viewpager_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            page = bundle.getInt(ARGS_KEY);
        }
        // The cast requires getGroup to return an ArrayList or null.
        emojis = (ArrayList<Emojicon>) EmojiManager.getInstance().getGroup(page);
        EmojViewPager emojiViewPager = (EmojViewPager) view.findViewById(R.id.emoji_viewPager);
        PagerSlidingTabStrip emojiTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The listener must already be set at this point, as PageSetViewPager does before adding
        // the fragment, because it is handed to every emoji page here.
        emojiViewPager.setEmojis(getChildFragmentManager(), emojis, listener);
        emojiTabs.setViewPager(emojiViewPager);
        emojiViewPager.setCurrentItem(0);
    }

    public void setEmojiClickListener(EmojiClickListener listener) {
        this.listener = listener;
    }
}
