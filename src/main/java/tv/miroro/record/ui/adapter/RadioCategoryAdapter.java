/*
 * Binds a list of RoomRadioVo categories to check boxes. When a box is checked, every item's
 * selected flag is rewritten so only that item is selected, and the whole list is rebound. Each
 * box's state comes from the item flag, and checkedPosition records the last choice made by
 * tapping.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.RoomRadioVo;

public class RadioCategoryAdapter extends RecyclerView.Adapter<RadioCategoryAdapter.CategoryViewHolder> implements CompoundButton.OnCheckedChangeListener {
    private List<RoomRadioVo> items;
    private int checkedPosition = 0;

    public RadioCategoryAdapter() {
    }

    /**
     * Replaces the list without any change notification and leaves checkedPosition as it was.
     */
    public void setItems(List<RoomRadioVo> items) {
        this.items = items;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_video_dynamic_category_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        RoomRadioVo item = items.get(position);
        holder.checkBox.setText(item.getDisplayName());
        // The listener is detached before setChecked so restoring a recycled box's state does not
        // call onCheckedChanged; it is reattached below.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(item.isSelected());
        // A selected box is not clickable, so the user cannot uncheck the current choice and can
        // only switch by checking another box.
        holder.checkBox.setClickable(!item.isSelected());
        holder.checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (Integer) buttonView.getTag();
        // Unchecks are ignored, as is checking the position already recorded; checkedPosition
        // starts at 0 regardless of the flags the items carry.
        if (isChecked && position != checkedPosition) {
            checkedPosition = position;
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                items.get(i).setSelected(position == i);
            }
            notifyItemRangeChanged(0, itemCount);
        }
    }

    public RoomRadioVo getCheckedItem() {
        int itemCount = getItemCount();
        // Returns null when the position is out of range, for example when the list is empty or
        // null.
        if (checkedPosition >= 0 && checkedPosition < itemCount) {
            return items.get(checkedPosition);
        }
        return null;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        CategoryViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.csrec_video_dynamic_category_item_tx);
        }
    }
}
