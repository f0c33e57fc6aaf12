/*
 * Binds a panel of up to six list items into a full-width banner with a random background color,
 * laying them out in up to three rows of two with random margins and a looping float animation on
 * each item. In image mode each label is set on one off-screen TextView, rendered to a bitmap and
 * shown in an ImageView. bind handles items in row order and reuses that single measureView, so
 * each bindTextWithImage must be followed by its drawToBitmap before the next item is bound. Rows
 * are shown or hidden from the item count, and an odd last item is centered in its row.
 * startFloatAnimation keeps the last AnimatorSet per view in a map so a rebind cancels the earlier
 * motion instead of stacking it. A click on an item reads the ListItem stored as that view's tag
 * and opens it with a stats object fixed at construction.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.utils.ScreenUtils;

/**
 * 筛选模块Holder：最多六个条目，分三行随机排布并浮动
 */
class FilterHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "FilterHolder";

    /**
     * Background palette; bind picks one entry at random on every call, so the same holder can
     * change color each time it is rebound.
     */
    private static String[] colors = {"#b45a6e", "#796499", "#a4635e", "#9e6e43", "#357762", "#316e7c"};

    private Context context;
    /**
     * Reassigned in the constructor to the rl_root child rather than the view passed to super; it
     * receives the banner size and the random background color.
     */
    private View rootView;

    private View filterView;

    //无图版本
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;

    /**
     * One generator shared by the background pick, the horizontal margins and the top margins;
     * startFloatAnimation creates its own Random for the interpolator pick instead.
     */
    private Random random;
    /**
     * A 30dp inset per side in pixels, used only to derive contentWidth.
     */
    private int sideMargin;
    /**
     * Screen width minus both insets, in pixels; bind splits it into two halves, one per item in a
     * row. Example: 1080 px at density 3 gives 1080 - 2 * 90 = 900.
     */
    private int contentWidth;
    /**
     * Exclusive bound for each random top margin, so top margins fall between 0 and one pixel
     * under 10dp; Random.nextInt needs it to be positive.
     */
    private int maxTopMargin;

    //普通版本
    private TextView measureView;
    /**
     * Bitmap currently shown for each item index 0 to 5, kept so the next bind of that index can
     * recycle it before replacing it.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Row containers; bind shows or hides whole rows by item count and reads their measured width
     * and height for margins and float ranges.
     */
    private LinearLayout row1Layout;
    private ImageView imageView1;
    private ImageView imageView2;
    private LinearLayout row2Layout;
    private ImageView imageView3;
    private ImageView imageView4;
    private LinearLayout row3Layout;
    private ImageView imageView5;
    private ImageView imageView6;

    /**
     * Picks the mode for bind: true renders labels as bitmaps into the image views, false sets
     * them straight onto the text views.
     */
    private boolean hasImages;
    /**
     * Built once per holder; each float animation picks one of these at random for its horizontal
     * motion only.
     */
    private TimeInterpolator[] interpolators;
    /**
     * Keyed by the animated view, so a later startFloatAnimation on the same view finds and
     * cancels the set started before.
     */
    private Map<View, AnimatorSet> floatAnimators = new HashMap<>();

    /**
     * Shared by all six image views; it depends on every view's tag being the ListItem assigned
     * during binding.
     */
    private ThrottledClickListener clickListener;
    /**
     * Built once from fromView and a fixed position value, then passed unchanged with every click.
     */
    private JSONObject statsJson;

    FilterHolder(final View rootView, boolean hasImages, String fromView) {
        super(rootView);
        // startFloatAnimation picks with nextInt(6), so this array must keep exactly six entries.
        interpolators = new TimeInterpolator[]{
                new LinearInterpolator(),
                new AccelerateInterpolator(),
                new AccelerateDecelerateInterpolator(),
                new DecelerateInterpolator(),
                new OvershootInterpolator(),
                new BounceInterpolator()};
        context = rootView.getContext();
        // Arguments are alternating keys and values for the stats object.
        statsJson = KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "24");
        clickListener = new ThrottledClickListener(){
            @Override
            public void onDebouncedClick(View view) {
                // The tag is the ListItem set by bindTextWithImage, so the cast holds for any
                // bound image view.
                ListItem item = (ListItem)view.getTag();
                KasUtil.openListItem(context, item, statsJson);
            }
        };
        this.hasImages = hasImages;
        this.rootView = rootView.findViewById(R.id.rl_root);
        this.filterView = rootView.findViewById(R.id.ll_filter);
        Point screenPoint = ScreenUtils.getScreenSize(context);
        int width = screenPoint.x;
        // Keeps a 720:288 ratio to the screen width; 1080 px wide gives 288 * 1080 / 720 = 432 px.
        // Multiplying first matters, since 288 / 720 in integer math would be 0.
        int height = 288 * screenPoint.x / 720;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // Negative margins of home_live_space on both sides pull the banner outward by that
        // spacing in its parent.
        layoutParams.rightMargin = layoutParams.leftMargin = - context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        this.rootView.setLayoutParams(layoutParams);
        // Converts 30dp to pixels for the current display density.
        this.sideMargin = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context);
        this.contentWidth = width - 2 * this.sideMargin;
        this.random = new Random();
        // 10dp in pixels; the cap for random top margins.
        this.maxTopMargin = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context);
        if (hasImages) {
            // Six null slots let bind call get and set by index 0 to 5 from the first bind on,
            // without an index error on an empty list.
            bitmaps = new ArrayList<>();
            for (int i = 0; i < 6; i ++){
                bitmaps.add(null);
            }
            this.row1Layout = (LinearLayout)this.rootView.findViewById(R.id.ll_1);
            this.row2Layout = (LinearLayout)this.rootView.findViewById(R.id.ll_2);
            this.row3Layout = (LinearLayout)this.rootView.findViewById(R.id.ll_3);
            // Each image view gets the shared listener now; its tag, which the listener reads, is
            // assigned later in bindTextWithImage.
            this.imageView1 = (ImageView)this.rootView.findViewById(R.id.im_11);
            this.imageView1.setOnClickListener(clickListener);
            this.imageView2 = (ImageView)this.rootView.findViewById(R.id.im_12);
            this.imageView2.setOnClickListener(clickListener);
            this.imageView3 = (ImageView)this.rootView.findViewById(R.id.im_21);
            this.imageView3.setOnClickListener(clickListener);
            this.imageView4 = (ImageView)this.rootView.findViewById(R.id.im_22);
            this.imageView4.setOnClickListener(clickListener);
            this.imageView5 = (ImageView)this.rootView.findViewById(R.id.im_31);
            this.imageView5.setOnClickListener(clickListener);
            this.imageView6 = (ImageView)this.rootView.findViewById(R.id.im_32);
            this.imageView6.setOnClickListener(clickListener);
            // Off-screen TextView never added to a layout; it carries the label style (white 14sp
            // single line, padding, background) and is drawn into a bitmap for each item in turn.
            this.measureView = new TextView(context);
            // Wrap-content width and a fixed 27dp height; drawToBitmap later measures it with
            // unspecified specs.
            LinearLayout.LayoutParams paramsMT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(context, 27));
            this.measureView.setPadding(ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 2), ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 2));
            this.measureView.setMaxLines(1);
            this.measureView.setGravity(Gravity.CENTER_VERTICAL);
            this.measureView.setBackgroundResource(R.drawable.home_filter_item_bg);
            this.measureView.setTextColor(Color.WHITE);
            this.measureView.setTextSize(14);
            this.measureView.setLayoutParams(paramsMT);
        }
    }

    /**
     * Lays out items from pannelItem.items, ignoring any past the sixth. Rows fill two items at a
     * time in list order. Margins and float ranges read measured sizes of rows and image views,
     * which stay 0 until a layout pass has run, so the first bind of a fresh holder works with
     * zero sizes.
     */
    public void bind(PannelItem pannelItem){
        int size = Math.min(6, pannelItem.items.size());
        // Item count halved and rounded up: 1 or 2 give one row, 3 or 4 give two, 5 or 6 give
        // three. Any value other than 1 or 2 takes the three-row branch.
        int rowCount = size % 2 == 0 ? size / 2 : size / 2 + 1;
        // One random palette entry per bind, parsed from its hex form.
        rootView.setBackgroundColor(Color.parseColor(colors[random.nextInt(colors.length)]));
        if (hasImages) {
            // Inner width of the first row in pixels; second-item float ranges are derived from
            // it.
            int parentWidth = row1Layout.getMeasuredWidth() - row1Layout.getPaddingLeft() - row1Layout.getPaddingRight();
            // One row: one centered item or a pair.
            if (rowCount == 1) {
                row1Layout.setVisibility(View.VISIBLE);
                if (size == 1) {
                    // Sets the label on measureView, tags imageView1 with item 0 and returns the
                    // text width plus padding, used if no bitmap is drawn.
                    int width1 = bindTextWithImage(measureView, imageView1, pannelItem, 0);
                    // Must come right after bindTextWithImage for the same index, since
                    // measureView holds only the latest label.
                    Bitmap bitmap1 = drawToBitmap(measureView);
                    // A null drawing cache hides this slot, leaving the item without a visible
                    // view in its row.
                    if (bitmap1 != null) {
                        Bitmap old1 = bitmaps.get(0);
                        // The bitmap from the previous bind of slot 0 is recycled before its place
                        // in bitmaps is taken by the new one.
                        if (old1 != null) old1.recycle();
                        bitmap1 = Bitmap.createBitmap(bitmap1);
                        // Switches to the rendered bitmap's width, the drawn size of the label.
                        width1 = bitmap1.getWidth();
                        bitmaps.set(0, bitmap1);
                        imageView1.setImageBitmap(bitmap1);
                    } else {
                        imageView1.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams item1LP = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
                    // A single item is centered vertically and gets no random margins.
                    item1LP.gravity = Gravity.CENTER_VERTICAL;
                    imageView1.setLayoutParams(item1LP);
                    // Fixed 10dp amplitudes, clamped in startFloatAnimation to 6dp up and down and
                    // 8dp right; left is 0, so the item drifts right and back.
                    startFloatAnimation(imageView1, ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 10), 0, ScreenUtils.dpToPx(context, 10));
                    // The second slot is unused with one item.
                    imageView2.setVisibility(View.GONE);
                } else if (size == 2) {
                    // Two items share row 1, one per half of contentWidth.
                    int width1 = bindTextWithImage(measureView, imageView1, pannelItem, 0);
                    Bitmap bitmap1 = drawToBitmap(measureView);
                    if (bitmap1 != null) {
                        Bitmap old1 = bitmaps.get(0);
                        if (old1 != null) old1.recycle();
                        bitmap1 = Bitmap.createBitmap(bitmap1);
                        width1 = bitmap1.getWidth();
                        bitmaps.set(0, bitmap1);
                        imageView1.setImageBitmap(bitmap1);
                    } else {
                        imageView1.setVisibility(View.GONE);
                    }

                    int width2 = bindTextWithImage(measureView, imageView2, pannelItem, 1);
                    Bitmap bitmap2 = drawToBitmap(measureView);
                    if (bitmap2 != null) {
                        Bitmap old2 = bitmaps.get(1);
                        if (old2 != null) old2.recycle();
                        bitmap2 = Bitmap.createBitmap(bitmap2);
                        width2 = bitmap2.getWidth();
                        bitmaps.set(1, bitmap2);
                        imageView2.setImageBitmap(bitmap2);
                    } else {
                        imageView2.setVisibility(View.GONE);
                    }
                    // Item 1 carries all horizontal spacing in its own margins; item 2 gets none
                    // and follows it.
                    LinearLayout.LayoutParams item1LP = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
                    // Random.nextInt needs a positive bound, so each bound is kept at least 1 and
                    // an item as wide as half of contentWidth gets a zero margin. Item 1 gets a random left
                    // margin inside the left half. Its right margin fills the rest of that half
                    // plus a random share of the right half's slack, so item 2 always starts in
                    // the right half. Example: contentWidth 900, width1 300, width2 200.
                    // leftMargin falls in [0, 150); if it is 100, rightMargin is 50 plus a value
                    // in [0, 250), and item 2 starts between x 450 and 699.
                    item1LP.leftMargin = random.nextInt(Math.max(1, contentWidth/2 - width1));
                    // TOP gravity makes topMargin measure from the row's top edge.
                    item1LP.gravity = Gravity.TOP;
                    item1LP.rightMargin = contentWidth/2 - width1 - item1LP.leftMargin + random.nextInt(Math.max(1, contentWidth/2 - width2));
                    int rightMargin1 = item1LP.rightMargin;
                    int leftMargin1 = item1LP.leftMargin;
                    // Top offset of 0 to maxTopMargin - 1 pixels, drawn separately for each item.
                    item1LP.topMargin = random.nextInt(maxTopMargin);
                    imageView1.setLayoutParams(item1LP);
                    // Vertical range is the top margin above and the row height left below the
                    // view; horizontal range is the left margin and the row width right of the
                    // item. Example: row 120 px, view 54 px, top margin 20 gives 46 below, which
                    // the 6dp cap then reduces.
                    startFloatAnimation(imageView1, item1LP.topMargin, row1Layout.getMeasuredHeight()-imageView1.getMeasuredHeight() - item1LP.topMargin, item1LP.leftMargin, parentWidth - item1LP.leftMargin - width1);

                    // Item 2 gets only a random top margin; its x comes from item 1's width and
                    // both margins.
                    LinearLayout.LayoutParams item2LP = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
                    item2LP.gravity = Gravity.TOP;
                    item2LP.topMargin = random.nextInt(maxTopMargin);
                    imageView2.setLayoutParams(item2LP);
                    // Room left in the row after item 1 and its margins. Example: parentWidth 900,
                    // leftMargin1 100, width1 300, rightMargin1 200 give 300; minus width2 of 200
                    // leaves 100 after item 2. Both amplitudes are then capped at 8dp.
                    int leftSpace2 = parentWidth - leftMargin1 - width1 - rightMargin1;
                    startFloatAnimation(imageView2, item2LP.topMargin, row1Layout.getMeasuredHeight() - imageView2.getMeasuredHeight() - item2LP.topMargin, leftSpace2, leftSpace2 - width2);
                }
                // One row only, so the other two are hidden.
                row2Layout.setVisibility(View.GONE);
                row3Layout.setVisibility(View.GONE);
            } else if (rowCount == 2) {
                row1Layout.setVisibility(View.VISIBLE);

                int width1 = bindTextWithImage(measureView, imageView1, pannelItem, 0);
                Bitmap bitmap1 = drawToBitmap(measureView);
                if (bitmap1 != null) {
                    Bitmap old1 = bitmaps.get(0);
                    if (old1 != null) old1.recycle();
                    bitmap1 = Bitmap.createBitmap(bitmap1);
                    width1 = bitmap1.getWidth();
                    bitmaps.set(0, bitmap1);
                    imageView1.setImageBitmap(bitmap1);
                } else {
                    imageView1.setVisibility(View.GONE);
                }

                int width2 = bindTextWithImage(measureView, imageView2, pannelItem, 1);
                Bitmap bitmap2 = drawToBitmap(measureView);
                if (bitmap2 != null) {
                    Bitmap old2 = bitmaps.get(1);
                    if (old2 != null) old2.recycle();
                    bitmap2 = Bitmap.createBitmap(bitmap2);
                    width2 = bitmap2.getWidth();
                    bitmaps.set(1, bitmap2);
                    imageView2.setImageBitmap(bitmap2);
                } else {
                    imageView2.setVisibility(View.GONE);
                }
                // Same margin scheme as the two-item single row.
                LinearLayout.LayoutParams item1LP = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
                item1LP.leftMargin = random.nextInt(Math.max(1, contentWidth/2 - width1));
                item1LP.gravity = Gravity.TOP;
                item1LP.rightMargin = contentWidth/2 - width1 - item1LP.leftMargin + random.nextInt(Math.max(1, contentWidth/2 - width2));
                item1LP.topMargin = random.nextInt(maxTopMargin);
                int rightMargin1 = item1LP.rightMargin;
                int leftMargin1 = item1LP.leftMargin;
                imageView1.setLayoutParams(item1LP);
                // Item 1 floats left by up to its left margin and right by up to the row width
                // past its right edge.
                startFloatAnimation(imageView1, item1LP.topMargin, row1Layout.getMeasuredHeight()-imageView1.getMeasuredHeight() - item1LP.topMargin, leftMargin1, parentWidth - item1LP.leftMargin - width1);
                
                LinearLayout.LayoutParams item2LP = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
                item2LP.gravity = Gravity.TOP;
                item2LP.topMargin = random.nextInt(maxTopMargin);
                imageView2.setLayoutParams(item2LP);
                // Room after item 1 and its margins, as in the single-row pair.
                int leftSpace2 = parentWidth - leftMargin1 - width1 - rightMargin1;
                startFloatAnimation(imageView2, item2LP.topMargin, row2Layout.getMeasuredHeight()-imageView2.getMeasuredHeight() - item2LP.topMargin, leftSpace2, leftSpace2 - width2);

                // Row 2 holds item 3, and item 4 when there are four.
                row2Layout.setVisibility(View.VISIBLE);
                if (size == 3) {
                    // Width is not kept, since a centered item needs no margins.
                    bindTextWithImage(measureView, imageView3, pannelItem, 2);
                    Bitmap bitmap3 = drawToBitmap(measureView);
                    if (bitmap3 != null) {
                        Bitmap old3 = bitmaps.get(2);
                        if (old3 != null) old3.recycle();
                        bitmap3 = Bitmap.createBitmap(bitmap3);
                        bitmaps.set(2, bitmap3);
                        imageView3.setImageBitmap(bitmap3);
                    } else {
                        imageView3.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams item3LP = (LinearLayout.LayoutParams) imageView3.getLayoutParams();
                    item3LP.gravity = Gravity.CENTER_VERTICAL;
                    imageView3.setLayoutParams(item3LP);
                    // Fixed 10dp amplitudes, as for a lone first item.
                    startFloatAnimation(imageView3, ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 10), 0, ScreenUtils.dpToPx(context, 10));
                    imageView4.setVisibility(View.GONE);
                } else if (size == 4) {
                    // Items 3 and 4 follow row 1's scheme within row 2.
                    int width3 = bindTextWithImage(measureView, imageView3, pannelItem, 2);
                    Bitmap bitmap3 = drawToBitmap(measureView);
                    if (bitmap3 != null) {
                        Bitmap old3 = bitmaps.get(2);
                        if (old3 != null) old3.recycle();
                        bitmap3 = Bitmap.createBitmap(bitmap3);
                        width3 = bitmap3.getWidth();
                        bitmaps.set(2, bitmap3);
                        imageView3.setImageBitmap(bitmap3);
                    } else {
                        imageView3.setVisibility(View.GONE);
                    }

                    int width4 = bindTextWithImage(measureView, imageView4, pannelItem, 3);
                    Bitmap bitmap4 = drawToBitmap(measureView);
                    if (bitmap4 != null) {
                        Bitmap old4 = bitmaps.get(3);
                        if (old4 != null) old4.recycle();
                        bitmap4 = Bitmap.createBitmap(bitmap4);
                        width4 = bitmap4.getWidth();
                        bitmaps.set(3, bitmap4);
                        imageView4.setImageBitmap(bitmap4);
                    } else {
                        imageView4.setVisibility(View.GONE);
                    }
                    LinearLayout.LayoutParams item3LP = (LinearLayout.LayoutParams) imageView3.getLayoutParams();
                    // Random left margin for item 3 inside the left half, floored at 1 for
                    // nextInt.
                    item3LP.leftMargin = random.nextInt(Math.max(1, contentWidth/2 - width3));
                    item3LP.gravity = Gravity.TOP;
                    item3LP.rightMargin = contentWidth/2 - width3 - item3LP.leftMargin + random.nextInt(Math.max(1, contentWidth/2 - width4));
                    item3LP.topMargin = random.nextInt(maxTopMargin);
                    int rightMargin3 = item3LP.rightMargin;
                    int leftMargin3 = item3LP.leftMargin;
                    imageView3.setLayoutParams(item3LP);
                    // Right amplitude is a fixed 10dp, which the 8dp cap reduces.
                    startFloatAnimation(imageView3, item3LP.topMargin, row2Layout.getMeasuredHeight()-imageView3.getMeasuredHeight() - item3LP.topMargin, leftMargin3, ScreenUtils.dpToPx(context, 10));

                    LinearLayout.LayoutParams item4LP = (LinearLayout.LayoutParams) imageView4.getLayoutParams();
                    item4LP.gravity = Gravity.TOP;
                    item4LP.topMargin = random.nextInt(maxTopMargin);
                    imageView4.setLayoutParams(item4LP);
                    // Left amplitude fixed at 10dp; right amplitude is the row width left after
                    // item 3, its margins and item 4.
                    startFloatAnimation(imageView4, item4LP.topMargin, row2Layout.getMeasuredHeight() - imageView4.getMeasuredHeight() - item4LP.topMargin, ScreenUtils.dpToPx(context, 10), parentWidth - leftMargin3 - width3 - rightMargin3 - width4);
                }
                row3Layout.setVisibility(View.GONE);
            } else {
                // Three rows: full pairs in rows 1 and 2, then one or two items in row 3.
                row1Layout.setVisibility(View.VISIBLE);

                int width1 = bindTextWithImage(measureView, imageView1, pannelItem, 0);
                Bitmap bitmap1 = drawToBitmap(measureView);
                if (bitmap1 != null) {
                    Bitmap old1 = bitmaps.get(0);
                    if (old1 != null) old1.recycle();
                    bitmap1 = Bitmap.createBitmap(bitmap1);
                    width1 = bitmap1.getWidth();
                    bitmaps.set(0, bitmap1);
                    imageView1.setImageBitmap(bitmap1);
                } else {
                    imageView1.setVisibility(View.GONE);
                }

                int width2 = bindTextWithImage(measureView, imageView2, pannelItem, 1);
                Bitmap bitmap2 = drawToBitmap(measureView);
                if (bitmap2 != null) {
                    Bitmap old2 = bitmaps.get(1);
                    if (old2 != null) old2.recycle();
                    bitmap2 = Bitmap.createBitmap(bitmap2);
                    width2 = bitmap2.getWidth();
                    bitmaps.set(1, bitmap2);
                    imageView2.setImageBitmap(bitmap2);
                } else {
                    imageView2.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams item1LP = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
                item1LP.leftMargin = random.nextInt(Math.max(1, contentWidth/2 - width1));
                item1LP.gravity = Gravity.TOP;
                item1LP.rightMargin = contentWidth/2 - width1 - item1LP.leftMargin + random.nextInt(Math.max(1, contentWidth/2 - width2));
                item1LP.topMargin = random.nextInt(maxTopMargin);
                int rightMargin1 = item1LP.rightMargin;
                int leftMargin1 = item1LP.leftMargin;
                imageView1.setLayoutParams(item1LP);
                // Fixed 8dp right amplitude, which equals the horizontal cap.
                startFloatAnimation(imageView1, item1LP.topMargin, row1Layout.getMeasuredHeight()-imageView1.getMeasuredHeight() - item1LP.topMargin, leftMargin1, ScreenUtils.dpToPx(context, 8));

                LinearLayout.LayoutParams item2LP = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
                item2LP.gravity = Gravity.TOP;
                item2LP.topMargin = random.nextInt(maxTopMargin);
                imageView2.setLayoutParams(item2LP);
                // Item 2's right amplitude is the row width left after item 1, its margins and
                // item 2.
                startFloatAnimation(imageView2, item2LP.topMargin, row1Layout.getMeasuredHeight() - imageView2.getMeasuredHeight() - item2LP.topMargin, ScreenUtils.dpToPx(context, 8), parentWidth - leftMargin1 - width1 - rightMargin1 - width2);

                row2Layout.setVisibility(View.VISIBLE);
                // Return value is not kept; width1 and width2 take items 3 and 4's bitmap widths
                // below only when those bitmaps are drawn.
                bindTextWithImage(measureView, imageView3, pannelItem, 2);
                Bitmap bitmap3 = drawToBitmap(measureView);
                if (bitmap3 != null) {
                    Bitmap old3 = bitmaps.get(2);
                    if (old3 != null) old3.recycle();
                    bitmap3 = Bitmap.createBitmap(bitmap3);
                    // width1 now holds item 3's rendered width for the row 2 margins.
                    width1 = bitmap3.getWidth();
                    bitmaps.set(2, bitmap3);
                    imageView3.setImageBitmap(bitmap3);
                } else {
                    imageView3.setVisibility(View.GONE);
                }

                bindTextWithImage(measureView, imageView4, pannelItem, 3);
                Bitmap bitmap4 = drawToBitmap(measureView);
                if (bitmap4 != null) {
                    Bitmap old4 = bitmaps.get(3);
                    if (old4 != null) old4.recycle();
                    bitmap4 = Bitmap.createBitmap(bitmap4);
                    // width2 now holds item 4's rendered width.
                    width2 = bitmap4.getWidth();
                    bitmaps.set(3, bitmap4);
                    imageView4.setImageBitmap(bitmap4);
                } else {
                    imageView4.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams item3LP = (LinearLayout.LayoutParams) imageView3.getLayoutParams();
                // Row 2 margins use width1 and width2 as last assigned above.
                item3LP.leftMargin = random.nextInt(Math.max(1, contentWidth/2 - width1));
                item3LP.gravity = Gravity.TOP;
                item3LP.rightMargin = contentWidth/2 - width1 - item3LP.leftMargin + random.nextInt(Math.max(1, contentWidth/2 - width2));
                item3LP.topMargin = random.nextInt(maxTopMargin);
                int rightMargin3 = item3LP.rightMargin;
                int leftMargin3 = item3LP.leftMargin;
                imageView3.setLayoutParams(item3LP);
                startFloatAnimation(imageView3, item3LP.topMargin, row2Layout.getMeasuredHeight()-imageView3.getMeasuredHeight() - item3LP.topMargin, leftMargin3, ScreenUtils.dpToPx(context, 8));

                LinearLayout.LayoutParams item4LP = (LinearLayout.LayoutParams) imageView4.getLayoutParams();
                item4LP.gravity = Gravity.TOP;
                item4LP.topMargin = random.nextInt(maxTopMargin);
                imageView4.setLayoutParams(item4LP);
                // Item 4's right amplitude is the row width left after item 3, its margins and
                // item 4.
                startFloatAnimation(imageView4, item4LP.topMargin, row2Layout.getMeasuredHeight() - imageView4.getMeasuredHeight() - item4LP.topMargin, ScreenUtils.dpToPx(context, 8), parentWidth - leftMargin3 - width1 - rightMargin3 - width2);

                // Row 3 holds item 5, and item 6 when there are six.
                row3Layout.setVisibility(View.VISIBLE);
                if (size == 5) {
                    bindTextWithImage(measureView, imageView5, pannelItem, 4);
                    Bitmap bitmap5 = drawToBitmap(measureView);
                    if (bitmap5 != null) {
                        Bitmap old5 = bitmaps.get(4);
                        if (old5 != null) old5.recycle();
                        bitmap5 = Bitmap.createBitmap(bitmap5);
                        bitmaps.set(4, bitmap5);
                        imageView5.setImageBitmap(bitmap5);
                    } else {
                        imageView5.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams item5LP = (LinearLayout.LayoutParams) imageView5.getLayoutParams();
                    item5LP.gravity = Gravity.CENTER_VERTICAL;
                    imageView5.setLayoutParams(item5LP);
                    // 8dp amplitudes; the horizontal ones are at the cap and the vertical ones are
                    // cut to 6dp.
                    startFloatAnimation(imageView5, ScreenUtils.dpToPx(context, 8), ScreenUtils.dpToPx(context, 8), 0, ScreenUtils.dpToPx(context, 8));
                    imageView6.setVisibility(View.GONE);
                } else if (size == 6) {
                    bindTextWithImage(measureView, imageView5, pannelItem, 4);
                    Bitmap bitmap5 = drawToBitmap(measureView);
                    if (bitmap5 != null) {
                        Bitmap old5 = bitmaps.get(4);
                        if (old5 != null) old5.recycle();
                        bitmap5 = Bitmap.createBitmap(bitmap5);
                        // width1 now holds item 5's rendered width for the row 3 margins.
                        width1 = bitmap5.getWidth();
                        bitmaps.set(4, bitmap5);
                        imageView5.setImageBitmap(bitmap5);
                    } else {
                        imageView5.setVisibility(View.GONE);
                    }

                    bindTextWithImage(measureView, imageView6, pannelItem, 5);
                    Bitmap bitmap6 = drawToBitmap(measureView);
                    if (bitmap6 != null) {
                        Bitmap old6 = bitmaps.get(5);
                        if (old6 != null) old6.recycle();
                        bitmap6 = Bitmap.createBitmap(bitmap6);
                        // width2 now holds item 6's rendered width.
                        width2 = bitmap6.getWidth();
                        bitmaps.set(5, bitmap6);
                        imageView6.setImageBitmap(bitmap6);
                    } else {
                        imageView6.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams item5LP = (LinearLayout.LayoutParams) imageView5.getLayoutParams();
                    // Row 3 margins follow the same half-width scheme as rows 1 and 2.
                    item5LP.leftMargin = random.nextInt(Math.max(1, contentWidth/2 - width1));
                    item5LP.gravity = Gravity.TOP;
                    item5LP.rightMargin = contentWidth/2 - width1 - item5LP.leftMargin + random.nextInt(Math.max(1, contentWidth/2 - width2));
                    item5LP.topMargin = random.nextInt(maxTopMargin);
                    int rightMargin5 = item5LP.rightMargin;
                    int leftMargin5 = item5LP.leftMargin;
                    imageView5.setLayoutParams(item5LP);
                    startFloatAnimation(imageView5, item5LP.topMargin, row3Layout.getMeasuredHeight()-imageView5.getMeasuredHeight() - item5LP.topMargin, leftMargin5, ScreenUtils.dpToPx(context, 10));

                    LinearLayout.LayoutParams item6LP = (LinearLayout.LayoutParams) imageView6.getLayoutParams();
                    item6LP.gravity = Gravity.TOP;
                    item6LP.topMargin = random.nextInt(maxTopMargin);
                    imageView6.setLayoutParams(item6LP);
                    // Item 6's right amplitude is the row width left after both widths and item
                    // 5's margins.
                    startFloatAnimation(imageView6, item6LP.topMargin, row3Layout.getMeasuredHeight() - imageView6.getMeasuredHeight() - item6LP.topMargin, ScreenUtils.dpToPx(context, 10), parentWidth - width1 - width2 - leftMargin5 - rightMargin5);
                }
            }
        } else {
            // Text mode repeats the row layout on the text views, with widths taken straight from
            // measureTextWidth and no float animation.
            if (rowCount == 1) {
                row1Layout.setVisibility(View.VISIBLE);
                if (size == 1) {
                    bindText(textView1, pannelItem, 0);
                    LinearLayout.LayoutParams item1LP = (LinearLayout.LayoutParams) textView1.getLayoutParams();
                    item1LP.gravity = Gravity.CENTER_VERTICAL;
                    textView2.setVisibility(View.GONE);
                } else if (size == 2) {
                    int width1 = bindText(textView1, pannelItem, 0);
                    int width2 = bindText(textView2, pannelItem, 1);
                    LinearLayout.LayoutParams item1LP = (LinearLayout.LayoutParams) textView1.getLayoutParams();
                    // These bounds have no floor of 1, so each item's width must stay below
                    // contentWidth / 2, or nextInt throws IllegalArgumentException.
                    item1LP.leftMargin = random.nextInt(contentWidth/2 - width1);
                    item1LP.gravity = Gravity.TOP;
                    // Same rule as the image path: item 2 starts in the right half, at a random
                    // spot in that half's slack.
                    item1LP.rightMargin = contentWidth/2 - width1 - item1LP.leftMargin + random.nextInt(contentWidth/2 - width2);
                    item1LP.topMargin = random.nextInt(maxTopMargin);
                    LinearLayout.LayoutParams item2LP = (LinearLayout.LayoutParams) textView2.getLayoutParams();
                    item2LP.gravity = Gravity.TOP;
                    item2LP.topMargin = random.nextInt(maxTopMargin);
                }
                row2Layout.setVisibility(View.GONE);
                row3Layout.setVisibility(View.GONE);
            } else if (rowCount == 2) {
                row1Layout.setVisibility(View.VISIBLE);
                int width1 = bindText(textView1, pannelItem, 0);
                int width2 = bindText(textView2, pannelItem, 1);
                LinearLayout.LayoutParams item1LP = (LinearLayout.LayoutParams) textView1.getLayoutParams();
                item1LP.leftMargin = random.nextInt(contentWidth/2 - width1);
                item1LP.gravity = Gravity.TOP;
                // Needs the same width precondition as the single-row pair.
                item1LP.rightMargin = contentWidth/2 - width1 - item1LP.leftMargin + random.nextInt(contentWidth/2 - width2);
                item1LP.topMargin = random.nextInt(maxTopMargin);
                LinearLayout.LayoutParams item2LP = (LinearLayout.LayoutParams) textView2.getLayoutParams();
                item2LP.gravity = Gravity.TOP;
                item2LP.topMargin = random.nextInt(maxTopMargin);

                row2Layout.setVisibility(View.VISIBLE);
                if (size == 3){
                    bindText(textView3, pannelItem, 2);
                    LinearLayout.LayoutParams item3LP = (LinearLayout.LayoutParams) textView3.getLayoutParams();
                    item3LP.gravity = Gravity.CENTER_VERTICAL;
                    textView4.setVisibility(View.GONE);

                } else if (size == 4) {
                    int width3 = bindText(textView3, pannelItem, 2);
                    int width4 = bindText(textView4, pannelItem, 3);
                    LinearLayout.LayoutParams item3LP = (LinearLayout.LayoutParams) textView3.getLayoutParams();
                    // Items 3 and 4 need the same width precondition within row 2.
                    item3LP.leftMargin = random.nextInt(contentWidth/2 - width3);
                    item3LP.gravity = Gravity.TOP;
                    item3LP.rightMargin = contentWidth/2 - width3 - item3LP.leftMargin + random.nextInt(contentWidth/2 - width4);
                    item3LP.topMargin = random.nextInt(maxTopMargin);
                    LinearLayout.LayoutParams item4LP = (LinearLayout.LayoutParams) textView4.getLayoutParams();
                    item4LP.gravity = Gravity.TOP;
                    item4LP.topMargin = random.nextInt(maxTopMargin);
                }
                row3Layout.setVisibility(View.GONE);
            } else {
                row1Layout.setVisibility(View.VISIBLE);
                int width1 = bindText(textView1, pannelItem, 0);
                int width2 = bindText(textView2, pannelItem, 1);
                LinearLayout.LayoutParams item1LP = (LinearLayout.LayoutParams) textView1.getLayoutParams();
                item1LP.leftMargin = random.nextInt(contentWidth/2 - width1);
                item1LP.gravity = Gravity.TOP;
                item1LP.rightMargin = contentWidth/2 - width1 - item1LP.leftMargin + random.nextInt(contentWidth/2 - width2);
                item1LP.topMargin = random.nextInt(maxTopMargin);
                LinearLayout.LayoutParams item2LP = (LinearLayout.LayoutParams) textView2.getLayoutParams();
                item2LP.gravity = Gravity.TOP;
                item2LP.topMargin = random.nextInt(maxTopMargin);

                row2Layout.setVisibility(View.VISIBLE);
                int width3 = bindText(textView3, pannelItem, 2);
                int width4 = bindText(textView4, pannelItem, 3);
                LinearLayout.LayoutParams item3LP = (LinearLayout.LayoutParams) textView3.getLayoutParams();
                item3LP.leftMargin = random.nextInt(contentWidth/2 - width3);
                item3LP.gravity = Gravity.TOP;
                item3LP.rightMargin = contentWidth/2 - width3 - item3LP.leftMargin + random.nextInt(contentWidth/2 - width4);
                item3LP.topMargin = random.nextInt(maxTopMargin);
                LinearLayout.LayoutParams item4LP = (LinearLayout.LayoutParams) textView4.getLayoutParams();
                item4LP.gravity = Gravity.TOP;
                item4LP.topMargin = random.nextInt(maxTopMargin);

                row3Layout.setVisibility(View.VISIBLE);
                if (size == 5){
                    bindText(textView5, pannelItem, 4);
                    LinearLayout.LayoutParams item5LP = (LinearLayout.LayoutParams) textView5.getLayoutParams();
                    item5LP.gravity = Gravity.CENTER_VERTICAL;
                    textView6.setVisibility(View.GONE);

                } else if (size == 6) {
                    int width5 = bindText(textView5, pannelItem, 4);
                    int width6 = bindText(textView6, pannelItem, 5);
                    LinearLayout.LayoutParams item5LP = (LinearLayout.LayoutParams) textView5.getLayoutParams();
                    // Items 5 and 6 follow the same margin scheme and precondition in row 3.
                    item5LP.leftMargin = random.nextInt(contentWidth/2 - width5);
                    item5LP.gravity = Gravity.TOP;
                    item5LP.rightMargin = contentWidth/2 - width5 - item5LP.leftMargin + random.nextInt(contentWidth/2 - width6);
                    item5LP.topMargin = random.nextInt(maxTopMargin);
                    LinearLayout.LayoutParams item6LP = (LinearLayout.LayoutParams) textView6.getLayoutParams();
                    item6LP.gravity = Gravity.TOP;
                    item6LP.topMargin = random.nextInt(maxTopMargin);
                }
            }
        }
    }

    /**
     * Renders a TextView off-screen. The drawing cache is turned on, the view is measured with no
     * size limits, then laid out at its measured size; getDrawingCache draws at the laid-out
     * bounds, so skipping layout would leave nothing sized to draw. The result can be null, and
     * callers hide the slot in that case.
     */
    private Bitmap drawToBitmap(TextView textView) {
        textView.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the single-line label take its natural width, so a long name is
        // not wrapped or cut to a parent width.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        Bitmap bitmap = textView.getDrawingCache();
        return bitmap;
    }

    /**
     * Shows the text view, sets the item's name and stores the ListItem as its tag for clicks,
     * then returns the label width.
     */
    private int bindText(TextView textView, PannelItem pannelItem, int position){
        textView.setVisibility(View.VISIBLE);
        // Index must be below items.size(); bind only asks for indexes under min(6, size).
        ListItem item = pannelItem.items.get(position);
        String text = item.name;
        textView.setText(text);
        textView.setTag(item);
        return measureTextWidth(textView, text);
    }

    /**
     * Text goes to the given TextView, always measureView in bind, while visibility and the click
     * tag go to the image view; the returned width is measured with that TextView's paint.
     */
    private int bindTextWithImage(TextView textView, ImageView imageView, PannelItem pannelItem, int position){
        imageView.setVisibility(View.VISIBLE);
        ListItem item = pannelItem.items.get(position);
        String text = item.name;
        textView.setText(text);
        imageView.setTag(item);
        return measureTextWidth(textView, text);
    }

    /**
     * Starts a looping float on view; each amplitude argument is in pixels and its sign is
     * ignored. Any set started before for the same view is cancelled first, child animators
     * included, so rebinding never leaves two motions on one view.
     */
    private void startFloatAnimation(View view, int topWidth, int bottomWidth, int leftWidth, int rightWidth) {
        view.clearAnimation();
        AnimatorSet previous = floatAnimators.get(view);
        if (previous != null) {
            for (Animator animator : previous.getChildAnimations()) {
                animator.cancel();
            }
            previous.cancel();
        }
        // A fresh Random per call picks one of the six interpolators for the horizontal motion.
        TimeInterpolator interpolator = interpolators[new Random().nextInt(6)];
        // defaultHorizontal (6dp) caps the top and bottom amplitudes; defaultVertical (8dp) caps
        // left and right.
        int defaultHorizontal = ScreenUtils.dpToPx(context, 6);
        int defaultVertical = ScreenUtils.dpToPx(context, 8);
        // Example at density 2: topWidth 20 is capped to 12 px, and a bottomWidth of -5 becomes 5.
        topWidth = Math.abs(topWidth) > defaultHorizontal ? defaultHorizontal : Math.abs(topWidth);
        bottomWidth = Math.abs(bottomWidth) > defaultHorizontal ? defaultHorizontal : Math.abs(bottomWidth);
        leftWidth = Math.abs(leftWidth) > defaultVertical ? defaultVertical : Math.abs(leftWidth);
        rightWidth = Math.abs(rightWidth) > defaultVertical ? defaultVertical : Math.abs(rightWidth);
        List<Animator> animatetorList = new ArrayList<>();
        // Horizontal path runs from -left to +right and back every 8.5 seconds, repeating forever.
        float startX = -leftWidth;
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", startX, rightWidth, startX);
        translationXAnimator.setDuration(8500);
        translationXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationXAnimator.setInterpolator(interpolator);
        translationXAnimator.start();
        animatetorList.add(translationXAnimator);

        // Vertical path runs from -top to +bottom, through 0 and back to -top every 8 seconds with
        // the default interpolator. With X at 8.5 seconds, the two loops only line up again every
        // 136 seconds, so the combined path shifts from cycle to cycle.
        float startY = -topWidth;
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", startY, bottomWidth, 0, startY);
        translationYAnimator.setDuration(8000);
        translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationYAnimator.start();
        animatetorList.add(translationYAnimator);

        translationXAnimator.start();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatetorList);
        animatorSet.start();
        // Kept so the next call for this view can cancel the set.
        floatAnimators.put(view, animatorSet);
    }

    /**
     * The cast truncates the text width before padding is added: 84.6 px of text with 20 px
     * padding per side gives 84 + 40 = 124.
     */
    private int measureTextWidth(TextView textView, String text){
        return (int) textView.getPaint().measureText(text) + textView.getPaddingLeft() + textView.getPaddingRight();
    }
}
