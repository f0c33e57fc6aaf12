/*
 * Splits a timeline entry's attachments by type and fills three stacked sections: a photo grid, a
 * single video bar, and a list of normal bars. Sections with nothing to show are hidden. Each
 * visible section after the first gets a top margin equal to the spacing. The photo grid is forced
 * into fixed layout mode at construction.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLineAttachment;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;

public class TimeLineBottomBar extends LinearLayout {
    private Context context;
    private PhotoGallery photoGallery;
    private VideoBar videoBar;
    private LinearLayout normalBarContainer;

    /**
     * Reused across binds and cleared at the start of each one, so nothing from a previous entry
     * carries over.
     */
    private List<TimeLineAttachment> attachments = new ArrayList<>();
    private List<TimeLineAttachment> normalAttachments = new ArrayList<>();


    public TimeLineBottomBar(Context context) {
        this(context, null, 0);
    }

    public TimeLineBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.widget_timeline_bottom_bar, this, true);
        photoGallery = (PhotoGallery) findViewById(R.id.photo_gallery);
        videoBar = (VideoBar) findViewById(R.id.video_bar);
        normalBarContainer = (LinearLayout) findViewById(R.id.normal_bar_container);
        // Fixed mode makes a single image two thirds wide and four images a 2x2 grid.
        photoGallery.setLayoutMode(PhotoGallery.MODE_FIXED);

    }

    public void bindAttachments(List<TimeLineAttachment> newAttachments,String gcid) {
        attachments.clear();
        normalAttachments.clear();
        // Null or empty input hides the whole bar after the lists have been cleared.
        if (newAttachments == null || newAttachments.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        TimeLineAttachment videoAttachment = null;
        // Type 1 is an image, type 0 a video, anything else a normal bar
        for (TimeLineAttachment attachment : newAttachments) {
            if (attachment.type == 1) {
                attachments.add(attachment);
            } else if (attachment.type == 0) {
                // Only one video is kept; with several type-0 attachments, the last one wins.
                videoAttachment = attachment;
            } else {
                normalAttachments.add(attachment);
            }
        }
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.margin_10);
        // Counts the visible sections placed so far, so later sections know whether a gap above
        // them is needed.
        int index = 0;
        if (StringUtils.isEmpty(attachments)) {
            photoGallery.setVisibility(View.GONE);
        } else {
            photoGallery.setVisibility(View.VISIBLE);
            // The bar itself is passed as the anchor, so a thumbnail whose top has scrolled above
            // this bar's visible top closes with a fade.
            photoGallery.show(this, attachments, spacing);
            index++;
        }
        if (videoAttachment == null) {
            videoBar.setVisibility(View.GONE);
        } else {
            videoBar.setVisibility(View.VISIBLE);
            videoBar.bind(videoAttachment,gcid);

            // Only a video that follows a visible photo grid gets the top gap. Otherwise the
            // margin is reset to zero for a reused view.
            LayoutParams lp = (LayoutParams) videoBar.getLayoutParams();
            if (index > 0) {
                lp.setMargins(0, spacing, 0, 0);
            } else {
                lp.setMargins(0, 0, 0, 0);
            }
            index++;
        }
        if (StringUtils.isEmpty(normalAttachments)) {
            normalBarContainer.setVisibility(View.GONE);
        } else {
            normalBarContainer.setVisibility(View.VISIBLE);
            // All normal bars are rebuilt on each bind, one per attachment. Every bar after the
            // first gets the spacing as its top margin.
            normalBarContainer.removeAllViews();
            for (int childIndex = 0; childIndex < normalAttachments.size(); childIndex++) {
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (childIndex > 0) {
                    lp.topMargin = spacing;
                }
                NormalBar normalBar = new NormalBar(context);
                normalBar.bind(normalAttachments.get(childIndex));
                normalBarContainer.addView(normalBar, lp);
            }
            LayoutParams lp2 = (LayoutParams) normalBarContainer.getLayoutParams();
            // The container is spaced from whichever section sits above it, and has no margin when
            // it is the first one shown.
            if (index > 0) {
                lp2.setMargins(0, spacing, 0, 0);
            } else {
                lp2.setMargins(0, 0, 0, 0);
            }
        }
    }
}
