/*
 * Flattens a list of PannelItem sections into one mixed list of PannelItem and ListItem entries
 * for a RecyclerView, then maps each entry to a TYPE_* view type and a holder. addItems uses the
 * first child's displayStyle to decide whether a section stays whole as one row (banner, game
 * gallery, flipper, small banner) or is expanded into an optional header row followed by its child
 * ListItems. getItemViewType reads the same fields again, so the two methods must change together.
 * onBindViewHolder casts the holder by that type, so the type must match the one used when the
 * holder was created. By default, clicks are routed to KasUtil.handleListItemClick with JSON
 * params built from fromView, and the constructors let callers supply their own listeners instead.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class PannelItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "PannelItemAdapter";

    /**
     * View-type ids returned by getItemViewType and switched on when creating and binding holders.
     * They only need to be distinct, not contiguous.
     */
    public static final int TYPE_HEADER = 1;//标题<分类>
    public static final int TYPE_BANNER = 2;//滚播图
    public static final int TYPE_FILTER = 3;//分类筛选器
    public static final int TYPE_INDIVIDUAL = 4;//回顾精彩与个人直播
    public static final int TYPE_FLIPPER = 7;//顶部消息提醒
    public static final int TYPE_GAME_INFO = 8;//游戏公告
    public static final int TYPE_DOUBLE_ROOM = 11;//双<直播间>
    public static final int TYPE_DOUBLE_VIDEO = 12;//双<视频>
    public static final int TYPE_SINGLE_VIDEO = 13;//单<视频>
    public static final int TYPE_BIG_POSTER = 14;//等比大<封面>
    public static final int TYPE_SMALL_POSTER = 15;//等比缩略图
    public static final int TYPE_ANCHOR = 16;//关注主播
    public static final int TYPE_GAME_ZONE = 17;//游戏专区
    public static final int TYPE_GAME = 18;//游戏推荐
    public static final int TYPE_MIN_BANNER = 19;//小滚播图

    /**
     * Holds both whole sections (PannelItem) and expanded children (ListItem), so every reader
     * checks the runtime type.
     */
    private List<Object> items = new ArrayList<>();

    private OnItemClickListener<PannelItem> pannelClickListener;
    private OnItemClickListener<ListItem> listClickListener;

    private String fromView;
    /**
     * Both param objects stay null when fromView is empty. fromPosParams also carries _fromPos
     * "3", which fromViewParams does not.
     */
    private JSONObject fromPosParams;
    private JSONObject fromViewParams;

    /**
     * Affects only the padding of the entry at position 0, for headers and small posters.
     */
    private boolean showTopSpacing = true;
    /**
     * Counts the child ListItems added by expanding style "1" sections. setItems resets it, and
     * addItems only adds to it.
     */
    public int subItemCount = 0;
    /**
     * Handed to each GameRoomHolder when it is created, so a change reaches only holders created
     * afterwards.
     */
    private int spanCount = 1;

    public PannelItemAdapter(String fromView) {
        this.fromView = fromView;
        if (!StringUtils.isEmpty(fromView)) {
            fromPosParams = KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "3");
            fromViewParams = KasUtil.toJsonObject("_fromView", fromView);
        }
        // The default section listener acts only when the section has a header with a targetKey.
        // It passes fromViewParams, which has no _fromPos.
        pannelClickListener = new OnItemClickListener<PannelItem>() {
            @Override
            public void onItemClick(View view, PannelItem item, String fromPos, String extra) {
                if (item.header != null && !StringUtils.isEmpty(item.header.targetKey)) {
                    KasUtil.handleListItemClick((BaseActivity) view.getContext(), item.header, fromViewParams, fromPos, extra);
                }
            }
        };
        // The default item listener passes fromPosParams, so item clicks report _fromPos "3"
        // alongside fromView.
        listClickListener = new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem item, String fromPos, String extra) {
                KasUtil.handleListItemClick((BaseActivity) view.getContext(), item, fromPosParams, fromPos, extra);
            }
        };
    }

    public PannelItemAdapter(String fromView, OnItemClickListener<PannelItem> pannelClickListener) {
        this.fromView = fromView;
        if (!StringUtils.isEmpty(fromView)) {
            fromPosParams = KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "3");
            fromViewParams = KasUtil.toJsonObject("_fromView", fromView);
        }
        this.pannelClickListener = pannelClickListener;
        listClickListener = new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem item, String fromPos, String extra) {
                KasUtil.handleListItemClick((BaseActivity) view.getContext(), item, fromPosParams, fromPos, extra);
            }
        };
    }

    public PannelItemAdapter(String fromView, OnItemClickListener<PannelItem> pannelClickListener, OnItemClickListener<ListItem> listClickListener) {
        this.fromView = fromView;
        if (!StringUtils.isEmpty(fromView)) {
            fromPosParams = KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "3");
            fromViewParams = KasUtil.toJsonObject("_fromView", fromView);
        }
        this.pannelClickListener = pannelClickListener;
        this.listClickListener = listClickListener;
    }

    /**
     * Same as the three-listener constructor, but it also appends sections right away through
     * addItems.
     */
    public PannelItemAdapter(String fromView, List<PannelItem> items, OnItemClickListener<PannelItem> pannelClickListener, OnItemClickListener<ListItem> listClickListener) {
        this.fromView = fromView;
        if (!StringUtils.isEmpty(fromView)) {
            fromPosParams = KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "3");
            fromViewParams = KasUtil.toJsonObject("_fromView", fromView);
        }
        this.pannelClickListener = pannelClickListener;
        this.listClickListener = listClickListener;
        addItems(items);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Returns the backing list itself, so outside changes show up directly in positions and
     * counts.
     */
    public List<Object> getItems() {
        return items;
    }

    /**
     * Replaces all entries, resets subItemCount and turns top spacing back on. It does not notify
     * the RecyclerView, so the caller must do that.
     */
    public void setItems(List<PannelItem> data) {
        items.clear();
        subItemCount = 0;
        addItems(data);
        showTopSpacing = true;
    }

    /**
     * Replaces all entries and lets the caller choose whether the first row gets top spacing.
     */
    public void setItemsWithTopSpacing(List<PannelItem> data,boolean isShow) {
        items.clear();
        addItems(data);
        showTopSpacing = isShow;
    }

    /**
     * Appends sections. Null or empty input is ignored. Sections with no children are skipped
     * because their style is read from the first child, and sections whose style matches none of
     * the branches are not added at all.
     */
    public void addItems(List<PannelItem> data) {
        if (StringUtils.isEmpty(data))
            return;

        for (PannelItem item : data) {
            if (StringUtils.isEmpty(item.items))
                continue;

           String diplayStyle = item.items.get(0).displayStyle;
            // Style "4" sections are added whole as a single banner row. The type is cleared so
            // getItemViewType does not treat them as a header.
            if ("4".equals(diplayStyle) || "".equals(diplayStyle)){
                item.type = null;
                items.add(item);
                continue;
            }
            if ("".equals(diplayStyle)) {
                if (!StringUtils.isEmpty(item.headerTitle)) {
                    PannelItem header = item.toHeader();
                    header.type = "HEADER";
                    items.add(header);
                }
                item.type = null;
                items.add(item);
                continue;
            }
            if ("".equals(diplayStyle)) {
                items.add(item);
                continue;
            }
            // Styles "2", "6" and "7" are each added as one whole-section row, which becomes a
            // game gallery, a flipper or a small banner.
            if ("2".equals(diplayStyle)) {
                items.add(item);
                continue;
            }
            if ("6".equals(diplayStyle)) {
                items.add(item);
                continue;
            }
            if ("7".equals(diplayStyle)) {
                items.add(item);
                continue;
            }
            // Style "1" expands the section: the section itself becomes a header row when it has a
            // title, and each child follows as its own row. For example, a titled section with 4
            // children adds 5 entries and raises subItemCount by 4.
            if ("1".equals(diplayStyle)){
                if (!StringUtils.isEmpty(item.headerTitle)){
                    item.type = "HEADER";
                    items.add(item);
                }
                items.addAll(item.items);
                subItemCount += item.items.size();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        if (obj instanceof PannelItem) {
            PannelItem pannelItem = (PannelItem) obj;
            // Checked before displayStyle because an expanded style "1" section is stored as its
            // own header row while its first child still has style "1".
            if ("HEADER".equals(pannelItem.type))
                return TYPE_HEADER;
            String displayStyle = pannelItem.items.get(0).displayStyle;
            if ("4".equals(displayStyle))
                return TYPE_BANNER;
            if ("".equals(displayStyle))
                return TYPE_FILTER;
            if ("".equals(displayStyle))
                return TYPE_INDIVIDUAL;
            if ("".equals(displayStyle))
                return TYPE_GAME_INFO;
            if ("2".equals(displayStyle))
                return TYPE_GAME;
            if ("6".equals(displayStyle))
                return TYPE_FLIPPER;
            if ("7".equals(displayStyle))
                return TYPE_MIN_BANNER;
            return TYPE_HEADER;
        } else if (obj instanceof ListItem) {
            ListItem listItem = (ListItem) obj;
            String displayStyle = listItem.displayStyle;
            if ("".equals(displayStyle))//视频
                return TYPE_SINGLE_VIDEO;
            if ("".equals(displayStyle))//视频
                return TYPE_DOUBLE_VIDEO;
            if ("3".equals(displayStyle))//主播
                return TYPE_ANCHOR;
            if ("1".equals(displayStyle))//房间
                return TYPE_DOUBLE_ROOM;
            if ("".equals(displayStyle))
                return TYPE_BIG_POSTER;
            if ("".equals(displayStyle))
                return TYPE_SMALL_POSTER;
            if ("".equals(displayStyle))
                return TYPE_GAME_ZONE;
            return TYPE_DOUBLE_ROOM;//保持玩法，没有归属为双房间
        } else {
            // Entries that are neither type can come from outside changes through getItems.
            return TYPE_DOUBLE_ROOM;//保持玩法，没有归属为双房间
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType) {
            case TYPE_HEADER:
                itemView = inflater.inflate(R.layout.item_listitem_header, parent, false);
                return new SectionHeaderViewHolder(itemView, pannelClickListener);
            case TYPE_FLIPPER:
                itemView = inflater.inflate(R.layout.item_listitem_flipper_view, parent, false);
                return new FlipperViewHolder(itemView);
            case TYPE_MIN_BANNER:
                itemView = inflater.inflate(R.layout.item_listitem_min_banner_view, parent, false);
                return new BannerViewHolder(itemView, fromView);
            case TYPE_BANNER:
                itemView = inflater.inflate(R.layout.item_listitem_banner, parent, false);
                return new BannerHolder(itemView, fromView);
            case TYPE_FILTER:
                itemView = inflater.inflate(R.layout.item_listitem_filter_with_anim, parent, false);
                return new FilterHolder(itemView, true, fromView);
            case TYPE_INDIVIDUAL:
                itemView = inflater.inflate(R.layout.item_listitem_individual, parent, false);
                return new NestedListViewHolder(itemView, fromView);
            case TYPE_DOUBLE_ROOM:
                itemView = inflater.inflate(R.layout.item_listitem_double_room, parent, false);
                return new GameRoomHolder(itemView, spanCount, listClickListener);
            case TYPE_DOUBLE_VIDEO:
                itemView = inflater.inflate(R.layout.item_listitem_double_video, parent, false);
                return new VideoHolder(itemView, listClickListener);
            case TYPE_GAME_INFO:
                itemView = inflater.inflate(R.layout.item_listitem_game_information, parent, false);
                return new NoticeViewHolder(itemView);
            case TYPE_SINGLE_VIDEO:
                itemView = inflater.inflate(R.layout.item_listitem_single_video, parent, false);
                return new SingleVideoHolder(itemView, listClickListener);
            case TYPE_BIG_POSTER:
                itemView = inflater.inflate(R.layout.item_listitem_big_poster, parent, false);
                return new LiveCoverHolder(itemView, listClickListener);
            case TYPE_SMALL_POSTER:
                itemView = inflater.inflate(R.layout.item_listitem_small_poster, parent, false);
                return new PosterHolder(itemView, listClickListener);
            case TYPE_ANCHOR:
                itemView = inflater.inflate(R.layout.item_listitem_anchor, parent, false);
                return new FollowHolder(itemView, listClickListener);
            case TYPE_GAME:
                itemView = inflater.inflate(R.layout.item_listem_game, parent, false);
                return new GalleryViewHolder(itemView, listClickListener);
            case TYPE_GAME_ZONE:
                itemView = inflater.inflate(R.layout.item_listitem_game_zone, parent, false);
                return new GameZoneViewHolder(itemView, listClickListener);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the entry so the cast matches the holder created for that same
        // type. Types without a case here keep whatever the holder set up at creation.
        int itemType = getItemViewType(position);
        Object o = items.get(position);
        if (o instanceof PannelItem) {
            PannelItem item = (PannelItem) o;
            switch (itemType) {
                case TYPE_HEADER:
                    ((SectionHeaderViewHolder) holder).bindItem(item, getRowPadding(position));
                    break;
                case TYPE_MIN_BANNER:
                    ((BannerViewHolder) holder).bindItem(item);
                    break;
                case TYPE_BANNER:
                    ((BannerHolder) holder).bind(item);
                    break;
                case TYPE_FILTER:
                    ((FilterHolder) holder).bind(item);
                    break;
                case TYPE_INDIVIDUAL:
                    ((NestedListViewHolder) holder).setItems(item);
                    break;
                case TYPE_GAME_INFO:
                    ((NoticeViewHolder) holder).bindItem(item);
                    break;
                case TYPE_FLIPPER:
                    ((FlipperViewHolder) holder).bindItem(item, fromView);
                    break;
                case TYPE_GAME:
                    ((GalleryViewHolder) holder).setData(item);
                    break;
                default:
                    break;
            }
        } else if (o instanceof ListItem) {
            ListItem listItem = (ListItem) o;
            switch (itemType) {
                case TYPE_DOUBLE_ROOM:
                    ((GameRoomHolder) holder).bind(listItem);
                    break;
                case TYPE_DOUBLE_VIDEO:
                    ((VideoHolder) holder).bind(listItem);
                    break;
                case TYPE_SINGLE_VIDEO:
                    ((SingleVideoHolder) holder).bind(listItem, position);
                    break;
                case TYPE_BIG_POSTER:
                    ((LiveCoverHolder) holder).bind(listItem);
                    break;
                case TYPE_SMALL_POSTER:
                    ((PosterHolder) holder).bindWithPadding(listItem, getPosterPadding(position));
                    break;
                case TYPE_ANCHOR:
                    ((FollowHolder) holder).bind(listItem);
                    break;
                case TYPE_GAME_ZONE:
                    ((GameZoneViewHolder) holder).bindItem(listItem);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // items is created at construction and never reassigned, so the null check only guards the
        // count.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns dp values where index 0 is 10 only at position 0 with top spacing on, and 0
     * everywhere else. For example, pos 0 with showTopSpacing true gives [10, 0], and pos 0 with
     * it off, or any later pos, gives [0, 0].
     */
    private int[] getPosterPadding(int pos) {
        int[] padding = new int[2];
        padding[0] = (pos - 1) >= 0 || !showTopSpacing ? 0 : 10;
        padding[1] = 0;
        return padding;
    }

    /**
     * Index 1 is 0 for the last row or when the next row is a single video, anchor or game zone,
     * and 10 otherwise. Index 0 is 15 after one of those three types and 5 after anything else. At
     * position 0 it is 15 or 5 depending on showTopSpacing. For example, a header at pos 3 between
     * an anchor and a double room gets [15, 10].
     */
    private int[] getRowPadding(int pos) {
        int[] padding = new int[2];
        if ((pos + 1) < items.size()) {
            int itemType = getItemViewType(pos + 1);
            padding[1] = (itemType == TYPE_SINGLE_VIDEO
                    || itemType == TYPE_ANCHOR
                    || itemType == TYPE_GAME_ZONE) ? 0 : 10;
        } else {
            padding[1] = 0;
        }
        if ((pos - 1) >= 0) {
            int itemType = getItemViewType(pos - 1);
            padding[0] = (itemType == TYPE_SINGLE_VIDEO
                    || itemType == TYPE_ANCHOR
                    || itemType == TYPE_GAME_ZONE) ? 15 : 5;
        } else {
            padding[0] = showTopSpacing ? 15 : 5;
        }
        return padding;
    }
}
