/*
 * Flipper of one-line notices: setItems builds one single-line, end-ellipsized TextView per
 * string. The notices use a 3000 ms flip interval with the notify_in and notify_out animations
 * between them. Each view is tagged with its index, so a click reports both the index and the
 * string to the item click listener.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldavel.drarero.live.R;

import java.util.List;

public class NoticeView extends ViewFlipper implements View.OnClickListener {

    private int textSize = 26;
    private int textColor = Color.parseColor("#666666");
    private Context context;
    private List<String> items;

    public NoticeView(Context context) {
        super(context);
        init(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setFlipInterval(3000);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.notify_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.notify_out));
    }

    /**
     * Affects only views built by later setItems calls; the value is in sp, as
     * TextView.setTextSize expects.
     */
    public void setTextSize(int sp) {
        textSize = sp;
    }

    /**
     * Like the text size, this color applies only to notices built by later setItems calls.
     */
    public void setTextColorRes(@ColorRes int res) {
        textColor = context.getResources().getColor(res);
    }


    public void setItems(List<String> arrays) {
        // Old views are removed first, so each call replaces the notices. The list is kept by
        // reference for lookups in onClick.
        removeAllViews();
        items = arrays;
        String msg;
        for (int index = 0; index < arrays.size(); index++) {
            msg = arrays.get(index);
            final TextView textView = new TextView(context);
            textView.setSingleLine();
            textView.setText(msg);
            textView.setTextSize(textSize);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTag(index);
            textView.setOnClickListener(this);
            addView(textView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT));
        }
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        String msg = items.get(position);
        // Clicks are ignored when no listener is set.
        if (listener != null)
            listener.onItemClick(position, msg);
    }

    private int dpToPx(float dp) {
        float px = TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    public interface OnItemClickListener {
        void onItemClick(int index, String msg);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
