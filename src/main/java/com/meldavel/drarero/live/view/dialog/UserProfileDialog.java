/*
 * Shows a user's profile card in a dialog. Arguments from a factory method are read in onCreate,
 * createContentView looks up the views, and initViews starts a network request whose parsed result
 * fills those views through bindProfile. The loaded profile is shared state: the follow, manage
 * and event-bus handlers all read it, and until it arrives most actions reload it instead of
 * acting. Following and unfollowing go through toggleFollow, which uses followRequesting to block
 * overlapping requests, updates the cached profile on success and broadcasts the new state. Which
 * counters, labels and manage or report controls appear depends on isSelf and on the two
 * manage-level strings in the profile.
 */
package com.meldavel.drarero.live.view.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.facebook.drawee.view.DraweeHolder;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GiftItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.UserProfile;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.UserParser;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.player.dialog.OperateDialog;
import com.meldavel.drarero.live.player.dialog.UserOperateDialog;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.span.ClickableTextSpan;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class UserProfileDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Values for the "from" argument. Only the second factory sets it, and onCreate falls back to
     * FROM_DEFAULT when it is absent.
     */
    public static final int FROM_DEFAULT = 0;
    public static final int FROM_ROOM = 1;
    public static final int FROM_FEED = 2;

    private int from = FROM_DEFAULT;

    private String userId;
    private String roomId;
    /**
     * Read from the arguments and passed on unchanged to KasUtil.handleListItemClick when the
     * detail link is tapped.
     */
    private String pos;
    /**
     * Rebuilt from the string argument in onCreate. It stays null when no data was given or the
     * string fails to parse.
     */
    private JSONObject data;
    /**
     * Null until loadProfile gets a response with code 0 and non-null data. The click handlers
     * test it before acting.
     */
    private UserProfile profile;

    private ImageView manageIcon;
    private TextView manageText;
    private TextView nicknameText;
    private FrescoThumbnailView avatar;
    private TextView autographText;
    private TextView userIdText;
    private RelativeLayout followLayout;
    private TextView followText;
    private ProgressBar followProgress;
    private TextView fansCountText;
    private RelativeLayout fansLayout;
    private RelativeLayout dynamicLayout;
    private TextView dynamicCountText;
    private RelativeLayout giftsLayout;
    private TextView giftCountText;
    private RelativeLayout paopaoLayout;
    private TextView paopaoCountText;
    private ImageView genderIcon;
    private LinearLayout bottomButtons;
    private View hisDetailView;
    private LinearLayout countLayout;

    /**
     * True only when both the shown userId and ownUserId are non-empty and equal. It hides the
     * detail link, the avatar click and the manage controls.
     */
    private boolean isSelf = false;
    /**
     * Set when a follow request starts and cleared on success or failure. While it is set, taps on
     * the follow views are ignored, so only one request is in flight at a time.
     */
    private boolean followRequesting = false;

    private LinearLayout medalLayout;
    private SimpleDraweeSpanTextView medalText;
    private LinearLayout favoriteGameLayout;
    private SimpleDraweeSpanTextView favoriteGameText;
    private LinearLayout commentLabelLayout;
    private FlowLayout commentLabelFlow;
    private LinearLayout contentLayout;
    private View dividerLine;
    private LinearLayout allLabelLayout;

    /**
     * Set through setOnDismissListener. It is notified only from the detail link, just before the
     * dialog dismisses.
     */
    private OnDetailClickListener detailListener;

    private UserOperateDialog menuDialog;

    /**
     * Factory used with a room. The data object is stored as its JSON string because the Bundle
     * holds plain values, and onCreate parses it back. No "from" is stored, so onCreate uses
     * FROM_DEFAULT.
     */
    public static UserProfileDialog newInstance(String userId, String ownUserId, String roomId, JSONObject data, String pos) {
        UserProfileDialog f = new UserProfileDialog();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("roomId", roomId);
        bundle.putString("ownUserId", ownUserId);
        if (data != null) {
            bundle.putString("data", data.toString());
        }
        bundle.putString("pos", pos);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Factory that records where the dialog was opened from. It stores no roomId or pos, so both
     * read back as null in onCreate.
     */
    public static UserProfileDialog newInstance(int from, String userId, String ownUserId, JSONObject data) {
        UserProfileDialog f = new UserProfileDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("userId", userId);
        bundle.putString("ownUserId", ownUserId);
        if (data != null) {
            bundle.putString("data", data.toString());
        }
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to be non-null here, which holds when the dialog is built
        // through either factory.
        from = getArguments().getInt("from", FROM_DEFAULT);
        userId = getArguments().getString("userId");
        roomId = getArguments().getString("roomId");
        String dataInfo = getArguments().getString("data");
        if (dataInfo != null) {
            try {
                // On malformed JSON the error is only printed, data stays null, and null data is
                // passed on to the navigation helpers.
                data = new JSONObject(dataInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pos = getArguments().getString("pos");
        String ownUserId = getArguments().getString("ownUserId");
        // If either id is empty, isSelf keeps its default of false, and the card is treated as
        // another user's profile.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(ownUserId)) {
            isSelf = userId.equals(ownUserId);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Looks up and caches every view that bindProfile and showLoadFailure later write to. The
        // layout values stay visible until the profile request returns.
        View view = inflater.inflate(R.layout.dialog_user_profile, container, false);
        manageIcon = (ImageView) view.findViewById(R.id.iv_profile_manage);
        manageText = (TextView) view.findViewById(R.id.tv_profile_manage);
        avatar = (FrescoThumbnailView) view.findViewById(R.id.iv_profile_avatar);
        genderIcon = (ImageView) view.findViewById(R.id.iv_gender);
        nicknameText = (TextView) view.findViewById(R.id.tv_profile_nickname);
        userIdText = (TextView) view.findViewById(R.id.tv_profile_userid);
        autographText = (TextView) view.findViewById(R.id.tv_profile_autograph);
        countLayout = (LinearLayout) view.findViewById(R.id.ll_profile_count);
        bottomButtons = (LinearLayout) view.findViewById(R.id.ll_profile_bottom_button);
        followLayout = (RelativeLayout) view.findViewById(R.id.rl_profile_follow);
        followProgress = (ProgressBar) view.findViewById(R.id.pb_profile_follow);
        followText = (TextView) view.findViewById(R.id.tv_profile_follow);

        contentLayout = (LinearLayout) view.findViewById(R.id.ll_profile_content);
        medalLayout = (LinearLayout) view.findViewById(R.id.ll_medal);
        medalText = (SimpleDraweeSpanTextView) view.findViewById(R.id.tv_content);
        favoriteGameLayout = (LinearLayout) view.findViewById(R.id.ll_favoritegame);
        favoriteGameText = (SimpleDraweeSpanTextView) view.findViewById(R.id.tv_favoritegame);
        commentLabelLayout = (LinearLayout) view.findViewById(R.id.ll_commentlabel);
        commentLabelFlow = (FlowLayout) view.findViewById(R.id.tv_comment_flowlayout);

        fansLayout = (RelativeLayout) view.findViewById(R.id.rl_profile_fans);
        dynamicLayout = (RelativeLayout) view.findViewById(R.id.rl_profile_dynamic);
        giftsLayout = (RelativeLayout) view.findViewById(R.id.rl_profile_gifts);
        paopaoLayout = (RelativeLayout) view.findViewById(R.id.rl_profile_paopao);
        fansCountText = (TextView) view.findViewById(R.id.tv_profile_fanscount);
        dynamicCountText = (TextView) view.findViewById(R.id.tv_profile_dynamiccount);
        giftCountText = (TextView) view.findViewById(R.id.tv_profile_giftcount);
        paopaoCountText = (TextView) view.findViewById(R.id.tv_profile_paocount);
        dividerLine = view.findViewById(R.id.view_line);
        allLabelLayout = (LinearLayout) view.findViewById(R.id.ll_allLabel);
        manageText.setOnClickListener(this);
        manageIcon.setOnClickListener(this);
        followText.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        // Runs after autographText has been found, because it sets that view's line limit.
        updateAutographLines();

        hisDetailView = view.findViewById(R.id.tv_profile_his_detail);
        // The detail link is offered only on another user's card.
        hisDetailView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        hisDetailView.setOnClickListener(this);

        // A tap outside the card dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void initViews(View view) {
        // Starts the profile fetch, then subscribes to the event bus so onMessageEvent receives
        // BusEvents. onDestroy unregisters.
        loadProfile();
        EventBus.register(this);
        EventBus.register(this);
    }

    /**
     * The signature is capped at 2 lines in landscape and 3 in portrait. The check reads the
     * orientation only when the content view is created.
     */
    private void updateAutographLines() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            autographText.setMaxLines(2);
        } else {
            autographText.setMaxLines(3);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews so the bus stops calling into a destroyed dialog.
        EventBus.unregister(this);
        EventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profile_manage:
            case R.id.tv_profile_manage:
                onManageClicked();
                break;
            case R.id.tv_profile_follow:
            case R.id.rl_profile_follow:
                // The direction comes from the cached profile. For example, isSubscribed true
                // gives toggleFollow(true), an unsubscribe. Without a profile the tap does
                // nothing.
                if (profile != null) {
                    if (followRequesting) {
                        return;
                    }
                    boolean requestUnFollow = profile.isSubscribed;
                    toggleFollow(requestUnFollow);
                }
                break;
            case R.id.tv_profile_his_detail:
                if (detailListener != null) {
                    detailListener.onDetailClick();
                }
                // The listener runs first, then the dialog dismisses, then navigation opens the
                // user's item with the stored data and pos.
                dismiss();
                ListItem item = new ListItem();
                item.targetKey = userId;
                item.type = "5";
                KasUtil.handleListItemClick((BaseActivity) context, item, data, pos, "12");
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent e) {
        // Events that arrive after the dialog is dismissed are dropped.
        if (isDismissed()) return;
        if (e.type == 25) {
            // A type 25 event carrying a Boolean overwrites the profile's inImBlackList flag. With
            // no profile loaded, the event is lost.
            if (e.data instanceof Boolean) {
                if (profile != null) {
                    profile.inImBlackList = (Boolean) e.data;
                }
            }
        } else if (e.type == 6) {
            if (e.data != null && e.data instanceof Boolean) {
                if ((Boolean) e.data) {
                    if (profile != null && profile.userId != null) {
                        profile.userId.equals("" + LoginManager.getInstance().getUser().coins);
                    }
                }
            }
        }
    }

    /**
     * With no profile yet, a tap on manage retries the fetch instead of opening the menu.
     * Otherwise it builds a GiftItem from the profile's nickname and userId plus this dialog's
     * roomId. The role is copied only when hisManageLevel is non-empty, so an empty level leaves
     * the item's own role untouched.
     */
    private void onManageClicked() {
        if (profile == null) {
            loadProfile();
            return;
        }
        GiftItem item = new GiftItem();
        item.nickname = profile.nickname;
        item.uid = profile.userId;
        item.roomId = roomId;
        if (!StringUtils.isEmpty(profile.hisManageLevel)) {
            item.privilege.role = profile.hisManageLevel;
        }
        showManageDialog(item);
    }

    /**
     * Requires profile to be non-null, which onManageClicked ensures. The viewer's own level,
     * myManageLevel, is passed along with the target item.
     */
    private void showManageDialog(GiftItem item) {
        OperateDialog operateDialog = new OperateDialog(context);
        operateDialog.loadUserItems(item, profile.myManageLevel, true);

        operateDialog.show();
    }

    /**
     * Without network, it shows a toast and sends no request, so the views keep their layout
     * values. Both callbacks return early once the dialog is dismissed, so a late response never
     * writes to its views. A response is bound only when its code is 0 and it carries data. Any
     * other code, null data or a transport failure shows the failure state.
     */
    private void loadProfile() {
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showShort(context, R.string.s_no_available_network);
            return;
        }
        HttpManager.getInstance().getUserCard(userId, roomId, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String msg, JSONObject jobj) {
                if (isDismissed()) return;
                ApiResponse response = UserParser.parseUserProfile(jobj);
                if (response.code == 0 && response.data != null) {
                    profile = (UserProfile) response.data;
                    bindProfile(profile);
                } else {
                    showLoadFailure();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isDismissed()) return;
                showLoadFailure();
            }
        });
    }

    /**
     * Fills every section from one profile. Sections whose lists are empty are hidden, and the
     * count and manage areas are decided from counters and manage levels.
     */
    private void bindProfile(UserProfile profile) {
        if (profile == null) {
            return;
        }
        String avatarUrl = profile.avatar;
        int resId;
        // Only a gender of exactly "female" picks the female default avatar. Null or any other
        // value gets the generic one.
        if (profile.gender != null && profile.gender.equals("female")) {
            resId = R.drawable.default_user_icon_f;
        } else {
            resId = R.drawable.default_user_icon;
        }
        avatar.loadFallback(avatarUrl, resId);
        // The avatar opens the user's item only on another user's card. On the user's own card no
        // listener is set.
        if (!isSelf) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ListItem item = new ListItem();
                    item.targetKey = userId;
                    item.type = "5";
                    KasUtil.openListItem(context, item, data);
                }
            });
        }
        // "female".equals(...) also handles a null gender, which gets the male icon.
        if ("female".equals(profile.gender)) {
            genderIcon.setImageResource(R.drawable.user_female_big);
        } else {
            genderIcon.setImageResource(R.drawable.user_man_big);
        }
        nicknameText.setText(profile.nickname);

        userIdText.setText(context.getString(R.string.profile_id, profile.userId));
        if (StringUtils.isEmpty(profile.signature)) {
            autographText.setText(R.string.profile_default_autograph);
        } else {
            autographText.setText(profile.signature);
        }
        // The medal row is shown only when the medal list is non-empty. Each medal becomes a "c"
        // placeholder character drawn as a w×h image, followed by a space.
        if (!StringUtils.isEmpty(profile.medal)) {
            medalLayout.setVisibility(View.VISIBLE);
            SpanBuilder dynamicBuilder = new SpanBuilder();
            int start = dynamicBuilder.length();
            int h = context.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon);
            int w = context.getResources().getDimensionPixelSize(R.dimen.dimen_66_5);

            Drawable placeHolder = context.getResources().getDrawable(R.drawable.ic_default_medal);
            for (int i = 0, size = profile.medal.size(); i < size; i++) {
                final UserProfile.Medal medal = profile.medal.get(i);
                // The image URI is taken from medal.name, and the page opened on click comes from
                // medal.icon.
                String imgUrl = medal.name;
                // The position is recorded before appending, so the image span and the click span
                // both start at this medal's placeholder character.
                int imgStart = dynamicBuilder.length();

                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(placeHolder)
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .build();
                DraweeHolder icon = DraweeHolder.create(hierarchy, context);
                // Animated medal images autoplay. The favorite-game icons below do not set this.
                icon.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(imgUrl).build());
                dynamicBuilder.append("c");
                dynamicBuilder.setImageSpan(icon, imgStart, imgStart, w, h, true, 2);
                dynamicBuilder.append(" ");

                // Each medal's click span runs from its own character to just before the trailing
                // space. For example, after two medals the text is "c c " (length 4), so the second
                // span runs from 2 to 3. For an empty builder the end is clamped to 0.
                dynamicBuilder
                        .setSpan(
                                new ClickableTextSpan(new ThrottledClickListener() {
                                    @Override
                                    public void onDebouncedClick(View view) {
                                        ActivityNavigator.openH5(context, medal.icon, context.getResources().getString(R.string.medal_detail));
                                    }
                                }),
                                imgStart,
                                dynamicBuilder.length() - 1 > 0 ? dynamicBuilder.length() - 1 : 0,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // When a drawee span's image loads or changes, the text view is re-measured and relaid
            // out, so the line grows from the placeholder size to fit the loaded images.
            dynamicBuilder.setDraweeSpanChangedListener(new DraweeSpanStringBuilder.DraweeSpanChangedListener() {
                @Override
                public void onDraweeSpanChanged(DraweeSpanStringBuilder spanSet) {
                    if (medalText != null) {
                        medalText.measure(0, 0);
                        medalText.requestLayout();
                    }
                }
            });

            medalText.setDraweeSpanStringBuilder(dynamicBuilder);
            // This movement method lets the ClickableTextSpans receive taps. Without it the medals
            // would not open their pages.
            medalText.setMovementMethod(LinkTouchMovementMethod.getInstance());
        } else {
            medalLayout.setVisibility(View.GONE);
        }

        // Favorite games use the same placeholder-character scheme with square icons of the same
        // dimension, 4dp rounded corners and four spaces between icons. They get no click spans
        // and no movement method.
        if (!StringUtils.isEmpty(profile.favoriteGames)) {
            favoriteGameLayout.setVisibility(View.VISIBLE);
            SpanBuilder dynamicBuilder = new SpanBuilder();
            int start = dynamicBuilder.length();
            int h = context.getResources().getDimensionPixelSize(R.dimen.profile_favroitegame_icon);
            int w = context.getResources().getDimensionPixelSize(R.dimen.profile_favroitegame_icon);

            Drawable placeHolder = context.getResources().getDrawable(R.drawable.bg_default_favoritegame);
            for (int i = 0, size = profile.favoriteGames.size(); i < size; i++) {
                String imgUrl = profile.favoriteGames.get(i).gameIcon;
                int imgStart = dynamicBuilder.length();

                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(placeHolder)
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .setRoundingParams(RoundingParams.fromCornersRadius((float) context.getResources().getDimensionPixelSize(R.dimen.size_4dp)))
                        .build();
                DraweeHolder icon = DraweeHolder.create(hierarchy, context);
                icon.setController(Fresco.newDraweeControllerBuilder().setUri(imgUrl).build());
                dynamicBuilder.append("c");
                dynamicBuilder.setImageSpan(icon, imgStart, imgStart, w, h, true, 2);
                dynamicBuilder.append("    ");
            }

            dynamicBuilder.setDraweeSpanChangedListener(new DraweeSpanStringBuilder.DraweeSpanChangedListener() {
                @Override
                public void onDraweeSpanChanged(DraweeSpanStringBuilder spanSet) {
                    if (favoriteGameText != null) {
                        favoriteGameText.measure(0, 0);
                        favoriteGameText.requestLayout();
                    }
                }
            });
            favoriteGameText.setDraweeSpanStringBuilder(dynamicBuilder);
        } else {
            favoriteGameLayout.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(profile.commentLabel)) {
            commentLabelLayout.setVisibility(View.VISIBLE);
            // The old tags are cleared before rebuilding, so binding again does not duplicate
            // them. Each label gets its own inflated tag view, with the text also kept as the
            // view's tag.
            commentLabelFlow.removeAllViews();
            for (String comment : profile.commentLabel) {
                View tagView = LayoutInflater.from(context).inflate(R.layout.item_commentlabel_flow, commentLabelFlow, false);
                TextView commentText = (TextView) tagView.findViewById(R.id.tv_tag);
                commentText.setText(comment);
                commentText.setTag(comment);
                commentLabelFlow.addView(tagView);
            }
        } else {
            commentLabelLayout.setVisibility(View.GONE);
        }
        // The divider and the whole label block are hidden only when the medal, favorite-game and
        // comment-label lists are all empty. Any one non-empty list shows both.
        if (StringUtils.isEmpty(profile.medal) && StringUtils.isEmpty(profile.favoriteGames) && StringUtils.isEmpty(profile.commentLabel)) {
            dividerLine.setVisibility(View.GONE);
            allLabelLayout.setVisibility(View.GONE);
        } else {
            allLabelLayout.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (LoginManager.getInstance().hasUser()) {

            if (LoginManager.getInstance().getUser() != null) {
                if (userId.equals("" + LoginManager.getInstance().getUser().coins)) {
                    manageIcon.setVisibility(View.INVISIBLE);
                    manageText.setVisibility(View.GONE);
                }
            }
        }

        // The gifts counter shows subscriberCount, formatted by NumberFormatUtils, or "0" when it
        // is zero or negative. The gifts row is visible in both cases.
        if (profile.subscriberCount <= 0) {
            giftCountText.setText("0");
            giftsLayout.setVisibility(View.VISIBLE);
        } else {
            giftsLayout.setVisibility(View.VISIBLE);
            SpanBuilder builder = new SpanBuilder();
            builder.append(NumberFormatUtils.format(String.valueOf(profile.subscriberCount)));
            giftCountText.setText(builder);
        }

        // The fans and dynamic rows are hidden only when fansCount, subscriberCount and rank are
        // all ≤ 0. For example, 0, 0 and 5 shows both rows: fans as "0" and dynamic as the
        // formatted rank 5.
        if (profile.fansCount <= 0 && profile.subscriberCount <= 0 && profile.rank <= 0) {
            fansLayout.setVisibility(View.GONE);
            dynamicLayout.setVisibility(View.GONE);
        } else {
            if (profile.fansCount <= 0) {
                fansCountText.setText("0");
                fansLayout.setVisibility(View.VISIBLE);
            } else {
                fansLayout.setVisibility(View.VISIBLE);
                fansCountText.setText(NumberFormatUtils.format(String.valueOf(profile.fansCount)));
            }

            if (profile.rank <= 0) {
                dynamicCountText.setText("0");
                dynamicLayout.setVisibility(View.VISIBLE);
            } else {
                dynamicLayout.setVisibility(View.VISIBLE);
                dynamicCountText.setText(NumberFormatUtils.format(String.valueOf(profile.rank)));
            }
        }
        // Both manage-level strings must be non-null, because they are compared with equals. The
        // checks run in order, so a "4" on either side wins first. For example, myManageLevel "2"
        // with hisManageLevel "3" takes the second branch and hides manage, even though "2" alone
        // would show it. The "4" branch also hides the bottom buttons, the fans and dynamic rows
        // and the detail link, and adds margin_30 bottom padding to the content.
        if (isSelf) {
            manageIcon.setVisibility(View.INVISIBLE);
            manageText.setVisibility(View.GONE);
        } else {
            if (profile.myManageLevel.equals("4") || profile.hisManageLevel.equals("4")) {
                bottomButtons.setVisibility(View.GONE);
                contentLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_30));
                dynamicLayout.setVisibility(View.GONE);
                fansLayout.setVisibility(View.GONE);
                manageIcon.setImageResource(R.drawable.profile_report_selector);
                manageText.setText(context.getResources().getString(R.string.str_manage));
                hisDetailView.setVisibility(View.GONE);
            } else if (profile.hisManageLevel.equals("3")) {
                manageIcon.setVisibility(View.INVISIBLE);
                manageText.setVisibility(View.GONE);
            } else if (profile.myManageLevel.equals("2") || profile.myManageLevel.equals("3") || profile.myManageLevel.equals("1")) {
                manageIcon.setImageResource(R.drawable.profile_manage_selector);
                manageText.setText(context.getResources().getString(R.string.str_manage));
                bottomButtons.setVisibility(View.VISIBLE);
            } else {
                manageIcon.setImageResource(R.drawable.profile_report_selector);
                manageText.setText(context.getResources().getString(R.string.profile_report));
                bottomButtons.setVisibility(View.VISIBLE);
            }
        }
        // Runs after the manage-level branch, which may hide the fans and dynamic rows. The count
        // strip is hidden only when all four rows are GONE. paopaoLayout is not changed in this
        // method, so its layout visibility is what counts.
        if (fansLayout.getVisibility() == View.GONE && dynamicLayout.getVisibility() == View.GONE && giftsLayout.getVisibility() == View.GONE && paopaoLayout.getVisibility() == View.GONE) {
            countLayout.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
        }
        bindFollowButton(profile);
    }

    /**
     * When subscribed, the label uses the second_black color and both follow views stop taking
     * clicks. When not subscribed, it reads "+ " followed by the like label in blue, and both
     * views are clickable. The same method rebinds the button after each successful toggle.
     */
    private void bindFollowButton(UserProfile profile) {
        if (profile == null) {
            return;
        }
        SpanBuilder textBuilder = new SpanBuilder();
        if (profile.isSubscribed) {
            textBuilder.appendWithSpan(getString(R.string.like_already), new ForegroundColorSpan(context.getResources().getColor(R.color.second_black)));
            followText.setClickable(false);
            followLayout.setClickable(false);
        } else {
            textBuilder.appendWithSpan("+ " + getString(R.string.like), new ForegroundColorSpan(context.getResources().getColor(R.color.kas_blue_facebook_n)));
            followText.setClickable(true);
            followLayout.setClickable(true);
        }
        followText.setText(textBuilder);
    }

    /**
     * The checks run in order: network, loaded profile, then login. A missing profile starts a
     * reload instead of a request, and a failed login check just returns. needUnfollow picks the
     * unsubscribe or subscribe endpoint, and on success becomes the inverse of the new
     * isSubscribed.
     */
    private void toggleFollow(final boolean needUnfollow) {
        if (!ScreenUtils.isNetworkAvailable()) {
            ToastUtils.showShort(context, R.string.s_no_wifi);
            return;
        }
        if (profile == null) {
            loadProfile();
            return;
        }
        if (!KasUtil.ensureLoggedIn(context, null)) {
            return;
        }
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                // Marks the request as in flight and swaps the follow text for the progress bar.
                // Both are undone in onSuccess and onFailure.
                if (isDismissed()) return;
                followRequesting = true;
                showFollowProgress();
            }

            @Override
            public void onSuccess(String msg, JSONObject jobj) {
                if (isDismissed()) return;
                followRequesting = false;
                hideFollowProgress();
                // A body without a code reads as -1 and falls through to the failure toast.
                int code = jobj.optInt("code", -1);
                if (code == 0) {
                    // Example: needUnfollow false gives isSubscribed true, a success toast and a
                    // FOLLOW_CLICK record to both trackers. A NamedFlag with the userId and the
                    // new state is then posted for other listeners, and the button is rebound.
                    profile.isSubscribed = !needUnfollow;
                    if (needUnfollow) {
                        ToastUtils.showShort(context, R.string.unsubscribe_success);
                    } else {
                        ToastUtils.showShort(context, R.string.subscribe_success);
                        AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
                        EventReporter.reportClick("FOLLOW_CLICK");
                    }
                    EventBus.post(new NamedFlag(profile.userId, profile.isSubscribed));
                    bindFollowButton(profile);
                } else if (code == 401) {
                    // Code 401 hands the login timeout to KasUtil and leaves the profile
                    // unchanged.
                    KasUtil.handleLoginTimeout(context, null);
                } else {
                    ToastUtils.showShort(context, R.string.subscribe_failed);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isDismissed()) return;
                followRequesting = false;
                hideFollowProgress();
                ToastUtils.showShort(context, R.string.subscribe_failed);
            }
        };
        // When hosted in a VideoPlayer, the request carries the player's fromInfo as its referrer.
        // Otherwise refer is null.
        String refer = null;
        if (context instanceof VideoPlayer) {
            refer = ((VideoPlayer) context).getPlayParams().fromInfo;
        }
        if (needUnfollow) {
            HttpManager.getInstance().unsubscribe(resultCallback, null, userId, refer);
        } else {
            // Subscribing also sends the activity's viewPath, so this path requires the context to
            // be a BaseActivity.
            HttpManager.getInstance().subscribe(resultCallback, null, userId, refer, ((BaseActivity) context).viewPath);
        }
    }

    /**
     * The progress bar and the follow text are shown one at a time.
     */
    private void showFollowProgress() {
        followProgress.setVisibility(View.VISIBLE);
        followText.setVisibility(View.GONE);
    }

    private void hideFollowProgress() {
        followProgress.setVisibility(View.GONE);
        followText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a fixed failure state: the failure text as nickname and id, the default signature, no
     * manage controls, disabled follow views and a fans row showing "0". profile is not changed,
     * so later taps still retry the load.
     */
    public void showLoadFailure() {
        manageIcon.setVisibility(View.INVISIBLE);
        manageText.setVisibility(View.GONE);
        nicknameText.setText(R.string.profile_failture_str);
        userIdText.setText(context.getString(R.string.profile_id, context.getString(R.string.profile_failture_str)));
        autographText.setText(R.string.profile_default_autograph);

        followText.setClickable(false);
        followLayout.setClickable(false);

        countLayout.setVisibility(View.VISIBLE);
        fansLayout.setVisibility(View.VISIBLE);
        fansCountText.setText("0");
    }

    /**
     * Despite its name, this stores the detail-click listener. It is called only from the detail
     * link, not on every dismiss.
     */
    public void setOnDismissListener(OnDetailClickListener listener) {
        detailListener = listener;
    }

    public interface OnDetailClickListener {
        void onDetailClick();
    }
}
