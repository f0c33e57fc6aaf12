/*
 * Shows gifts from a SparseArray as RecyclerView rows with name, point value and icon, and tracks
 * one selected row. setGifts swaps in new data and resets the selection to the first row. Tapping
 * a row stores its adapter position, which is kept in the row's view tag, as selectedPosition. All
 * rows are then rebound so only that row draws the selection background. getSelectedGift reads the
 * choice back, treating selectedPosition as an index into the array.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> implements View.OnClickListener {
    SparseArray<GiftInfo> gifts;

    private int selectedPosition = 0;

    public void setGifts(SparseArray<GiftInfo> gifts) {
        // Selection goes back to index 0, so after new data the first gift is preselected whenever
        // the array is non-empty.
        selectedPosition = 0;
        // Counts are taken before and after the swap so removal and insertion are reported with
        // the right sizes; replacing 8 gifts with 5 reports removal of rows 0..7, then insertion
        // of rows 0..4.
        final int originCount = getItemCount();
        if (originCount > 0) {
            notifyItemRangeRemoved(0, originCount);
        }
        this.gifts = gifts;
        final int currentCount = getItemCount();
        if (currentCount > 0) {
            notifyItemRangeInserted(0, currentCount);
        }
    }

    public GiftInfo getSelectedGift() {
        final int itemCount = getItemCount();
        // Any out-of-range position, including the one left over for an empty or null array,
        // yields null instead of throwing.
        if (selectedPosition >= 0 && selectedPosition < itemCount) {
            return gifts.valueAt(selectedPosition);
        } else {
            return null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_public_room_gifts_item, parent, false);
        return new GiftViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        GiftInfo gift = getGift(position);
        holder.nameText.setText(gift.giftName);
        holder.goldText.setText(String.valueOf(gift.giftPoint));
        holder.icon.loadUrl(gift.giftIconUrl, 0);
        if (selectedPosition == position) {
            holder.icon.setBackgroundResource(R.drawable.csrec_public_room_gift_select_bg);
        } else {
            holder.icon.setBackgroundColor(0x00000000);
        }
        // onClick reads this tag back as the new selection.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    public GiftInfo getGift(int position) {
        if (gifts == null) {
            return null;
        }
        // SparseArray.get looks up by key, so this returns the gift whose key equals the position,
        // or null when no such key exists; getSelectedGift reads by index through valueAt.
        return gifts.get(position);
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public void onClick(View v) {
        selectedPosition = (Integer) v.getTag();
        // Every row is rebound because the previously selected row must also lose its background.
        notifyItemRangeChanged(0, getItemCount());
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView goldText;
        FrescoThumbnailView icon;

        GiftViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.csrec_tv_name);
            goldText = (TextView) itemView.findViewById(R.id.csrec_tv_gold);
            icon = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_icon);
        }

        public SimpleDraweeView getIcon() {
            return icon;
        }
    }
}
