/*
 * A horizontally scrolling tab strip driven by a ViewPager. rebuildTabs reads the adapter's page
 * count and builds one RelativeLayout per page inside tabContainer; each holds a title TextView
 * and hidden badge views. For non-default layout modes it also computes the gap between tabs. Page
 * movement arrives through InternalPageListener, which stores currentPage and pageOffset, scrolls
 * the strip with scrollToTab and invalidates so onDraw can slide the indicator between tabs. Tab
 * clicks drive the pager directly. The badge and image helpers locate child views by counting back
 * from the end, so they depend on the child order the two add-tab methods create.
 */
package tv.miroro.zues.widget.psts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * a tab strip to integrate with ViewPager
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    // @formater:off
    public static final int MODE_DRAW_DEFAULT = 0;//按部件绘制方式
    public static final int MODE_DRAW_BLOCK = 1;//按块绘制方式 一个styleable  通过drawMode区分
    public static final int MODE_LAYOUT_DEFAULT = 0;//default 填充整屏，忽略startOffset
    public static final int MODE_LAYOUT_FILL = 1;//充满屏幕边界，但边界总有间距，这里是startOffset
    public static final int MODE_LAYOUT_CENTER = 2;//居中
    public static final int MODE_LAYOUT_WRAP = 3;//小于等于minInterval按这边来，平分两边
    // @formater:on
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Set by attachViewPager. rebuildTabs, updateTabTitles, updateTabSelection and the click
     * handlers all read it, so a pager must be attached before any of them runs.
     */
    private ViewPager pager;
    private Paint indicatorPaint;//drawSimpleIndicator、drawBlockIndicator时用的paint
    private Paint dividerPaint;//分割的paint
    private LinearLayout tabContainer;
    /**
     * Copied from the adapter count by rebuildTabs and updateTabTitles. The styling loops,
     * onMeasure and onDraw use it as the number of children in tabContainer.
     */
    private int tabCount;
    /**
     * Index of the tab the indicator starts from. It is written by onPageScrolled, the one-shot
     * layout callback, fragment-mode clicks and onRestoreInstanceState.
     */
    private int currentPage = 0;
    /**
     * Position last styled by updateTabSelection. The layout callback in rebuildTabs scrolls to
     * it.
     */
    private int selectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPage toward the next page. Both indicator
     * drawers use it to interpolate tab edges.
     */
    private float pageOffset = 0;
    /**
     * Makes onMeasure re-apply the tab layout params only once per rebuild. rebuildTabs clears it.
     */
    private boolean widthApplied = false;
    private DisplayMetrics displayMetrics;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand = true;
    private boolean textAllCaps = false;
    /**
     * Given in dp here and in px after the constructor. It is how far scrollToTab keeps the
     * selected tab from the strip's left edge.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 3;
    /**
     * Zero lets the indicator span the whole tab (simple mode) or the title (block mode). A
     * positive value draws a bar of that width centred under the same span.
     */
    private int indicatorWidth = 0;
    private boolean scrollEnabled = true;
    private int underlineHeight = 1;
    private int dividerPadding = 12;
    private int parentPaddingLeft = 0;
    private int tabPaddingLeftRight = 24;
    private int tabPaddingTopBottom = 0;
    private int textPaddingLeftRight = 0;// 文本两边左右间距
    private int textPaddingTopBottom = 0;// 文本上下间距
    private int dividerWidth = 1;
    private int textSize = 15;
    /**
     * This initializer copies the unconverted default. The constructor assigns the real value
     * after reading attributes.
     */
    private int selectedTextSize = textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    /**
     * Rule given to the title in text tabs. addTextTab reads it, so a change only reaches tabs
     * built afterwards.
     */
    private int textRule = RelativeLayout.CENTER_IN_PARENT;
    private Typeface typeface = null;
    private int normalTextStyle = 0;//tab的normal样式
    private int selectedTextStyle = 0;//tab的selected样式
    private int lastScrollX = 0;
    private int drawMode = MODE_DRAW_BLOCK;
    private int layoutMode = MODE_LAYOUT_DEFAULT;
    private int tabBackgroundRes = R.drawable.zues_psts_tab_background;
    /**
     * -1 means updateTabSelection sets no background on the selected title.
     */
    private int textBackgroundRes = -1;
    private boolean tabIsWeight = true;//tab是否是加重的标志
    private boolean tabsFit = false;//非默认布局模式下tab间隔是否已达最小间隔
    /**
     * Converted from dp in the constructor. Example: 3dp at density 3 gives 9px added per tab.
     */
    private int tabGap = 3;//计算tab内容宽度时每个tab附加的间隙
    /**
     * Converted from dp in the constructor unless the psts_minInterval attribute overrides it.
     * rebuildTabs uses it as the starting gap.
     */
    private int minInterval = 16;//与边界的最小间隔
    private int centerPaddingRight = 0;//所有tab居中显示时右侧补充空白
    /**
     * When zero, rebuildTabs fills it with the screen width and keeps it, so later rebuilds reuse
     * that value.
     */
    private int viewportWidth;//可手动设置的可用宽度
    /**
     * Summed by addTextTab, and only for text tabs in non-default layout modes. rebuildTabs resets
     * it before each build.
     */
    private int tabContentWidth;//记录tab内容宽度
    /**
     * Reset to minInterval on each rebuild and possibly raised in fill mode. It becomes the left
     * margin of every tab after the first, and scrollToTab subtracts it.
     */
    private int startOffset = 0;//tab左侧的间隙
    private boolean hasTabs = false;
    /**
     * One shared instance is used by every tab except the first, so setMargins on it in
     * rebuildTabs changes all of those tabs at once.
     */
    private LinearLayout.LayoutParams tabParams;
    /**
     * Used only by tab 0 and always without margins, so gaps appear between tabs but not before
     * the first.
     */
    private LinearLayout.LayoutParams firstTabParams;
    /**
     * A single instance, so the same object is what gets added to the pager.
     */
    private InternalPageListener internalPageListener = new InternalPageListener();
    private Locale locale;
    /**
     * Set by bindFragments. It switches the text-tab click handler to update the selection by
     * hand.
     */
    private boolean isFragmentMode = false;
    /**
     * Passed to ViewPager.setCurrentItem when a tab is clicked.
     */
    private boolean smoothScroll = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain into this one. It converts the dp defaults, reads the
     * attributes, prepares paints and layout params, and adds tabContainer as the only child.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches tabContainer to the strip's width when the tabs are narrower than it. Weighted
        // tabs in the default layout mode need this to share the full width.
        setFillViewport(true);
        // A scroll view is a ViewGroup and would otherwise skip onDraw, which is where the
        // indicator, underline and dividers are painted.
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);

        displayMetrics = getResources().getDisplayMetrics();

        // The dp defaults are converted to px before the attributes are read, so XML values
        // override them. Example: 16dp at density 3 becomes 48px.
        minInterval = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minInterval, displayMetrics);
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, displayMetrics);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, displayMetrics);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, displayMetrics);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, displayMetrics);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, displayMetrics);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, displayMetrics);
        // Text size uses SP, so it follows the user's font scale. The other sizes use DIP.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics);
        tabGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabGap, displayMetrics);

        // get system attrs (android:textSize and android:textColor)
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);

        // Indexes 0 and 1 follow the order of TEXT_ATTRS: textSize, then textColor.
        textSize = a.getDimensionPixelSize(0, textSize);
        selectedTextSize = textSize;
        textColor = a.getColor(1, textColor);

        a.recycle();

        // get custom attrs
        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, dividerColor);
        selectedTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabTextSelectColor, selectedTextColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_psts_dividerPadding, dividerPadding);
        minInterval = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_psts_minInterval, minInterval);
        centerPaddingRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_center_paddingRight, 0);
        parentPaddingLeft = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_parentPaddingLeft, parentPaddingLeft);
        tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, tabPaddingLeftRight);
        tabPaddingTopBottom = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingTopBottom, tabPaddingTopBottom);
        textPaddingLeftRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_textPaddingLeftRight, textPaddingLeftRight);
        textPaddingTopBottom = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_textPaddingTopBottom, textPaddingTopBottom);
        tabBackgroundRes = a.getResourceId(R.styleable.PagerSlidingTabStrip_ptabBackground, tabBackgroundRes);
        textBackgroundRes = a.getResourceId(R.styleable.PagerSlidingTabStrip_textBackground, textBackgroundRes);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, shouldExpand);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, scrollOffset);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_psts_textAllCaps, textAllCaps);
        tabIsWeight = a.getBoolean(R.styleable.PagerSlidingTabStrip_psts_tabIsWeight, tabIsWeight);
        // Without the attribute drawMode becomes MODE_DRAW_DEFAULT, replacing the field's initial
        // value.
        drawMode = a.getInteger(R.styleable.PagerSlidingTabStrip_apsts_draw_mode, MODE_DRAW_DEFAULT);
        layoutMode = a.getInteger(R.styleable.PagerSlidingTabStrip_apsts_layout_mode, MODE_LAYOUT_DEFAULT);
        selectedTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextSelectSize, textSize);

        a.recycle();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);//为indicator的paint抗锯齿
        indicatorPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        // In the default mode each tab has zero width and weight 1, so all tabs share the strip
        // equally. Other modes wrap each tab's content and space the tabs later with margins.
        if (MODE_LAYOUT_DEFAULT == layoutMode) {
            tabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            firstTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            firstTabParams.setMargins(0, 0, 0, 0);
        } else {
            tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            firstTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            firstTabParams.setMargins(0, 0, 0, 0);
        }

        // Used only to upper-case titles on API levels without TextView.setAllCaps.
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
        // parentPaddingLeft replaces only the left padding. rebuildTabs subtracts it from the
        // width available for tabs.
        tabContainer.setPadding(parentPaddingLeft, tabContainer.getPaddingTop(), //
                tabContainer.getPaddingRight(), tabContainer.getPaddingBottom());
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabContainer);
    }

    /**
     * Only affects spacing when called before the next rebuildTabs, because that is where
     * viewportWidth is read.
     */
    public void setViewportWidth(int width) {
        viewportWidth = width;
    }

    /**
     * Returns false without changes when the fragment is null or StringUtils.isEmpty reports no
     * titles. Otherwise it builds a pager over TabPagerAdapter and returns tabsFit from
     * attachViewPager.
     */
    public boolean bindFragments(List<String> titles, Fragment fragment, TabClickListener listener, int currentPage) {
        if (fragment == null || StringUtils.isEmpty(titles)) {
            return false;
        }
        // This pager is created from the fragment's context and is not placed in a layout here. It
        // serves the strip as a holder of count, titles and current item.
        ViewPager viewPager = new ViewPager(fragment.getContext());
        viewPager.setAdapter(new TabPagerAdapter(fragment.getFragmentManager(), titles, listener));
        // The current item is set before attaching, so the layout callback in rebuildTabs reads
        // this page.
        viewPager.setCurrentItem(currentPage, false);
        isFragmentMode = true;
        this.currentPage = currentPage;
        // Passing true skips registering InternalPageListener. Selection changes then come only
        // from the click handler.
        return attachViewPager(viewPager, true);
    }

    public boolean setViewPager(ViewPager pager) {
        return attachViewPager(pager, false);
    }

    /**
     * Throws IllegalStateException if the pager has no adapter. After rebuilding it returns
     * tabsFit, which is true when the computed spacing did not exceed minInterval.
     */
    public boolean attachViewPager(ViewPager pager, boolean fragmentMode) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (!fragmentMode) {
            pager.addOnPageChangeListener(internalPageListener);
        }
        // Rebuilds every tab from the adapter, which discards badges and images set earlier.
        rebuildTabs();
        return tabsFit;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Renames existing tabs without rebuilding. The adapter count must not exceed the number of
     * built tabs, because each index is looked up in tabContainer and cast.
     */
    public void updateTabTitles() {
        hasTabs = true;
        tabCount = pager.getAdapter().getCount();
        int len = tabCount;
        View view;
        for (int i = 0; i < len; i++) {
            view = ((ViewGroup) tabContainer.getChildAt(i)).getChildAt(0);
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(pager.getAdapter().getPageTitle(i).toString());
            }
        }
    }

    //重建tab
    public void rebuildTabs() {
        // Clears the per-build accumulators so repeated rebuilds do not add onto the previous
        // widths and offsets.
        tabContentWidth = 0;
        tabsFit = false;
        startOffset = minInterval;
        // build me!
        tabContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();//按adapter的页数构造tab
        int len = tabCount;
        for (int i = 0; i < len; i++) {
            // An adapter implementing TabItemProvider gets image tabs and its getTabTitle titles.
            // Otherwise text tabs use getPageTitle, plus badge rules when the adapter is a
            // TabRuleProvider.
            if (pager.getAdapter() instanceof TabItemProvider) {
                addImageTab(i, ((TabItemProvider) pager.getAdapter()).getNormalIcon(i), ((TabItemProvider) pager.getAdapter()).getTabTitle(i),
                        ((TabItemProvider) pager.getAdapter()).getBadgeMargins(i), ((TabItemProvider) pager.getAdapter()).getBadgeRule(i));
            } else {
                int[] rules = null;
                TabMargins margins = null;
                if (pager.getAdapter() instanceof TabRuleProvider) {
                    TabRuleProvider ruleProvider = (TabRuleProvider) pager.getAdapter();
                    rules = ruleProvider.getTabRules(i);
                    margins = ruleProvider.getTabMargins(i);
                }
                // toString is called on the page title, so the adapter must return a non-null
                // title for each page.
                addTextTab(i, pager.getAdapter().getPageTitle(i).toString(), rules, margins);
            }
        }
        //非默认布局模式下计算tab间隙
        if (MODE_LAYOUT_DEFAULT != layoutMode) {
            if (viewportWidth == 0) {
                viewportWidth = ScreenUtils.getScreenSize(getContext()).x;//屏宽
            }
            // Example: a 1080px viewport with 30px of left container padding leaves 1050px for
            // tabs and gaps.
            int availableWidth = viewportWidth - tabContainer.getPaddingLeft();//减去容器左侧padding
            if (MODE_LAYOUT_FILL == layoutMode) {
                // The remaining width is split into tabCount+1 gaps. Example: 1050px available,
                // 600px of content and 3 tabs give 450/4 = 112. That exceeds a 48px minInterval,
                // so startOffset becomes 112. With 1000px of content the result is 12, so 48 is
                // kept and tabsFit is true.
                int enforceStartOffset = (availableWidth - tabContentWidth) / (tabCount + 1);
                if (startOffset < enforceStartOffset) {
                    startOffset = enforceStartOffset;//平分tab剩余的间隔
                } else {
                    tabsFit = true;
                }
                this.tabParams.setMargins(startOffset, 0, 0, 0);
            } else if (MODE_LAYOUT_CENTER == layoutMode) {
                // When even spacing would exceed minInterval, the tabs stay minInterval apart and
                // are centred as a group. The left padding becomes 0 and the right padding becomes
                // centerPaddingRight, which shifts the centred group left by half that padding.
                int centerStartOffset = (availableWidth - tabContentWidth) / (tabCount + 1);
                if (startOffset < centerStartOffset) {
                    tabContainer.setGravity(Gravity.CENTER);
                    tabContainer.setPadding(0, tabContainer.getPaddingTop(), centerPaddingRight, tabContainer.getPaddingBottom());
                } else {
                    tabsFit = true;
                }
                this.tabParams.setMargins(startOffset, 0, 0, 0);
            } else if (MODE_LAYOUT_WRAP == layoutMode) {
                // Wrap mode always uses minInterval as the gap. The comparison only reports
                // through tabsFit whether even spacing would be no wider than that.
                int flagStartOffset = (availableWidth - tabContentWidth) / (tabCount + 1);
                if (startOffset >= flagStartOffset) {
                    tabsFit = true;
                }
                this.tabParams.setMargins(startOffset, 0, 0, 0);//这里startOffset就是最小间隔
            }
        }
        // Must run after the margins above are set, because it assigns the shared tabParams to the
        // views.
        updateTabStyles();
        widthApplied = false;//用于在onMeasure中重新应用tab布局

        // Tab positions are only known after layout, so scrolling to the selected tab is deferred
        // to a listener that removes itself on first call.
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // API levels below 16 only have the older removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (PagerSlidingTabStrip.this.pager != null) {
                    // Reads the pager's item into currentPage for the indicator, then scrolls to
                    // selectedPosition, the position last given to updateTabSelection.
                    currentPage = PagerSlidingTabStrip.this.pager.getCurrentItem();
                    scrollToTab(selectedPosition, 0);
                }
            }
        });

    }

    //添加纯文字tab
    private void addTextTab(final int position, String title, int[] rules, TabMargins margins) {
        // Children are added in order: title, count badge, image dot. The helpers below find the
        // image dot at count-1 and the count badge at count-2.
        final RelativeLayout tabLayout = new RelativeLayout(getContext());
        TextView tab = new TextView(getContext());//实际点击事件还是在tabLayout的click监听里
        tab.setText(title);
        tab.setFocusable(true);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // The badges anchor to this id through RIGHT_OF, LEFT_OF, ALIGN_TOP or ALIGN_BOTTOM.
        tab.setId(R.id.zues_psts_tab_tag);
        tab.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(textRule);
        tab.setLayoutParams(params);
        // The same horizontal padding is added twice per tab into tabContentWidth below.
        tab.setPadding(textPaddingLeftRight, textPaddingTopBottom, textPaddingLeftRight, textPaddingTopBottom);
        tabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // scrollToTab returns false after moving the strip and true when the target offset
                // equals the last one.
                boolean scrolled = scrollToTab(position, 0);
                pager.setCurrentItem(position, smoothScroll);
                // In fragment mode the adapter's TabSelectionListener is told only when
                // scrollToTab returned false. In pager mode it is told only when scrollToTab
                // returned true. TabPagerAdapter passes this on to TabClickListener.
                if (isFragmentMode) {
                    if (!scrolled) {
                        if (pager.getAdapter() instanceof TabSelectionListener) {
                            ((TabSelectionListener) pager.getAdapter()).onTabSelected(position);
                        }
                    }
                } else {
                    if (scrolled) {
                        if (pager.getAdapter() instanceof TabSelectionListener) {
                            ((TabSelectionListener) pager.getAdapter()).onTabSelected(position);
                        }
                    }
                }
                //fragment模式下没有页面监听，手动更新选中状态
                if (isFragmentMode) {
                    currentPage = position;
                    // With pageOffset set to 0, the scroll offset below is 0. It repeats the
                    // target of the first scrollToTab call, which now matches lastScrollX.
                    pageOffset = 0;
                    selectedPosition = position;
                    updateTabSelection(selectedPosition);
                    scrollToTab(position, (int) (pageOffset * tabContainer.getChildAt(position).getWidth()));
                }
            }
        });

        Resources res = getContext().getResources();
        //初始化红色点
        RelativeLayout.LayoutParams redDotParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                res.getDimensionPixelSize(R.dimen.zues_psts_red_text_dot_size));
        // Only the four relative-position rules are used, each anchored to the title. Other
        // entries are ignored. With null rules the badge sits at the parent's right edge.
        if (rules != null) {
            for (int rule : rules) {
                if (rule == RelativeLayout.RIGHT_OF || rule == RelativeLayout.LEFT_OF ||
                        rule == RelativeLayout.ALIGN_TOP || rule == RelativeLayout.ALIGN_BOTTOM) {
                    redDotParam.addRule(rule, R.id.zues_psts_tab_tag);
                }
            }
        } else {//默认在tab右侧显示角标
            redDotParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        if (margins != null) {
            // The topMargin from margins is replaced on the next line by a fixed 2dp.
            redDotParam.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        }
        redDotParam.topMargin = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getContext());//设置间隔为2dp
        TextView tabDot = new TextView(getContext());
        tabDot.setBackgroundResource(R.drawable.zues_psts_text_red_dot);
        tabDot.setTextColor(res.getColor(R.color.zues_white));
        // Without a unit this size is in SP.
        tabDot.setTextSize(13);
        tabDot.setGravity(Gravity.CENTER);
        tabDot.setLayoutParams(redDotParam);
        tabDot.setVisibility(View.GONE);
        tabDot.setIncludeFontPadding(false);
        tabDot.setMinWidth(res.getDimensionPixelSize(R.dimen.zues_psts_red_text_dot_size));//最小宽度
        tabDot.setVisibility(View.GONE);
        // The image dot takes the same rule and margin handling as the count badge but keeps
        // margins.top.
        RelativeLayout.LayoutParams redImageDotParam = new RelativeLayout.LayoutParams(//添加一个小红点（显示图片）
                getResources().getDimensionPixelSize(R.dimen.zues_psts_red_image_dot_size),
                getResources().getDimensionPixelSize(R.dimen.zues_psts_red_image_dot_size));
        ImageView tabTipDot = new ImageView(getContext());
        tabTipDot.setImageResource(R.drawable.zues_psts_tip_bg);
        if (rules != null) {
            for (int rule : rules) {
                if (rule == RelativeLayout.RIGHT_OF || rule == RelativeLayout.LEFT_OF ||
                        rule == RelativeLayout.ALIGN_TOP || rule == RelativeLayout.ALIGN_BOTTOM) {
                    redImageDotParam.addRule(rule, R.id.zues_psts_tab_tag);
                }
            }
        } else {//默认在tab右侧显示角标
            redImageDotParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        if (margins != null) {
            redImageDotParam.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        }
        tabTipDot.setLayoutParams(redImageDotParam);
        tabTipDot.setVisibility(View.GONE);

        // Title first, so getChildAt(0) returns the TextView in every tab.
        tabLayout.addView(tab);
        tabLayout.addView(tabDot);
        tabLayout.addView(tabTipDot);
        tabContainer.addView(tabLayout);

        // Only text tabs in non-default layout modes add to tabContentWidth. Image tabs contribute
        // nothing to the spacing calculation.
        if (MODE_LAYOUT_DEFAULT != layoutMode) {
            Rect rect = new Rect();
            TextPaint paint = tab.getPaint();
            paint.getTextBounds(title, 0, title.length(), rect);//获取文字外接矩形
            // Example: 120px of text bounds, 9px tabGap and 12px textPaddingLeftRight add 120 + 9
            // + 24 = 153px.
            tabContentWidth += rect.width() + tabGap + textPaddingLeftRight * 2;
        }
    }

    /**
     * The view three from the end is the thumbnail only in an image tab, at index 1 of 4. In a
     * text tab it is the title, which fails the instanceof check so nothing changes. An empty url
     * hides the thumbnail.
     */
    public void setTabImage(int pos, String url) {
        RelativeLayout layout = (RelativeLayout) tabContainer.getChildAt(pos);
        View agif = layout.getChildAt(layout.getChildCount() - 3);
        if (agif != null && agif instanceof FrescoThumbnailView) {
            FrescoThumbnailView gifAnimView = (FrescoThumbnailView) agif;
            if (!StringUtils.isEmpty(url)) {
                gifAnimView.loadUrlScaled(url, 0, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH, 1);
                gifAnimView.setVisibility(View.VISIBLE);
            } else {
                gifAnimView.setVisibility(View.GONE);
            }
        }
    }
    public  void hideTabImage(int pos){
        RelativeLayout tabLayout = (RelativeLayout) tabContainer.getChildAt(pos);//子view按添加顺序取下标
        // Three from last is the thumbnail in an image tab and the title in a text tab; only the
        // thumbnail is hidden.
        View tabGifAnimView = tabLayout.getChildAt(tabLayout.getChildCount() - 3);
        if (tabGifAnimView instanceof FrescoThumbnailView) {
            tabGifAnimView.setVisibility(View.GONE);
        }
    }

    /**
     * The view two from the end is the count badge in both tab layouts. Zero or negative counts
     * hide it. Examples: 5 shows "5" on the round background, 42 on the rectangle with side
     * padding, 150 as "99+".
     */
    public void setTabBadgeCount(int pos, int numBadge) {
        RelativeLayout tabLayout = (RelativeLayout) tabContainer.getChildAt(pos);//子view按添加顺序取下标
        TextView tabDot = (TextView) tabLayout.getChildAt(tabLayout.getChildCount() - 2);
        if (numBadge <= 0) {
            tabDot.setVisibility(View.GONE);
        } else if (numBadge > 0 && numBadge < 10) {
            tabDot.setVisibility(View.VISIBLE);
            tabDot.setText(String.valueOf(numBadge));
            tabDot.setBackgroundResource(R.drawable.zues_psts_text_red_dot);
            // Clears padding a previous two-digit or "99+" call may have left on this view.
            tabDot.setPadding(0, 0, 0, 0);
        } else if (numBadge >= 10 && numBadge <= 99) {
            // Two-digit counts, 10 to 99, use the rectangle background with side padding so the
            // text fits.
            tabDot.setVisibility(View.VISIBLE);
            tabDot.setText(String.valueOf(numBadge));
            tabDot.setBackgroundResource(R.drawable.zues_bg_red_dot_rectangle);
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.zues_psts_red_text_dot_padding);
            tabDot.setPadding(padding, 0, padding, 0);
        } else {
            // Above 99 shows "99+".
            tabDot.setVisibility(View.VISIBLE);
            tabDot.setText("99+");
            tabDot.setBackgroundResource(R.drawable.zues_bg_red_dot_rectangle);
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.zues_psts_red_text_dot_padding);
            tabDot.setPadding(padding, 0, padding, 0);
        }
    }
    /**
     * Count badge is at count-2 in both tab layouts. The image dot is left as it is.
     */
    public void hideTabBadge(int pos){
        RelativeLayout tabLayout = (RelativeLayout) tabContainer.getChildAt(pos);//子view按添加顺序取下标
        TextView tabDot = (TextView) tabLayout.getChildAt(tabLayout.getChildCount() - 2);
        tabDot.setVisibility(View.GONE);
    }

    /**
     * Returns quietly when pos has no tab, because getChildAt returns null outside the child
     * range.
     */
    public void showTabDot(int pos) {
        ImageView tabDot;//小红点是最后添加的子view
        if (tabContainer != null) {
            RelativeLayout tab = (RelativeLayout) tabContainer.getChildAt(pos);
            if (tab != null) {
                tabDot = (ImageView) tab.getChildAt(tab.getChildCount() - 1);
            } else {
                return;
            }
        } else {
            return;
        }
        if (tabDot != null) {
            tabDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the dot's space in the RelativeLayout, unlike the GONE it starts with.
     */
    public void hideTabDot(int pos) {
        ImageView tabDot;//小红点是最后添加的子view
        if (tabContainer != null) {
            RelativeLayout tab = (RelativeLayout) tabContainer.getChildAt(pos);
            if (tab != null) {
                tabDot = (ImageView) tab.getChildAt(tab.getChildCount() - 1);
            } else {
                return;
            }
        } else {
            return;
        }
        if (tabDot != null) {
            tabDot.setVisibility(View.INVISIBLE);
        }
    }


    //添加图片+文字的tab
    private void addImageTab(final int position, final int imageRes, String title, TabMargins margins, int badgeRule) {
        RelativeLayout tabLayout = new RelativeLayout(getContext());
        tabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean scrolled = scrollToTab(position, 0);
                pager.setCurrentItem(position, smoothScroll);
                // TabSelectionListener is called only when scrollToTab returned true, meaning the
                // strip offset did not change.
                if (scrolled) {
                    if (pager.getAdapter() instanceof TabSelectionListener) {
                        ((TabSelectionListener) pager.getAdapter()).onTabSelected(position);
                    }
                }
            }
        });
        TextView tab = new TextView(getContext());//实际点击事件还是在tabLayout的click监听里
        tab.setText(title);
        tab.setFocusable(true);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setId(R.id.zues_psts_tab_tag);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A TabWeightProvider adds its rules to the title with no anchor, and its margins if
        // given, on top of CENTER_IN_PARENT.
        if (pager.getAdapter() instanceof TabWeightProvider) {
            TabWeightProvider weightProvider = (TabWeightProvider) pager.getAdapter();
            int[] rules = weightProvider.getTabRules(position);
            for (int r : rules) {
                params.addRule(r);
            }
            TabMargins tabMargins = weightProvider.getTabMargins(position);
            if (tabMargins != null) {
                params.setMargins(tabMargins.left, tabMargins.top, tabMargins.right, tabMargins.bottom);
            }
        }
        tab.setLayoutParams(params);
        if (imageRes != 0) {
            // The icon is drawn above the title. updateTabSelection swaps it between the normal
            // and selected icons.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
        }

        Resources res = getContext().getResources();
        RelativeLayout.LayoutParams redDotParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                res.getDimensionPixelSize(R.dimen.zues_psts_red_text_dot_size));
        // Unlike text tabs, the count badge here always sits at the parent's right with no custom
        // rules or margins.
        redDotParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        redDotParam.topMargin = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getContext());//设置间隔为2dp
        TextView tabDot = new TextView(getContext());
        tabDot.setBackgroundResource(R.drawable.zues_psts_text_red_dot);
        tabDot.setTextColor(res.getColor(R.color.zues_white));
        tabDot.setTextSize(13);
        tabDot.setGravity(Gravity.CENTER);
        tabDot.setLayoutParams(redDotParam);
        tabDot.setVisibility(View.GONE);
        tabDot.setIncludeFontPadding(false);
        tabDot.setMinWidth(res.getDimensionPixelSize(R.dimen.zues_psts_red_text_dot_size));

        RelativeLayout.LayoutParams redImageDotParam = new RelativeLayout.LayoutParams(//添加一个小红点（显示图片）
                getResources().getDimensionPixelSize(R.dimen.zues_psts_red_image_dot_size),
                getResources().getDimensionPixelSize(R.dimen.zues_psts_red_image_dot_size));
        ImageView tabTipDot = new ImageView(getContext());
        tabTipDot.setImageResource(R.drawable.zues_psts_tip_bg);
        // RIGHT_OF and LEFT_OF are anchored to the title. Any other rule is added as a parent rule
        // with no anchor.
        if (badgeRule == RelativeLayout.RIGHT_OF || badgeRule == RelativeLayout.LEFT_OF) {
            redImageDotParam.addRule(badgeRule, R.id.zues_psts_tab_tag);
        } else {
            redImageDotParam.addRule(badgeRule);
        }
        if (margins != null) {
            redImageDotParam.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        }
        tabTipDot.setLayoutParams(redImageDotParam);

        //添加图片
        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.zues_psts_image_width),
                getResources().getDimensionPixelSize(R.dimen.zues_psts_image_height));//控制图片宽高
        // The thumbnail shares the top-right corner with the count badge, 3dp from the top.
        imageParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParam.topMargin = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getContext());//设置间隔为3dp
        FrescoThumbnailView gifAnimView = new FrescoThumbnailView(getContext());
        gifAnimView.setLayoutParams(imageParam);
        gifAnimView.setVisibility(View.GONE);

        tabLayout.addView(tab);//其他方法按下标获取子view，这里不要修改顺序
        tabLayout.addView(gifAnimView);
        tabLayout.addView(tabDot);
        tabLayout.addView(tabTipDot);
        tabTipDot.setVisibility(View.GONE);
        tabContainer.addView(tabLayout);
    }

    //获取指定位置的tab
    public View getTabView(int tabPosition) {
        if (tabPosition >= tabContainer.getChildCount()) {
            return null;
        } else {
            return tabContainer.getChildAt(tabPosition);//对应位置的tab
        }
    }

    /**
     * Index 0 is the title TextView in both text and image tabs.
     */
    public View getTabTextView(int tabPosition) {
        RelativeLayout layout = (RelativeLayout) tabContainer.getChildAt(tabPosition);
        return layout.getChildAt(0);
    }

    //更新tab样式
    private void updateTabStyles() {

        for (int i = 0; i < tabCount; i++) {

            View v = tabContainer.getChildAt(i);

            if (i != 0) {
                v.setLayoutParams(tabParams);
            } else {
                v.setLayoutParams(firstTabParams);
            }

            prepareTabView(v);

            v.setBackgroundResource(tabBackgroundRes);

            // When expanding, tabPaddingLeftRight and tabPaddingTopBottom are ignored and tabs get
            // no padding.
            if (shouldExpand) {
                v.setPadding(0, 0, 0, 0);
            } else {
                v.setPadding(tabPaddingLeftRight, tabPaddingTopBottom, tabPaddingLeftRight, tabPaddingTopBottom);
            }

            if (v instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) v;
                TextView tab_text = (TextView) layout.getChildAt(0);
                tab_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab_text.setTypeface(typeface, normalTextStyle);
                tab_text.setTextColor(textColor);
                if (textAllCaps) {
                    // setAllCaps exists from API 14. Older versions upper-case the text itself
                    // using locale.
                    if (Build.VERSION.SDK_INT >= 14) {
                        tab_text.setAllCaps(true);
                    } else {
                        tab_text.setText(tab_text.getText().toString().toUpperCase(locale));
                    }
                }
            }
        }

    }

    /**
     * Gives each tab its provider weight as a zero-width weighted layout. Tabs with weight 0
     * return to the shared params. The method returns false in every case.
     */
    public boolean applyTabWeights() {
        if (pager != null && pager.getAdapter() != null && pager.getAdapter() instanceof TabWeightProvider) {
            TabWeightProvider tabWeightProvider = (TabWeightProvider) pager.getAdapter();
            if (tabWeightProvider == null) {
                return false;
            }
            for (int i = 0; i < tabCount; i++) {
                float weight = tabWeightProvider.getTabWeight(i);
                if (weight != 0) {
                    if (weight == 0) {
                        weight = 1.0f;
                    }
                    // A new params object per weighted tab, so setting it never changes the shared
                    // tabParams.
                    LinearLayout.LayoutParams tabParamsWeight = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
                    tabContainer.getChildAt(i).setLayoutParams(tabParamsWeight);
                } else {
                    if (i != 0) {
                        tabContainer.getChildAt(i).setLayoutParams(tabParams);
                    } else {
                        tabContainer.getChildAt(i).setLayoutParams(firstTabParams);
                    }
                    prepareTabView(tabContainer.getChildAt(i));
                }
            }
        }
        return false;
    }

    /**
     * After the normal measure, an expanding strip with a bounded width sums the tab widths. If
     * they fit and this has not run since the last rebuild, the shared params are re-applied.
     * Otherwise applyTabWeights runs on every measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (shouldExpand && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int target_width = getMeasuredWidth();
            int all_tabs_width = 0;

            for (int i = 0; i < tabCount; i++) {
                all_tabs_width += tabContainer.getChildAt(i).getMeasuredWidth();
            }

            // widthApplied becomes true even when the tabs do not fit, so the check runs once per
            // rebuild either way.
            if (!widthApplied && all_tabs_width > 0 && target_width > 0) {
                if (all_tabs_width <= target_width) {//所有tab宽度小于等于可用宽度时才平分
                    for (int i = 0; i < tabCount; i++) {
                        if (i != 0) {
                            tabContainer.getChildAt(i).setLayoutParams(tabParams);
                        } else {
                            tabContainer.getChildAt(i).setLayoutParams(firstTabParams);
                        }
                        prepareTabView(tabContainer.getChildAt(i));
                    }
                }
                widthApplied = true;
            }
        } else {
            applyTabWeights();//不平分时按权重布局
        }
    }

    /**
     * Scrolls so the tab at position, moved by positionOffsetPixels, sits scrollOffset plus
     * startOffset from the left edge. Example: left 400, offset 0, scrollOffset 156 and
     * startOffset 48 give 196.
     */
    private boolean scrollToTab(int position, int positionOffsetPixels) {
        if (tabCount == 0) {
            return false;
        }
        int scrollXIndex = scrollOffset;
        int newX = tabContainer.getChildAt(position).getLeft() + positionOffsetPixels;
        // Tab 0 with no offset skips scrollOffset, so the strip can return fully to its start.
        if (position > 0 || positionOffsetPixels > 0) {
            newX -= scrollXIndex;
        }
        newX -= startOffset;//减去tab左侧间隙
        // lastScrollX holds the last target set here. An equal target returns true without calling
        // scrollTo.
        if (newX != lastScrollX) {
            lastScrollX = newX;
            scrollTo(newX, 0);
            return false;//发生了滚动
        }
        return true;//位置未变，没有滚动
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * Nothing is drawn in the layout editor or before any tabs exist.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        if (MODE_DRAW_DEFAULT == drawMode) {
            drawSimpleIndicator(canvas);
        } else {
            drawBlockIndicator(canvas);
        }
    }

    //绘制默认指示器
    private void drawSimpleIndicator(Canvas canvas) {
        if (indicatorPaint == null) {//onDetachedFromWindow后paint已被置空
            return;
        }
        int height = getHeight();

        // draw indicator line

        indicatorPaint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabContainer.getChildAt(currentPage);
        // Tab edges are in tabContainer coordinates, the same scrolled space this canvas draws in.
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (pageOffset > 0f && currentPage < tabCount - 1) {
            View nextTab = tabContainer.getChildAt(currentPage + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Linear blend toward the next tab. Example: pageOffset 0.25, current left 0, next
            // left 200 gives 50.
            lineLeft = (pageOffset * nextTabLeft + (1f - pageOffset) * lineLeft);
            lineRight = (pageOffset * nextTabRight + (1f - pageOffset) * lineRight);
        }
        if (indicatorWidth > 0) {
            // Centres a fixed-width bar in the blended span. Example: span 200 wide and
            // indicatorWidth 60 shift the left edge by 70.
            lineLeft += (lineRight - lineLeft - indicatorWidth) / 2;
            canvas.drawRect(lineLeft, height - indicatorHeight, lineLeft + indicatorWidth, height, indicatorPaint);
        } else {
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
        }

        // draw underline

        indicatorPaint.setColor(underlineColor);
        // Underline spans the whole container, including parts scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabContainer.getWidth(), height, indicatorPaint);

        // draw divider

        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of every tab except the last, inset dividerPadding from
        // top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);//两个tab中间的分割线
        }
    }

    //绘制块状指示器
    private void drawBlockIndicator(Canvas canvas) {
        if (indicatorPaint == null) {//onDetachedFromWindow后paint已被置空
            return;
        }
        int height = getHeight();

        // underline
        indicatorPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabContainer.getWidth(), height, indicatorPaint);

        indicatorPaint.setColor(indicatorColor);
        View currentTab = tabContainer.getChildAt(currentPage);
        float lineLeft = currentTab.getLeft();//整个选项卡的左边界
        float lineLeftF = ((RelativeLayout) currentTab).getChildAt(0).getLeft();//选项卡内部文字的边界（只有一个默认的textview）
        float lineRightF = ((RelativeLayout) currentTab).getChildAt(0).getRight();
        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (pageOffset > 0 && currentPage < tabCount - 1) {
            View nextTab = tabContainer.getChildAt(currentPage + 1);
            final float nextTabLeft = nextTab.getLeft();

            // The tab's left edge is blended in strip coordinates. The title's edges stay relative
            // to their tab and are blended separately below.
            lineLeft = (pageOffset * nextTabLeft + (1f - pageOffset) * lineLeft);

            final float nextTabLeftF = ((RelativeLayout) nextTab).getChildAt(0).getLeft();
            final float nextTabRightF = ((RelativeLayout) nextTab).getChildAt(0).getRight();
            lineLeftF = (pageOffset * nextTabLeftF + (1f - pageOffset) * lineLeftF);
            lineRightF = (pageOffset * nextTabRightF + (1f - pageOffset) * lineRightF);
        }
        if (indicatorWidth > 0) {//按指定宽度在文字下方居中绘制指示器
            lineLeftF += lineLeft;//换算成绝对位置
            lineRightF += lineLeft;
            // Example: title from 30 to 150 inside a tab at 400 gives 430 to 550. A 60px bar then
            // starts at 430 + (120 - 60) / 2 = 460.
            lineLeftF = lineLeftF + (lineRightF - lineLeftF - indicatorWidth) / 2;//指示器的左侧[绝对]位置
            canvas.drawRect(lineLeftF, height - indicatorHeight, lineLeftF + indicatorWidth, height, indicatorPaint);
        } else {//按文字宽度绘制指示器
            // Adds the blended tab left to the blended relative title edges. Example: tab at 400
            // and title 30 to 150 draw from 430 to 550.
            canvas.drawRect(lineLeft + lineLeftF, height - indicatorHeight, lineLeft + lineRightF, height, indicatorPaint);
        }

        dividerPaint.setColor(dividerColor);
        indicatorPaint.setColor(underlineColor);
        // This loop draws only dividers. Underline colour is set on indicatorPaint but not used
        // again here.
        for (int i = 0; i < tabCount; i++) {
            View tab = tabContainer.getChildAt(i);
            if (i < tabCount - 1) {
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
    }

    /**
     * Restyles every tab. The one at position gets the selected typeface style, colour, size,
     * optional background and selected icon; all others get the normal values.
     */
    public void updateTabSelection(int position) {
        if (tabContainer == null) {
            return;
        }
        selectedPosition = position;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (i == position) {
                RelativeLayout layout = (RelativeLayout) tabContainer.getChildAt(position);
                TextView tab = (TextView) layout.getChildAt(0);
                tab.setTypeface(typeface, selectedTextStyle);
                tab.setTextColor(selectedTextColor);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                if (textBackgroundRes != -1) {
                    tab.setBackgroundResource(textBackgroundRes);
                }
                if (pager.getAdapter() instanceof TabItemProvider) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, ((TabItemProvider) pager.getAdapter()).getSelectedIcon(position), 0, 0);
                }

            } else {
                RelativeLayout layout = (RelativeLayout) tabContainer.getChildAt(i);
                TextView tab = (TextView) layout.getChildAt(0);
                tab.setTextColor(textColor);
                tab.setBackgroundResource(0);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, normalTextStyle);
                if (pager.getAdapter() instanceof TabItemProvider) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, ((TabItemProvider) pager.getAdapter()).getNormalIcon(i), 0, 0);
                }
            }
        }

    }


    /**
     * Colour and size setters only invalidate because onDraw reads these fields on each frame.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Resolves the colour resource at call time.
     */
    public void setIndicatorColorRes(int indicatorColorResId) {
        this.indicatorColor = getResources().getColor(indicatorColorResId);
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    /**
     * Pass 0 to return to an indicator as wide as the tab or the title.
     */
    public void setIndicatorWidth(int indicatorLineWidthPx) {
        this.indicatorWidth = indicatorLineWidthPx;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorRes(int underlineColorResId) {
        this.underlineColor = getResources().getColor(underlineColorResId);
        invalidate();
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorRes(int dividerColorResId) {
        this.dividerColor = getResources().getColor(dividerColorResId);
        invalidate();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public void setDividerPadding(int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    /**
     * The new offset is used from the next scrollToTab call.
     */
    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * requestLayout reruns onMeasure, where shouldExpand picks between re-applying shared params
     * and applyTabWeights.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean shouldExpand() {
        return shouldExpand;
    }

    public boolean isTextAllCaps() {
        return textAllCaps;
    }

    /**
     * Only stored. Upper-casing happens at the next updateTabStyles, for example from rebuildTabs
     * or a text setter.
     */
    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
    }

    /**
     * Takes pixels. updateTabStyles applies it to every tab right away.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTextColorRes(int textColorResId) {
        this.textColor = getResources().getColor(textColorResId);
        updateTabStyles();
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * typeface is shared with the selected style, so this also changes the font of the selected
     * tab.
     */
    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.normalTextStyle = style;
        updateTabStyles();
    }

    /**
     * Replaces the shared typeface too. Only selectedTextStyle is kept apart and is applied by
     * updateTabSelection.
     */
    public void setSelectedTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.selectedTextStyle = style;
        updateTabStyles();
    }

    /**
     * Only stored. The background is applied at the next updateTabStyles.
     */
    public void setTabBackgroundRes(int tabBackgroundResId) {
        this.tabBackgroundRes = tabBackgroundResId;
    }

    public int getTabBackgroundRes() {
        return tabBackgroundRes;
    }

    /**
     * Has no visible effect while shouldExpand is true, because tab padding is then zero.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public void setTextRule(int textRule) {
        this.textRule = textRule;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only currentPage is restored. Tabs are restyled only when updateTabSelection next runs,
        // while the indicator follows currentPage from the next draw.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.selectedPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the scroll view's own state and adds currentPage to it.
        SavedState savedState = new SavedState(superState);
        savedState.selectedPage = currentPage;
        return savedState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tabs, pager and paints are kept, so a strip that is attached again still works.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Order matters: the constructor reads index 0 as textSize and index 1 as textColor.
     */
    private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    //预留的tab视图处理，目前不做任何操作
    private void prepareTabView(View tabView) {
    }

    /**
     * Mirrors pager events into strip state and then forwards each one to pageChangeListener.
     */
    private class InternalPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPage = position;
            pageOffset = positionOffset;
            if (tabContainer != null) {
                // Converts the fraction to pixels of the current tab's width. Example: 0.5 of a
                // 300px tab scrolls 150px past it.
                scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
                invalidate();
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the pager's current item with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(pager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection styling follows the pager's selected page, not the click.
            updateTabSelection(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /*****
     *
     * tab文字及角标的布局规则
     *
     */
    public interface TabRuleProvider {
        /**
         * addTextTab uses only RIGHT_OF, LEFT_OF, ALIGN_TOP and ALIGN_BOTTOM entries, each
         * anchored to the title. Returning null puts both badges at the parent's right.
         */
        public int[] getTabRules(int position);//获取index对应tab角标的布局规则

        public TabMargins getTabMargins(int position);//获取index对应tab角标的margin
    }

    public interface TabItemProvider {
        /**
         * When the adapter implements this, every tab is built as an image tab. updateTabSelection
         * switches between getNormalIcon and getSelectedIcon.
         */
        public int getNormalIcon(int position);//获取跟随index的tab icon

        public int getSelectedIcon(int position);

        public String getTabTitle(int position);

        /**
         * Applied to the image dot. RIGHT_OF and LEFT_OF anchor to the title; any other verb is
         * used as a parent rule.
         */
        public int getBadgeRule(int position);//小红点位置

        public TabMargins getBadgeMargins(int position);//获取index对应tab小红点的margin
    }


    /*****
     *
     * tab权重接口
     *
     */
    public interface TabWeightProvider {

        /**
         * Read by applyTabWeights when the strip does not expand. A value of 0 keeps that tab on
         * the shared layout params.
         */
        public float getTabWeight(int position);//获取跟随index的tab权重

        /**
         * Each rule is added to the title without an anchor view.
         */
        public int[] getTabRules(int position);//获取index对应tab文字的布局规则

        public TabMargins getTabMargins(int position);//获取index对应tab文字的margin
    }

    /**
     * Backs fragment mode. Page count and titles come from the given list, and clicks reported
     * through onTabSelected reach the TabClickListener.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter implements TabSelectionListener {
        private List<String> titles;
        private TabClickListener listener;

        public TabPagerAdapter(FragmentManager fm, List<String> titleList, TabClickListener listener) {
            super(fm);
            this.titles = titleList;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so rebuildTabs builds no tabs.
            return titles == null ? 0 : titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read by index, so position must be inside the list.
            return titles == null ? "" : titles.get(position);
        }

        @Override
        public void onTabSelected(int position) {
            // Does nothing when no listener was given.
            if (listener != null) {
                listener.onTabClicked(position);
            }
        }
    }


    /*****
     *
     * tab点击选中回调
     *
     */
    public interface TabSelectionListener {

        /**
         * Called from the tab click handlers on the pager's adapter, under the scroll-result
         * conditions described there.
         */
        public void onTabSelected(int position);

    }

    public interface TabClickListener {
        /**
         * Receives the clicked position from TabPagerAdapter in fragment mode.
         */
        void onTabClicked(int pos);
    }

    /*****
     *
     * 状态保存类
     *
     */
    static class SavedState extends BaseSavedState {
        /**
         * Holds currentPage across save and restore.
         */
        int selectedPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Must read the same fields in the same order that writeToParcel writes them.
            selectedPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedPage);
        }

        /**
         * Parcelable needs this static creator to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
