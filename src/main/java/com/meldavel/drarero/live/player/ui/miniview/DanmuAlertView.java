/*
 * Header panel that slides in from the top of the player with the room host's avatar, name and
 * gender icon, a fan count and a follow button. init inflates the layout once, binds the views and
 * fills them from a RoomInfo. updateRoomInfo swaps the data and re-renders it on the UI thread.
 * show and hide animate the panel and post a PlayerUiEvent on the EventBus so other player UI can
 * react. Tapping follow checks login, then sends a subscribe or unsubscribe request; on success it
 * flips isFollowed, steps the count kept in hostNickname and posts a NamedFlag.
 */
package com.meldavel.drarero.live.player.ui.miniview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.player.ui.event.PlayerUiEvent;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.SubscribeButton;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Slide-in header over the danmu area. It shows the room owner with follow and share actions. init
 * must succeed before show, updateRoomInfo or updateSubscribeState have any effect.
 */
public class DanmuAlertView extends RelativeLayout implements Animation.AnimationListener {


    public DanmuAlertView(Context context) {
        super(context);
    }

    public DanmuAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmuAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by show and cleared by hide even when the view is not initialized, so it records the
     * requested state rather than what is on screen.
     */
    private boolean shown = false;

    /**
     * Overrides View.isShown to return only the flag, ignoring this view's real visibility and
     * that of its parents.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    /**
     * Read by refreshViews and by the follow request; set by init and replaced by updateRoomInfo.
     */
    private RoomInfo roomInfo;

    public Context context;
    private TextView fanCountView,bottomNumView;
    public FrescoThumbnailView avatarView;
    public TextView nameView;
    public SubscribeButton subscribeButton;
    public RelativeLayout likeButton;
    public ProgressBar loadingBar;

    /**
     * Set to true by init before the views are bound, so a second init does not inflate the layout
     * again.
     */
    public boolean initialized = false;

