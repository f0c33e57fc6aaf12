/*
 * Renders one followed-user row: an avatar with a gender-based fallback image, a gender icon, the
 * name, an optional fan count, a live indicator and a subscribe button. bind stores the item so
 * that a tap anywhere on the row forwards it to the click listener with "10" and "12". bind also
 * gives the subscribe button a new listener that posts a subscribe request through HttpManager,
 * keyed by the item's badge. The request's callback marks the item as followed. It redraws the
 * button only if the holder is still bound to that same item, because the holder may be rebound to
 * another row before the response arrives. updateSubscribeState lets the adapter refresh the
 * button without a full rebind.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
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
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class FollowHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    private FrescoThumbnailView avatarThumbnail;
    private TextView nameView;
    private TextView descView;
    public LinearLayout followLiveLayout;
    public FrescoThumbnailView followLiveThumbnail;
    private ImageView sexIcon;
    private SubscribeButton subscribeButton;

    private OnItemClickListener<ListItem> clickListener;

    /**
     * Set by bind and null until the first bind, so onClick does nothing on an unbound holder.
     */
    private ListItem item;

    /**
     * Taken from the row view in the constructor and used by the subscribe callback for toasts and
     * the login-timeout handler. The callback also casts it to BaseActivity, so this holder must
     * be inflated inside a BaseActivity or the click throws ClassCastException.
     */
    private Context context;

    FollowHolder2(View itemView, OnItemClickListener<ListItem> clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.context = itemView.getContext();
        avatarThumbnail = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
        avatarThumbnail.setTapToRetry(false);
        nameView = (TextView) itemView.findViewById(R.id.tv_top);
        descView = (TextView) itemView.findViewById(R.id.tv_bottom);
        subscribeButton = (SubscribeButton) itemView.findViewById(R.id.subscribe_btn);
        sexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);

        followLiveLayout = (LinearLayout)itemView.findViewById(R.id.follow_ll_living);
        followLiveThumbnail = (FrescoThumbnailView)itemView.findViewById(R.id.follow_ft_live);

        // The whole row reports taps here, while the subscribe button gets its own listener in
        // bind.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && item != null) {
            clickListener.onItemClick(v, item, "10", "12");
        }
    }

    public void bind(final ListItem item) {
        this.item = item;
        Context context = itemView.getContext();
        String gender = item.gender;
        int gendarImgRes;
        int sexIconId;
        // "female".equals tolerates a null gender. Only the exact string "female" picks the female
        // images; null, "male" or any other value falls to the male ones.
        if ("female".equals(gender)) {
            gendarImgRes = R.drawable.default_user_icon_f;
            sexIconId = R.drawable.user_female_big;
        } else {
            gendarImgRes = R.drawable.default_user_icon;
            sexIconId = R.drawable.user_man_big;
        }
        // The gender default doubles as the placeholder shown while the avatar loads or when the
        // URL is missing, and the image is requested as a square of the cover width.
        avatarThumbnail.loadUrlWithDefault(item.avatar, gendarImgRes, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH);
        sexIcon.setImageResource(sexIconId);

        SpanBuilder nameBuilder = new SpanBuilder();
        nameBuilder.append(item.creater);
        // The 200dp cap is converted to pixels for the current screen density before it is
        // applied.
        nameView.setMaxWidth(ScreenUtils.dpToPx(context, 200));
        nameView.setText(nameBuilder);
        // The description line appears only for items with a targetKey. If subscribeCount is empty
        // the line stays visible but gets an empty span.
        if (!StringUtils.isEmpty(item.targetKey)) {
            descView.setVisibility(View.VISIBLE);
            SpanBuilder fansBuilder = new SpanBuilder();
            if (!StringUtils.isEmpty(item.subscribeCount))
                fansBuilder
                        .append(context.getString(R.string.new_mine_fans))
                        .append(": ")
                        .append(NumberFormatUtils.format(item.subscribeCount));
            descView.setText(fansBuilder);
        } else {
            descView.setVisibility(View.GONE);
        }

        //是否在直播
        if (1 == item.liveState){
            // Builds a res: URI from the drawable's resource id so that Fresco loads the local
            // live icon through a controller, with auto-play turned on for animated frames.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.ic_living))
                    .build();
            AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            followLiveLayout.setVisibility(View.VISIBLE);
            followLiveThumbnail.setController(ctrl);

        }else {
            followLiveLayout.setVisibility(View.GONE);
        }

        // An unfollowed item explicitly re-enables the button, because a reused holder may have
        // been disabled by a successful subscribe on an earlier item.
        if (item.isFollowed) {
            subscribeButton.setState(1);
        } else {
            subscribeButton.setEnabled(true);
            subscribeButton.setState(0);
        }
        // The lambda captures the item passed to this bind call. this.item may point at a
        // different item by the time the response returns.
        subscribeButton.setOnClickListener(v -> {
            final String badge = item.badge;
            // No request is sent without a badge or for an already-followed item, so a repeated
            // tap after success does nothing.
            if (TextUtils.isEmpty(badge) || this.item.isFollowed)
                return;
            HttpManager.getInstance().subscribe(new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String requestId, JSONObject json) {
                    // A reply with no "code" field defaults to -1 and goes to the failure toast.
                    // Code 0 is success, 401 triggers the login-timeout flow, and any other code
                    // shows the failure toast.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        item.isFollowed = true;
                        // Flips the button only while this holder still shows the subscribed item.
                        // The item flag set above still lets a later bind show the followed state.
                        if (FollowHolder2.this.item == item) {
                            subscribeButton.setEnabled(false);
                            subscribeButton.setState(1);
                        }
                        Toast.makeText(context, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                        AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                        EventReporter.reportClick("FOLLOW_CLICK");
                    } else if (code == 401) {
                        KasUtil.handleLoginTimeout(context, null);
                    } else {
                        Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
                }
            }, null, badge, null, ((BaseActivity) context).viewPath);
        });
    }

    /**
     * Refreshes only the button from the item's isFollowed flag. A followed item gets a disabled
     * button in state 2, and an unfollowed one gets an enabled button in state 0.
     */
    public void updateSubscribeState(ListItem item) {
        if (item.isFollowed) {
            subscribeButton.setEnabled(false);
            subscribeButton.setState(2);
        } else {
            subscribeButton.setEnabled(true);
            subscribeButton.setState(0);
        }
    }
}
