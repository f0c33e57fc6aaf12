/*
 * Lists the RoomRadioVo options of one group, each with a name, an optional icon and an optional
 * selection mark. Each row's item is stored in its view tag. onClick clears every item's selected
 * flag, marks the tapped one and reports the group id, view and item to the listener. It then
 * rebinds all rows. Both visibility flags are read only while binding, so their setters take
 * effect when rows are next bound.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.RoomRadioVo;

public class RoomRadioAdapter extends RecyclerView.Adapter<RoomRadioAdapter.RadioViewHolder> implements View.OnClickListener {
    private List<RoomRadioVo> items;

    /**
     * Passed unchanged to the listener, so one listener can tell apart several adapters that share
     * it.
     */
    private int groupId;

    private boolean iconVisible = false;
    private boolean selectionVisible = false;

    private OnRadioSelectedListener listener = null;

    public RoomRadioAdapter(int groupId, List<RoomRadioVo> items) {
        this.groupId = groupId;
        this.items = items;
    }

    public boolean getIconVisible() {
        return iconVisible;
    }

    /**
     * Nothing is notified here; rows already on screen keep their old icon state until they are
     * rebound.
     */
    public void setIconVisible(boolean visible) {
        iconVisible = visible;
    }

    public boolean getSelectionVisible() {
        return selectionVisible;
    }

    public void setSelectionVisible(boolean visible) {
        selectionVisible = visible;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_public_room_radio_item, parent, false);
        return new RadioViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        RoomRadioVo item = items.get(position);
        holder.nameText.setText(item.getDisplayName());
        if (getIconVisible()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconResId());
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // The mark appears only when the item is selected and selection display is on; the
        // selected flags on the items are kept either way.
        if (item.isSelected() && getSelectionVisible()) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        // The item itself is tagged, not its position, so onClick gets the data object directly.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap changes nothing, not even the selected flags.
        if (listener != null) {
            RoomRadioVo item = (RoomRadioVo) v.getTag();
            if (items != null) {
                for (RoomRadioVo it : items) {
                    it.setSelected(false);
                }
            }
            item.setSelected(true);
            // The listener runs after the flags are updated, so it sees the new selection in the
            // list, but before the rows redraw.
            listener.onRadioSelected(groupId, v, item);
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void setOnRadioSelectedListener(OnRadioSelectedListener listener) {
        this.listener = listener;
    }

    class RadioViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView icon;
        ImageView selectedIcon;

        RadioViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.csrec_public_room_iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.csrec_public_room_tv);
            selectedIcon = (ImageView) itemView.findViewById(R.id.csrec_public_room_selected);
            // The icon starts hidden; onBindViewHolder shows it only while iconVisible is true.
            icon.setVisibility(View.GONE);
        }
    }

    public interface OnRadioSelectedListener {
        public void onRadioSelected(int groupId, View radio, RoomRadioVo vo);
    }

}
