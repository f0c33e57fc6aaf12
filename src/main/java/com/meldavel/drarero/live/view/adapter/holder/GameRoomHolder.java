/*
 * Shows a room tile with a cover, corner and activity badges, a tag, an online count, the host
 * name with a gender icon, and a title. TYPE_COMPACT hides the online count for the whole life of
 * the holder, since the type is applied only in the constructor. bind stores the item for row
 * taps. It also pads the tile according to whether the item's sort index is even or odd, so
 * neighbouring tiles get mirrored side padding.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class GameRoomHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_COMPACT = 1;
    private Context context;
    private OnItemClickListener<ListItem> listener;
    private ListItem item;

    private View itemRoot;
    private FrescoThumbnailView cover;
    private FrescoThumbnailView icon;
    private FrescoThumbnailView activityIcon;
    private TextView gameName;
    private TextView locale;
    private TextView nickname;
    private TextView roomCount;
    private TextView title;

    GameRoomHolder(View itemView, OnItemClickListener<ListItem> listener) {
        this(itemView, TYPE_NORMAL, listener);
    }

    GameRoomHolder(View itemView, int type, OnItemClickListener<ListItem> listener) {
        super(itemView);
        this.listener = listener;
        itemRoot = itemView;
        context = itemView.getContext();
        cover = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
        Context context = itemView.getContext();
        // All four corners use the same radiur_total radius.
        cover.setCornerRadii(context.getResources().getDimensionPixelSize(R.dimen.radiur_total),
                context.getResources().getDimensionPixelSize(R.dimen.radiur_total),
                context.getResources().getDimensionPixelSize(R.dimen.radiur_total),
                context.getResources().getDimensionPixelSize(R.dimen.radiur_total));
        icon = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
        activityIcon = (FrescoThumbnailView) itemView.findViewById(R.id.iv_left_activity_icon);
        gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
        locale = (TextView) itemView.findViewById(R.id.tv_locale);
        nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
        roomCount = (TextView) itemView.findViewById(R.id.tv_room_count);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        if (type == TYPE_COMPACT) {
            roomCount.setVisibility(View.GONE);
        } else {
            roomCount.setVisibility(View.VISIBLE);
        }
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && item != null) {
            listener.onItemClick(v, item, "4", "13");
        }
    }

    public void bind(ListItem item) {
        this.item = item;
        int padding[] = getPadding(item);
        // Padding is given in dp and converted to pixels. For example, sortIndex 4 gives 10 dp
        // left and 5 dp right, which is 30 px and 15 px at density 3. Top and bottom padding are
        // set to 0.
        itemRoot.setPadding(ScreenUtils.dpToPx(context,padding[0]),0, ScreenUtils.dpToPx(context,padding[1]),0);
        cover.loadUrlWithDefault(item.cover, R.drawable.bg_default_live_homepage,
                ThumbnailSizes.VideoSize.WIDTH, ThumbnailSizes.VideoSize.HEIGHT);
        if (StringUtils.isEmpty(item.cornerIcon)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.loadUrlWithDefault(item.cornerIcon, 0, ThumbnailSizes.ListSizes.MEDIUM,
                    ThumbnailSizes.ListSizes.MEDIUM);
        }
        if (StringUtils.isEmpty(item.activityIcon)) {
            activityIcon.setVisibility(View.GONE);
        } else {
            activityIcon.setVisibility(View.VISIBLE);
            activityIcon.loadUrlScaled(item.activityIcon, 0, -2,
                    DisplayUtils.dpToPx(14), 1);
        }
        if (!StringUtils.isEmpty(item.displayTag)) {
            gameName.setVisibility(View.VISIBLE);
            gameName.setText(item.displayTag);
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so the tile's layout is the same
            // with or without a tag.
            gameName.setVisibility(View.INVISIBLE);
        }
        if (!StringUtils.isEmpty(item.onlineCount)) {
            SpanBuilder sb=new SpanBuilder();
            sb.appendDrawable(context, R.drawable.double_room_hot_icon)
                    .append(" ")
                    .append(NumberFormatUtils.format(item.onlineCount));
            roomCount.setText(sb);
        }


        // The male icon is the default unless gender is exactly "female". The icon is drawn after
        // the name, sized by info_drawable_padding12 in both directions.
        int gender=R.drawable.icon_male_no_border;
        if("female".equals(item.gender)){
            gender=R.drawable.icon_female_no_border;
        }
        SpanBuilder sb=new SpanBuilder();
        sb.append(item.creater).append(" ")
                .appendDrawableDimen(context,gender,R.dimen.info_drawable_padding12, R.dimen.info_drawable_padding12);
        nickname.setText(sb);
        if (StringUtils.isEmpty(item.name)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(item.name);
        }
    }

    // Even positions get the wider left padding, odd ones the wider right padding (in dp).
    private int[] getPadding(ListItem item){
        // Java's % keeps the sign of the index, so a negative odd index gives -1, not 0, and also
        // takes the odd branch.
        int index=item.sortIndex;
        if(index%2==0){
            return new int[]{10,5};
        }else {
            return new int[]{5,10};
        }
    }
}
