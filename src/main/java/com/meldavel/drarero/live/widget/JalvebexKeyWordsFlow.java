/*
 * Displays up to eight keyword bubbles at a time on a grid of four rows and three columns, and
 * swaps whole sets with animated transitions. Two sets of eight cells are added once as child
 * views and take turns: activeIndex marks the shown set, and the other set is filled next. Each
 * layout pass recomputes the grid geometry and starts a background FillCellsTask. That task binds
 * the next items to random slots with random square sizes, spreads out crowded rows and builds
 * per-cell translate animations. When the task finishes, readyToSwap is set; setDisplayMode then
 * hides the shown set, styles and animates the new one in, flips activeIndex and starts filling
 * the following set.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.BillBoardListItem;

import java.util.ArrayList;
import java.util.Random;

public class JalvebexKeyWordsFlow extends FrameLayout implements
        ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * Together with ROW_COUNT (4) this gives 12 slots. That count must stay at least
     * CELLS_PER_SET, or pickRandomIndices returns null and the fill fails.
     */
    private static final int COLUMN_COUNT = 3;

    // 每组包含的单元格数目
    public static final int CELLS_PER_SET = 8;
    // 左右移动方向
    public static final int DIRECTION_LEFT = 0, DIRECTION_RIGHT = 1;
    // 每组关键字过场动画效果
    public static final int MODE_FLOW = 0, MODE_SCALE = 1, MODE_SLIDE = 2, MODE_FADE = 3;

    // 总最大数目为 20
    public static final int MAX_KEYWORDS = 20;
    // 最小的字体尺寸
    public static final int BASE_FONT_SIZE = 12;
    // 边距，偏移，行数
    private static final int MARGIN = 5;
    /**
     * Left inset of the grid: columnWidth subtracts MARGIN plus twice OFFSET from the width, while
     * each slot's x adds MARGIN and OFFSET once.
     */
    private static final int OFFSET = 15;
    private static final int ROW_COUNT = 4;
    // 颜色对
    private static String[][] COLOR_PAIRS = { { "#FFB64F", "#FFFFFF" },
            { "#B56A65", "#FFFFFF" }, { "#76E6E8", "#FFFFFF" }, { "#F8D730", "#FF7200" }, { "#FAE0A5", "#FF5959" },
            { "#FFC2D4", "#FF6190" }, { "#FF9999", "#FF0000" }, { "#69E3AE", "#FFFFFF" } };

    // 布局动画
    private Animation[][] flowAnimations;
    private Random random;
    /**
     * Shared by every cell: each cell's even AnimationSets hold fadeInAnimation and its odd ones
     * hold fadeOutAnimation, both lasting 600 ms.
     */
    private AlphaAnimation fadeInAnimation, fadeOutAnimation;
    /**
     * itemCount is the number of cells the last fill bound into the hidden set. previousCount is
     * how many cells the shown set uses, so setDisplayMode knows how many to hide. onGlobalLayout
     * recomputes the geometry fields.
     */
    private int itemCount, previousCount, viewWidth, viewHeight, centerX, centerY,
            columnWidth, rowHeight;
    // 显示的关键字
    private ArrayList<BillBoardListItem> items = new ArrayList<BillBoardListItem>();
    private float scale = 0.0f;
    // 两组单元格，交替显示
    private KeywordCell[][] cells = null;
    /**
     * activeIndex starts at 1 so the first fill goes into set 0, because fills always target 1 -
     * activeIndex.
     */
    private int activeIndex = 1, displayMode = MODE_FLOW;
    // 行间距
    private int rowGap = 0;
    // 所在的位置
    private ArrayList<KeywordSlot> slots = null;
    // 缩放尺寸
    private ScaleAnimation[] scaleAnimations = {
            new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f),
            new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f),
            new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f),
            new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f) };
    // 已经准备好进行切换的动画
    private boolean readyToSwap = false, firstRun = true, filling = false;
    // 填充到单元格中的关键字索引
    private int nextItemIndex = 0;
    // 最小和最大的单元格宽度，用来确定字体大小
    private int minCellWidth = 0, maxCellWidth = 0;

    public JalvebexKeyWordsFlow(Context context)
    {
        this(context, null);
    }

    public JalvebexKeyWordsFlow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public JalvebexKeyWordsFlow(Context context, AttributeSet attrs,
                               int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds everything that the layout and fill steps need before the first layout pass: the cell
     * size bounds, both cell sets and the shared animations.
     */
    private void init()
    {
        // These bounds give each bubble's random size range in FillCellsTask and the text-size
        // scale in applyStyle. maxCellWidth must exceed minCellWidth, since both places use their
        // difference as a bound or a divisor.
        minCellWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.min_keywordbg_width);
        maxCellWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.max_keywordbg_width);
        cells = new KeywordCell[2][CELLS_PER_SET];
        flowAnimations = new Animation[CELLS_PER_SET][4];
        // The fades must exist before the cells are built, because each KeywordCell constructor
        // adds them to its AnimationSets.
        fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnimation.setDuration(600L);
        fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnimation.setDuration(600L);
        // All 16 cells are added once as children and kept GONE; later swaps only move, restyle,
        // show or hide them.
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < CELLS_PER_SET; j++)
            {
                cells[i][j] = new KeywordCell();
                addView(cells[i][j].container);
                cells[i][j].container.setVisibility(GONE);
            }
        }
        // These scale instances are shared by every cell's AnimationSets, so setting the duration
        // here covers all cells.
        for (int index = 0; index < 4; index++)
        {
            scaleAnimations[index].setDuration(400L);
        }
        itemCount = 0;
        previousCount = 0;
        random = new Random();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * This runs on every layout pass while no fill is running, so the slots are rebuilt each time.
     * A fill starts whenever
     * items exist, and startFill drops the call while a fill is running or a swap is pending.
     * Example: 400x260 gives centerX 200, columnWidth (400-5-30)/3 = 121, rowGap 255/13 = 19 and
     * rowHeight (260-5-19)/4 = 59.
     */
    @Override
    public void onGlobalLayout()
    {
        // Slots and geometry are left untouched while FillCellsTask runs, because that task
        // indexes slots and reads the sizes while binding cells.
        if (filling)
        {
            return;
        }
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = viewWidth >> 1;
        centerY = viewHeight >> 1;
        columnWidth = (viewWidth - MARGIN - (OFFSET << 1)) / COLUMN_COUNT;
        rowGap = (viewHeight - MARGIN) / 13;
        rowHeight = (viewHeight - MARGIN - rowGap) / ROW_COUNT;
        layoutSlots();
        if (items != null && items.size() != 0)
        {
            startFill();
        }
    }

    // 为单元格布局，12 个位置，4 行 3 列
    private void layoutSlots()
    {
        // Reusing the list also drops any cells linked to the old slots.
        if (slots != null)
        {
            slots.clear();
        }
        else
        {
            slots = new ArrayList<KeywordSlot>();
        }
        // Slots are stored row by row, so slot index = row * COLUMN_COUNT + column, which
        // hasOverlap and shiftRowCells depend on. Example with columnWidth 121 and rowHeight 59:
        // slot 5 (row 1, column 2) sits at x 242+20 = 262, y 59+5 = 64.
        for (int i = 0; i < ROW_COUNT; i++)
        {
            for (int j = 0; j < COLUMN_COUNT; j++)
            {
                slots.add(new KeywordSlot(columnWidth * j + MARGIN + OFFSET,
                        rowHeight * i + MARGIN));
            }
        }
    }

    /**
     * The list is kept by reference, so release() empties the caller's list. When the view already
     * has a size, the layout pass is run directly so the first fill starts without waiting for the
     * next layout.
     */
    public void setItems(ArrayList<BillBoardListItem> items)
    {
        this.items = items;
        // Clearing readyToSwap and setting firstRun let the next fill swap itself in without
        // waiting for a setDisplayMode call.
        readyToSwap = false;
        firstRun = true;
        // Hides all 16 cells and makes the next fill start again from the first item.
        reset();
        // 重新设置 items 后会调用 startFill，进而调用 setDisplayMode
        if (getWidth() > 0 && getHeight() > 0)
        {
            onGlobalLayout();
        }
        invalidate();
    }

    // 销毁函数
    public void release()
    {
        // Clears each label's animation and drops the label; afterwards applyStyle skips that
        // cell.
        if (cells != null)
        {
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < CELLS_PER_SET; j++)
                {
                    if (cells[i][j] != null)
                    {
                        cells[i][j].releaseLabel();
                    }
                }
            }
        }
        if (items != null)
        {
            items.clear();
            items = null;
        }
        // A later layout pass rebuilds the slots, but with items null no fill starts.
        if (slots != null)
        {
            slots.clear();
            slots = null;
        }
    }

    /**
     * Draws limit distinct values from 0..length-1 in random order by a partial Fisher–Yates
     * shuffle: each chosen value is swapped into the unused tail so it can't be drawn again.
     * Returns null when limit exceeds length. Example: length 3, limit 3, draws 1, 0, 0 turns
     * [0,1,2] into [0,2,1] and yields 1, then [2,0,1] and yields 0, then yields 2, giving [1,0,2].
     */
    private static int[] pickRandomIndices(int length, int limit, Random random)
    {
        if (length < limit)
        {
            return null;
        }
        int[] indices = new int[length];
        for (int i = 0; i < length; i++)
        {
            indices[i] = i;
        }
        int[] positions = new int[limit];
        for (int index = 0; index < limit; index++)
        {
            final int j = random.nextInt(length - index);
            positions[index] = indices[j];
            indices[j] = indices[length - 1 - index];
            indices[length - 1 - index] = positions[index];
        }
        return positions;
    }

    /**
     * Records the transition mode and swaps in a filled set if one is waiting. MODE_SLIDE and
     * MODE_FADE take the default branches, which hide the old cells at once and show the new ones
     * without animation.
     */
    public void setDisplayMode(int mode)
    {
        if (cells == null)
        {
            return;
        }
        this.displayMode = mode;
        if (readyToSwap)
        {
            readyToSwap = false;
            // Only previousCount cells of the shown set are in use. Flow mode plays animation 1
            // (fade out, scale to 3x, move outward), and scale mode plays animation 3 (fade out,
            // shrink to 0, move toward the center). Both modes hide the cell when the animation
            // ends.
            for (int i = 0; i < previousCount; i++)
            {
                switch (mode)
                {
                    case MODE_FLOW:
                        cells[activeIndex][i].startAnimation(1);
                        cells[activeIndex][i]
                                .hideOnAnimationEnd(1);
                        break;
                    case MODE_SCALE:
                        cells[activeIndex][i].startAnimation(3);
                        cells[activeIndex][i].hideOnAnimationEnd(3);
                        break;

                    default:
                        cells[activeIndex][i].hide();
                        break;
                }
            }

            // A fresh copy of the eight pairs is made for each swap. applyStyle removes each pair
            // it takes, so the at most eight new cells all get different colors.
            ArrayList<String[]> colorPairs = new ArrayList<String[]>();
            for (int i = 0; i < COLOR_PAIRS.length; i++)
            {
                colorPairs.add(COLOR_PAIRS[i]);
            }
            for (int i = 0; i < itemCount; i++)
            {
                cells[1 - activeIndex][i].applyStyle(colorPairs);
                // The translate built by layoutAnimations replaces the previous one, so the motion
                // matches the new position. Flow mode then plays animation 2 (fade in, grow from
                // 0, come in from toward the center). Scale mode plays animation 0 (fade in,
                // shrink from 2x, arrive from farther out).
                cells[1 - activeIndex][i].addAnimations(flowAnimations[i]);
                switch (mode)
                {
                    case MODE_FLOW:
                        cells[1 - activeIndex][i]
                                .startAnimation(2);
                        break;
                    case MODE_SCALE:
                        cells[1 - activeIndex][i]
                                .startAnimation(0);
                        break;

                    default:
                        break;
                }
            }
            // The new set becomes the shown one, and previousCount records its size for the next
            // swap's hide loop.
            activeIndex = 1 - activeIndex;
            previousCount = itemCount;
        }
        else
        {
            // firstRun makes FillCellsTask.onPostExecute call back here as soon as a set is ready.
            firstRun = true;
        }
        // After a swap readyToSwap is false, so this starts filling the now hidden set. startFill
        // ignores the call while a fill is running or a prepared set is still waiting.
        startFill();
    }

    private void startFill()
    {
        // filling blocks overlapping tasks and layout recalculation until onPostExecute clears it.
        // readyToSwap keeps a prepared but unshown set from being overwritten.
        if (filling || readyToSwap)
        {
            return;
        }
        filling = true;
        new FillCellsTask().execute();
    }

    /**
     * Sets the listener on all 16 cell containers instead of on this view. Each container's tag is
     * the BillBoardListItem bound to it, so the listener can read the clicked item from the view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < CELLS_PER_SET; j++)
            {
                cells[i][j].setOnClickListener(listener);
            }
        }
    }

    private void resetSlots()
    {
        // Unlinks every slot from its cell before a fill, so hasOverlap only sees cells placed
        // during this fill.
        if (slots != null)
        {
            for (KeywordSlot slot : slots)
            {
                slot.clearCell();
            }
        }
    }

    /**
     * For each of the num cells just bound to the hidden set, builds four translates relative to
     * the view center. Translate 0 arrives from twice the cell's offset from the center (xin,
     * yin), and 1 leaves toward that point. Translate 2 arrives from a point nearer the center
     * (xout, yout), and 3 leaves toward it. All four run for 400 ms and decelerate.
     */
    private void layoutAnimations(int num)
    {
        for (int index = 0; index < num; index++)
        {
            final int size = cells[1 - activeIndex][index].getSize();
            // Example with centerX 200, centerY 130 and a 100 px cell at left 262, top 64: xin =
            // (262+50-200)*2 = 224, yin = (64-130)*2 = -132, xout = (200-262-100)>>1 = -81, yout =
            // 66.
            final float xin = (((cells[1 - activeIndex][index].leftMargin
                    + (size >> 1) - centerX)) << 1);
            final float yin = ((cells[1 - activeIndex][index].topMargin - centerY) << 1);
            final float xout = (centerX
                    - cells[1 - activeIndex][index].leftMargin - size) >> 1;
            final float yout = centerY
                    - cells[1 - activeIndex][index].topMargin;
            flowAnimations[index][DIRECTION_LEFT] = new TranslateAnimation(
                    xin, 0.0F, yin, 0.0F);
            flowAnimations[index][DIRECTION_RIGHT] = new TranslateAnimation(0.0F,
                    xin, 0.0F, yin);
            flowAnimations[index][DIRECTION_RIGHT + 1] = new TranslateAnimation(
                    xout, 0.0F, yout, 0.0F);
            flowAnimations[index][DIRECTION_RIGHT + 2] = new TranslateAnimation(
                    0.0F, xout, 0.0F, yout);
            for (int j = 0; j < 4; j++)
            {
                flowAnimations[index][j].setDuration(400L);
                flowAnimations[index][j].setInterpolator(getContext(),
                        android.R.anim.decelerate_interpolator);
            }
        }
    }

    // 解决单元格重叠
    private void resolveOverlaps()
    {
        // Only cells in the same row are compared. When a row has any overlapping pair,
        // shiftRowCells restacks every cell in that row.
        for (int i = 0; i < ROW_COUNT; i++)
        {
            if (hasOverlap(i))
            {
                shiftRowCells(i);
            }
        }
    }

    // 判断某行是否行有重叠的单元格
    private boolean hasOverlap(int row)
    {
        // Checks each pair among the row's three slots (row*3 to row*3+2): (0,1), (0,2) and (1,2).
        for (int i = 0; i < COLUMN_COUNT; i++)
        {
            for (int j = i + 1; j < COLUMN_COUNT; j++)
            {
                if (overlaps(
                        slots.get(row * COLUMN_COUNT + i).getCell(),
                        slots.get(row * COLUMN_COUNT + j)
                                .getCell()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    // 某个单元格重叠算法
    private boolean overlaps(KeywordCell c1, KeywordCell c2)
    {
        // Empty slots give null cells and never count as overlapping. The strict comparisons mean
        // boxes whose edges only touch are not overlapping; height is the cell's square size.
        if (c1 == null || c2 == null)
        {
            return false;
        }
        // 第一个 bbox 的 left, right, top, bottom
        final int l1 = c1.leftMargin, r1 = l1 + c1.getSize(), t1 = c1.topMargin, b1 = t1
                + c1.getHeight();
        // 第二个 bbox 的 left, right, top, bottom
        final int l2 = c2.leftMargin, r2 = l2 + c2.getSize(), t2 = c2.topMargin, b2 = t2
                + c2.getHeight();
        // 两个矩形在水平方向和垂直方向上都有交叠时才算重叠
        return l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1;
    }

    // 错位以避免重叠
    private void shiftRowCells(int row)
    {
        // Restacks a crowded row vertically. The row height is split into three bands, and a
        // random permutation gives each of the row's three slots its own band, keeping row and
        // column unchanged.
        final int start = row * COLUMN_COUNT;
        // 将三个单元格的纵向位置打乱
        final int[] indices = pickRandomIndices(COLUMN_COUNT, COLUMN_COUNT, random);
        // Example: rowHeight 59 gives h = 19, so a cell with permutation value 2 gets topMargin =
        // slot y + 38. A cell shorter than h also gets a random extra 0..h-height-1.
        final int h = rowHeight / COLUMN_COUNT;
        for (int i = 0; i < COLUMN_COUNT; i++)
        {
            final KeywordCell c = slots.get(start + i).getCell();
            if (c != null)
            {
                // 基本原则是尽量不改变 row, column, 计算高度偏移
                c.topMargin = indices[i] * h
                        + slots.get(start + i).getY();
                if (h > c.getHeight())
                {
                    // 随机移动单元格
                    c.topMargin += random.nextInt(h - c.getHeight());
                }
                else
                {
                    // 把 text size 改成 12
                    c.textSize = BASE_FONT_SIZE;
                }
            }
        }
    }

    // 把所有的关键字重新设为隐藏状态
    public void reset()
    {
        // Resetting nextItemIndex to 0 makes the next fill start with the first item.
        nextItemIndex = 0;
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < CELLS_PER_SET; j++)
            {
                cells[i][j].hide();
            }
        }
    }

    // 实际单元格
    class KeywordCell
    {
        public BillBoardListItem item; // 关键字
        public TextView label; // 关键字标签
        public RelativeLayout container;
        public int textSize; // 文本字号大小
        public int textColor; // 文本颜色
        private int textHeight; // 实际盒子高度
        /**
         * bind sets boxSize and textHeight from the same random square size. overlaps and
         * layoutAnimations read them through getSize and getHeight.
         */
        private int boxSize; // 实际正方形盒子大小
        public int leftMargin; // 正方形盒子左边距
        public int topMargin; // 正方形盒子上边距
        /**
         * Width and height that applyStyle gives the container; equal to boxSize.
         */
        public int size;
        // 偶数下标为淡入动画，奇数下标为淡出动画
        public ArrayList<AnimationSet> animations = new ArrayList<AnimationSet>();
        /**
         * Index meaning in animations: 0 is fade in with scale 2→1, 1 is fade out with scale 1→3,
         * 2 is fade in with scale 0→1, and 3 is fade out with scale 1→0. addAnimations appends a
         * translate to each.
         */
        private final int animationCount = 4;

        public KeywordCell()
        {
            label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            // The label is centered in its container and limited to two lines.
            label.setMaxLines(2);

            container = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(label, params);

            // Each set holds the shared fade and the scale with the same index, and both are
            // shared with every other cell. Only the translate added later is specific to this
            // cell.
            for (int index = 0; index < animationCount; index++)
            {
                animations.add(new AnimationSet(true));
                if (index % 2 == 0)
                {
                    animations.get(index).addAnimation(fadeInAnimation);
                }
                else
                {
                    animations.get(index).addAnimation(fadeOutAnimation);
                }
                animations.get(index).addAnimation(scaleAnimations[index]);
            }
        }

        private void applyStyle(ArrayList<String[]> colorPairs)
        {
            // Shows the cell at its bound position using size x size layout params.
            if (label != null && container != null)
            {
                container.setVisibility(View.VISIBLE);
                label.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = leftMargin;
                lp.topMargin = topMargin;
                lp.width = size;
                lp.height = size;
                // Text size scales linearly from 12 sp at minCellWidth toward 20 sp at
                // maxCellWidth. Example: min 100, max 200, size 150 gives 50*8/100 + 12 = 16.
                // Sizes come from min + nextInt(max - min), so the result stays within 12..19.
                textSize = (size - minCellWidth) * 8
                        / (maxCellWidth - minCellWidth)
                        + BASE_FONT_SIZE;
                String[] colorPair;
                // Takes a pair out of the list so later cells in the same swap can't draw it. The
                // fixed table is used only when the list is null or used up.
                if (colorPairs != null && colorPairs.size() > 0)
                {
                    colorPair = colorPairs
                            .remove(random.nextInt(colorPairs.size()));
                }
                else
                {
                    colorPair = COLOR_PAIRS[random
                            .nextInt(COLOR_PAIRS.length - 1)];
                }
                final GradientDrawable gradientDrawable = new GradientDrawable();
                // Element 0 of the pair fills the oval background, and element 1 colors the text.
                gradientDrawable.setColor(Color.parseColor(colorPair[0]));
                gradientDrawable.setShape(GradientDrawable.OVAL);
                container.setBackgroundDrawable(gradientDrawable);
                container.setLayoutParams(lp);
                label.setTextColor(Color.parseColor(colorPair[1]));
                label.setTextSize(textSize);
                if (item != null)
                {
                    label.setText(item.subtitle);
                }
            }
        }

        private void startAnimation(int direction)
        {
            // Indexes outside 0..3 are ignored.
            if (direction >= animationCount || direction < 0)return;
            container.startAnimation(animations
                    .get(direction));
        }

        private void addAnimations(Animation[] animations)
        {
            // The constructor gives each set two animations (fade and scale). A third one is the
            // translate from an earlier swap, and it is removed so each set carries only the
            // current translate.
            for (int index = 0; index < animationCount && index < animations.length; index++)
            {
                if (this.animations.get(index).getAnimations().size() == 3)
                {
                    this.animations.get(index).getAnimations().remove(2);
                }
                this.animations.get(index).addAnimation(animations[index]);
                // The set was built with shareInterpolator true, so this decelerate interpolator
                // applies to its fade, scale and translate alike.
                this.animations.get(index).setInterpolator(getContext(),
                        android.R.anim.decelerate_interpolator);
            }
        }

        // 淡出动画结束后隐藏单元格
        public void hideOnAnimationEnd(int direction)
        {
            // Only the fade-out sets 1 and 3 get the listener. It stays on that set and replaces
            // any earlier listener, so the container goes GONE after every later run of that set
            // too.
            if (direction == 1
                    || direction == 3)
            {
                animations.get(direction).setAnimationListener(
                        new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                container.setVisibility(View.GONE);
                            }
                        });
            }
        }

        private void releaseLabel()
        {
            if (label != null)
            {
                label.clearAnimation();
                label = null;
            }
        }

        /**
         * Links the cell to an item and a slot, stores the square size, then shifts the cell
         * randomly within the slot. Example: columnWidth 121 and width 100 give a left shift of
         * 0..21, so the box ends at most at the column's right edge. rowHeight 59 and height 50
         * give a top shift of 0..9.
         */
        private void bind(BillBoardListItem item, int index, int textSize,
                          int width, int height)
        {
            this.item = item;
            container.setTag(item);
            this.textSize = textSize;
            textHeight = height;
            boxSize = width;
            leftMargin = slots.get(index).getX();
            topMargin = slots.get(index).getY();
            size = width;
            if (columnWidth > width)
            {
                // 随机移动单元格，如果有足够的空间
                leftMargin += random.nextInt(columnWidth - width + 1);
            }
            // 单元格超出右边界
            else if (leftMargin + width > viewWidth)
            {
                // A cell at least as wide as the column is not shifted. It is only pulled left
                // when it would run past the view's right edge, and never past 0.
                leftMargin = Math.max(0, viewWidth - width - 1);
            }
            if (rowHeight > height)
            {
                topMargin += random.nextInt(rowHeight - height + 1);
            }
        }

        public int getSize()
        {
            return boxSize;
        }

        public int getHeight()
        {
            return textHeight;
        }

        public void setOnClickListener(View.OnClickListener listener)
        {
            container.setOnClickListener(listener);
        }

        private void hide()
        {
            container.setVisibility(View.GONE);
        }
    }

    // 每个网格位置
    class KeywordSlot
    {
        /**
         * The cell placed here in the current fill, or null; resetSlots clears it before each
         * fill.
         */
        private KeywordCell cell = null;
        /**
         * Top-left corner of the slot's grid cell, set by layoutSlots; bind adds the random shift
         * on top of these.
         */
        private int x, y;

        KeywordSlot(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public void setCell(KeywordCell cell)
        {
            this.cell = cell;
        }

        public void clearCell()
        {
            this.cell = null;
        }

        public int getX()
        {
            return x;
        }

        public int getY()
        {
            return y;
        }

        public KeywordCell getCell()
        {
            return this.cell;
        }
    }

    // 通过 AsyncTask 来确定所有关键词的位置和动画信息
    class FillCellsTask extends AsyncTask<Object, Void, Object>
    {
        /**
         * Binds up to eight items to the hidden set in distinct random slots, then spreads out
         * crowded rows and builds the animations. Returns 1 on success. Returns null when items is
         * null or any exception is thrown, and onPostExecute treats null as no set ready.
         */
        @Override
        protected Object doInBackground(Object... params)
        {
            if (items == null)
            {
                return null;
            }
            filling = true;
            // num never exceeds 8, so pickRandomIndices over 12 slots always returns a result
            // here.
            final int num = Math.min(items.size(), CELLS_PER_SET);
            itemCount = num;
            try
            {
                // 位置 reset
                resetSlots();
                final int[] indices = pickRandomIndices(ROW_COUNT * COLUMN_COUNT, num, random);
                for (int index = 0; index < num; index++)
                {
                    int fontSize = BASE_FONT_SIZE;
                    final int hitSize;
                    // A subtitle shorter than 10 characters gets a font size from 12 to 20.
                    if (items.get(nextItemIndex).subtitle.length() < 10)
                    {
                        fontSize += random.nextInt(9);
                    }
                    // The square side falls in minCellWidth..maxCellWidth-1. nextInt throws if the
                    // two bounds are equal, and the catch below turns that into a failed fill.
                    hitSize = minCellWidth + random.nextInt(maxCellWidth - minCellWidth);
                    cells[1 - activeIndex][index].bind(
                            items.get(nextItemIndex), indices[index],
                            fontSize, hitSize, hitSize);
                    // nextItemIndex wraps around and persists across fills, so successive sets
                    // rotate through the list. With 11 items, the first fill shows items 0..7 and
                    // the next shows 8, 9, 10 and 0..4.
                    nextItemIndex = (nextItemIndex + 1) % items.size();
                    // This slot-to-cell link is what hasOverlap inspects.
                    slots.get(indices[index]).setCell(
                            cells[1 - activeIndex][index]);
                }
                // Overlaps are resolved before layoutAnimations because the translates are
                // computed from the final topMargin values.
                resolveOverlaps();
                layoutAnimations(num);
                return 1;
            }
            catch (Exception e)
            {}
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Runs on the main thread; clearing filling lets layout passes and startFill run
            // again.
            filling = false;
            if (result != null)
            {
                // The prepared set now waits for setDisplayMode; on the first run it is swapped in
                // immediately.
                readyToSwap = true;

                if (firstRun)
                {
                    setDisplayMode(displayMode);
                    // firstRun is cleared only after the swap. The fill that setDisplayMode just
                    // started therefore only marks its set ready and then waits for the next
                    // setDisplayMode call.
                    firstRun = false;
                }
            }
        }
    }
}
