/*
 * Shows one timeline attachment as a clickable banner: the image always loads, while the title
 * block, icon, description and tag each appear only when their text is non-empty. bind stores the
 * attachment, and onClick reads it later to pick the action from its type. Clicks do nothing until
 * a non-null attachment has been bound.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TimeLineAttachment;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class NormalBar extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * Stays null until the first non-null bind, which is why onClick checks it first.
     */
    private TimeLineAttachment attachment;
    private FrescoThumbnailView imageView;
    private FrescoThumbnailView iconView;
    private RelativeLayout bottomLayout;
    private TextView titleView;
    private TextView detailView;
    private TextView descView;
    private TextView tagView;

    public NormalBar(Context context) {
        this(context, null, 0);
    }

    public NormalBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // attachToRoot is true, so the inflated views become children of this bar and findViewById
        // on this works right away.
        LayoutInflater.from(this.context).inflate(R.layout.widget_timeline_normal_bar, this, true);
        imageView = (FrescoThumbnailView) findViewById(R.id.iv_image);
        iconView = (FrescoThumbnailView) findViewById(R.id.iv_icon);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        descView = (TextView) findViewById(R.id.tv_desc);
        tagView = (TextView) findViewById(R.id.tv_tag);

        // Only the banner image and the detail text respond to taps; the other views do not.
        imageView.setOnClickListener(this);
        detailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (attachment == null) {
            return;
        }
        if(attachment.type==3){
            ActivityNavigator.openH5(context,attachment.linkUrl, attachment.title);
        }else if (attachment.type == 4) {
            // A room id that is empty or equal to "-1" is treated as having no room, so liveUrl is
            // tried instead. If neither is present the tap does nothing.
            if (!StringUtils.isEmpty(attachment.roomId) && !"-1".equals(attachment.roomId)) {
                // Builds a minimal list item of type "1", with the image as cover and the room id
                // as key, so the shared list-item opener can handle it. The tracking JSON pairs
                // _fromView with "15".
                ListItem listItem = new ListItem();
                listItem.type = "1";
                listItem.cover = attachment.imageUrl;
                listItem.targetKey = attachment.roomId;
                JSONObject trackerObject = KasUtil.toJsonObject(new Object[]{"_fromView", "15"});
                KasUtil.openListItem(context, listItem, trackerObject);
            } else if (!StringUtils.isEmpty(attachment.liveUrl)) {
                ActivityNavigator.openH5(context, attachment.liveUrl, attachment.title);
            }
        } else {
            // Any type other than 3 or 4 only shows a short toast built from a string resource.
            ToastUtils.showShort(v.getContext(), R.string.str_getnewversion);
        }
    }

    /**
     * A null argument is ignored, so the previous content and click target stay in place. Each
     * optional part is hidden when its text is empty, so a reused bar never shows stale text.
     */
    public void bind(TimeLineAttachment normalAttachment) {
        if (normalAttachment == null) {
            return;
        }
        attachment = normalAttachment;
        if (StringUtils.isEmpty(normalAttachment.title)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            titleView.setText(normalAttachment.title);
            SpanBuilder spanBuilder = new SpanBuilder();
            // The detail label is the localized text, a space, then an inline drawable sized to
            // tip_icon_size in both directions.
            spanBuilder.append(context.getString(R.string.timeline_bar_detail)).append(" ")
                    .appendDrawableDimen(context, R.drawable.dynamics_normal_bar_detail, R.dimen.tip_icon_size, R.dimen.tip_icon_size);
            detailView.setText(spanBuilder);
        }
        // Loads even when the title is empty. The request is BASE_WIDTH wide and two fifths of
        // that high, a 5:2 shape.
        imageView.loadUrlWithDefault(normalAttachment.imageUrl, R.drawable.default_color_bg, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH * 2 / 5);

        if (StringUtils.isEmpty(attachment.icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.loadUrlWithDefault(attachment.icon, R.color.transparent, ThumbnailSizes.ListSizes.MEDIUM, ThumbnailSizes.ListSizes.MEDIUM);
        }

        if (StringUtils.isEmpty(attachment.desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(attachment.desc);
        }

        if (StringUtils.isEmpty(attachment.tag)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(attachment.tag);
        }
    }
}