    /**
     * shown is set before the checks, so a show made before init is remembered: isShown returns
     * true and hide can clear it, but the panel only appears on a later show after init.
     */
    public void show() {
        shown = true;

        if (!isInitialized()) {
            return;
        }
        if (context == null) {
            return;
        }
        setVisibility(View.VISIBLE);
        startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.slide_in_top_danmu_anim));

        // roomTitle is used as the event's room id, the same field the subscribe requests use as
        // the room key.
        PlayerUiEvent event = new PlayerUiEvent(PlayerUiEvent.TYPE_SHOW, VISIBLE);

        if (roomInfo != null) {
            event.setRoomId(roomInfo.roomTitle);
        }
        EventBus.post(event);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * A null info returns before initialized is set, so a later call can still succeed; after one
     * successful call, further calls are ignored.
     */
    public void init(Context context, RoomInfo info) {
        if(info== null){
            return;
        }
        if (initialized) {
            return;
        }

        initialized = true;

        this.context = context;

        View view = View.inflate(context, R.layout.view_danmu_header, null);
        addView(view);
        // The empty listener makes the inflated header clickable, so taps on it are consumed
        // instead of reaching views underneath.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // roomInfo must be set before refreshViews, which reads it without a null check.
        this.roomInfo = info;
        bindViews(view);
        refreshViews();
    }

    private void bindViews(View view) {
        fanCountView = (TextView)view.findViewById(R.id.tv_bottom_game);
        bottomNumView = (TextView)view.findViewById(R.id.tv_bottom_num);
        loadingBar = (ProgressBar) view.findViewById(R.id.like_btn_pb);
        avatarView = (FrescoThumbnailView) view.findViewById(R.id.iv_head_icon);
        avatarView.setTapToRetry(false);
        nameView = (TextView) view.findViewById(R.id.tv_top);

        subscribeButton = (SubscribeButton)view.findViewById(R.id.tv_like_button);
        likeButton = (RelativeLayout)view.findViewById(R.id.like_button);
        ImageView shareButton = (ImageView)view.findViewById(R.id.share_button);

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onLikeClick();
            }
        });

        // The share button only hides the panel.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * Ignored before init. Rendering is posted to the view's message queue so it runs on the UI
     * thread; info must not be null because refreshViews dereferences it.
     */
    public void updateRoomInfo(RoomInfo info) {
        if (!initialized) {
            return;
        }

        roomInfo = info;
        post(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    /**
     * hostNickname holds the fan count as a string: a non-empty value is passed through
     * NumberFormatUtils.format, while null or empty is shown as 0; the fan_count string is parsed
     * as HTML.
     */
    private void refreshViews() {

        if(roomInfo.hostNickname!=null && roomInfo.hostNickname.length()>0){
            fanCountView.setText(Html.fromHtml(context.getString(R.string.fan_count, NumberFormatUtils.format(roomInfo.hostNickname))));
        }else{
            fanCountView.setText(Html.fromHtml(context.getString(R.string.fan_count,"0")));
        }

        avatarView.setOverlayColor(context.getResources().getColor(R.color.kas_white));

        // ownerId is the avatar source; a gender of female picks the female default icon as the
        // fallback, anything else the default one.
        String avatar = roomInfo.ownerId;
        int defDrawable = R.drawable.default_user_icon;
        if(roomInfo.gender!=null && roomInfo.gender.equals("female")){
            defDrawable = R.drawable.default_user_icon_f;
        }
        avatarView.loadFallback(avatar,defDrawable);

        int genderDrawable = R.drawable.user_man_big;
        if(roomInfo.gender!=null && roomInfo.gender.equals("female")){
            genderDrawable = R.drawable.user_female_big;
        }

        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(genderDrawable), null);
        nameView.setText(roomInfo.nickname);

        // isFollowed selects state -1, otherwise 0; after a request succeeds the callback sets 1
        // for a follow and 0 for an unfollow.
        if (roomInfo.isFollowed) {
            updateSubscribeState(-1);
        } else {
            updateSubscribeState(0);
        }
    }

    /**
     * When hosted in a VideoPlayer, the play source info gets _fromView 16 and _fromPos 14 added
     * and is handed to the login check; if the user is not logged in, no request is sent. The
     * current isFollowed decides between unsubscribe and subscribe.
     */
    public void onLikeClick() {
        String pos = null;
        if(context instanceof VideoPlayer){
            pos = KasUtil.putJsonFields(((VideoPlayer) context).getPlayParams().fromInfo, "_fromView", "16", "_fromPos", "14");
        }
        boolean hasLogin = KasUtil.ensureLoggedIn(context, pos);
        if (!hasLogin) {
            return;
        }

        requestSubscribe(roomInfo.isFollowed);
    }

    /**
     * Swaps the follow button for a progress bar while a request runs; hideLoading swaps them
     * back.
     */
    public void showLoading() {
        loadingBar.setVisibility(VISIBLE);
        subscribeButton.setVisibility(GONE);
    }

    public void hideLoading() {
        loadingBar.setVisibility(GONE);
        subscribeButton.setVisibility(VISIBLE);
    }

    /**
     * subscribed is the state before the request: true sends unsubscribe, false sends subscribe.
     * Each callback returns early when the context is gone or the VideoPlayer is finishing, so no
     * UI is touched after the screen closes.
     */
    private void requestSubscribe(final boolean subscribed) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onStart() {
                if (context == null) {
                    return;
                }

                if (((VideoPlayer)context).isFinishing()) {
                    return;
                }
                showLoading();
            }

            @Override
            public void onSuccess(String message, JSONObject info) {
                if (context == null) {
                    return;
                }

                if (((VideoPlayer)context).isFinishing()) {
                    return;
                }

                hideLoading();

                // A missing code reads as -1 and ends in the failure toast; 0 is success and 401
                // goes to the login-timeout handler.
                int code = info.optInt("code", -1);
                if (code == 0) {
                    roomInfo.isFollowed = !subscribed;
                    int hostNumInt = 0;
                    if(roomInfo.hostNickname!=null && roomInfo.hostNickname.length()>0){
                        // The count is parsed from hostNickname and stepped by one: with "10",
                        // unfollowing stores "9" and following stores "11"; an empty value starts
                        // from 0.
                        hostNumInt = Integer.valueOf(roomInfo.hostNickname);
                    }

                    if (subscribed) {
                        roomInfo.hostNickname = String.valueOf(hostNumInt-1);
                        updateSubscribeState(0);
                        // Listeners receive the new follow state, keyed by roomDesc.
                        EventBus.post(new NamedFlag(roomInfo.roomDesc, roomInfo.isFollowed));
                        Toast.makeText(context,R.string.unsubscribe_success,Toast.LENGTH_SHORT).show();
                    } else {
                        roomInfo.hostNickname = String.valueOf(hostNumInt+1);
                        updateSubscribeState(1);
                        EventBus.post(new NamedFlag(roomInfo.roomDesc, roomInfo.isFollowed));
                        Toast.makeText(context,R.string.subscribe_success,Toast.LENGTH_SHORT).show();
                        // Only a follow, not an unfollow, is tracked in analytics and sent to the
                        // click reporter.
                        AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                        EventReporter.reportClick("FOLLOW_CLICK");
                    }
                    // The updated count is rendered the same way refreshViews renders it.
                    fanCountView.setText(Html.fromHtml(context.getString(R.string.fan_count, NumberFormatUtils.format(roomInfo.hostNickname))));
                } else if (code == 401) {
                    KasUtil.handleLoginTimeout(context, null);
                } else {
                    Toast.makeText(context,R.string.subscribe_failed,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (context == null) {
                    return;
                }

                if (((VideoPlayer)context).isFinishing()) {
                    return;
                }
                hideLoading();
                Toast.makeText(context,R.string.subscribe_failed,Toast.LENGTH_SHORT).show();
            }

        };

        // Both requests pass the raw fromInfo; subscribe also passes the hosting activity's
        // viewPath.
        String pos = null;
        if(context instanceof VideoPlayer){
            pos = ((VideoPlayer)context).getPlayParams().fromInfo;
        }

        if (subscribed) {
            HttpManager.getInstance().unsubscribe(callback,
                    roomInfo.roomTitle,
                    null,
                    pos);
        } else {
            HttpManager.getInstance().subscribe(callback,
                    roomInfo.roomTitle,
                    null,
                    pos,((BaseActivity)context).viewPath);
        }
    }

    /**
     * Ignored before init or when bindViews did not find both buttons.
     */
    public void updateSubscribeState(int state) {
        if (!isInitialized()) {
            return;
        }

        if (subscribeButton == null || likeButton == null) {
            return;
        }
        subscribeButton.setState(state);
    }

    /**
     * Only runs when the view is currently marked shown. The flag is cleared before the other
     * checks, so a later show can proceed.
     */
    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;

        if (!isInitialized()) {
            return;
        }
        if (context == null) {
            return;
        }

        // This view is the listener, so onAnimationEnd sets it GONE once the slide-out finishes.
        Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_out_top_danmu_anim);
        out.setAnimationListener(this);
        startAnimation(out);

        // Same event as in show, with GONE, so listeners can undo what they did on show.
        PlayerUiEvent event = new PlayerUiEvent(PlayerUiEvent.TYPE_SHOW, GONE);

        if (roomInfo != null) {
            event.setRoomId(roomInfo.roomTitle);
        }

        EventBus.post(event);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // If show ran during the slide-out, shown is true again and the view stays visible.
        if (!shown) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
