/*
 * Shows one selected gift as a thumbnail and opens that item when the thumbnail is tapped. Each
 * constructor runs init, which inflates the layout into this view and attaches the click listener,
 * so setGiftData can be called at any time afterwards. A tap before any data is set does nothing
 * because selectedItem is still null.
 */
package com.meldavel.drarero.live.player.ui.giftpopup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.List;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class GiftPopupView extends LinearLayout implements View.OnClickListener {
    private List<ListItem> gifts;
    private ListItem selectedItem;
    private FrescoThumbnailView giftView;
    private ImageView badgeView;
    private View popupView;

    public GiftPopupView(Context context) {
        super(context);

        init(context);
    }

    public GiftPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public GiftPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.popup_gift_right, this, true);

        giftView = (FrescoThumbnailView) findViewById(R.id.gift_popup_gift);
        giftView.setTapToRetry(true);
        giftView.setOnClickListener(this);
    }

    /**
     * Only the selected item's cover is loaded, resized to a square medium thumbnail, with the
     * default background drawable as its fallback.
     */
    public void setGiftData(@NonNull List<ListItem> gifts, @NonNull ListItem selectedItem) {
        this.gifts = gifts;
        this.selectedItem = selectedItem;

        giftView.loadFallbackResized(selectedItem.cover, R.drawable.default_color_bg, ThumbnailSizes.ListSizes.MEDIUM, ThumbnailSizes.ListSizes.MEDIUM);
    }

    @Override
    public void onClick(View view) {
        // Only the gift thumbnail opens the selected item, with no extra arguments; nothing
        // happens until setGiftData has supplied a selection.
        int i = view.getId();
        if (i == R.id.gift_popup_gift) {
            if (selectedItem != null) {

                KasUtil.openListItem(getContext(), selectedItem,  null);
            }
        }
    }
}
