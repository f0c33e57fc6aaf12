/*
 * Header backdrop that stacks one full-size image view per URL and cycles through them,
 * cross-fading each new image in while slowly zooming and panning it to a random scale and offset.
 * Each setter fills imageUrls and resets currentIndex to -1. reloadViews then rebuilds the image
 * views inside the inflated fl_content layout and posts switchRunnable, which reports the current
 * index to the OnImageSelectedListener, advances the image and reposts itself. The handler,
 * running animator and view list are shared between these steps, and release clears them all when
 * the view is detached.
 */
package com.meldavel.drarero.live.widget.parallax;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ImageInfo;

import java.util.ArrayList;
import java.util.Random;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.toolkit.animation.ViewPropertyHelper;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class ParallaxSupportView extends FrameLayout {

    private final static String TAG = ParallaxSupportView.class.getSimpleName();

    private Context context;
    private View headerView;
    private String[] imageUrls;
    private FrameLayout contentLayout;
    private ArrayList<FrescoThumbnailView> thumbnailViews = new ArrayList<>();
    /**
     * -1 means no image has been shown since the last reload; otherwise this is the index into
     * thumbnailViews of the image on show.
     */
    private int currentIndex = -1;

    private final Random random = new Random();
    /**
     * 轮播间隔 毫秒
     */
    private int intervalMs = 8000;
    private int animDurationMs = 400;
    private ViewPropertyAnimator currentAnimator;

    private boolean loop = true;
    /**
     * Scales are picked uniformly from minScale up to maxScale, so images are zoomed from 1.2x up
     * to 1.5x.
     */
    private float maxScale = 1.5f;
    private float minScale = 1.2f;
    private OnImageSelectedListener selectionListener;
    private ArrayList<ImageInfo> imageInfos;

    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener receives the index before cycleImage advances it, so the first run
            // after a reload reports -1 and later runs report the image that was on show until
            // now.
            if (selectionListener != null) {
                selectionListener.onImageSelected(imageInfos, currentIndex);
            }

            cycleImage();
            // The next switch comes 8000 - 2 * 400 = 7200 ms later, which is shorter than the 8000
            // ms zoom each image gets.
            scheduler.postDelayed(switchRunnable, intervalMs - animDurationMs * 2);
        }
    };

    private WeakHandler scheduler;


    public ParallaxSupportView(Context context) {
        this(context, null);
    }

    public ParallaxSupportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxSupportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.scheduler = new WeakHandler();
        if(thumbnailViews == null){
            thumbnailViews = new ArrayList<>();
        }
        thumbnailViews.clear();
    }

    public void setImageUrls(String... urls) {
        this.imageUrls = urls;
        currentIndex = -1;
        reloadViews();
    }

    /**
     * With null or empty infos, imageUrls keeps its earlier value and only imageInfos and the
     * listener change.
     */
    public void setImageInfos(OnImageSelectedListener selectionListener, ArrayList<ImageInfo> infos) {
        if(infos != null && infos.size() > 0){
            int length = infos.size();
            imageUrls = new String[length];
            for(int i=0;i<length;++i){
                imageUrls[i] = infos.get(i).avatarUrl;
            }
        }
        currentIndex = -1;
        imageInfos = infos;
        this.selectionListener = selectionListener;
        reloadViews();
    }

    public void setImageUrlsWithLoop(boolean isLoop, String... urls) {
        this.imageUrls = urls;
        this.loop = isLoop;
        currentIndex = -1;
        reloadViews();
    }

    /**
     * Unlike setImageInfos, this first empties the layout and view list and drops any pending
     * switch before rebuilding.
     */
    public void replaceImages(ArrayList<ImageInfo> infos, OnImageSelectedListener selectionListener){
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }

        if(thumbnailViews != null){
            thumbnailViews.clear();
        }
        if (scheduler != null) {
            scheduler.removeCallbacksAndMessages(null);
        }
        if(infos != null && infos.size() > 0){
            int length = infos.size();
            imageUrls = new String[length];
            for(int i=0;i<length;++i){
                imageUrls[i] = infos.get(i).avatarUrl;
            }
        }
        currentIndex = -1;
        imageInfos = infos;
        this.selectionListener = selectionListener;
        reloadViews();
    }

    private void cycleImage() {
        if(thumbnailViews == null) {
            thumbnailViews = new ArrayList<>();
        }
        if (thumbnailViews.size() <= 0) {
            return;
        }
        // The first image after a reload is already on top and opaque, so it only gets the zoom,
        // with no fade.
        if (currentIndex == -1) {
            currentIndex = 0;
            animateParallax(thumbnailViews.get(currentIndex));
            return;
        }
        if (thumbnailViews.size() == 1) {
            currentIndex = 0;
            animateParallax(thumbnailViews.get(currentIndex));
        } else if (thumbnailViews.size() > 1) {
            int previousIndex = currentIndex;
            // Wraps around: with three images the order is 0, 1, 2, 0.
            currentIndex = (currentIndex + 1) % thumbnailViews.size();
            FrescoThumbnailView newImage = thumbnailViews.get(currentIndex);
            FrescoThumbnailView previousImage = thumbnailViews.get(previousIndex);

            // The incoming image starts transparent so the alpha animation can fade it in while
            // the previous one fades out over animDurationMs.
            ViewPropertyHelper.setAlpha(newImage, 0f);

            animateParallax(newImage);

            AnimatorSet set = new AnimatorSet();

            set.setDuration(animDurationMs);
            set.playTogether(
                    ObjectAnimator.ofFloat(previousImage, "alpha", 1.0f, 0),
                    ObjectAnimator.ofFloat(newImage, "alpha", 0, 1.0f)
            );
            set.start();

        }
    }

    private void animateView(View view,
                             long duration,
                             float fromScale,
                             float toScale,
                             float fromX,
                             float fromY,
                             float toX,
                             float toY) {
        // With one image the start values are not applied, so that image zooms onward from
        // whatever scale and offset its last animation left it at.
        if (thumbnailViews.size() > 1) {

            ViewPropertyHelper.setScaleX(view, fromScale);
            ViewPropertyHelper.setScaleY(view, fromScale);
            ViewPropertyHelper.setTranslationX(view, fromX);
            ViewPropertyHelper.setTranslationY(view, fromY);
        }

        // currentAnimator keeps only the latest animation so release can cancel it.
        currentAnimator = view.animate()
                .translationX(toX)
                .translationY(toY)
                .scaleX(toScale)
                .scaleY(toScale)
                .setDuration(duration);

        currentAnimator.start();
    }

    private float randomScale() {
        return minScale + random.nextFloat() * (maxScale - minScale);
    }

    private float randomOffset(int dimension, float scale) {
        // The offset stays within half the extra size the scale adds: a width of 1000 at scale 1.5
        // gives 1000 * 0.5 * (-0.5 to 0.5), so -250 to 250 px.
        return dimension * (scale - 1.0f) * (random.nextFloat() - 0.5f);
    }

    public void animateParallax(View view) {
        float startScale = 0;
        float startX = 0;
        float startY = 0;
        if (thumbnailViews.size() > 1) {
            startScale = randomScale();
            startX = randomOffset(view.getWidth(), startScale);
            startY = randomOffset(view.getHeight(), startScale);
        }

        float endScale = randomScale();
        float endX = randomOffset(view.getWidth(), endScale);
        float endY = randomOffset(view.getHeight(), endScale);

        // The zoom lasts intervalMs, the full 8000 ms, so it is still running when the next switch
        // fades it out.
        animateView(view, intervalMs, startScale, endScale, startX, startY, endX, endY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();

    }

    private void startSwitching() {
        // Removing pending callbacks first keeps only one switch loop running after repeated
        // reloads.
        scheduler.removeCallbacksAndMessages(null);
        scheduler.post(switchRunnable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a non-null root, View.inflate returns that root, so headerView is this view itself
        // and fl_content is found among the inflated children; reloadViews depends on this having
        // run.
        headerView = this.inflate(getContext(), R.layout.game_view_headerview, this);
        if(thumbnailViews == null){
            thumbnailViews = new ArrayList<>();
        }
    }

    private void reloadViews() {
        if (contentLayout == null) {
            contentLayout = (FrameLayout) headerView.findViewById(R.id.fl_content);
        }

        contentLayout.removeAllViews();

        if(thumbnailViews == null){
            thumbnailViews = new ArrayList<>();
        }
        thumbnailViews.clear();
        FrescoThumbnailView view;
        String img;
        int length = imageUrls.length;
        for (int i = 0; i < length; i++) {

            img = imageUrls[i];
            view = new FrescoThumbnailView(context);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLoop(loop);
            view.loadFallback(img, R.drawable.default_top_bg);

            thumbnailViews.add(view);
        }
        // Views are added in reverse so index 0 is added last and drawn on top, matching the first
        // image cycleImage shows.
        for (int i = length - 1; i >= 0; i--) {
            contentLayout.addView(thumbnailViews.get(i));
        }
        startSwitching();
    }

    /**
     * Stops pending switches and the running zoom, then drops every view, URL, handler and context
     * reference the view holds.
     */
    private void release(){
        if (scheduler != null) {
            scheduler.removeCallbacksAndMessages(null);
            switchRunnable = null;
            scheduler = null;
        }
        if(currentAnimator != null){
            currentAnimator.cancel();
            currentAnimator = null;
        }
        if(thumbnailViews != null){
            thumbnailViews.clear();
            thumbnailViews = null;
        }
        imageUrls = null;
        if(contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        headerView = null;
        context = null;
    }

    public interface OnImageSelectedListener{
        void onImageSelected(ArrayList<ImageInfo> imageInfos, int index);
    }
}
