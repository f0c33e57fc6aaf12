/*
 * Wraps one zoomable photo. loadAttachment or loadImage inflates the photo layout into this view,
 * keeps its PhotoDraweeView and sets the image from a URL. A click listener is then bridged to
 * that view's tap events. onPhotoClick lets outside code fire the same listener, as PhotoViewPager
 * does on back press. Detaching drops both the photo view and the listener, so taps and
 * onPhotoClick do nothing after that.
 */
package com.meldavel.drarero.live.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.common.util.UriUtil;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ImageInfo;
import com.meldavel.drarero.live.constants.TimeLineAttachment;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.photo.OnViewTapListener;
import tv.miroro.zues.widget.fresco.photo.PhotoDraweeView;

public class MiroRoPhotoView extends RelativeLayout {
    private PhotoDraweeView photoView;
    private OnClickListener clickListener;

    public MiroRoPhotoView(Context context) {
        this(context, null);
    }

    public MiroRoPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiroRoPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The tap bridge is only installed when the photo view already exists, so call this after
     * loadAttachment or loadImage. Called earlier, the listener is stored and can only be reached
     * through onPhotoClick.
     */
    public void setPhotoClickListener(OnClickListener listener) {
        clickListener = listener;
        if (photoView != null && clickListener != null) {
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // The listener is read at tap time, so one cleared on detach is not invoked.
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
        }
    }

    public void onPhotoClick() {
        if (null != clickListener) {
            clickListener.onClick(photoView);
        }
    }

    public void loadAttachment(Context context, TimeLineAttachment attachment) {
        // Each call inflates and adds another full-size child and points photoView at the newest
        // one.
        View view = LayoutInflater.from(context).inflate(R.layout.photo_view_item, this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = view.findViewById(R.id.pic);

        // With an empty URL the child is still added, but no image is requested.
        if (!StringUtils.isEmpty(attachment.imageUrl)) {
            photoView.setImageUri(UriUtil.parseUriOrNull(attachment.imageUrl));
        }
    }

    public void loadImage(Context context, ImageInfo imageInfo) {

        View view = LayoutInflater.from(context).inflate(R.layout.photo_view_item, this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = view.findViewById(R.id.pic);

        if (!StringUtils.isEmpty(imageInfo.avatarUrl)) {
            photoView.setImageUri(UriUtil.parseUriOrNull(imageInfo.avatarUrl));
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        photoView = null;
        clickListener = null;
    }
}
