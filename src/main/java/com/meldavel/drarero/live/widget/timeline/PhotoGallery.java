/*
 * Lays out attachment thumbnails as a grid. A tap on a thumbnail zooms a shared full-screen pager
 * from that thumbnail's position, and a tap on a page shrinks it back. show must run first: it
 * sets the attachment list, the row count and the matching child views, which onMeasure and
 * onLayout then size and place. openGallery and the page click handler share sourceRect,
 * lastScale, photoViewPager and the running animator. Each starts by cancelling the other's
 * animation, so only one transition runs at a time.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.facebook.drawee.drawable.ScalingUtils;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLineAttachment;
import com.meldavel.drarero.live.widget.photoview.MiroRoPhotoView;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class PhotoGallery extends ViewGroup implements View.OnClickListener{
    /**
     * MODE_FIXED sizes cells as if three columns were present whatever the count, and forces the
     * column count for grids. MODE_DEFAULT uses columnCount and ratio as configured.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIXED = 1;
    private Context context;
    private PhotoViewPager photoViewPager;
    /**
     * The running open or close animation. Listeners reset it to null when the animation ends or
     * is cancelled.
     */
    private Animator animator;
    private int animDuration = 300;
    /**
     * Target rectangle in pager coordinates, padded to the pager's aspect ratio. Written by
     * openGallery and prepareTransition, read by the close animation.
     */
    private Rect sourceRect;
    /**
     * Scale at which the screen-sized pager exactly covers sourceRect. lastScale is what the close
     * animation shrinks back to.
     */
    private float scale, lastScale;
    /**
     * Cache of every thumbnail ever created, indexed by position. Children removed by show can be
     * reused at the same index later.
     */
    private List<FrescoThumbnailView> thumbnailViews;
    private View anchorView;
    private List<TimeLineAttachment> attachments;
    private int maxCount = 9;
    private int columnCount = 3;
    /**
     * Computed in show, and for MODE_FIXED also in onMeasure, then used for height and row
     * placement.
     */
    private int rowCount;
    private int spacing = 5;
    private int itemWidth, itemHeight;
    /**
     * Fraction of the available width a single image may use in MODE_DEFAULT; 0 or less means the
     * full width.
     */
    private float ratio = 0f;
    private boolean itemClickable = true;
    private int layoutMode = MODE_DEFAULT;

    public PhotoGallery(Context context) {
        this(context, null, 0);
    }

    public PhotoGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        thumbnailViews = new ArrayList<>();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The default of 5 is treated as dp and converted to pixels before the attribute may
        // override it.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, metrics);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PhotoGallery);
        // Attributes are read by their index within the PhotoGallery styleable: 0 columns, 1 mode,
        // 2 max count, 3 ratio, 4 spacing.
        spacing = ta.getDimensionPixelSize(4, spacing);
        maxCount = ta.getInt(2, maxCount);
        columnCount = ta.getInt(0, columnCount);
        ratio = ta.getFloat(3, ratio);
        layoutMode = ta.getInteger(1,MODE_DEFAULT);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = parentWidth - getPaddingLeft() - getPaddingRight();
        int height = 0;
        // With nothing to show, the view takes the parent's full width and zero height.
        if (attachments == null || attachments.size() <= 0) {
            width = parentWidth;
            height = 0;
        } else if (attachments.size() == 1) {
            // A single image keeps its aspect ratio within the available width
            if(layoutMode == MODE_FIXED){
                // Two cell widths plus one gap of a three-column grid. With 310 px and spacing 5:
                // (310-10)/3=100, times 2 plus 5 gives 205.
                width = (width-spacing*2)/3*2+spacing;
            }else{
                if (ratio > 0) {
                    width = (int) (width * ratio);
                }
            }
            TimeLineAttachment attachment = attachments.get(0);
            // The longer side is capped at the available width and the other side keeps the
            // image's proportions. An 800x400 image in 205 px gives 205x102; a 300x600 image gives
            // 102x205. Smaller images keep their own size.
            if (attachment.width != 0 && attachment.height != 0) {
                if (attachment.width >= attachment.height) {
                    if (attachment.width > width) {
                        itemWidth = width;
                    } else {
                        itemWidth = attachment.width;
                    }
                    itemHeight = (int) (itemWidth * 1.0 * attachment.height / attachment.width);
                } else {
                    if (attachment.height > width) {
                        itemHeight = width;
                    } else {
                        itemHeight = attachment.height;
                    }
                    itemWidth = (int) (itemHeight * 1.0 * attachment.width / attachment.height);
                }
            } else {
                // Without known dimensions, the single image is shown as a square filling the
                // width.
                itemWidth = width;
                itemHeight = width;
            }

        } else if (attachments.size() == 4) {
            if(layoutMode == MODE_FIXED){
                // Four images form a 2x2 grid of cells sized for three columns
                columnCount = 2;
                rowCount = 2;
                // Columns are set to 2 but cells stay one third of the width. With 310 px and
                // spacing 5, each cell is 100 and the grid is 205 wide.
                itemWidth = itemHeight = (width - spacing * 2) / 3;
            }else{
                // Ceiling division: 4 items in 3 columns gives 1 + 1 = 2 rows.
                rowCount = attachments.size() / columnCount + (attachments.size() % columnCount == 0 ? 0 : 1);
                itemWidth = itemHeight = (width - spacing * (columnCount - 1)) / columnCount;
            }

        } else {
            // In MODE_FIXED this also resets columnCount to 3 after a four-image layout set it to
            // 2.
            if(layoutMode == MODE_FIXED){
                columnCount = 3;
                rowCount = attachments.size() / columnCount + (attachments.size() % columnCount == 0 ? 0 : 1);
            }
            itemWidth = itemHeight = (width - spacing * (columnCount - 1)) / columnCount;
        }
        if (attachments != null && attachments.size() > 0) {
            // A single image uses only itemWidth. Otherwise the width is full columns plus gaps: 3
            // cells of 100 with spacing 5 give 310 plus padding. Height works the same way with
            // rowCount, which for one image is 1 from show.
            width = (attachments.size() == 1 ? itemWidth : itemWidth * columnCount + spacing * (columnCount - 1)) + getPaddingLeft() + getPaddingRight();
            height = itemHeight * rowCount + spacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        if (attachments == null) {
            return;
        }
        int imgWidth;
        int imgHeight;
        // Sets the decode size requested for each thumbnail: the shorter side is a third of
        // BASE_WIDTH, and the other side follows the cell's proportions.
        double ratio = (double) itemWidth / itemHeight;
        if (ratio >= 1) {
            imgHeight = ThumbnailSizes.BASE_WIDTH / 3;
            imgWidth = (int) (imgHeight * ratio);
        } else {
            imgWidth = ThumbnailSizes.BASE_WIDTH / 3;
            imgHeight = (int) (imgWidth / ratio);
        }
        for (int index = 0; index < attachments.size(); index++) {
            FrescoThumbnailView thumbnail = (FrescoThumbnailView) getChildAt(index);
            thumbnail.loadUrlWithDefault(attachments.get(index).thumbnail, R.drawable.default_color_bg, imgWidth, imgHeight);

            // Cells fill row by row. With 3 columns, index 4 lands at row 1, column 1, offset by
            // one cell plus one gap on each axis.
            int row = index / columnCount;
            int col = index % columnCount;
            int left = getPaddingLeft() + (itemWidth + spacing) * col;
            int top = getPaddingTop() + (itemHeight + spacing) * row;
            int right = left + itemWidth;
            int bottom = top + itemHeight;
            thumbnail.layout(left, top, right, bottom);
        }
    }

    /**
     * An empty or null list hides the view and leaves the previous attachments in place. spa
     * replaces the spacing only when positive.
     */
    public void show(View anchor, List<TimeLineAttachment> attachmentList, int spa) {
        if (attachmentList == null || attachmentList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        anchorView = anchor;
        if (spa > 0) {
            spacing = spa;
        }
        int childCount = attachmentList.size();
        // Anything beyond maxCount is dropped. maxCount of 0 or less means no limit.
        if (maxCount > 0 && childCount > maxCount) {
            childCount = maxCount;
            attachmentList = attachmentList.subList(0, maxCount);
        }
        rowCount = childCount / columnCount + (childCount % columnCount == 0 ? 0 : 1);


        // The first call has no children yet, so every thumbnail is added. Later calls only trim
        // or extend the existing children to the new count.
        if (attachments == null) {
            for (int index = 0; index < childCount; index++) {
                addView(obtainThumbnail(index), generateDefaultLayoutParams());
            }
        } else {
            int oldChildCount = getChildCount();
            if (oldChildCount > childCount) {
                removeViews(childCount, oldChildCount - childCount);
            } else if (oldChildCount < childCount) {
                for (int index = oldChildCount; index < childCount; index++) {
                    addView(obtainThumbnail(index), generateDefaultLayoutParams());
                }
            }
        }
        attachments = attachmentList;
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Thumbnails carry their index as tag from obtainThumbnail, so the tag selects both the
        // child and the starting page.
        Object object = v.getTag();
        if (object instanceof Integer) {
            int index = (Integer) object;
            openGallery(getChildAt(index), index);
        }
    }

    private FrescoThumbnailView obtainThumbnail(int index) {
        FrescoThumbnailView thumbnail;
        // Reuses the cached view for this index if one exists. Otherwise it creates one and
        // appends it, which keeps the cache index equal to the position.
        if (index < thumbnailViews.size()) {
            thumbnail = thumbnailViews.get(index);
        } else {
            thumbnail = createThumbnail();
            thumbnailViews.add(thumbnail);
        }

        thumbnail.setTag(index);
        // The listener is attached only while itemClickable is true.
        if (itemClickable) {
            thumbnail.setOnClickListener(this);
        }
        return thumbnail;
    }

    private FrescoThumbnailView createThumbnail() {
        FrescoThumbnailView thumbnail = new FrescoThumbnailView(context);
        thumbnail.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return thumbnail;
    }

    private void openGallery(View view, int index) {
        if (animator != null) {
            animator.cancel();
        }
        // The pager comes from the hosting Activity's view tree by id, so context has to be that
        // Activity.
        photoViewPager = (PhotoViewPager) ((Activity) context).findViewById(R.id.expanded_image);
        if (!photoViewPager.isInitialized()) {
            photoViewPager.initView(context);
        }
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(context);
        photoViewPager.setAdapter(photoPagerAdapter);
        if (attachments != null) {
            List<String> urls = new ArrayList<>();
            for (int index2 = 0; index2 < attachments.size(); index2++) {
                urls.add(attachments.get(index2).imageUrl);
            }
            photoViewPager.setUrls(urls);
        }
        photoViewPager.setCurrentPage(index);

        sourceRect = new Rect();
        Point point = ScreenUtils.getScreenSize(context);
        int statusHeight = StatusBarUtils.getStatusBarHeight(context);
        // The area the pager covers once fully open: the screen below the status bar.
        Rect photoStartRect = new Rect(0, statusHeight, point.x, point.y);

        Point startPoint = new Point(0, statusHeight);
        // Thumbnail bounds in screen coordinates. The offset below shifts both rectangles so the
        // status bar bottom becomes y 0.
        view.getGlobalVisibleRect(sourceRect);

        // When the content is laid out under the status bar, the pager's target y has to skip it
        int flag = ((Activity) context).getWindow().getAttributes().flags;
        boolean fullScreen = (((Activity) context).getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                || (flag & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        int statusOffset = fullScreen ? 1 : 0;

        sourceRect.offset(-startPoint.x, -startPoint.y);
        photoStartRect.offset(-startPoint.x, -startPoint.y);
        float startScale;
        float offset;
        // Pads sourceRect along one axis to the pager's shape, so scaling keeps proportions. With
        // a 1080x1800 pager and a 300x300 thumbnail, the ratio 0.6 is not above 1. startScale
        // becomes 300/1080≈0.278 and offset becomes (1800*0.278-300)/2≈100, so the rect grows to
        // 300x500.
        if ((float) photoStartRect.width() / photoStartRect.height() > (float) sourceRect.width() / sourceRect.height()) {
            startScale = (float) sourceRect.height() / photoStartRect.height();
            offset = (photoStartRect.width() * startScale - sourceRect.width()) / 2;
            sourceRect.left -= offset;
            sourceRect.right += offset;
        } else {
            startScale = (float) sourceRect.width() / photoStartRect.width();
            offset = (photoStartRect.height() * startScale - sourceRect.height()) / 2;
            sourceRect.top -= offset;
            sourceRect.bottom += offset;
        }
        scale = startScale;

        photoViewPager.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = photoViewPager.getLayoutParams();
        // Sized to the screen minus the status bar, so a scale of 1 at the end fills exactly
        // photoStartRect.
        params.height = point.y - statusHeight;
        params.width = point.x;
        photoViewPager.setLayoutParams(params);

        // A 1 ms set moves the pivot to the top-left corner, so scaling lines up with x and y. It
        // also restores alpha, which the close fade may have left at 0.1.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1);
        set.play(ObjectAnimator.ofFloat(photoViewPager, "pivotX", 0))
                .with(ObjectAnimator.ofFloat(photoViewPager, "pivotY", 0))
                .with(ObjectAnimator.ofFloat(photoViewPager, "alpha", 1));
        set.start();

        AnimatorSet clonedAnimator = new AnimatorSet();
        ObjectAnimator clonedX = ObjectAnimator.ofFloat(photoViewPager, "x", sourceRect.left, photoStartRect.left);
        // The y target is photoStartRect.top, which is 0 after the offset. It is moved down by the
        // status bar height when the window draws under the status bar.
        ObjectAnimator clonedY = statusOffset != 0 ? ObjectAnimator.ofFloat(photoViewPager, "y", sourceRect.top, photoStartRect.top + statusHeight) :
                ObjectAnimator.ofFloat(photoViewPager, "y", sourceRect.top, photoStartRect.top);
        ObjectAnimator clonedScaleX = ObjectAnimator.ofFloat(photoViewPager, "scaleX", startScale, 1);
        ObjectAnimator clonedScaleY = ObjectAnimator.ofFloat(photoViewPager, "scaleY", startScale, 1);
        clonedAnimator.play(clonedX).with(clonedY).with(clonedScaleX).with(clonedScaleY);
        clonedAnimator.setDuration(animDuration);
        clonedAnimator.setInterpolator(new DecelerateInterpolator());
        clonedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animator = null;
            }
        });
        clonedAnimator.start();
        // Stored so a page tap or a new open can cancel this animation midway.
        animator = clonedAnimator;
        lastScale = scale;
    }

    /**
     * Recomputes sourceRect and lastScale for the thumbnail at index, so closing returns to it.
     * Returns false if reading either visible rect throws, for example when getChildAt gives null
     * for an index with no child.
     */
    private boolean prepareTransition(int index) {
        boolean result = true;
        View view = getChildAt(index);
        sourceRect = new Rect();
        Point point = ScreenUtils.getScreenSize(context);
        int statusHeight = StatusBarUtils.getStatusBarHeight(context);
        Rect photoStartRect = new Rect(0, statusHeight, point.x, point.y);

        Point startPoint = new Point(0, statusHeight);
        try {
            view.getGlobalVisibleRect(sourceRect);
        } catch (Exception e) {
            return false;
        }

        Rect parentRect = new Rect();
        try {
            anchorView.getGlobalVisibleRect(parentRect);
        } catch (Exception e) {
            return false;
        }
        // A thumbnail whose top sits above the anchor's visible top is treated as having no
        // target, and the caller fades out instead.
        if (sourceRect.top < parentRect.top) {
            return false;
        }

        sourceRect.offset(-startPoint.x, -startPoint.y);
        photoStartRect.offset(-startPoint.x, -startPoint.y);
        float startScale;
        float offset;
        if ((float) photoStartRect.width() / photoStartRect.height() > (float) sourceRect.width() / sourceRect.height()) {
            startScale = (float) sourceRect.height() / photoStartRect.height();
            offset = (photoStartRect.width() * startScale - sourceRect.width()) / 2;
            sourceRect.left -= offset;
            sourceRect.right += offset;
        } else {
            startScale = (float) sourceRect.width() / photoStartRect.width();
            offset = (photoStartRect.height() * startScale - sourceRect.height()) / 2;
            sourceRect.top -= offset;
            sourceRect.bottom += offset;
        }
        scale = startScale;
        lastScale = scale;
        return result;
    }

    public void setItemClickable(Boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public class PhotoPagerAdapter extends PagerAdapter {
        private Context context;
        private MiroRoPhotoView currentView;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the gallery's current attachments, so the page count follows the last show
            // call.
            return attachments == null ? 0 : attachments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        public View createPage(ViewGroup container, int position) {
            final MiroRoPhotoView photoView = new MiroRoPhotoView(context);
            if (attachments == null) {
                return photoView;
            }
            // An out-of-range position still yields an empty page instead of failing.
            if (position + 1 > attachments.size()) {
                return photoView;
            }
            final TimeLineAttachment attachment = attachments.get(position);
            photoView.loadAttachment(context, attachment);
            photoView.setPhotoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Closes toward the thumbnail for the page being viewed, which may differ from
                    // the one originally tapped.
                    boolean transition = prepareTransition(position);
                    AnimatorSet animatorSet = new AnimatorSet();
                    if (transition) {
                        // Single-value animators start from the pager's current x, y and scale, so
                        // a close that interrupts the opening continues smoothly.
                        ObjectAnimator clonedX = ObjectAnimator.ofFloat(photoViewPager, "x", sourceRect.left);
                        ObjectAnimator clonedY = ObjectAnimator.ofFloat(photoViewPager, "y", sourceRect.top);
                        ObjectAnimator clonedScaleX = ObjectAnimator.ofFloat(photoViewPager, "scaleX", lastScale);
                        ObjectAnimator clonedScaleY = ObjectAnimator.ofFloat(photoViewPager, "scaleY", lastScale);
                        animatorSet.play(clonedX).with(clonedY).with(clonedScaleX).with(clonedScaleY);
                    } else {
                        // Without a usable thumbnail position, the pager just fades to 0.1 alpha
                        // before it is hidden.
                        animatorSet.play(ObjectAnimator.ofFloat(photoViewPager, "alpha", 0.1f));
                    }
                    animatorSet.setDuration(animDuration);
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Ending and cancelling both hide the pager and clear animator, so an
                            // interrupted close never leaves it half visible.
                            photoViewPager.clearAnimation();
                            photoViewPager.setVisibility(GONE);
                            animator = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            photoViewPager.clearAnimation();
                            photoViewPager.setVisibility(GONE);
                            animator = null;
                        }
                    });
                    animatorSet.start();
                    animator = animatorSet;
                }
            });
            // Adding at index 0 attaches the page to the pager. instantiateItem returns the same
            // view, which isViewFromObject matches by identity.
            container.addView(photoView, 0);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the page the pager reports as current, for getCurrentView.
            currentView = (MiroRoPhotoView) object;
        }

        public MiroRoPhotoView getCurrentView() {
            return currentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
