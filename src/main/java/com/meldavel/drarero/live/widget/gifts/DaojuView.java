/*
 * Shows a grid of PokectInfo items, tracks which one is selected and reports selections to a
 * GiftSelectListener. updateGifts copies the incoming list and picks the selected entry by setting
 * isSelected flags: the previous pick, matched by primaryKey, when asked, otherwise the first
 * entry. It then hands the list to the inner adapter for a full redraw. The adapter's list holds
 * the same PokectInfo objects, so a tap flips their flags and asks for a payload rebind of only
 * the old and new cells. Binding a selected cell records it in the selectedItem, selectedPosition
 * and selectedView fields from BaseGiftView and fires onGiftClicked.
 */
package com.meldavel.drarero.live.widget.gifts;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.PokectInfo;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class DaojuView extends BaseGiftView {
    protected boolean autoSelectFirst = true;

    // gifts
    private RecyclerView recyclerView;
    private GiftAdapter  adapter;
    private Context      context;
    private List<PokectInfo> gifts;
    /**
     * -1 until a selection is made; updateGifts, a bind of a selected cell or a tap then set it to
     * an index in the current list.
     */
    private int selectedPosition = -1;
    private GiftSelectListener listener;

    /**
     * Grid column count, 5 unless the (Context, int) constructor passes another value; it also
     * divides the screen width when items are sized.
     */
    private int               spanCount = 5;

    public DaojuView(Context context, int spanCount) {
        super(context);

        this.context = context;
        // Must be assigned before initView, because the GridLayoutManager created there and the
        // item widths read it.
        this.spanCount = spanCount;

        initView(context);
    }

    public DaojuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public DaojuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    private void initView(final Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.gift_bar_view, this, true);
        recyclerView = (RecyclerView)root.findViewById(R.id.gift_rl);
        gifts = new ArrayList<>();

        recyclerView.setLayoutManager(new GridLayoutManager(this.context, this.spanCount));
        adapter = new GiftAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the shown items and decides which one is selected, then redraws the whole grid.
     */
    public void updateGifts(List<PokectInfo> gifts, boolean autoSelect) {
        // Entries are copied into this view's own list, so later changes to the caller's list do
        // not reach it; a null argument leaves the grid empty.
        this.gifts.clear();
        if(gifts != null) {
            this.gifts.addAll(gifts);
        }

        // With an empty list no flags are set and the selection fields keep their values; the grid
        // simply shows nothing.
        if(this.gifts != null && this.gifts.size() > 0) {
            // The previous pick is restored only when autoSelect is true and a PokectInfo is
            // already selected; otherwise the else branch selects the first entry. For example, if
            // the item with key B was selected and the new list is A, B, C, position 1 is selected
            // again; if B is missing, position 0 is.
            if(autoSelect && selectedItem instanceof PokectInfo) {
                // 如果有上次选中的，则继续选中
                if(selectedItem != null && selectedItem instanceof PokectInfo) {
                    boolean found = false;
                    for(int i = 0; i < this.gifts.size(); i++) {
                        // Null entries are skipped and get no flag.
                        if(this.gifts.get(i) == null) {
                            continue;
                        }

                        // Matching is by primaryKey, not reference, so an equal item in a new list
                        // counts, and selectedItem is switched to that new object.
                        if(((PokectInfo)selectedItem).primaryKey.equals(this.gifts.get(i).primaryKey)) {
                            found = true;

                            this.gifts.get(i).isSelected = true;

                            selectedItem = this.gifts.get(i);
                            selectedPosition = i;

                        }else {
                            // 直接设置为false，有可能之前选中的，gift都不包含了
                            this.gifts.get(i).isSelected = false;
                        }
                    }

                    // 上次选中的，这次没有，则选中第一个
                    if(!found) {
                        // The loop above has already cleared every entry, so only the first needs
                        // its flag set.
                        selectedPosition = 0;
                        selectedItem = this.gifts.get(0);
                        this.gifts.get(0).isSelected = true;
                    }
                }
            }

            else {
                // Without a restore, the first entry becomes selected and all others are cleared.
                for(int i = 0; i < this.gifts.size(); i++) {
                    if(i == 0) {
                        selectedPosition = 0;
                        selectedItem = this.gifts.get(0);
                        this.gifts.get(0).isSelected = true;
                    }
                    else {
                        this.gifts.get(i).isSelected = false;
                    }
                }
            }
        }
        // A full refresh rebinds every cell, and bindItem then reports the selected entry to the
        // listener.
        adapter.setItems(this.gifts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only defers to BaseGiftView, which clears the selection; a later updateGifts with autoSelect
     * therefore falls back to the first entry.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface GiftSelectListener {
        /**
         * This view reports taps and selected binds through onGiftClicked.
         */
        public void onGiftSelected(Object gift, int pos, View icon);
        public void onReset();
        public void onRefresh();
        public void onGiftClicked(Object gift, int pos, View icon);
    }

    /**
     * Keeps its own list of the same PokectInfo objects; inside the adapter and its holder, its
     * gifts field shadows the outer one.
     */
    public class GiftAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<PokectInfo> gifts;

        public GiftAdapter() {
            inflater = LayoutInflater.from(context);
            gifts = new ArrayList<>();
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            bindHolder((GiftViewHolder)holder, pos);
        }

        /**
         * This overload receives the payloads given to notifyItemChanged, which lets selection
         * changes skip a full bind.
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindHolderWithPayload((GiftViewHolder)holder, position, payloads);
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public GiftViewHolder createHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(inflater.inflate(R.layout.gift_item, parent, false));
        }

        /**
         * A null list keeps the current items instead of clearing them.
         */
        public void setItems(List<PokectInfo> items) {
            if (items != null) {
                gifts.clear();
                gifts.addAll(items);
            }
        }

        public void bindHolder(final GiftViewHolder holder, int pos) {
            holder.bindItem(holder, pos, gifts.get(pos));
        }

        /**
         * With a payload only the selected state changes: the cell is marked, and a selected cell
         * is recorded and reported to the listener. The size check ignores a position beyond the
         * current list. Without payloads this falls back to a full bind.
         */
        public void bindHolderWithPayload(GiftViewHolder holder, int position, List<Object> payloads) {
            if (!StringUtils.isEmpty(payloads)) {
                PokectInfo gift = null;
                if (gifts != null && position < gifts.size()) {
                    gift = gifts.get(position);
                    if (gift.isSelected) {
                        holder.itemView.setSelected(true);
                        selectedItem = gift;
                        selectedPosition = position;
                        selectedView = holder.icon;
                        if (listener != null) {
                            listener.onGiftClicked(selectedItem, selectedPosition, selectedView);
                        }
                    }

                    else {
                        holder.itemView.setSelected(false);
                    }
                }

            } else {
                bindHolder(holder, position);
            }
        }

        @Override public int getItemCount() {
            return gifts == null ? 0 : gifts.size();
        }

        public class GiftViewHolder extends RecyclerView.ViewHolder {
            private FrescoThumbnailView icon;
            private FrescoThumbnailView background;
            private TextView nameText;
            private TextView priceText;
            private TextView countText;

            public GiftViewHolder(View itemView) {
                super(itemView);
                icon = (FrescoThumbnailView)itemView.findViewById(R.id.icon);
                background = (FrescoThumbnailView)itemView.findViewById(R.id.bg);
                nameText = (TextView)itemView.findViewById(R.id.gift_name);
                priceText = (TextView)itemView.findViewById(R.id.choushoubi_text);
                countText = (TextView)itemView.findViewById(R.id.count);

                // The screen width minus ScreenUtils.dpToPx of 10 is split evenly over the
                // columns; for example, with a width of 1080, a subtraction of 30 and 5 columns,
                // each item is 210 wide.
                int itemWidth = (ScreenUtils.getScreenSize(context).x - ScreenUtils.dpToPx(context, 10.0f)) / spanCount;
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(lp);
            }

            public void bindItem(final GiftViewHolder holder, final int pos, final PokectInfo gift) {
                // Every full bind of a selected entry reports it again, so the listener can
                // receive onGiftClicked several times for one selection.
                if (gift.isSelected) {
                    selectedItem = gift;
                    selectedPosition = pos;
                    selectedView = holder.icon;
                    if (listener != null) {
                        listener.onGiftClicked(selectedItem, selectedPosition, selectedView);
                    }
                }

                holder.icon.loadFallback(gift.icon, R.drawable.default_gift);
                holder.background.loadFallback(gift.background, R.drawable.gift_bg_default);
                holder.nameText.setText(gift.name);
                holder.priceText.setVisibility(View.GONE);
                // Concatenating an empty string makes this the CharSequence overload, so a numeric
                // count is never taken as a resource id.
                holder.countText.setText(gift.count + "");
                holder.itemView.setSelected(gift.isSelected);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The tap records the selection and reports it before the flags are
                        // updated.
                        selectedItem = gift;
                        selectedPosition = pos;
                        selectedView = holder.icon;
                        if (listener != null) {
                            listener.onGiftClicked(selectedItem, selectedPosition, selectedView);
                        }

                        // 替换掉之前选中的
                        if (gifts != null && adapter != null) {
                            // Stays 0 when no other entry was selected, so cell 0 is refreshed in
                            // that case.
                            int oldSelectedIdx = 0;
                            for (int i = 0;i < gifts.size();i++) {
                                // Clears every other selected entry and remembers the last one
                                // cleared, then marks the tapped entry.
                                if (i != pos) {
                                    if (gifts.get(i).isSelected) {
                                        gifts.get(i).isSelected = false;
                                        oldSelectedIdx = i;
                                    }

                                } else {
                                    gifts.get(i).isSelected = true;
                                }
                            }

                            // Payload 1 sends both cells through bindHolderWithPayload. For
                            // example, moving from cell 2 to cell 4 redraws 2 as unselected and 4
                            // as selected, and the rebind of 4 reports onGiftClicked a second
                            // time.
                            adapter.notifyItemChanged(oldSelectedIdx, 1);
                            adapter.notifyItemChanged(pos, 1);
                        }
                    }
                });
            }
        }
    }
}
