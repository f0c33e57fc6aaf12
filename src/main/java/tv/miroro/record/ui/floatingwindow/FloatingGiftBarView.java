/*
 * Draws incoming gift messages as bars in a full-width overlay window, placing each new bar in the
 * next row of a fixed grid and cycling back to the top row. createLayoutParams must run before
 * showGift, because it sizes the window and computes the row offsets that showGift indexes. When a
 * bar's entry animation ends, the bar is hidden and pooled. A later showGift call reuses a pooled
 * bar before inflating a new one.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.customview.animation.ViewAnimationListener;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.dreweetext.DraweeTextView;

public class FloatingGiftBarView extends FrameLayout {
    /**
     * Filled by createLayoutParams with the top margin, in pixels, of each row.
     */
    private int[] slotOffsets;
    /**
     * Index of the row the next bar takes, wrapped against slotOffsets' length when it is used.
     */
    private int nextPosition;
    private String captureLabel;
    private boolean giftEnabled;
    private int slotHeight;
    /**
     * Bars whose animation has finished; they stay hidden until showGift takes them from the
     * front.
     */
    private ArrayList<View> recycleViews;

    public FloatingGiftBarView(Context context) {
        this(context, null);
    }

    public FloatingGiftBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingGiftBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nextPosition  = 0;
        giftEnabled   = true;
        recycleViews  = new ArrayList<>();
        // Rows are 40 dp tall, so at density 3.0 slotHeight is 120 px.
        int expectHeight = 40;
        float density = getResources().getDisplayMetrics().density;
        slotHeight = Math.round(expectHeight * density);
        updateCaptureLabel(false);
    }

    public WindowManager.LayoutParams createLayoutParams(int desktopHeight) {
        int height = desktopHeight;
        int type = RecordHelper.getOverlayWindowType();
        // The window takes no touches or focus, so input reaches whatever lies beneath the
        // overlay.
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                height,
                type,
                flags,
                PixelFormat.TRANSPARENT
        );
        params.gravity = Gravity.TOP;
        // Top offsets of the rows a gift bar can be placed in
        int slotCount = desktopHeight / slotHeight;
        // Integer division drops a partial row at the bottom: a 1000 px height with 120 px rows
        // gives 8 rows at 0, 120 … 840. showGift needs at least one row, so desktopHeight must be
        // at least slotHeight.
        slotOffsets = new int[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slotOffsets[i] = slotHeight * i;
        }
        return params;
    }

    public void setGiftEnabled(boolean enabled) {
        giftEnabled = enabled;
    }

    /**
     * Only bars shown after this call get the new label, including pooled bars when they are
     * reused; bars already on screen keep their text.
     */
    public void updateCaptureLabel(boolean record) {
        if (record) {
            captureLabel = getResources().getString(R.string.csrec_rec_capture_y);
        } else {
            captureLabel = getResources().getString(R.string.csrec_rec_capture_n);
        }
    }

    public void showGift(UserMsgInfo msgInfo) {
        if (!giftEnabled || msgInfo == null) {
            return;
        }
        View giftBarView = null;
        // A pooled bar is still a child of this view, so it is removed before being added again;
        // re-adding a view that already has a parent throws.
        if (recycleViews.size() > 0) {
            giftBarView = recycleViews.remove(0);
            removeView(giftBarView);
            giftBarView.setVisibility(VISIBLE);
        } else {
            giftBarView = LayoutInflater.from(getContext())
                    .inflate(R.layout.csrec_rec_desktop_gift_tip_floating_bar, this, false);
        }
        DraweeTextView textView = (DraweeTextView) giftBarView.findViewById(R.id.csrec_tv_tip);
        TextView captureState   = (TextView) giftBarView.findViewById(R.id.csrec_tv_capture);
        captureState.setText(captureLabel);
        SpanBuilder builder = new SpanBuilder();
        RichTextHelper.appendRichTexts(getContext(), builder, msgInfo.contentRichTexts,
                14, Color.WHITE, textView);
        textView.setText(builder);
        // Measuring with unspecified specs gives the bar its natural width, which then becomes the
        // layout width so the bar is not stretched to the full window.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        giftBarView.measure(desiredWidth, desiredHeight);
        // The modulo keeps the index valid even after createLayoutParams rebuilds the array with
        // fewer rows; with 8 rows, the ninth bar goes back to offset 0.
        nextPosition = nextPosition % slotOffsets.length;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) giftBarView.getLayoutParams();
        layoutParams.setMargins(0, slotOffsets[nextPosition], 0, 0);
        layoutParams.width = giftBarView.getMeasuredWidth();
        nextPosition++;
        addView(giftBarView, layoutParams);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.csrec_float_desktop_gift_right_to_left_in);
        // The bar stays attached but GONE after its animation ends, and it joins the pool for the
        // next gift.
        animation.setAnimationListener(new ViewAnimationListener(giftBarView) {
            @Override
            public void onAnimationEnd(Animation animation) {
                View target = (View) this.target;
                target.setVisibility(GONE);
                recycleViews.add(target);
            }
        });
        giftBarView.startAnimation(animation);
        return;
    }

}
