package com.meldavel.drarero.live.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The activity pop-up of the main screen: the item's cover; tapping it opens the item, the close
 * button only dismisses.
 */
public class MediaSourceActivityDialog extends BaseDialog {
    private ListItem activityItem;

    public static MediaSourceActivityDialog newInstance() {
        return new MediaSourceActivityDialog();
    }

    public void setActivityItem(ListItem item) {
        this.activityItem = item;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_media_source_activity, container, false);
    }

    @Override
    public void initViews(View contentView) {
        if (activityItem == null) {
            dismissAllowingStateLoss();
            return;
        }
        FrescoThumbnailView coverView = (FrescoThumbnailView) contentView.findViewById(R.id.iv_activity);
        coverView.loadUrl(activityItem.cover, R.drawable.default_color_bg);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    KasUtil.handleListItemClick(activity, activityItem, null, activity.viewPath, null);
                }
            }
        });
        contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setSize(ScreenUtils.getScreenSize(context).x - ScreenUtils.dpToPx(context, 40) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
