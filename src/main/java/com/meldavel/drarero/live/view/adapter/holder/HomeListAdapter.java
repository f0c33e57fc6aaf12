/*
 * Adapter for a flat list of ListItems that picks one of nine row layouts for each item from its
 * displayStyle string and hands each row to a dedicated holder. getItemViewType decides the type,
 * and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder calls
 * getItemViewType again to cast the holder back and bind the item, so both switches must cover the
 * same types. Partial rebinds that carry a ListItem payload only refresh the subscribe state of
 * playlist rows. The context and the two timeline listeners are read when a video-bar holder is
 * created, so their setters must run before such rows first appear.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.dynamics.TimelineViewHolder;
import com.meldavel.drarero.live.widget.timeline.NewVideoBar;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType. TYPE_PLAYLIST uses 1000, well away from the rest.
     */
    public static final int TYPE_DOUBLE_ROOM = 1;
    public static final int TYPE_DOUBLE_VIDEO = 2;
    public static final int TYPE_SINGLE_VIDEO = 3;
    public static final int TYPE_ANCHOR = 4;
    public static final int TYPE_BIG_POSTER = 5;
    public static final int TYPE_SMALL_POSTER = 6;
    public static final int TYPE_GAME_ZONE = 7;
    public static final int TYPE_VIDEO_BAR = 8;
    public static final int TYPE_PLAYLIST = 1000;

    /**
     * Assigned by reference, so changes the caller makes to this list appear on the next bind, and
     * getItems returns this same list.
     */
    private List<ListItem> items;
    private OnItemClickListener<ListItem> clickListener;
    private NewVideoBar.ShareClickListener videoBarListener;
    private TimelineViewHolder.TimelineActionListener dynamicsListener;

    /**
     * Built only by the first constructor, and only when fromView is non-empty. Otherwise it stays
     * null and openListItem receives null.
     */
    private JSONObject fromParams;
    private android.content.Context context;

    public HomeListAdapter(String fromView, List<ListItem> items) {
        this.items = items;
        if (!StringUtils.isEmpty(fromView)) {
            fromParams = KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "3");
        }
        // The built-in listener opens any tapped item with fromParams and ignores the source view
        // and position that each holder passes.
        clickListener = new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem item, String fromView, String fromPos) {
                KasUtil.openListItem(view.getContext(), item, fromParams);
            }
        };
    }

    /**
     * Only the video-bar holder uses this context, and it receives it at creation.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setDynamicsListener(TimelineViewHolder.TimelineActionListener listener){
        this.dynamicsListener = listener;
    }

    public void setVideoBarListener(NewVideoBar.ShareClickListener listener) {
        this.videoBarListener = listener;
    }

    /**
     * Uses the caller's click listener in place of the built-in opener; fromParams is left null
     * here.
     */
    public HomeListAdapter(String fromView, List<ListItem> items, OnItemClickListener<ListItem> clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        if ("".equals(item.displayStyle)) {
            return TYPE_SINGLE_VIDEO;
        } else if ("".equals(item.displayStyle)) {
            return TYPE_DOUBLE_VIDEO;
        } else if ("3".equals(item.displayStyle)) {
            return TYPE_ANCHOR;
        } else if ("1".equals(item.displayStyle)) {
            return TYPE_DOUBLE_ROOM;
        } else if ("".equals(item.displayStyle)) {
            return TYPE_BIG_POSTER;
        } else if ("".equals(item.displayStyle)) {
            return TYPE_SMALL_POSTER;
        } else if ("".equals(item.displayStyle)) {
            return TYPE_GAME_ZONE;
        } else if ("WATCHHISTORY".equals(item.displayStyle)) {
            return TYPE_PLAYLIST;
        } else if ("5".equals(item.displayStyle)) {
            return TYPE_VIDEO_BAR;
        }
        return TYPE_DOUBLE_ROOM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        // Stays null only for a view type outside the switch, and getItemViewType returns only
        // types the switch handles.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_SINGLE_VIDEO:
                itemView = inflater.inflate(R.layout.item_listitem_single_video, parent, false);
                holder = new SingleVideoHolder(itemView, clickListener);
                break;
            case TYPE_DOUBLE_VIDEO:
                itemView = inflater.inflate(R.layout.item_listitem_double_video, parent, false);
                holder = new VideoHolder(itemView, clickListener);
                break;
            case TYPE_ANCHOR:
                itemView = inflater.inflate(R.layout.item_listitem_anchor, parent, false);
                holder = new FollowHolder(itemView, clickListener);
                break;
            case TYPE_DOUBLE_ROOM:
                itemView = inflater.inflate(R.layout.item_listitem_double_room, parent, false);
                holder = new GameRoomHolder(itemView, clickListener);
                break;
            case TYPE_BIG_POSTER:
                itemView = inflater.inflate(R.layout.item_listitem_big_poster, parent, false);
                holder = new LiveCoverHolder(itemView, clickListener);
                break;
            case TYPE_SMALL_POSTER:
                itemView = inflater.inflate(R.layout.item_listitem_small_poster, parent, false);
                holder = new PosterHolder(itemView, clickListener);
                break;
            case TYPE_GAME_ZONE:
                itemView = inflater.inflate(R.layout.item_listitem_game_zone, parent, false);
                holder = new GameZoneViewHolder(itemView, clickListener);
                break;
            case TYPE_VIDEO_BAR:
                itemView = inflater.inflate(R.layout.item_listitem_single_video_video_bar, parent, false);
                // Video-bar rows use timeline holders wired with the dynamics listener, the
                // video-bar listener and the context set earlier; the remaining arguments are
                // passed as given.
                holder = new TimelineViewHolder(itemView, dynamicsListener, videoBarListener, "",true, context, 2);
                break;
            case TYPE_PLAYLIST:
                itemView = inflater.inflate(R.layout.item_listitem_playlist, parent, false);
                holder = new FollowHolder2(itemView, clickListener);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full rebind. For playlist rows, a ListItem in the first
        // payload only updates the subscribe state.
        if (StringUtils.isEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else if (holder instanceof FollowHolder2) {
            Object refreshView = payloads.get(0);
            // Payloads of any other type, and payloads for other holders, cause no work here.
            if (refreshView != null && refreshView instanceof ListItem) {
                ListItem item = (ListItem)refreshView;
                FollowHolder2 followHolder2 = (FollowHolder2) holder;
                followHolder2.updateSubscribeState(item);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        // Deriving the type again from the item keeps each cast in line with the holder created
        // for that same type.
        switch (getItemViewType(position)) {
            case TYPE_DOUBLE_VIDEO:
                VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.bind(item);
                break;
            case TYPE_DOUBLE_ROOM:
                GameRoomHolder roomHolder = (GameRoomHolder) holder;
                roomHolder.bind(item);
                break;
            case TYPE_SINGLE_VIDEO:
                SingleVideoHolder singleVideoHolder = (SingleVideoHolder) holder;
                singleVideoHolder.bind(item, position);
                break;
            case TYPE_BIG_POSTER:
                LiveCoverHolder liveCoverHolder = (LiveCoverHolder) holder;
                liveCoverHolder.bind(item);
                break;
            case TYPE_ANCHOR:
                FollowHolder followHolder = (FollowHolder) holder;
                followHolder.bind(item);
                break;
            case TYPE_GAME_ZONE:
                GameZoneViewHolder gameZoneViewHolder = (GameZoneViewHolder) holder;
                gameZoneViewHolder.bindItem(item);
                break;
            case TYPE_SMALL_POSTER:
                PosterHolder posterHolder = (PosterHolder) holder;
                posterHolder.bind(item);
                break;
            case TYPE_PLAYLIST:
                FollowHolder2 followHolder2 = (FollowHolder2) holder;
                followHolder2.bind(item);
                break;
            case TYPE_VIDEO_BAR:
                TimelineViewHolder videoBarHolder = (TimelineViewHolder) holder;
                // A video-bar item without timeline data leaves the holder showing whatever it was
                // last bound to.
                if (item.timeLine != null) {
                    videoBarHolder.bind(item.timeLine, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public List<ListItem> getItems() {
        return items;
    }
}
