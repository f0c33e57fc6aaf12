/*
 * Shows a grid of gift tiles and tracks which one is selected, reporting the selection to a
 * registered GiftSelectListener. bindGifts and refreshGifts set the selected flags on the
 * GiftInfo2 objects, copy the list into GiftAdapter and rebind the whole grid. Binding a selected
 * tile writes selectedItem, selectedIndex and selectedView, which are inherited from BaseGiftView,
 * and tells the listener. A tap moves the selected flag in place and asks for payload rebinds of
 * the old and new tiles, which change only the highlight. The view, adapter and holders all share
 * this selection state and the same gift objects.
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
import com.meldavel.drarero.live.constants.GiftInfo2;
import com.meldavel.drarero.live.constants.GiftList;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class GiftsView extends BaseGiftView {

    private RecyclerView recyclerView;
    private GiftAdapter adapter;
    protected boolean selectable = true;
    /**
     * Number of grid columns, also used to split the screen width between tiles; stays 5 unless
     * the two-argument constructor passes another value.
     */
    private int spanCount = 5;
    public GiftList giftData;

    private int selectedIndex = -1;
    private GiftSelectListener listener;


    /**
     * Kept so the inner adapter and holder classes can inflate layouts and measure the screen.
     */
    private Context context;
    public GiftsView(Context context, int spanCount) {
        super(context);
        this.context = context;
        // spanCount has to be set before initView, because initView builds the GridLayoutManager
        // from it.
        this.spanCount = spanCount;
        initView(context);
    }

    public GiftsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public GiftsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        // The layout is attached to this view itself, so the RecyclerView is looked up inside the
        // inflated result.
        View view = LayoutInflater.from(context).inflate(R.layout.gift_bar_view, this, true);
        recyclerView = view.findViewById(R.id.gift_rl);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        adapter = new GiftAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void bindGifts(GiftList gifts) {
        if (gifts == null) {
            return;
        }
        this.giftData = gifts;
        ArrayList<GiftInfo2> giftList = giftData.gifts;
        // A null or empty list leaves the earlier adapter contents and selection as they were.
        if (giftList != null && giftList.size() > 0) {
            // 最初进入直播间时 默认选择的第一个礼物
            for (int i = 0; i < giftList.size(); i++) {
                if (i == 0) {
                    selectedIndex = 0;
                    selectedItem = giftList.get(0);
                    giftList.get(0).selected = true;
                } else {
                    giftList.get(i).selected = false;
                }
            }
            adapter.setItems(giftList);
            adapter.notifyDataSetChanged();
        }
    }

    // 刷新礼物列表，重选一次之前选中的礼物
    public void refreshGifts(GiftList gifts) {
        if (gifts == null) {
            return;
        }
        this.giftData = gifts;
        ArrayList<GiftInfo2> giftList = giftData.gifts;
        if (giftList != null && giftList.size() > 0) {
            // When nothing was selected before, no flags are changed and the incoming ones are
            // shown as they arrive.
            if (selectedItem != null && selectedItem instanceof GiftInfo2) {
                boolean isGiftSelected = false;
                for (int i = 0; i < giftList.size(); i++) {
                    if (giftList.get(i) != null) {
                        // Matching by id finds the gift even when the refreshed list holds a new
                        // object for it; null entries are skipped and keep their flag.
                        if (((GiftInfo2)selectedItem).id == giftList.get(i).id) {
                            giftList.get(i).selected = true;
                            // selectedItem is switched to the new object, so later id checks and
                            // listener calls use the current data.
                            selectedItem = giftList.get(i);
                            selectedIndex = i;
                            isGiftSelected = true;
                        } else {
                            giftList.get(i).selected = false;
                        }
                    }
                }
                if (!isGiftSelected) {
                    // 找不到之前选中的礼物时 默认选择第一个礼物
                    selectedIndex = 0;
                    selectedItem = giftList.get(0);
                    giftList.get(0).selected = true;
                }
            }
            adapter.setItems(giftList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface GiftSelectListener {
        void onGiftChanged(Object gift, int index, View view);
        void onGiftSelected(Object gift, int index, View view);
        void onPanelDismissed();
        void onSelectionCleared();
    }

    /**
     * Keeps its own list of references, but the GiftInfo2 objects are shared with giftData, so a
     * tap that changes selected also changes giftData.gifts.
     */
    public class GiftAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater = LayoutInflater.from(context);
        private List<GiftInfo2> gifts = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGiftHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((GiftViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            updateItem((GiftViewHolder) holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return gifts == null ? 0 : gifts.size();
        }

        /**
         * A null argument keeps the current items; the caller still has to notify the adapter.
         */
        public void setItems(List<GiftInfo2> items) {
            if (items != null) {
                this.gifts.clear();
                gifts.addAll(items);
            }
        }

        public GiftViewHolder createGiftHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(inflater.inflate(R.layout.gift_item, parent, false));
        }

        public void bindItem(GiftViewHolder holder, int position) {
            holder.bindGift(holder, position, gifts.get(position));
        }

        public void updateItem(GiftViewHolder holder, int position, List<Object> payloads) {
            // 没有payload时完整绑定，否则只更新选中状态
            if (StringUtils.isEmpty(payloads)) {
                bindItem(holder, position);
                return;
            }

            // With a payload, only the highlight and the selection fields change and the images
            // are not reloaded; a selected tile is reported to the listener again.
            if (gifts != null && position < gifts.size()) {
                GiftInfo2 viewModel = gifts.get(position);
                if (viewModel.selected) {
                    holder.itemView.setSelected(true);
                    selectedItem = viewModel;
                    selectedIndex = position;
                    selectedView = holder.icon;

                    if (listener != null) {
                        listener.onGiftSelected(viewModel, selectedIndex, selectedView);
                    }
                } else {
                    holder.itemView.setSelected(false);
                }

            }
        }

        public class GiftViewHolder extends RecyclerView.ViewHolder {
            private FrescoThumbnailView icon;
            private FrescoThumbnailView background;
            private TextView nameText;
            private TextView coinText;
            private TextView countText;

            public GiftViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                background = itemView.findViewById(R.id.bg);
                nameText = itemView.findViewById(R.id.gift_name);
                coinText = itemView.findViewById(R.id.choushoubi_text);
                countText = itemView.findViewById(R.id.count);
                // Screen width minus 10dp, split evenly across the columns; for example a 1080px
                // screen with 10dp as 30px and 5 columns gives (1080 - 30) / 5 = 210px, and
                // integer division drops any remainder.
                int width = (ScreenUtils.getScreenSize(context).x - ScreenUtils.dpToPx(context, 10.0F)) / spanCount;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(lp);
            }

            public void bindGift(GiftViewHolder holder, final int index, final GiftInfo2 gift) {
                // Binding a selected gift records it and reports it, so the listener learns the
                // default selection when its tile is first bound, and again on every full rebind.
                if (gift.selected) {
                    selectedItem = gift;
                    selectedIndex = index;
                    selectedView = holder.icon;

                    if (listener != null) {
                        listener.onGiftSelected(gift, selectedIndex, selectedView);
                    }
                }

                holder.icon.loadFallback(gift.icon, R.drawable.default_gift);
                holder.background.loadFallback(gift.background, R.drawable.gift_bg_default);
                holder.nameText.setText(gift.name);
                // Joining with an empty string turns point into text; an int passed straight to
                // setText would be read as a string resource id.
                holder.countText.setText("" + gift.point);
                holder.itemView.setSelected(gift.selected);

                // index is captured at bind time, and each replacement of the list is followed by
                // a full rebind that captures it again.
                holder.itemView.setOnClickListener(v -> {
                    selectedItem = gift;
                    selectedIndex = index;
                    selectedView = holder.icon;

                    if (listener != null) {
                        // The listener is called before the flags move, and the payload rebind of
                        // index below reports the same gift once more through updateItem.
                        listener.onGiftSelected(gifts.get(selectedIndex), selectedIndex, selectedView);
                    }

                    if (gifts != null && adapter != null) {
                        // Stays 0 when no other gift was selected, so tile 0 also gets a payload
                        // rebind; with a prior selection, such as tapping 4 while 2 is selected,
                        // tiles 2 and 4 are refreshed.
                        int lastSelectedIndex = 0;
                        for (int i = 0; i < gifts.size(); i++) {
                            if (index != i) {
                                if (gifts.get(i).selected) {
                                    gifts.get(i).selected = false;
                                    lastSelectedIndex = i;
                                }
                            } else {
                                gifts.get(i).selected = true;
                            }
                        }
                        // The payload value 1 only makes the payload list non-empty, which sends
                        // updateItem down the highlight-only path.
                        adapter.notifyItemChanged(lastSelectedIndex, 1);
                        adapter.notifyItemChanged(index, 1);
                    }
                });
            }
        }

    }
}
