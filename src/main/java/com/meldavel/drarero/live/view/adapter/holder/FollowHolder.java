/*
 * Shows a user row with avatar, name, gender icon and profile id, plus a follow button that
 * subscribes to that user over HTTP. bind stores the item the holder currently shows, and a row
 * tap passes that item to the listener. The follow callback compares its own item with the stored
 * one. If the holder has been recycled before the result arrives, only the shared item is updated,
 * not the new row's button. A successful follow also marks the item as followed, so later binds
 * show the button disabled.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.SubscribeButton;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class FollowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnItemClickListener<ListItem> listener;
    private ListItem item;
    private FrescoThumbnailView cover;
    private TextView nameView;
    private TextView timeView;
    private LinearLayout followContainer;
    private SubscribeButton followButton;
    private ImageView genderIcon;
    private Context context;

    FollowHolder(View itemView, OnItemClickListener<ListItem> listener) {
        super(itemView);
        context=itemView.getContext();
        this.listener = listener;
        cover = (FrescoThumbnailView) itemView.findViewById(R.id.ft_icon_header);
        cover.setTapToRetry(false);
        nameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        timeView = (TextView) itemView.findViewById(R.id.tv_live_time);
        followContainer = (LinearLayout) itemView.findViewById(R.id.rl_followed_add);
        followButton = (SubscribeButton) itemView.findViewById(R.id.sb_follow_add);
        genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && item != null) {
            listener.onItemClick(v, item, "10", "12");
        }
    }

    public void bind(final ListItem item) {
        this.item=item;
        final Context context = itemView.getContext();
        int defaultIcon;
        int genderBigIcon;
        // Only an exact "female" picks the female images; null or any other value gets the male
        // defaults.
        if ("female".equals(item.gender)) {
            defaultIcon = R.drawable.default_user_icon_f;
            genderBigIcon = R.drawable.user_female_big;
        } else {
            defaultIcon = R.drawable.default_user_icon;
            genderBigIcon = R.drawable.user_man_big;
        }
        cover.loadUrlWithDefault(item.cover, defaultIcon, ThumbnailSizes.CoverSize.WIDTH,
                ThumbnailSizes.CoverSize.WIDTH);
        nameView.setText(item.creater);
        genderIcon.setImageResource(genderBigIcon);
        // The id line is hidden when targetKey is empty, since a reused view may still show
        // another user's id.
        if (!StringUtils.isEmpty(item.targetKey)) {
            timeView.setVisibility(View.VISIBLE);
            SpanBuilder spanBuilder = new SpanBuilder();
            spanBuilder.append(context.getString(R.string.profile_id, item.targetKey));
            timeView.setText(spanBuilder);
        } else {
            timeView.setVisibility(View.GONE);
        }
        // State 2 is used for an item already followed at bind time, and state 1 right after a
        // follow succeeds. Both disable the button.
        if (this.item.isFollowed) {
            followButton.setEnabled(false);
            followButton.setState(2);
        } else {
            followButton.setEnabled(true);
            followButton.setState(0);
        }
        // This listener is set again on every bind. The lambda captures this bind's item, not the
        // field, so the request targets the user shown when the button was bound.
        followButton.setOnClickListener(v -> {
            String targetKey = item.targetKey;
            // With neither a room id nor a target key there is nothing to subscribe to, so the tap
            // does nothing.
            if (TextUtils.isEmpty(item.roomId) && TextUtils.isEmpty(targetKey)) {
                return;
            }
            HttpManager.getInstance().subscribe(new ResultCallback() {
                @Override
                public void onSuccess(String url, JSONObject json) {
                    // A missing code reads as -1 and ends in the failure toast.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        // The model is updated even if the holder has since been rebound, so the
                        // next bind of this item shows it as followed.
                        item.isFollowed=true;
                        if (FollowHolder.this.item == item) {
                            followButton.setEnabled(false);
                            followButton.setState(1);
                        }
                        Toast.makeText(FollowHolder.this.context, R.string.subscribe_success, Toast.LENGTH_SHORT).show();

                        AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                        EventReporter.reportClick("FOLLOW_CLICK");
                    } else if (code == 401) {//token过期，需要重新登录
                        KasUtil.handleLoginTimeout(FollowHolder.this.context,null);
                    }else {
                        Toast.makeText(FollowHolder.this.context, R.string.subscribe_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int code, String url) {
                    Toast.makeText(FollowHolder.this.context, R.string.subscribe_failed,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {

                }
            }, item.roomId, targetKey, null, ((BaseActivity) FollowHolder.this.context).viewPath);
        });
    }
}
