package tv.miroro.record.customview.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width text tabs bound to a ViewPager: one tab per page, titled by the adapter,
 * selecting the page on click and following the page when it is swiped.
 */
public class ITabLayout extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#FF1E88E5");
    private static final int COLOR_NORMAL = Color.parseColor("#FF666666");

    private final List<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private int selectedPosition = 0;

    public ITabLayout(Context context) {
        this(context, null);
    }

    public ITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager pager) {
        this.viewPager = pager;
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(i);
            tab.setText(adapter.getPageTitle(i)).refresh();
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    public int getSelectedTabPosition() {
        return selectedPosition;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void select(int position) {
        selectedPosition = position;
        for (Tab tab : tabs) {
            tab.refresh();
        }
    }

    public class Tab {
        private final int position;
        private final TextView view;
        private CharSequence text;

        Tab(int position) {
            this.position = position;
            this.view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(Tab.this.position);
                    }
                    select(Tab.this.position);
                }
            });
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * Shows the current text and selection state.
         */
        public void refresh() {
            view.setText(text);
            view.setTextColor(position == selectedPosition ? COLOR_SELECTED : COLOR_NORMAL);
            view.setSelected(position == selectedPosition);
        }
    }
}
