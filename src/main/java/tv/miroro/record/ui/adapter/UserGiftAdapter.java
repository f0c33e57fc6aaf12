/*
 * Shows a read-only list of gifts, each with an icon and a name. setGifts copies the given items
 * into the adapter's own list and redraws every row; there is no selection or click handling.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class UserGiftAdapter extends RecyclerView.Adapter<UserGiftAdapter.UserGiftViewHolder> {
    private ArrayList<GiftInfo> gifts = new ArrayList<>();

    public UserGiftAdapter() {
    }

    /**
     * The items are copied, so later changes to the caller's list do not reach this adapter until
     * the next call; passing null leaves the list empty.
     */
    public void setGifts(ArrayList<GiftInfo> gifts) {
        this.gifts.clear();
        if (gifts != null) {
            this.gifts.addAll(gifts);
        }
        notifyDataSetChanged();
    }

    @Override
    public UserGiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_room_user_info_gift_item, parent, false);
        return new UserGiftViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserGiftViewHolder holder, int position) {
        GiftInfo gift = getGift(position);
        // A missing gift leaves the row as bound before.
        if (gift == null) {
            return;
        }
        String iconUrl = gift.giftIconUrl;
        // Icons load only for a non-empty URL; TextUtils.isEmpty treats null and "" the same.
        if (!TextUtils.isEmpty(iconUrl)) {
            holder.icon.loadUrl(iconUrl, 0);
        }
        String name = gift.giftName;
        holder.nameText.setText(name);
    }

    private GiftInfo getGift(int position) {
        if (gifts == null) {
            return null;
        }
        return gifts.get(position);
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    class UserGiftViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView icon;
        TextView nameText;

        public UserGiftViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.csrec_tv_name);
        }
    }
}
