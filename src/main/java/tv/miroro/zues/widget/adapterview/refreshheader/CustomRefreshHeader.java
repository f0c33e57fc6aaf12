/*
 * Pull-to-refresh header that inflates a layout holding a pull icon, an animated refreshing image
 * and a tip text, and changes them as the PtrFrameLayout reports refresh stages. Prepare shows the
 * pull icon and the pull hint, begin swaps in the animated image and the refreshing text, and
 * complete keeps the animated image. While the header is dragged in prepare status, position
 * changes swap the hint whenever the pull crosses the frame's refresh offset.
 */
package tv.miroro.zues.widget.adapterview.refreshheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.animation.AnimationImageView;

/**
 * 功能：自定义刷新头部
 */
public class CustomRefreshHeader extends FrameLayout implements PtrUIHandler {

    /**
     * These are assigned once in the constructor from the inflated layout, and every callback
     * below assumes they are non-null.
     */
    private ImageView pullIcon;
    private AnimationImageView freshingView;
    private TextView tipText;

    public CustomRefreshHeader(final Context context) {
        this(context, null);
    }

    public CustomRefreshHeader(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomRefreshHeader(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Inflating with this view as root attaches the layout's children to this FrameLayout, so
        // the returned view is this header and the lookups below search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.zues_recyclerview_ptr_fresh_header, this);
        pullIcon = (ImageView) view.findViewById(R.id.iv_pull_to_fresh);
        freshingView = (AnimationImageView) view.findViewById(R.id.iv_freshing);
        tipText = (TextView) view.findViewById(R.id.tv_refresh_tip);
    }

    /**
     * Reset leaves the views as they are; the next pull restores the pull icon and hint through
     * onUIRefreshPrepare.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        pullIcon.setVisibility(VISIBLE);
        freshingView.setVisibility(GONE);
        tipText.setText(getContext().getString(R.string.zues_record_pull_refresh));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        pullIcon.setVisibility(GONE);
        freshingView.setVisibility(VISIBLE);
        tipText.setText(getContext().getString(R.string.zues_record_refreshing));
    }

    /**
     * The tip text is not changed here, so it keeps the refreshing text set in onUIRefreshBegin.
     */
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        pullIcon.setVisibility(GONE);
        freshingView.setVisibility(VISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Only a crossing of the threshold between the last and the current position changes the
        // tip, so the text is not reset on every move.
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        // Moving back below the offset, for example offset 100 with last 105 and current 95,
        // restores the pull hint; both modes show the same hint.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                tipText.setVisibility(VISIBLE);
                if(frame.isPullToRefresh()){
                    tipText.setText(getResources().getString(R.string.zues_record_pull_refresh));
                }else {
                    tipText.setText(getResources().getString(R.string.zues_record_pull_refresh));
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if(frame.isPullToRefresh()){
                }else{
                    tipText.setVisibility(VISIBLE);
                    tipText.setText(R.string.zues_record_release_refresh);
                }
            }
        }
    }
}
