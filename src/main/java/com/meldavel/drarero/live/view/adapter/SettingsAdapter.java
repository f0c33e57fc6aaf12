/*
 * Binds settings rows from LabelStyle entries through CommonRecyclerViewAdapter, which supplies
 * the holder and its view helpers. getItemViewType reports each entry's type, and bind draws type
 * 0 entries. For these it sets the row's arrow, background and clickability, then the main text,
 * the sub text, the left icon, and the spacer and divider pattern. Each type 0 bind re-enables the
 * row first. So a recycled row that was disabled for a bound phone number becomes clickable again
 * unless the same check applies to its new entry.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.LabelStyle;
import com.meldavel.drarero.live.login.LoginManager;

import java.util.List;

import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

/**
 * Every entry uses one row layout, and LabelStyle fields carry settings meanings. type picks the
 * kind, width 0 turns on the arrow handling, iconRes holds an arrow drawable, and groupPosition
 * gives the row's place in its group.
 */
public class SettingsAdapter extends CommonRecyclerViewAdapter<LabelStyle> {

    /**
     * The data list, row layout id and position click listener are passed to
     * CommonRecyclerViewAdapter unchanged.
     */
    public SettingsAdapter(List<LabelStyle> data, int layoutResId, PositionClickListener listener) {
        super(data, layoutResId, listener);
    }

    @Override
    public void bind(CommonRecyclerViewAdapter.ViewHolder viewHolder, LabelStyle item) {

        // The view setup below runs only for type 0 entries.
        if (item.type == 0) {
            RelativeLayout rlContainer = (RelativeLayout) viewHolder.getView(R.id.rl_title_container);
            // Clickable and enabled are reset to true before any rule can turn them off, because
            // holders are reused for other rows.
            viewHolder.getView(R.id.ll_main).setClickable(true);
            viewHolder.getView(R.id.ll_main).setEnabled(true);
            // For other widths this block is skipped, so this bind does not set the arrow or the
            // background.
            if (item.width == 0) {
                viewHolder.setVisible(true, R.id.iv_arrow);
                // iconRes is a drawable resource id, and 0 falls back to home_arrow_icon.
                if (item.iconRes != 0) {
                    viewHolder.setImageResource(R.id.iv_arrow, item.iconRes);
                } else {
                    viewHolder.setImageResource(R.id.iv_arrow, R.drawable.home_arrow_icon);
                }
                // Rows are told apart by comparing label with localized string resources, so label
                // must be non-null and must match the resource text exactly. The account row gets
                // a white background and a hidden arrow but stays clickable.
                if (item.label.equals(rlContainer.getContext().getString(R.string.miroro_account))) {
                    rlContainer.setBackgroundColor(ContextCompat.getColor(rlContainer.getContext(), R.color.white));
                    viewHolder.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
                } else if (item.label.equals(rlContainer.getContext().getString(R.string.user_phone))) {
                    // A bound phone number can no longer be changed from here
                    if (!TextUtils.isEmpty(LoginManager.getInstance().getUser().phone)) {
                        rlContainer.setBackgroundColor(ContextCompat.getColor(rlContainer.getContext(), R.color.white));
                        viewHolder.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
                        viewHolder.getView(R.id.ll_main).setClickable(false);
                        viewHolder.getView(R.id.ll_main).setEnabled(false);
                    }
                } else {
                    // Every other width 0 row gets the selector background.
                    rlContainer.setBackgroundResource(R.drawable.item_background_selector_white);
                }
            }
            viewHolder.setText(R.id.tv_main, item.label);
            TextView textView = (TextView) viewHolder.getView(R.id.tv_main);
            viewHolder.setText(R.id.tv_content, item.subLabel);
            // On width 0 rows the same iconRes id also becomes the arrow image. Passing 0 clears
            // any left drawable left by a previous bind.
            if (item.iconRes != 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Spacers and divider depend on the item's place in its group
            if (item.groupPosition == 2) {
                viewHolder.setVisible(false, R.id.sp_top);
                viewHolder.setVisible(false, R.id.sp_bottom);
                viewHolder.setVisible(false, R.id.line);
            } else if (item.groupPosition == 0) {
                viewHolder.setVisible(false, R.id.sp_top);
                viewHolder.setVisible(true, R.id.sp_bottom);
                viewHolder.setVisible(true, R.id.line);
            } else if (item.groupPosition == 3) {
                viewHolder.setVisible(true, R.id.sp_top);
                viewHolder.setVisible(false, R.id.sp_bottom);
                viewHolder.setVisible(false, R.id.line);
            } else if (item.groupPosition == 1) {
                viewHolder.setVisible(true, R.id.sp_top);
                viewHolder.setVisible(true, R.id.sp_bottom);
                viewHolder.setVisible(true, R.id.line);
            } else if (item.groupPosition == 4) {
                viewHolder.setVisible(true, R.id.sp_top);
                viewHolder.setVisible(true, R.id.sp_bottom);
                viewHolder.setVisible(false, R.id.line);
            }


        } else if (item.type != 1) {
            int style = item.type;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When getItem returns null for a position, the base class's view type is used in place of
        // type.
        LabelStyle item = getItem(position);
        if (item == null) {
            return super.getItemViewType(position);
        }
        // The view type is type itself, so all type 0 entries share one pool of recycled holders
        // and each other type gets its own pool.
        return item.type;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

}
