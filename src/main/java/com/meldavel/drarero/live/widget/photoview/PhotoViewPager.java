/*
 * Full-screen photo pager. initView inflates the layout once and wires the KasViewPager, the page
 * counter and a button that opens an operations dialog for the current URL. The caller then
 * supplies an adapter with setAdapter and the URL list with setUrls, and moves to a page with
 * setCurrentPage; those two setters need initView first because they use viewPager directly. Page
 * changes update currentIndex and the "n/total" label, and currentIndex also picks the URL for the
 * button. On detach the pager references are cleared but initialized stays true, so a later
 * initView finds them again instead of inflating.
 */
package com.meldavel.drarero.live.widget.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.dialog.PicOperateDialog;
import com.meldavel.drarero.live.view.fragment.user.UserSpaceFragment;
import com.meldavel.drarero.live.widget.timeline.PhotoGallery;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class PhotoViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private Context context;
    private boolean initialized = false;
    private View container;
    private KasViewPager viewPager;
    private TextView indexText;
    private List<String> urls;
    private int currentIndex = 0;

    public PhotoViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // initialized stays true here, which is why isInitialized also checks viewPager and why
        // initView takes its lookup branch after reattaching.
        container = null;
        viewPager = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // The counter is hidden for zero or one URL; with 5 URLs and position 2 it reads 3/5.
        if (StringUtils.isEmpty(urls) || urls.size() <= 1) {
            indexText.setVisibility(View.GONE);
        } else {
            indexText.setVisibility(View.VISIBLE);
            indexText.setText(position + 1 + "/" + urls.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public boolean isInitialized() {
        // Returns false after detach even though inflation happened, which tells callers to run
        // initView again.
        return initialized && viewPager != null;
    }

    public void initView(final Context context) {
        // Inflation happens at most once per instance; repeated calls only restore the views
        // cleared on detach.
        if (initialized) {
            if (viewPager == null) {
                // The layout was inflated into this view itself, so searching from this finds the
                // pager again.
                container = this;
                viewPager = findViewById(R.id.vp_photoview);
            }
            return;
        }
        initialized = true;
        // Inflating with this as root returns this view, so container is this and the lines below
        // set this view's own layout params. Those params must already exist, so the view needs a
        // parent before initView runs.
        container = View.inflate(context, R.layout.view_photoview, this);
        android.view.ViewGroup.LayoutParams lpm = container.getLayoutParams();
        lpm.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lpm.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager = container.findViewById(R.id.vp_photoview);
        viewPager.addOnPageChangeListener(this);
        ImageView extra = container.findViewById(R.id.iv_extra);
        extra.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex is read at click time, so the dialog gets the URL of the page now
                // on screen. A list shorter than that index does nothing.
                if (urls != null && urls.size() > currentIndex) {
                    String url = urls.get(currentIndex);
                    if (!StringUtils.isEmpty(url)) {
                        PicOperateDialog picDialog = PicOperateDialog.newInstance(url);
                        // The context passed to initView must be a BaseActivity for this cast. The
                        // dialog is skipped while that activity is finishing.
                        if (!((BaseActivity) context).isFinishing()) {
                            picDialog.show(((BaseActivity) context).getSupportFragmentManager(), "picOperateDialog");
                        }
                    } else {
                        ToastUtils.showShort(PhotoViewPager.this.context, PhotoViewPager.this.context.getString(R.string.str_download_fail));
                    }

                }
            }
        });
        indexText = container.findViewById(R.id.tv_pic_index);
    }

    public void setCurrentPage(int position) {
        currentIndex = position;
        // setCurrentItem may not fire onPageSelected, for example when the page is already
        // current, so the label is refreshed directly.
        viewPager.setCurrentItem(position);
        updateIndex(position);

    }

    public PagerAdapter getAdapter() {
        if (viewPager != null)
            return viewPager.getAdapter();
        else return null;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public boolean handleBackPressed() {
        // Back is consumed only when the pager is shown and its adapter reports a current photo.
        // That photo's click listener then runs as if it were tapped, and true tells the caller to
        // stop handling back.
        if (isShown()) {
            PagerAdapter adapter = getAdapter();
            if (adapter instanceof PhotoGallery.PhotoPagerAdapter) {
                PhotoGallery.PhotoPagerAdapter photoPagerAdapter = (PhotoGallery.PhotoPagerAdapter) adapter;
                if (photoPagerAdapter.getCurrentView() != null) {
                    photoPagerAdapter.getCurrentView().onPhotoClick();
                    return true;
                }
            } else if (adapter instanceof UserSpaceFragment.PhotoPagerAdapter) {
                UserSpaceFragment.PhotoPagerAdapter photoPagerAdapter = (UserSpaceFragment.PhotoPagerAdapter) adapter;
                if (photoPagerAdapter.getCurrentPhoto() != null) {
                    photoPagerAdapter.getCurrentPhoto().onPhotoClick();
                    return true;
                }
            }
        }
        return false;
    }

    private void updateIndex(int position) {
        if (StringUtils.isEmpty(urls) || urls.size() <= 1) {
            indexText.setVisibility(View.GONE);
        } else {
            indexText.setVisibility(View.VISIBLE);
            indexText.setText(position + 1 + "/" + urls.size());
        }
    }
}
