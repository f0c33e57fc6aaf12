/*
 * Builds a page with a swipeable tab strip over a ViewPager, plus a three-column category grid
 * that unrolls below the strip as a second way to pick a tab. The presenter owns the data: its tab
 * list, current tab, tab index, cursor and sort order. The grid adapter is built directly on
 * presenter.tabs, so the grid sees any change to that list once notified. A subclass must assign
 * presenter before createView runs, because createView reads its tabs and attaches this fragment
 * to it. bindTabs decides whether the strip and the grid buttons show, page changes keep the
 * items' selected flags in step, and showViewState swaps the pager for an EmptyLoadingView by
 * integer code.
 */
package com.meldavel.drarero.live.view.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.presenter.base.BaseTabPresenter;
import com.meldavel.drarero.live.view.adapter.TabPagerAdapter;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.ToolbarScrollListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 列表的变种, 自带Tab+CategoryGrid的页面
 */
public abstract class BaseTabFragment<T> extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Subclass-supplied adapter for the pager pages; bindTabs hands it to the pager again on every
     * call.
     */
    protected TabPagerAdapter<T> tabPagerAdapter;
    //控制加载分tab的内容

    protected BaseTabPresenter<T> presenter;
    /*过滤分类*/
    private CommonRecyclerViewAdapter<GameTabItem> categoryAdapter;
    /**
     * Takes the tab container and top space view; collapsed mode turns its scrolling off, expanded
     * mode resets it, and page changes call show on it.
     */
    protected ToolbarScrollListener tabBarHelper;
    private EmptyLoadingView emptyLoadingView;
    private TextView categoryTitleView;
    private View gridExtBg;
    private ImageButton hideCategoryGridButton;
    /**
     * Minimum gap in milliseconds between clicks that onClick acts on, e.g. taps at 1000 and 1400
     * ms: the second is dropped because 400 is not greater than 500.
     */
    public static final int CLICK_INTERVAL = 500;
    /**
     * Updated only by clicks that pass the interval check, so dropped taps do not push the window
     * forward.
     */
    private long lastClickTime = 0;
    /**
     * 是否展开分类网格
     */
    private boolean categoryGridExpanded = false;
    /**
     * Length in milliseconds of every grid expand and collapse animation.
     */
    private int animDuration = 200;
    /**
     * While true, state 1 hides the strip and pager behind the loading view; the first state 2
     * clears it so later loads leave the content visible, and a retry from the empty view sets it
     * again.
     */
    private boolean showEmptyState = true;
    private View topSpaceView;
    private View tabLayoutContainer;

    /**
     * Set in onCreate to a third of the screen width minus 35dp, e.g. a 1080 px wide screen gives
     * 360 px minus 35dp in pixels, so three grid titles fit side by side.
     */
    private int maxTabTitleWidth;

    protected ImageButton showAllCategoryButton;
    protected ImageButton showCategoryGridButton;
    protected LinearLayout tabListLayout;
    protected LinearLayout tabListShowAllLayout;
    protected View filterCategoryWhiteView;
    /**
     * When false, bindTabs hides both grid buttons whatever the tab count.
     */
    protected boolean showCategoryFilter = true;

    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    private LinearLayout showCategoryLayout;
    private LinearLayout hideCategoryLayout;
    private RecyclerView categoryRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxTabTitleWidth = ScreenUtils.getScreenSize(context).x / 3 - ScreenUtils.dpToPx(context, 35);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_with_dynamic_tab, container, false);
        tabLayoutContainer = root.findViewById(R.id.fl_tab);
        topSpaceView = root.findViewById(R.id.v_top_space);
        // Consumes any touch that the tab container's children leave unhandled, so it does not
        // fall through to the views behind the container.
        tabLayoutContainer.setOnTouchListener(new View.OnTouchListener() {
            //防止触及Tab时, 触发点击
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabBarHelper = new ToolbarScrollListener(context, tabLayoutContainer, topSpaceView);
        // 筛选体验效果用到
        categoryTitleView = (TextView) root.findViewById(R.id.tv_grid_category_title);
        showCategoryGridButton = (ImageButton) root.findViewById(R.id.filter_btn_show_category_grid);
        showCategoryGridButton.setOnClickListener(this);

        hideCategoryGridButton = (ImageButton) root.findViewById(R.id.filter_btn_hide_category_grid);
        hideCategoryGridButton.setOnClickListener(this);

        tabListLayout = (LinearLayout)root.findViewById(R.id.ll_tablist_btn);
        tabListShowAllLayout = (LinearLayout)root.findViewById(R.id.ll_tablist_btn_showall);
        showAllCategoryButton = (ImageButton)root.findViewById(R.id.filter_btn_show_allcategory);

        //筛选area
        filterCategoryWhiteView = root.findViewById(R.id.filter_category_white_view);
        showCategoryLayout = (LinearLayout)root.findViewById(R.id.ll_show_category);
        hideCategoryLayout = (LinearLayout)root.findViewById(R.id.ll_hide_category);
        categoryRecyclerView = (RecyclerView) root.findViewById(R.id.rv_grid_category);
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(context, 3, ScreenUtils.getScreenSize(context).y / 2);
        categoryRecyclerView.setLayoutManager(layoutManager);
        // Wraps presenter.tabs itself, not a copy, so presenter and its list must exist here;
        // tapping a cell goes to selectCategory, which acts only while the grid is expanded.
        categoryAdapter = new CommonRecyclerViewAdapter<GameTabItem>(presenter.tabs, R.layout.item_live_filter_category, new PositionClickListener() {
            @Override
            public void onPositionClick(View view, int position) {
                // 关闭Grid网格
                selectCategory(position);
            }
        }) {
            @Override
            public void bind(ViewHolder holder, GameTabItem item) {
                ((TextView) holder.getView(R.id.tv_name)).setMaxWidth(maxTabTitleWidth);
                // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or
                // not an item has an icon.
                if (StringUtils.isEmpty(item.icon)) {
                    holder.getView(R.id.iv_tab_icon).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.iv_tab_icon).setVisibility(View.VISIBLE);
                    ((FrescoThumbnailView) holder.getView(R.id.iv_tab_icon)).loadFallback(item.icon, 0);
                }
                TextView textView = (TextView) holder.getView(R.id.tv_name);
                textView.setText(item.title);
                // The selected item is shown red and bold; the typeface is set explicitly after
                // the text appearance to force the weight.
                if (item.selected) {
                    textView.setTextAppearance(context, R.style.font14_red_bold);
                    textView.setTypeface(null, Typeface.BOLD);
                } else {
                    textView.setTextAppearance(context, R.style.font14_black_normal);
                    textView.setTypeface(null, Typeface.NORMAL);
                }
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);

        gridExtBg = root.findViewById(R.id.v_gird_ext_bg);
        gridExtBg.setOnClickListener(this);

        tabStrip = (PagerSlidingTabStrip)root.findViewById(R.id.filter_title_tabs);
        viewPager = (ViewPager)root.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        /*空状态/加载*/
        emptyLoadingView = (EmptyLoadingView) root.findViewById(R.id.empty_view);
        emptyLoadingView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-arms the loading overlay so the reload's state 1 covers the pager again.
                showEmptyState = true;
                presenter.load();
            }
        });

        // Attached only after every view is found and wired, so presenter callbacks reach
        // initialized views.
        presenter.attachView(this);
        return root;

    }

    @Override
    protected void initViews() {
        // With an empty cursor nothing loads and state 4 shows; with a cursor but no network,
        // state 3 shows instead of a load.
        if (!StringUtils.isEmpty(presenter.nextCursor)) {
            if (ScreenUtils.isNetworkAvailable()) {
                presenter.load();
            } else {
                showViewState(3);
            }
        } else {
            showViewState(4);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 不做处理
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the old tab's flag before setting the new one, so at most one item is flagged and
        // the grid highlight follows the pager after the refresh.
        if (presenter.currentTab != null) {
            presenter.currentTab.selected = false;
        }
        presenter.tabs.get(position).selected = true;
        presenter.currentTab = presenter.tabs.get(position);
        categoryAdapter.notifyDataSetChanged();
        if (null != tabBarHelper) {
            // Brings the tab bar back in case scrolling had hidden it.
            tabBarHelper.show();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 不做处理
    }

    /**
     * bindTabs passes true when it had to create the placeholder tab, and false when real tabs
     * exist.
     */
    public abstract void setRefreshing(boolean refring);

    public void bindTabs() {
                /*tab标签*/
        boolean tabIndicatorEnable = false;
        // With no tabs, a single placeholder tab with the all-items title and the current cursor
        // as its id is added. The strip stays hidden and unbound, so tabIndicatorEnable stays
        // false and the grid buttons are hidden.
        if (null == presenter.tabs || presenter.tabs.size() <= 0) {
            GameTabItem item = new GameTabItem();
            item.selected = true;
            item.title = getString(R.string.str_all);
            item.id = presenter.nextCursor;
            presenter.tabs.add(item);
            categoryAdapter.notifyDataSetChanged();
            showCollapsedTabs();
            setRefreshing(true);
            viewPager.setAdapter(tabPagerAdapter);
            viewPager.setCurrentItem(0);
        } else {
            tabStrip.setViewportWidth(ScreenUtils.getScreenSize(getContext()).x);
            categoryAdapter.notifyDataSetChanged();
            // A single real tab also collapses the strip, e.g. one tab hides it while two or more
            // show it.
            if (presenter.tabs.size() == 1) {
                showCollapsedTabs();
            } else {
                showExpandedTabs();
            }
            setRefreshing(false);
            viewPager.setAdapter(tabPagerAdapter);
            // Restores the presenter's saved tab index instead of always starting at page 0.
            viewPager.setCurrentItem(presenter.tabIndex);
            // The strip's return value decides below whether the grid buttons may appear.
            tabIndicatorEnable = tabStrip.setViewPager(viewPager);
            tabStrip.updateTabSelection(presenter.tabIndex);
        }
        //tab切换按钮显隐控制
        if (showCategoryFilter) {
            // Both buttons show only when the filter is enabled, the strip accepted the pager and
            // there are at least two tabs, e.g. three tabs show them and one hides them.
            if (!tabIndicatorEnable || presenter.tabs.size() <= 1) {
                showCategoryGridButton.setVisibility(View.GONE);
                hideCategoryGridButton.setVisibility(View.GONE);
            } else {
                showCategoryGridButton.setVisibility(View.VISIBLE);
                hideCategoryGridButton.setVisibility(View.VISIBLE);
            }
        } else {
            showCategoryGridButton.setVisibility(View.GONE);
            hideCategoryGridButton.setVisibility(View.GONE);
        }
        // The sort order text replaces the grid title only when it is non-empty; otherwise the
        // previous title stays.
        if (!StringUtils.isEmpty(presenter.sortOrder)) {
            categoryTitleView.setText(presenter.sortOrder);
        }
    }

    /**
     * Collapsed mode stops the scroll helper and puts the top space view where the hidden strip
     * was.
     */
    private void showCollapsedTabs() {
        tabBarHelper.setScrollEnabled(false);
        tabLayoutContainer.setVisibility(View.GONE);
        topSpaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Expanded mode reverses that and hides the grid's close row until the grid is opened.
     */
    private void showExpandedTabs() {
        tabBarHelper.reset();
        tabLayoutContainer.setVisibility(View.VISIBLE);
        topSpaceView.setVisibility(View.GONE);
        hideCategoryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Detaches before the superclass tears the views down, so the presenter stops addressing
        // them first.
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * Switches the presenter's cursor to the item's id and reloads, with the item's group name as
     * the grid title.
     */
    public void selectTab(GameTabItem item) {
        presenter.nextCursor = item.id;
        categoryTitleView.setText(item.groupName);
        presenter.load();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void expandCategoryGrid() {
        // The flag turns true only when the animation ends, and it gates the collapse paths.
        if (!categoryGridExpanded) {
            showCategoryLayout.setVisibility(View.INVISIBLE);
            hideCategoryLayout.setVisibility(View.VISIBLE);

            // Scales height from 0 to 1 around a pivot at the top edge and horizontal center, e.g.
            // 540 px on a 1080 px screen, so the grid unrolls downward from the strip.
            final PropertyValuesHolder pvMainScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1);
            int screenWidth = ScreenUtils.getScreenSize(context).x / 2;
            final PropertyValuesHolder pvMainPivotX = PropertyValuesHolder.ofFloat("pivotX", screenWidth,
                    screenWidth);
            final PropertyValuesHolder pvMainPivotY = PropertyValuesHolder.ofFloat("pivotY", 0, 0);
            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(categoryRecyclerView,
                    pvMainScaleY, pvMainPivotX, pvMainPivotY);
            animator.setDuration(animDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The dim background appears only once fully open; tapping it collapses the
                    // grid through onClick.
                    categoryGridExpanded = true;
                    gridExtBg.setVisibility(View.VISIBLE);
                }
            });

            // The grid is made visible first, and the animation starts on its first draw, after it
            // has been laid out. The listener removes itself after that draw (not inside it, which
            // the platform refuses), so it starts the animation only once.
            categoryRecyclerView.setVisibility(View.VISIBLE);
            categoryRecyclerView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    final ViewTreeObserver.OnDrawListener listener = this;
                    categoryRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            categoryRecyclerView.getViewTreeObserver().removeOnDrawListener(listener);
                        }
                    });
                    animator.start();
                }
            });
        }
    }

    /**
     * Runs only when the grid is fully expanded, shrinking it back up toward its top edge.
     */
    public void collapseCategoryGrid() {
        if (categoryGridExpanded) {
            showCategoryLayout.setVisibility(View.VISIBLE);
            hideCategoryLayout.setVisibility(View.INVISIBLE);

            final PropertyValuesHolder pvMainScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0);
            int screenWidth = ScreenUtils.getScreenSize(context).x / 2;
            final PropertyValuesHolder pvMainPivotX = PropertyValuesHolder.ofFloat("pivotX", screenWidth,
                    screenWidth);
            final PropertyValuesHolder pvMainPivotY = PropertyValuesHolder.ofFloat("pivotY", 0, 0);
            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(categoryRecyclerView,
                    pvMainScaleY, pvMainPivotX, pvMainPivotY);
            animator.setDuration(animDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    categoryGridExpanded = false;
                    // GONE, not INVISIBLE, so the hidden grid no longer takes layout space.
                    categoryRecyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Hides the background as the shrink starts, so taps on it cannot start
                    // another collapse.
                    gridExtBg.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    /**
     * Collapses the grid like collapseCategoryGrid, then switches to the chosen page; does nothing
     * when the grid is not marked expanded.
     */
    private void selectCategory(final int position) {
        if (categoryGridExpanded) {
            showCategoryLayout.setVisibility(View.VISIBLE);
            hideCategoryLayout.setVisibility(View.INVISIBLE);

            final PropertyValuesHolder pvMainScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0);
            int screenWidth = ScreenUtils.getScreenSize(context).x / 2;
            final PropertyValuesHolder pvMainPivotX = PropertyValuesHolder.ofFloat("pivotX", screenWidth,
                    screenWidth);
            final PropertyValuesHolder pvMainPivotY = PropertyValuesHolder.ofFloat("pivotY", 0, 0);
            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(categoryRecyclerView,
                    pvMainScaleY, pvMainPivotX, pvMainPivotY);
            animator.setDuration(animDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    categoryGridExpanded = false;
                    categoryRecyclerView.setVisibility(View.GONE);
                    // The page switch waits for the animation end, and the jump is not animated;
                    // the pager's onPageSelected then moves the selected flags.
                    tabStrip.updateTabSelection(position);
                    viewPager.setCurrentItem(position, false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    gridExtBg.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    @Override
    public void showViewState(int state) {
        // Codes 1 and 3 to 6 hide the strip and pager and pass the code to the empty view, with 1
        // applied only while showEmptyState is true. Code 2 shows the pager and hides the empty
        // view without showing the strip again, which bindTabs handles. Any other code is ignored.
        switch (state) {
            case 1:
                if (showEmptyState) {
                    tabLayoutContainer.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    emptyLoadingView.setState(state);
                }
                break;
            case 2:
                showEmptyState = false;
                viewPager.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                tabLayoutContainer.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyLoadingView.setState(state);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Accepted clicks are at least CLICK_INTERVAL apart, which is longer than one grid
        // animation.
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime > CLICK_INTERVAL) {
            lastClickTime = curTime;
            int viewId = view.getId();
            if (R.id.filter_btn_show_category_grid == viewId) {
                expandCategoryGrid();
            } else if (R.id.filter_btn_hide_category_grid == viewId) {
                collapseCategoryGrid();
            } else if (R.id.v_gird_ext_bg == viewId){
                collapseCategoryGrid();
            }
        }
    }
}
