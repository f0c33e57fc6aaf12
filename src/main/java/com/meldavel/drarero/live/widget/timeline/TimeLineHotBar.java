/*
 * Shows a vertical list of hot timeline entries, each a thumbnail and a title, and routes taps on
 * them and on a "more" view. bindPrimary or bindSecondary stores the channel id, channel name,
 * extra JSON and a mode, then rebuilds the rows, and the mode decides which screen "more" opens. A
 * row tap reads the SimpleHotTimeLine kept as the row's tag, translates its type into a ListItem
 * and passes it with the stored extra JSON to KasUtil.openListItem.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.SimpleHotTimeLine;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class TimeLineHotBar extends LinearLayout implements View.OnClickListener {

    private Context context;

    private LinearLayout container;

    private static final int MODE_PRIMARY = 1;

    private static final int MODE_SECONDARY = 2;

    private String channelId;

    private String channelName;

    /**
     * Stays -1 until a bind call, so a tap on "more" before binding matches neither mode and does
     * nothing.
     */
    private int mode = -1;
    private JSONObject extraJson;


    public TimeLineHotBar(Context context) {
        this(context, null);
    }

    public TimeLineHotBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineHotBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.widget_hot_timeline_bar, this, true);

        container = (LinearLayout) findViewById(R.id.hot_timeline_container);
        View more = findViewById(R.id.tv_more_timeline);
        more.setOnClickListener(this);
        // Set in code as well, so the rows added by renderItems always stack vertically.
        container.setOrientation(VERTICAL);
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();

        // The "more" view is told apart by id; every other view using this listener is a row built
        // in renderItems.
        if (vId == R.id.tv_more_timeline) {
            if (mode == MODE_SECONDARY) {
                ActivityNavigator.openTopicHotDynamics(context, channelId, channelName);
            } else if (mode == MODE_PRIMARY) {
                ActivityNavigator.openDynamicsCategoryHotList(context, channelId, channelName);
            }
        } else {
            Object tag = v.getTag();
            if (tag instanceof SimpleHotTimeLine) {
                SimpleHotTimeLine timeLine = (SimpleHotTimeLine) tag;
                ListItem listItem = null;
                // Type mapping: "0" becomes ListItem type "3" with the same targetKey, "3" becomes
                // type "99" with targetKey used as the url, and "1" or "2" becomes type "8". Any
                // other type, null included, leaves listItem null.
                if ("0".equals(timeLine.type)) {
                    listItem = new ListItem();
                    listItem.type = "3";
                    listItem.targetKey = timeLine.targetKey;
                } else if ("3".equals(timeLine.type)) {
                    listItem = new ListItem();
                    listItem.type = "99";
                    listItem.url = timeLine.targetKey;
                } else if ("2".equals(timeLine.type) || "1".equals(timeLine.type)) {
                    listItem = new ListItem();
                    listItem.type = "8";
                    listItem.targetKey = timeLine.targetKey;
                }
                if (listItem != null) {
                  KasUtil.openListItem(context,listItem,extraJson);
                } else {
                    // Unmapped types open nothing and show the str_getnewversion toast instead.
                    ToastUtils.showShort(context, R.string.str_getnewversion);
                }
            }
        }
    }

    /**
     * Primary mode makes the "more" view open the category hot list for this channelId and
     * channelName.
     */
    public void bindPrimary(String channelId, String channelName, List<SimpleHotTimeLine> items, JSONObject extraJson) {
        // Set before rendering, so a "more" tap right after binding already routes by this mode.
        mode = MODE_PRIMARY;
        this.channelId = channelId;
        this.channelName = channelName;
        this.extraJson = extraJson;
        renderItems(items);
    }

    /**
     * Secondary mode makes the "more" view open the topic hot dynamics screen instead.
     */
    public void bindSecondary(String channelId, String channelName, List<SimpleHotTimeLine> items, JSONObject extraJson) {
        mode = MODE_SECONDARY;
        this.channelId = channelId;
        this.channelName = channelName;
        this.extraJson = extraJson;
        renderItems(items);
    }

    private void renderItems(List<SimpleHotTimeLine> items) {

        // On an empty list the bar is only hidden; rows from an earlier bind stay in the container
        // but are not shown.
        if (StringUtils.isEmpty(items)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Cleared first so that rebinding replaces the rows rather than appending a second
            // copy.
            container.removeAllViews();
            for (SimpleHotTimeLine item : items) {
                // Inflated with attachToRoot false so the item's params are resolved against the
                // container, then added explicitly below.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_hot_timeline_item, container, false);
                FrescoThumbnailView icon = (FrescoThumbnailView) view.findViewById(R.id.iv_timeline_icon);
                TextView title = (TextView) view.findViewById(R.id.tv_timeline_title);

                // Width and height are both SMALL, with default_color_bg as the placeholder.
                icon.loadUrlResized(item.icon, R.drawable.default_color_bg, ThumbnailSizes.ListSizes.SMALL, ThumbnailSizes.ListSizes.SMALL);
                title.setText(item.title);
                view.setOnClickListener(this);
                // onClick reads this tag back to decide where the row leads.
                view.setTag(item);

                container.addView(view);

            }
        }
    }
}
