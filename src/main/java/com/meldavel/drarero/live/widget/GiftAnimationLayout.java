/*
 * Inflates a layout holding two gift frame layouts, keeps them in public fields, and lets
 * setAnimationIndex pass one background index to both.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.gift.view.GiftFrameLayout;

public class GiftAnimationLayout extends LinearLayout {
    public GiftFrameLayout firstGiftLayout;

    public GiftFrameLayout secondGiftLayout;

    public GiftAnimationLayout(Context context) {
        this(context, null);
    }

    public GiftAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below can resolve both gift slots.
        LayoutInflater.from(context).inflate(R.layout.layout_gift_animation, this, true);

        firstGiftLayout = (GiftFrameLayout) findViewById(R.id.gift_layout1);
        secondGiftLayout = (GiftFrameLayout) findViewById(R.id.gift_layout2);
    }

    public GiftAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationIndex(int index){
        // Each slot is null-checked, so a slot that was never found is simply skipped.
        if (firstGiftLayout != null) {
            firstGiftLayout.setBackgroundRes(index);
        }
        if (secondGiftLayout != null) {
            secondGiftLayout.setBackgroundRes(index);
        }
    }
}
