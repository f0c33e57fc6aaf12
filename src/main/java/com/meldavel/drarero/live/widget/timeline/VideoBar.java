/*
 * Shows a video thumbnail with a play icon for a timeline attachment and opens the video when
 * either is tapped. bind stores the attachment and an extra JSON string; each tap builds a
 * ListItem of type "3" from the attachment's video id and thumbnail and passes it, with the JSON
 * parsed at that moment, to KasUtil.openListItem.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TimeLineAttachment;
import com.meldavel.drarero.live.utils.KasUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class VideoBar extends FrameLayout implements View.OnClickListener {

    private Context context;

    private TimeLineAttachment attachment;

    private FrescoThumbnailView thumbView;

    private String extraJson;

    public VideoBar(Context context) {
        this(context, null);
    }

    public VideoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.widget_timeline_video_bar, this, true);

        thumbView = (FrescoThumbnailView) findViewById(R.id.iv_video_thumb);
        thumbView.setOnClickListener(this);
        findViewById(R.id.iv_video_play_icon).setOnClickListener(this);
    }

    public void bind(TimeLineAttachment attachment,String extraJson) {

        // A null attachment only hides the bar; the attachment from an earlier bind is kept, so
        // hasAttachment still reports it.
        if (attachment == null) {
            setVisibility(GONE);
        } else {
            setVisibility(View.VISIBLE);
            this.attachment = attachment;
            this.extraJson=extraJson;
            // Requests a 16:9 size with integer math; a width of 640 would give a height of 360.
            thumbView.loadUrlResized(attachment.thumbnail, R.drawable.default_color_bg
                    , ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH * 9 / 16);
        }

    }

    @Override
    public void onClick(View v) {

        if (attachment == null) {
            return;
        }

        // Opens as type "3" with the attachment's video id and cover.
        ListItem item=new ListItem();
        item.type="3";
        item.cover = attachment.thumbnail;
        item.targetKey=attachment.videoId;

        JSONObject extra=null;

        // Parsed on every tap; when parsing throws JSONException, extra stays null and the video
        // still opens.
        if (!StringUtils.isEmpty(extraJson)){
            try {
                extra=new JSONObject(extraJson);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        KasUtil.openListItem(context,item,extra);
    }

    /**
     * True once any attachment has been bound.
     */
    public boolean hasAttachment() {
        return hasAttachment(false);
    }

    public boolean hasAttachment(boolean actual) {
        return attachment != null;
    }
}
