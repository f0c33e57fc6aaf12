/*
 * Top-sliding invitation card for a game, showing the game name, the inviter, a message and a
 * cover, with a join button that opens a URI and a close button. init inflates and binds the
 * layout once; setInviteInfo then stores data and renders it on the UI thread. show slides the
 * card in and schedules an automatic hide after a delay taken from the invite's status field. hide
 * slides it out, and the animation listener sets it GONE unless it was shown again in the
 * meantime.
 */
package com.meldavel.drarero.live.player.ui.miniview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.InviteGameInfo;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class GameInviteAlertView extends RelativeLayout implements Animation.AnimationListener {
    private Context context;
    private View rootView;

    private InviteGameInfo inviteInfo;

    /**
     * views
     **/
    private TextView gameNameView;
    private TextView inviterView;
    private TextView contentView;
    private TextView joinButton;
    private ImageView closeButton;
    public FrescoThumbnailView coverView;

    private boolean shown = false;

    private boolean initialized = false;

    public GameInviteAlertView(Context context) {
        super(context);
    }

    public GameInviteAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameInviteAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls while already shown are ignored. shown is set before the init checks, and inviteInfo
     * must already be set because it is dereferenced below.
     */
    public void show() {
        if (shown) {
            return;
        }
        shown = true;

        if (!isInitialized()) {
            return;
        }
        if (context == null) {
            return;
        }

        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_top_danmu_anim));

        // A status of zero or less is replaced by 30, so the card closes itself after 30 seconds;
        // a status of 5 gives a 5000 ms delay.
        if (inviteInfo.status <= 0) {

            inviteInfo.status = 30;
        }

        // Posted on rootView, which exists only after init, so the earlier checks guarantee it is
        // not null here.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, inviteInfo.status * 1000);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The first call inflates and binds the layout; later calls do nothing.
     */
    public void init(Context context) {

        if (initialized) {
            return;
        }

        initialized = true;

        this.context = context;

        rootView = View.inflate(context, R.layout.view_game_invite, null);
        addView(rootView);
        bindViews(rootView);
    }

    private void bindViews(View view) {
        gameNameView = (TextView) view.findViewById(R.id.tv_game_name);
        inviterView = (TextView) view.findViewById(R.id.tv_game_user);
        contentView = (TextView) view.findViewById(R.id.tv_game_invite_content);
        coverView = (FrescoThumbnailView) view.findViewById(R.id.ftv_game_icon);
        coverView.setTapToRetry(false);

        closeButton = (ImageView) view.findViewById(R.id.iv_invite_game_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        joinButton = (TextView) view.findViewById(R.id.iv_join_game);
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                joinGame();
            }
        });
    }

    /**
     * Ignored before init; the data is stored at once but rendering is posted to run on the UI
     * thread.
     */
    public void setInviteInfo(InviteGameInfo info) {
        if (!initialized) {
            return;
        }

        inviteInfo = info;
        post(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    /**
     * inviteTime is parsed as the URI opened with ACTION_VIEW.
     */
    private void joinGame() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inviteInfo.inviteTime));
        context.startActivity(intent);
    }

    private void refreshViews() {
        // gameIcon is appended to the game name text and is also the cover image source, with the
        // live background color as fallback.
        gameNameView.setText(inviteInfo.gameName+" "+inviteInfo.gameIcon);
        inviterView.setText(context.getString(R.string.csrec_invite_dialog_start_from,inviteInfo.inviterName));
        contentView.setText(inviteInfo.inviteMessage);
        coverView.loadFallback(inviteInfo.gameIcon,R.color.live_bg);
    }

    /**
     * Clears shown first so onAnimationEnd sets the view GONE; calling hide while not shown, such
     * as a timed hide after a manual close, does nothing.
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

        Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_out_top_danmu_anim);
        out.setAnimationListener(this);
        startAnimation(out);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!shown) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
